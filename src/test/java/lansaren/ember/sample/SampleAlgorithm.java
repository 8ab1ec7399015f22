/*
 * Turns each client order into one child order on EXCHANGE and relays what happens to that child
 * back to the client, through handlers that AbstractAlgorithm calls for client requests and
 * exchange events. Client requests (new, replace, cancel) build child requests with copyTerms;
 * replace and cancel use forChildOf to find the parent's active children. Every message to the
 * client is addressed by event() and sent through the OMS held in oms. A child's fill to FILLED,
 * its reject or its cancel ends the parent through completeOrder.
 */
package lansaren.ember.sample;

import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.ember.message.trade.MutableOrderCancelEvent;
import lansaren.ember.message.trade.MutableOrderEntryRequest;
import lansaren.ember.message.trade.MutableOrderEvent;
import lansaren.ember.message.trade.MutableOrderNewEvent;
import lansaren.ember.message.trade.MutableOrderNewRequest;
import lansaren.ember.message.trade.MutableOrderPendingNewEvent;
import lansaren.ember.message.trade.MutableOrderPendingReplaceEvent;
import lansaren.ember.message.trade.MutableOrderRejectEvent;
import lansaren.ember.message.trade.MutableOrderReplaceEvent;
import lansaren.ember.message.trade.MutableOrderReplaceRequest;
import lansaren.ember.message.trade.MutableOrderStatusEvent;
import lansaren.ember.message.trade.MutableOrderTradeReportEvent;
import lansaren.ember.message.trade.OrderEntryRequest;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.message.trade.OrderStatusRequest;
import lansaren.ember.message.trade.OrderTradeReportEvent;
import lansaren.ember.service.Ember;
import lansaren.ember.service.algorithm.AbstractAlgorithm;
import lansaren.ember.service.algorithm.AlgoOrder;
import lansaren.ember.service.algorithm.AlgorithmContext;
import lansaren.ember.service.algorithm.ChildOrder;
import lansaren.ember.service.data.OrderState;

import java.util.function.Consumer;

/**
 * Sample algorithm: acknowledges each client order, sends it on to EXCHANGE as one child order,
 * reports the child's fills, reject and cancel to the client, and cancels or replaces the child
 * when the client does, telling the client first that its replace is pending. It answers a
 * client's status request with a status event of that order.
 */
public class SampleAlgorithm extends AbstractAlgorithm {
    /**
     * Destination of every child order, packed into a long by AlphanumericCodec because
     * destination ids are longs.
     */
    static final long EXCHANGE_ID = AlphanumericCodec.encode("EXCHANGE");

    /**
     * The Ember service from the context; every event for the client goes out through it.
     */
    private final Ember oms;

    public SampleAlgorithm(AlgorithmContext context) {
        super(context);
        this.oms = context.getOMS();
    }

    @Override
    protected void handleNewOrder(AlgoOrder order) {
        // Pending-new, then new, then the child request: the client sees its order accepted before
        // the child leaves, and the tests expect this order of messages.
        oms.onOrderPendingNewEvent(event(new MutableOrderPendingNewEvent(), order));
        oms.onOrderNewEvent(event(new MutableOrderNewEvent(), order));

        MutableOrderNewRequest request = new MutableOrderNewRequest();
        request.setDestinationId(EXCHANGE_ID);
        // copyTerms leaves the destination alone, so it is set just above.
        copyTerms(order, request);
        submitChildOrder(order, request);
    }

    @Override
    protected void handleReplace(AlgoOrder order) {
        // Only the pending state is reported here; the client's replace event waits for the
        // exchange to confirm the child's replace in handleChildReplace.
        oms.onOrderPendingReplaceEvent(event(new MutableOrderPendingReplaceEvent(), order));
        // If the parent has no active child left, no child replace is sent and the client gets
        // only the pending-replace event.
        forChildOf(order, child -> {
            MutableOrderReplaceRequest request = new MutableOrderReplaceRequest();
            // The parent's last version is the replace just received, so its quantity reaches the
            // child: a replace to 8 sends the child quantity 8.
            copyTerms(order, request);
            replaceChildOrder(child, request);
        });
    }

