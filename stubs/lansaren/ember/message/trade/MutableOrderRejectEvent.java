// Stand-in for the host's message API: an order event.
package lansaren.ember.message.trade;

public class MutableOrderRejectEvent extends MutableOrderEvent implements OrderRejectEvent {
    private CharSequence reason;

    public void setReason(CharSequence reason) {
        this.reason = reason;
    }
}
