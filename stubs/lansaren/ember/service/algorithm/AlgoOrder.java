// Stand-in for the host's algorithm API: an order that a client gave to an algorithm.
package lansaren.ember.service.algorithm;

import lansaren.ember.message.trade.OrderEntryRequest;

/** An order of a client, with the first and the latest request of its replace chain. */
public class AlgoOrder {
    private final OrderEntryRequest firstOrder;
    private OrderEntryRequest lastOrder;

    AlgoOrder(OrderEntryRequest firstOrder) {
        this.firstOrder = firstOrder;
        this.lastOrder = firstOrder;
    }

    /** The order id of the latest request. */
    public CharSequence getOrderId() {
        return lastOrder.getOrderId();
    }

    public CharSequence getSymbol() {
        return firstOrder.getSymbol();
    }

    /** The first request of the replace chain; its order id is the chain's correlation id. */
    public OrderEntryRequest getFirstOrder() {
        return firstOrder;
    }

    public OrderEntryRequest getLastOrder() {
        return lastOrder;
    }

    void setLastOrder(OrderEntryRequest lastOrder) {
        this.lastOrder = lastOrder;
    }
}
