// Stand-in for the host's message API: a request for a new order.
package lansaren.ember.message.trade;

public interface OrderNewRequest extends OrderEntryRequest {
}
