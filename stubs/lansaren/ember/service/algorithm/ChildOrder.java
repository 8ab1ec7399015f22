// Stand-in for the host's algorithm API: an order that an algorithm sent on for one of its orders.
package lansaren.ember.service.algorithm;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.ember.message.trade.OrderEntryRequest;
import lansaren.ember.service.data.OrderState;

/**
 * A child order: the first and the latest request of its replace chain, the working version (the
 * latest one the exchange acknowledged, the first one until then), its state and its fills.
 */
public class ChildOrder {
    private final AlgoOrder parent;
    private final OrderEntryRequest firstOrder;
    private OrderEntryRequest lastOrder;
    private OrderEntryRequest workingOrder;
    private OrderState state = OrderState.UNACKNOWLEDGED;
    @Decimal
    private long filledQuantity = Decimal64Utils.ZERO;

    ChildOrder(AlgoOrder parent, OrderEntryRequest firstOrder) {
        this.parent = parent;
        this.firstOrder = firstOrder;
        this.lastOrder = firstOrder;
        this.workingOrder = firstOrder;
    }

    /** The order id of the latest request. */
    public CharSequence getOrderId() {
        return lastOrder.getOrderId();
    }

    /** The algo order this child works for, or null. */
    public AlgoOrder getParent() {
        return parent;
    }

    public OrderEntryRequest getFirstOrder() {
        return firstOrder;
    }

    public OrderEntryRequest getLastOrder() {
        return lastOrder;
    }

    public OrderEntryRequest getWorkingOrder() {
        return workingOrder;
    }

    public OrderState getState() {
        return state;
    }

    /** The working order's quantity less the fills. */
    public @Decimal long getRemainingQuantity() {
        return Decimal64Utils.subtract(workingOrder.getQuantity(), filledQuantity);
    }

    void setLastOrder(OrderEntryRequest lastOrder) {
        this.lastOrder = lastOrder;
    }

    void setWorkingOrder(OrderEntryRequest workingOrder) {
        this.workingOrder = workingOrder;
    }

    void setState(OrderState state) {
        this.state = state;
    }

    void addFill(@Decimal long quantity) {
        filledQuantity = Decimal64Utils.add(filledQuantity, quantity);
    }
}
