/*
 * Simulates an exchange behind the Ember trade-connector interface: each request from Ember is
 * answered inside the same call by events pushed back through ember. Every event is filled in by
 * stamp with this connector as source and the current time. New and replace requests record the
 * sender of each order id in orderSources, which the trade report handler reads to pick the fill's
 * destination. The session is reported CONNECTED when the node becomes leader; the other callbacks
 * are accepted and ignored.
 */
package lansaren.ember.sample;

import lansaren.anvil.message.NodeStatus;
import lansaren.anvil.message.NodeStatusEvent;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.ember.message.smd.CurrencyUpdate;
import lansaren.ember.message.smd.FutureUpdate;
import lansaren.ember.message.smd.SyntheticUpdate;
import lansaren.ember.message.trade.MutableOrderCancelEvent;
import lansaren.ember.message.trade.MutableOrderEvent;
import lansaren.ember.message.trade.MutableOrderNewEvent;
import lansaren.ember.message.trade.MutableOrderPendingNewEvent;
import lansaren.ember.message.trade.MutableOrderReplaceEvent;
import lansaren.ember.message.trade.MutableOrderTradeReportEvent;
import lansaren.ember.message.trade.MutableSessionStatusEvent;
import lansaren.ember.message.trade.OrderCancelEvent;
import lansaren.ember.message.trade.OrderCancelRejectEvent;
import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderNewEvent;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderPendingCancelEvent;
import lansaren.ember.message.trade.OrderPendingNewEvent;
import lansaren.ember.message.trade.OrderRejectEvent;
import lansaren.ember.message.trade.OrderReplaceEvent;
import lansaren.ember.message.trade.OrderReplaceRejectEvent;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.message.trade.OrderRestateEvent;
import lansaren.ember.message.trade.OrderStatusRequest;
import lansaren.ember.message.trade.OrderTradeReportEvent;
import lansaren.ember.message.trade.SessionStatus;
import lansaren.ember.service.Ember;
import lansaren.ember.service.connector.TradeConnector;
import lansaren.ember.service.connector.TradeConnectorContext;

import java.util.HashMap;
import java.util.Map;

/**
 * A trade connector whose exchange accepts every request at once: a new order is answered with
 * pending-new and new events (the new event echoes the request's custom attributes), a cancel with a cancel event, a replace with a replace event, and
 * the exchange's trade reports are passed on to the client that sent the order.
 */
public class SampleTradeConnector implements TradeConnector {
    /**
     * Connector id from the context, used as source of every event and of the session status.
     */
    private final long id;
    private final Ember ember;
    /**
     * Clock that timestamps every event this connector sends.
     */
    private final EpochClock clock;
    /** Source of each order this connector accepted, by order id. */
    private final Map<String, Long> orderSources = new HashMap<>();

    public SampleTradeConnector(TradeConnectorContext context) {
        this.id = context.getId();
        this.ember = context.getEmber();
        this.clock = context.getEpochClock();
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void open() {
    }

    /**
     * Reports the session CONNECTED once this node becomes leader.
     */
    @Override
    public void onNodeStatusEvent(NodeStatusEvent event) {
        // Other node statuses send nothing, so no disconnected status is ever reported.
        if (event.getNodeStatus() == NodeStatus.LEADER) {
            MutableSessionStatusEvent status = new MutableSessionStatusEvent();
            status.setSourceId(id);
            status.setStatus(SessionStatus.CONNECTED);
            ember.onSessionStatusEvent(status);
        }
    }

    @Override
    public void onNewOrderRequest(OrderNewRequest request) {
        // Recorded before answering, so a fill on this order goes back to the sender.
        orderSources.put(request.getOrderId().toString(), request.getSourceId());
        // Pending-new and new both go back to the request's sender, in that order, before this
        // call returns.
        ember.onOrderPendingNewEvent(stamp(new MutableOrderPendingNewEvent(), request.getOrderId(), request.getSourceId()));
        MutableOrderNewEvent event = stamp(new MutableOrderNewEvent(), request.getOrderId(), request.getSourceId());
        event.setAttributes(request.getAttributes());
        ember.onOrderNewEvent(event);
    }

    @Override
    public void onCancelOrderRequest(OrderCancelRequest request) {
        // The order need not be known, and its entry in orderSources stays, so a later fill on a
        // cancelled order still reaches its sender.
        ember.onOrderCancelEvent(stamp(new MutableOrderCancelEvent(), request.getOrderId(), request.getSourceId()));
    }

    @Override
    public void onReplaceOrderRequest(OrderReplaceRequest request) {
        // The new id is recorded so fills on it reach the sender; the original id's entry stays as
        // well.
        orderSources.put(request.getOrderId().toString(), request.getSourceId());
        MutableOrderReplaceEvent event = stamp(new MutableOrderReplaceEvent(), request.getOrderId(), request.getSourceId());
        event.setOriginalOrderId(request.getOriginalOrderId());
        ember.onOrderReplaceEvent(event);
    }

    /**
     * Passes a fill on to the order's source, or to CLIENT for an order this connector never saw.
     */
    @Override
    public void onOrderTradeReportEvent(OrderTradeReportEvent event) {
        // An unknown id falls back to CLIENT: a fill for an order id never requested here goes to
        // the client named CLIENT, while a fill for a recorded id goes to whoever sent it.
        long destination = orderSources.getOrDefault(event.getOrderId().toString(), AlphanumericCodec.encode("CLIENT"));
        // The fill is reissued with this connector as source; the incoming event's source and
        // timestamp are not kept.
        MutableOrderTradeReportEvent trade = stamp(new MutableOrderTradeReportEvent(), event.getOrderId(), destination);
        trade.setTradePrice(event.getTradePrice());
        trade.setTradeQuantity(event.getTradeQuantity());
        ember.onOrderTradeReportEvent(trade);
    }

    /**
     * Fills in what every event of this connector carries: order id, this connector as source,
     * the given destination and the time.
     */
    private <E extends MutableOrderEvent> E stamp(E event, CharSequence orderId, long destinationId) {
        event.setOrderId(orderId);
        event.setSourceId(id);
        event.setDestinationId(destinationId);
        // Time comes from this connector's clock, not from any incoming message.
        event.setTimestamp(clock.time());
        return event;
    }

    /**
     * Status requests get no answer.
     */
    @Override
    public void onOrderStatusRequest(OrderStatusRequest request) {
    }

    /**
     * This and the following order events and instrument updates are dropped.
     */
    @Override
    public void onOrderPendingNewEvent(OrderPendingNewEvent event) {
    }

    @Override
    public void onOrderNewEvent(OrderNewEvent event) {
    }

    @Override
    public void onOrderRejectEvent(OrderRejectEvent event) {
    }

    @Override
    public void onOrderPendingCancelEvent(OrderPendingCancelEvent event) {
    }

    @Override
    public void onOrderCancelEvent(OrderCancelEvent event) {
    }

    @Override
    public void onOrderCancelRejectEvent(OrderCancelRejectEvent event) {
    }

    @Override
    public void onOrderReplaceEvent(OrderReplaceEvent event) {
    }

    @Override
    public void onOrderReplaceRejectEvent(OrderReplaceRejectEvent event) {
    }

    @Override
    public void onOrderRestateEvent(OrderRestateEvent event) {
    }

    @Override
    public void onFutureUpdate(FutureUpdate update) {
    }

    @Override
    public void onCurrencyUpdate(CurrencyUpdate update) {
    }

    @Override
    public void onSyntheticUpdate(SyntheticUpdate update) {
    }
}
