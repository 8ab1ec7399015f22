// Stand-in for the host's algorithm API: base class of algorithms, keeping the books of their orders.
package lansaren.ember.service.algorithm;

import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.message.NodeStatusEvent;
import lansaren.anvil.service.AbstractService;
import lansaren.ember.message.risk.KillSwitchEvent;
import lansaren.ember.message.smd.BondUpdate;
import lansaren.ember.message.smd.CfdUpdate;
import lansaren.ember.message.smd.CurrencyUpdate;
import lansaren.ember.message.smd.CustomInstrumentUpdate;
import lansaren.ember.message.smd.EquityUpdate;
import lansaren.ember.message.smd.EtfUpdate;
import lansaren.ember.message.smd.FutureUpdate;
import lansaren.ember.message.smd.IndexUpdate;
import lansaren.ember.message.smd.OptionUpdate;
import lansaren.ember.message.smd.SyntheticUpdate;
import lansaren.ember.message.trade.MutableOrderCancelRequest;
import lansaren.ember.message.trade.MutableOrderNewRequest;
import lansaren.ember.message.trade.MutableOrderReplaceRequest;
import lansaren.ember.message.trade.OrderCancelEvent;
import lansaren.ember.message.trade.OrderCancelRejectEvent;
import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderNewEvent;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderPendingCancelEvent;
import lansaren.ember.message.trade.OrderPendingNewEvent;
import lansaren.ember.message.trade.OrderPendingReplaceEvent;
import lansaren.ember.message.trade.OrderRejectEvent;
import lansaren.ember.message.trade.OrderReplaceEvent;
import lansaren.ember.message.trade.OrderReplaceRejectEvent;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.message.trade.OrderRestateEvent;
import lansaren.ember.message.trade.OrderStatusEvent;
import lansaren.ember.message.trade.OrderStatusRequest;
import lansaren.ember.message.trade.OrderTradeCancelEvent;
import lansaren.ember.message.trade.OrderTradeCorrectEvent;
import lansaren.ember.message.trade.OrderTradeReportEvent;
import lansaren.ember.message.trade.SessionStatusEvent;
import lansaren.ember.message.trade.oms.BinaryMessage;
import lansaren.ember.service.data.OrderState;
import lansaren.ember.service.op.OrderEventProcessor;
import lansaren.qsrv.hf.pub.InstrumentMessage;

import java.util.function.Consumer;

/**
 * Keeps the books of an algorithm's orders. A client's new order becomes an active AlgoOrder of
 * the inbound processor, and a replace of it its last order. The child orders the subclass sends
 * are active ChildOrders of the outbound processor, updated by the exchange's events on them;
 * a rejected, cancelled or filled child leaves the active set. The subclass reacts through the
 * handle* hooks and calls completeOrder when its algo order is done. An exception thrown while a
 * message is handled goes to the exception listener, or is rethrown when none is set.
 * Messages that need no bookkeeping are ignored unless the subclass overrides their handler.
 */
public abstract class AbstractAlgorithm extends AbstractService implements Algorithm {
    protected final AlgorithmContext context;
    private final OrderEventProcessor<AlgoOrder> inboundOrderProcessor = new OrderEventProcessor<>();
    private final OrderEventProcessor<ChildOrder> outboundOrderProcessor = new OrderEventProcessor<>();
    private Consumer<Throwable> exceptionListener;

    protected AbstractAlgorithm(AlgorithmContext context) {
        super(context.getId(), context.getName());
        this.context = context;
    }

    public void setExceptionListener(Consumer<Throwable> exceptionListener) {
        this.exceptionListener = exceptionListener;
    }

    /** The clients' orders. */
    public OrderEventProcessor<AlgoOrder> getInboundOrderProcessor() {
        return inboundOrderProcessor;
    }

    /** The child orders. */
    public OrderEventProcessor<ChildOrder> getOutboundOrderProcessor() {
        return outboundOrderProcessor;
    }

    // == hooks for the subclass ==

    protected void handleNewOrder(AlgoOrder order) {
    }