    @Override
    protected void handleCancel(AlgoOrder order) {
        // Only forwarded; the client's cancel event is sent when the exchange confirms, in
        // handleChildCancel.
        forChildOf(order, child -> cancelChildOrder(child, "Client cancel"));
    }

    @Override
    protected void handleChildTrade(ChildOrder child, OrderTradeReportEvent trade) {
        // The fill is reported against the parent's order id, with the exchange's price and
        // quantity unchanged.
        MutableOrderTradeReportEvent event = event(new MutableOrderTradeReportEvent(), child.getParent());
        event.setTradePrice(trade.getTradePrice());
        event.setTradeQuantity(trade.getTradeQuantity());
        oms.onOrderTradeReportEvent(event);
        // Partial fills leave the parent open: a fill of 4 on a child of 10 is reported, and the
        // order still answers status requests.
        if (child.getState() == OrderState.FILLED)
            completeOrder(child.getParent());
    }

    @Override
    protected void handleChildReject(ChildOrder child) {
        MutableOrderRejectEvent event = event(new MutableOrderRejectEvent(), child.getParent());
        event.setReason("Rejected by exchange");
        oms.onOrderRejectEvent(event);
        // A reject of the only child ends the parent as well; after completeOrder a late fill of
        // that child is no longer reported.
        completeOrder(child.getParent());
    }

    @Override
    protected void handleChildCancel(ChildOrder child) {
        MutableOrderCancelEvent event = event(new MutableOrderCancelEvent(), child.getParent());
        event.setReason("Cancelled by exchange");
        oms.onOrderCancelEvent(event);
        completeOrder(child.getParent());
    }

    @Override
    protected void handleChildReplace(ChildOrder child) {
        MutableOrderReplaceEvent event = event(new MutableOrderReplaceEvent(), child.getParent());
        // The cast holds because a child replace follows a client replace, whose request is the
        // parent's last order; its original id is the client's own, so the client sees Parent#3
        // replacing Parent#2 rather than child ids.
        event.setOriginalOrderId(((OrderReplaceRequest) child.getParent().getLastOrder()).getOriginalOrderId());
        oms.onOrderReplaceEvent(event);
    }

    /** Answers a client's status request for an active order with a status event of that order. */
    @Override
    public void onOrderStatusRequest(OrderStatusRequest request) {
        // When no active order has that id, nothing is sent.
        AlgoOrder order = getInboundOrderProcessor().getActiveOrder(request.getOrderId());
        if (order != null)
            oms.onOrderStatusEvent(event(new MutableOrderStatusEvent(), order));
    }

    private void forChildOf(AlgoOrder order, Consumer<ChildOrder> action) {
        // Each active child whose parent is the given order, by identity, is handed to action.
        getOutboundOrderProcessor().iterateActiveOrders((ChildOrder child, AlgoOrder parent) -> {
            if (child.getParent() == parent)
                action.accept(child);
            return false;
        }, order);
    }

    /** The child takes the symbol and side of the client's order and the terms of its last version. */
    private static void copyTerms(AlgoOrder order, MutableOrderEntryRequest to) {
        // Symbol, instrument type, side and time-in-force come from the first version, so a
        // replace can't change them; order type, quantity and limit price follow the latest
        // version.
        OrderEntryRequest first = order.getFirstOrder();
        OrderEntryRequest last = order.getLastOrder();
        to.setSymbol(order.getSymbol());
        to.setInstrumentType(first.getInstrumentType());
        to.setSide(first.getSide());
        to.setTimeInForce(first.getTimeInForce());
        to.setOrderType(last.getOrderType());
        to.setQuantity(last.getQuantity());
        to.setLimitPrice(last.getLimitPrice());
    }

    /** Addresses an event on the client's order back to the client. */
    private <E extends MutableOrderEvent> E event(E event, AlgoOrder order) {
        // The order id is the parent's current id, while the destination is the sender of the
        // first version, so events keep reaching the same client across replaces.
        event.setOrderId(order.getOrderId());
        event.setSourceId(getId());
        event.setDestinationId(order.getFirstOrder().getSourceId());
        event.setTimestamp(context.getClock().time());
        return event;
    }
}
