// Stand-in for the host's message API: a request to replace an order.
package lansaren.ember.message.trade;

public class MutableOrderReplaceRequest extends MutableOrderEntryRequest implements OrderReplaceRequest {
    private CharSequence originalOrderId;
    private CharSequence externalOrderId;

    public void setOriginalOrderId(CharSequence originalOrderId) {
        this.originalOrderId = originalOrderId;
    }

    public CharSequence getOriginalOrderId() {
        return originalOrderId;
    }

    public void setExternalOrderId(CharSequence externalOrderId) {
        this.externalOrderId = externalOrderId;
    }
}
