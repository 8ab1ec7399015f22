/*
 * Adds order-level activities on top of the fuzzy base. A user activity submits, cancels or
 * replaces algo orders at random, or does nothing, and an exchange activity fills, rejects or
 * cancels a random active child order. Every simulated and verified message goes into the shared
 * trace. When an action throws, the activity dumps the trace entries tied to the affected order's
 * first order ID and then rethrows. After each iteration checkInvariants walks all active algo
 * orders and calls a per-order hook.
 */
package lansaren.ember.service.algorithm.fuzzy;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.util.StringUtil;
import lansaren.ember.message.trade.MutableTradeApiMessage;
import lansaren.ember.service.algorithm.AbstractAlgorithm;
import lansaren.ember.service.algorithm.AlgoOrder;
import lansaren.ember.service.algorithm.ChildOrder;
import lansaren.ember.service.data.OrderState;
import lansaren.ember.service.op.OrderEventProcessor;

import java.util.ArrayList;
import java.util.List;

public abstract class AlgorithmFuzzyTest<A extends AbstractAlgorithm> extends AbstractFuzzyAlgoUnitTest<A> {
    /**
     * Returns the algo order the action touched, or null if it touched none.
     */
    protected interface UserAction {
        AlgoOrder run(Experiment experiment);
    }

    @Override
    protected void checkInvariants(A algorithm) {
        // Iterate over all active algo orders and check their internal consistency

        OrderEventProcessor<AlgoOrder> processor = algorithm.getInboundOrderProcessor();

        // The per-order check needs no context, so null is passed as the cookie.
        processor.iterateActiveOrders(
                (final AlgoOrder algoOrder, final Object cookie) -> {
                    checkInvariants(algoOrder);
                    return false;
                },
                null
        );
    }

    /**
     * Runs once per active algo order after every iteration; subclasses add their checks here.
     */
    protected void checkInvariants(AlgoOrder algoOrder) {
        // No rules yet

        // designated as extension point
    }

    @Override
    protected void onSimulatedMessage(MutableTradeApiMessage message) {
        // The base handling runs first; the plain text form is then recorded for later dumps.
        super.onSimulatedMessage(message);

        trace.add(message.toString());
    }

    @Override
    protected void onVerifiedMessage(Object message, String messageAsJson) {
        super.onVerifiedMessage(message, messageAsJson);

        // The JSON form is what the trace dump searches for "orderId" fields and OrderNewRequest
        // entries.
        trace.add(messageAsJson);
    }


    /**
     * The algo order picked by the running user action, kept so that a failing action can still
     * be traced to it.
     */
    private AlgoOrder userActionOrder;

    /**
     * Gathers the active orders into a list passed as the cookie and picks one uniformly, or
     * returns null if none are active. The pick is also stored in userActionOrder, so UserActivity
     * can still report it when the action throws before returning.
     */
    protected AlgoOrder randomAlgoOrder() {
        OrderEventProcessor<AlgoOrder> processor = algorithm.getInboundOrderProcessor();

        List<AlgoOrder> activeOrders = new ArrayList<>();
        processor.iterateActiveOrders((AlgoOrder order, List<AlgoOrder> list) -> {
            list.add(order);
            return false;
        }, activeOrders);
        return userActionOrder = activeOrders.isEmpty() ? null : activeOrders.get(rnd.nextInt(activeOrders.size()));
    }

    /**
     * Same uniform pick as randomAlgoOrder, but over child orders and without recording the pick.
     */
    protected ChildOrder randomChildOrder() {
        OrderEventProcessor<ChildOrder> processor = algorithm.getOutboundOrderProcessor();

        List<ChildOrder> activeOrders = new ArrayList<>();
        processor.iterateActiveOrders((ChildOrder order, List<ChildOrder> list) -> {
            list.add(order);
            return false;
        }, activeOrders);
        return activeOrders.isEmpty() ? null : activeOrders.get(rnd.nextInt(activeOrders.size()));
    }

    //
    // Inner Scenarios
    //

    protected class IdleUserAction implements UserAction {
        @Override
        public AlgoOrder run(Experiment experiment) {
            return null;
        }
    }

    protected class NewOrderUserAction implements UserAction {
        @Override
        public AlgoOrder run(Experiment experiment) {
            // Symbols are drawn uniformly, and randomize overwrites the quantity before the
            // request is simulated. Returning null means a failure here dumps no trace.
            String symbol = experiment.symbols[rnd.nextInt(experiment.symbols.length)];

            simulate(randomize(makeNewOrderRequest(symbol, "1")));
            return null;
        }
    }

