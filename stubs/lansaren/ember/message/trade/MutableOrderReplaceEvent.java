// Stand-in for the host's message API: an order event.
package lansaren.ember.message.trade;

public class MutableOrderReplaceEvent extends MutableOrderEvent implements OrderReplaceEvent {
    private CharSequence originalOrderId;

    public void setOriginalOrderId(CharSequence originalOrderId) {
        this.originalOrderId = originalOrderId;
    }
}
