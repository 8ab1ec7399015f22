// Stand-in for the host's message API: a request for a new order.
package lansaren.ember.message.trade;

import lansaren.anvil.util.annotation.Timestamp;

public class MutableOrderNewRequest extends MutableOrderEntryRequest implements OrderNewRequest {
    private @Timestamp long settlementDate = Long.MIN_VALUE;

    public void setSettlementDate(@Timestamp long settlementDate) {
        this.settlementDate = settlementDate;
    }
}
