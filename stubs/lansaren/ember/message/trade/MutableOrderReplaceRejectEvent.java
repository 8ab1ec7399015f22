// Stand-in for the host's message API: an order event.
package lansaren.ember.message.trade;

public class MutableOrderReplaceRejectEvent extends MutableOrderEvent implements OrderReplaceRejectEvent {
    private CharSequence originalOrderId;

    public void setOriginalOrderId(CharSequence originalOrderId) {
        this.originalOrderId = originalOrderId;
    }
}
