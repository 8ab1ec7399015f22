// Stand-in for the host's message API: a request sent to an order-handling service.
package lansaren.ember.message.trade;

public interface TradeApiRequest extends TradeApiMessage {
}
