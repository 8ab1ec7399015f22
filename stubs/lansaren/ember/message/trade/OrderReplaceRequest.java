// Stand-in for the host's message API: a request to replace an order.
package lansaren.ember.message.trade;

public interface OrderReplaceRequest extends OrderEntryRequest {
    CharSequence getOriginalOrderId();
}