    /** Called after the replace request became the order's last order. */
    protected void handleReplace(AlgoOrder order) {
    }

    protected void handleCancel(AlgoOrder order) {
    }

    /** Called after the fill was counted; a child filled in full is already inactive. */
    protected void handleChildTrade(ChildOrder child, OrderTradeReportEvent event) {
    }

    protected void handleChildReject(ChildOrder child) {
    }

    protected void handleChildCancel(ChildOrder child) {
    }

    protected void handleChildReplace(ChildOrder child) {
    }

    // == helpers for the subclass ==

    /**
     * Sends a new child order of the parent to the OMS. Its order id comes from the request
     * sequence; source, parent ids and timestamp are filled here, the rest by the caller.
     */
    protected ChildOrder submitChildOrder(AlgoOrder parent, MutableOrderNewRequest request) {
        request.setOrderId(context.getRequestSequence().next());
        request.setSourceId(id);
        request.setParentOrderId(parent.getOrderId());
        request.setParentSourceId(parent.getFirstOrder().getSourceId());
        request.setTimestamp(context.getClock().time());
        ChildOrder child = new ChildOrder(parent, request);
        outboundOrderProcessor.addActiveOrder(request.getOrderId(), child);
        context.getOMS().onNewOrderRequest(request);
        return child;
    }

    /**
     * Sends a replace of the child to where the child went, under a new order id; the request
     * becomes the child's last order. The caller fills the order's terms.
     */
    protected void replaceChildOrder(ChildOrder child, MutableOrderReplaceRequest request) {
        request.setOrderId(context.getRequestSequence().next());
        request.setOriginalOrderId(child.getOrderId());
        request.setSourceId(id);
        request.setDestinationId(child.getLastOrder().getDestinationId());
        request.setTimestamp(context.getClock().time());
        child.setLastOrder(request);
        outboundOrderProcessor.addActiveOrder(request.getOrderId(), child);
        context.getOMS().onReplaceOrderRequest(request);
    }

    protected void cancelChildOrder(ChildOrder child, CharSequence reason) {
        MutableOrderCancelRequest request = new MutableOrderCancelRequest();
        request.setOrderId(child.getOrderId());
        request.setSourceId(id);
        request.setDestinationId(child.getLastOrder().getDestinationId());
        request.setReason(reason);
        request.setTimestamp(context.getClock().time());
        context.getOMS().onCancelOrderRequest(request);
    }

    /** The algo order is done and leaves the active set. */
    protected void completeOrder(AlgoOrder order) {
        inboundOrderProcessor.removeActiveOrder(order);
    }

    // == bookkeeping ==

    @Override
    public void onNewOrderRequest(OrderNewRequest request) {
        handle(() -> {
            AlgoOrder order = new AlgoOrder(request);
            inboundOrderProcessor.addActiveOrder(request.getOrderId(), order);
            handleNewOrder(order);
        });
    }

    @Override
    public void onReplaceOrderRequest(OrderReplaceRequest request) {
        handle(() -> {
            AlgoOrder order = inboundOrderProcessor.getActiveOrder(request.getOriginalOrderId());
            if (order != null) {
                order.setLastOrder(request);
                inboundOrderProcessor.addActiveOrder(request.getOrderId(), order);
                handleReplace(order);
            }
        });
    }

    @Override
    public void onCancelOrderRequest(OrderCancelRequest request) {
        handle(() -> {
            AlgoOrder order = inboundOrderProcessor.getActiveOrder(request.getOrderId());
            if (order != null)
                handleCancel(order);
        });
    }

    @Override
    public void onOrderNewEvent(OrderNewEvent event) {
        handle(() -> {
            ChildOrder child = outboundOrderProcessor.getActiveOrder(event.getOrderId());
            if (child != null && child.getState() == OrderState.UNACKNOWLEDGED)
                child.setState(OrderState.NEW);
        });
    }

    @Override
    public void onOrderRejectEvent(OrderRejectEvent event) {
        handle(() -> {
            ChildOrder child = outboundOrderProcessor.getActiveOrder(event.getOrderId());
            if (child != null) {
                complete(child, OrderState.REJECTED);
                handleChildReject(child);
            }
        });
    }

