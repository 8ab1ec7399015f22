// Stand-in for the host's order processing: the active orders of one side of a service.
package lansaren.ember.service.op;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

/**
 * Holds the active orders, found by any order id of their replace chain and visited in the order
 * they became active.
 */
public class OrderEventProcessor<T> {
    private final Map<String, T> ordersById = new HashMap<>();
    private final Set<T> activeOrders = new LinkedHashSet<>();

    /** Adds the order if it is new, and makes it known under one more order id. */
    public void addActiveOrder(CharSequence orderId, T order) {
        activeOrders.add(order);
        ordersById.put(orderId.toString(), order);
    }

    /** The active order known under this order id, or null. */
    public T getActiveOrder(CharSequence orderId) {
        return ordersById.get(orderId.toString());
    }

    /** The order leaves the active set, under all of its order ids. */
    public void removeActiveOrder(T order) {
        activeOrders.remove(order);
        ordersById.values().removeIf(o -> o == order);
    }

    /**
     * Calls the visitor once per active order, with the cookie, until it returns true; false
     * means go on. The visitor may complete orders as it goes.
     */
    public <C> void iterateActiveOrders(BiFunction<T, C, Boolean> visitor, C cookie) {
        for (T order : new ArrayList<>(activeOrders)) {
            if (visitor.apply(order, cookie))
                return;
        }
    }
}
