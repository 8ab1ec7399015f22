// Stand-in for the host's market data API: common type of the entries of a market data package.
package lansaren.timebase.api.messages.universal;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.message.PrintableMessage;
import lansaren.anvil.util.annotation.Alphanumeric;

public abstract class BaseEntryInfo extends PrintableMessage {
    private @Alphanumeric long exchangeId = Long.MIN_VALUE;
    private @Decimal long price = Decimal64Utils.NULL;
    private @Decimal long size = Decimal64Utils.NULL;

    public void setExchangeId(@Alphanumeric long exchangeId) {
        this.exchangeId = exchangeId;
    }

    public void setPrice(@Decimal long price) {
        this.price = price;
    }

    public @Decimal long getPrice() {
        return price;
    }

    public void setSize(@Decimal long size) {
        this.size = size;
    }

    public @Decimal long getSize() {
        return size;
    }
}