    @Override
    public void onOrderCancelEvent(OrderCancelEvent event) {
        handle(() -> {
            ChildOrder child = outboundOrderProcessor.getActiveOrder(event.getOrderId());
            if (child != null) {
                complete(child, OrderState.CANCELED);
                handleChildCancel(child);
            }
        });
    }

    @Override
    public void onOrderTradeReportEvent(OrderTradeReportEvent event) {
        handle(() -> {
            ChildOrder child = outboundOrderProcessor.getActiveOrder(event.getOrderId());
            if (child != null) {
                child.addFill(event.getTradeQuantity());
                if (!Decimal64Utils.isPositive(child.getRemainingQuantity()))
                    complete(child, OrderState.FILLED);
                handleChildTrade(child, event);
            }
        });
    }

    /** The latest replace of the child is acknowledged and becomes its working order. */
    @Override
    public void onOrderReplaceEvent(OrderReplaceEvent event) {
        handle(() -> {
            ChildOrder child = outboundOrderProcessor.getActiveOrder(event.getOrderId());
            if (child != null) {
                child.setWorkingOrder(child.getLastOrder());
                child.setState(OrderState.NEW);
                handleChildReplace(child);
            }
        });
    }

    /** The child's replace is rejected: its working order is its latest again. */
    @Override
    public void onOrderReplaceRejectEvent(OrderReplaceRejectEvent event) {
        handle(() -> {
            ChildOrder child = outboundOrderProcessor.getActiveOrder(event.getOrderId());
            if (child != null)
                child.setLastOrder(child.getWorkingOrder());
        });
    }

    private void complete(ChildOrder child, OrderState state) {
        child.setState(state);
        outboundOrderProcessor.removeActiveOrder(child);
    }

    private void handle(Runnable handler) {
        try {
            handler.run();
        } catch (RuntimeException | Error e) {
            if (exceptionListener == null)
                throw e;
            exceptionListener.accept(e);
        }
    }

    // == messages that need no bookkeeping ==

    @Override public void onOrderPendingNewEvent(OrderPendingNewEvent event) { }
    @Override public void onOrderPendingCancelEvent(OrderPendingCancelEvent event) { }
    @Override public void onOrderCancelRejectEvent(OrderCancelRejectEvent event) { }
    @Override public void onOrderPendingReplaceEvent(OrderPendingReplaceEvent event) { }
    @Override public void onOrderTradeCancelEvent(OrderTradeCancelEvent event) { }
    @Override public void onOrderTradeCorrectEvent(OrderTradeCorrectEvent event) { }
    @Override public void onOrderStatusEvent(OrderStatusEvent event) { }
    @Override public void onOrderRestateEvent(OrderRestateEvent event) { }
    @Override public void onOrderStatusRequest(OrderStatusRequest request) { }
    @Override public void onSessionStatusEvent(SessionStatusEvent event) { }
    @Override public void onNodeStatusEvent(NodeStatusEvent event) { }
    @Override public void onBondUpdate(BondUpdate update) { }
    @Override public void onCfdUpdate(CfdUpdate update) { }
    @Override public void onCurrencyUpdate(CurrencyUpdate update) { }
    @Override public void onCustomInstrumentUpdate(CustomInstrumentUpdate update) { }
    @Override public void onEquityUpdate(EquityUpdate update) { }
    @Override public void onEtfUpdate(EtfUpdate update) { }
    @Override public void onFutureUpdate(FutureUpdate update) { }
    @Override public void onIndexUpdate(IndexUpdate update) { }
    @Override public void onOptionUpdate(OptionUpdate update) { }
    @Override public void onSyntheticUpdate(SyntheticUpdate update) { }
    @Override public void onMarketMessage(InstrumentMessage message) { }
    @Override public void onBinaryMessage(BinaryMessage message) { }
    @Override public void onKillSwitchEvent(KillSwitchEvent event) { }
}
