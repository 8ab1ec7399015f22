// Stand-in for the host's market data API: a package of market data entries for one instrument.
package lansaren.timebase.api.messages.universal;

import lansaren.anvil.util.annotation.Timestamp;
import lansaren.timebase.api.messages.MarketMessage;
import lansaren.util.collections.generated.ObjectList;

public class PackageHeader extends MarketMessage {
    private PackageType packageType;
    private @Timestamp long timeStampMs = Long.MIN_VALUE;
    private ObjectList<BaseEntryInfo> entries;

    public void setPackageType(PackageType packageType) {
        this.packageType = packageType;
    }

    public void setTimeStampMs(@Timestamp long timeStampMs) {
        this.timeStampMs = timeStampMs;
    }

    public void setEntries(ObjectList<BaseEntryInfo> entries) {
        this.entries = entries;
    }

    public ObjectList<BaseEntryInfo> getEntries() {
        return entries;
    }
}
