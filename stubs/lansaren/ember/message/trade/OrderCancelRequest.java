// Stand-in for the host's message API: a request to cancel an order.
package lansaren.ember.message.trade;

public interface OrderCancelRequest extends OrderRequest {
}
