// Stand-in for the host's message API: an order event.
package lansaren.ember.message.trade;

public class MutableOrderCancelEvent extends MutableOrderEvent implements OrderCancelEvent {
    private CharSequence requestId;
    private CharSequence reason;

    public void setRequestId(CharSequence requestId) {
        this.requestId = requestId;
    }

    public void setReason(CharSequence reason) {
        this.reason = reason;
    }
}
