// Stand-in for the host's message API: an order event.
package lansaren.ember.message.trade;

public class MutableOrderPendingReplaceEvent extends MutableOrderEvent implements OrderPendingReplaceEvent {
}
