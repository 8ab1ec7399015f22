// Stand-in for the host's message API: common type of the requests about one order.
package lansaren.ember.message.trade;

public interface OrderRequest extends TradeApiRequest {
}
