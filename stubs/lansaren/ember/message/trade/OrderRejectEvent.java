// Stand-in for the host's message API: one kind of order event.
package lansaren.ember.message.trade;

public interface OrderRejectEvent extends OrderEvent {
}
