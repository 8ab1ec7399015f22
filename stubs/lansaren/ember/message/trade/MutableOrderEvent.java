// Stand-in for the host's message API: common type of the order events.
package lansaren.ember.message.trade;

public abstract class MutableOrderEvent extends MutableTradeApiMessage implements OrderEvent {
}
