// Stand-in for the host's message API: common type of the order events.
package lansaren.ember.message.trade;

public interface OrderEvent extends TradeApiMessage {
}
