// Stand-in for the host's message API: an order event.
package lansaren.ember.message.trade;

public class MutableOrderRestateEvent extends MutableOrderEvent implements OrderRestateEvent {
    private OrderType orderType;

    public void setOrderType(OrderType orderType) {
        this.orderType = orderType;
    }
}