    protected class CancelOrderUserAction implements UserAction {
        @Override
        public AlgoOrder run(Experiment experiment) {
            AlgoOrder order = randomAlgoOrder();

            // When no algo order is active, nothing is simulated.
            if (order != null)
                simulate(makeCancelOrderRequest(order.getOrderId().toString()));

            return order;
        }
    }

    protected class ReplaceOrderUserAction implements UserAction {
        @Override
        public AlgoOrder run(Experiment experiment) {
            AlgoOrder order = randomAlgoOrder();

            if (order != null)
                simulate(randomize(makeReplaceOrderRequest(StringUtil.toString(order.getSymbol()), order.getLastOrder().getOrderId().toString(), Decimal64Utils.toString(order.getLastOrder().getQuantity()))));

            return order;
        }
    }

    public class UserActivity implements Activity {

        private final UserAction[] actions;

        /**
         * Each of the four default actions is equally likely, so a quarter of user activities are
         * idle.
         */
        public UserActivity() {
            this(
                    new NewOrderUserAction(),
                    new CancelOrderUserAction(),
                    new ReplaceOrderUserAction(),
                    new IdleUserAction()
            );
        }

        protected UserActivity(UserAction... userActions) {
            this.actions = userActions;
        }

        @Override
        public void run(Experiment experiment) {
            // Cleared first so that a failure is never blamed on the order picked in an earlier
            // run.
            userActionOrder = null;

            try {
                UserAction userAction = actions[rnd.nextInt(actions.length)];
                userAction.run(experiment);
            } catch (Throwable e) {
                // The action did not return, so its order is the one it picked.
                AlgoOrder order = userActionOrder;
                // Only actions that picked an order get a trace dump; other failures are just
                // rethrown.
                if (order != null) {
                    LOGGER.error("Error processing user activity for algo order ID: " + order.getOrderId() + " Correlation ID: " + order.getFirstOrder().getOrderId());
                    trace.dumpHistorySlow(order.getFirstOrder().getOrderId().toString());
                }
                throw e;
            }
        }
    }


    //
    // MarketExchangeScenario
    //

    public class MarketExchangeActivity implements Activity {

        private final double fillToCancelRate;

        public MarketExchangeActivity() {
            this(1.0); // 50% fills, 50% cancels or rejects
        }

        public MarketExchangeActivity(double fillToCancelRate) {
            // Converts a fill-to-cancel ratio r into the fill probability r/(1+r); the default 1.0
            // gives 0.5, and 3.0 would give 0.75.
            this.fillToCancelRate = fillToCancelRate / (1 + fillToCancelRate);
        }

        @Override
        public void run(Experiment experiment) {
            ChildOrder childOrder = randomChildOrder();

            if (childOrder != null) {
                try {
                    if (rnd.nextDouble() < fillToCancelRate) {
                        // Fills at the child's limit price; a NaN limit is replaced by the fixed
                        // price 123.45.
                        @Decimal long fillPrice = childOrder.getWorkingOrder().getLimitPrice();

                        if (Decimal64Utils.isNaN(fillPrice))
                            fillPrice = Decimal64Utils.fromDouble(123.45);

                        // The fill size is uniform over 0..remaining, truncated to a whole number;
                        // a remaining quantity of 500 gives 0..500, so a fill of zero is possible.
                        int fillSize = rnd.nextInt((int) Decimal64Utils.toLong(childOrder.getRemainingQuantity()) + 1);

                        simulateTradeEvent(
                                childOrder.getOrderId().toString(),
                                Decimal64Utils.toString(fillPrice),
                                String.valueOf(fillSize)
                        );
                    } else if (childOrder.getState() == OrderState.UNACKNOWLEDGED && rnd.nextBoolean()) {
                        // Rejects happen only for unacknowledged orders, half the time; at the
                        // default rate such an order is rejected 25% of the time and cancelled 25%
                        // of the time.
                        simulateOrderRejectEvent(childOrder.getOrderId().toString());
                    } else {
                        simulateOrderCancelEvent(childOrder.getOrderId().toString());
                    }
                } catch (Throwable e) {
                    // The dump is keyed by the parent's first order ID, or by the child's own
                    // first order ID when it has no parent.
                    if (childOrder.getParent() != null) {
                        LOGGER.error("Error processing exchange activity for child order ID: " + childOrder.getOrderId() + " parent correlation ID: " + childOrder.getParent().getFirstOrder().getOrderId());
                        trace.dumpHistorySlow(childOrder.getParent().getFirstOrder().getOrderId().toString());
                    } else {
                        LOGGER.error("Error processing exchange activity for child order ID: " + childOrder.getOrderId() + " (order has no parent, correlation ID " + childOrder.getFirstOrder().getOrderId() + ')');
                        trace.dumpHistorySlow(childOrder.getFirstOrder().getOrderId().toString());
                    }
                    throw e;
                }
            }
        }
    }
}
