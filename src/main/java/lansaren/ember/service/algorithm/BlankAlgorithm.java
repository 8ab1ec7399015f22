/*
 * Implements every callback it overrides with an empty body, so any order request, order event,
 * instrument update, market message, session or node status, shutdown request or kill-switch event
 * delivered to it is dropped without effect or reply. None of the methods reads or writes state or
 * calls another, so they can be invoked in any order and any number of times. A subclass can
 * override only the callbacks it needs and inherit silent handling for the rest.
 */
package lansaren.ember.service.algorithm;

import lansaren.anvil.message.NodeStatusEvent;
import lansaren.anvil.message.ShutdownRequest;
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
import lansaren.qsrv.hf.pub.InstrumentMessage;

/**
 * All methods are no-op.
 *
 */
public class BlankAlgorithm extends AbstractService implements Algorithm {
    /**
     * Passes the service id and node name unchanged to AbstractService; the class keeps no fields
     * of its own.
     */
    public BlankAlgorithm(long id, String nodeName) {
        super(id, nodeName);
    }

    /**
     * Because the body is empty, a shutdown request starts no cleanup or state change in this
     * class.
     */
    @Override
    public void onShutdownRequest(ShutdownRequest shutdownRequest) {
        // do nothing
    }

    /**
     * Session status changes are ignored, so this algorithm never reacts to a session going up or
     * down.
     */
    @Override
    public void onSessionStatusEvent(SessionStatusEvent ev) {

    }

    /**
     * Reference-data updates for each instrument kind, from bonds through synthetics, are
     * discarded; no instrument table is kept.
     */
    @Override
    public void onBondUpdate(BondUpdate bond) {

    }

    @Override
    public void onCfdUpdate(CfdUpdate cfd) {

    }

    @Override
    public void onCurrencyUpdate(CurrencyUpdate currency) {
        // do nothing
    }

    @Override
    public void onCustomInstrumentUpdate(CustomInstrumentUpdate customInstrument) {
        // do nothing
    }

    @Override
    public void onEquityUpdate(EquityUpdate equity) {

    }

    @Override
    public void onEtfUpdate(EtfUpdate etf) {

    }

    @Override
    public void onFutureUpdate(FutureUpdate future) {

    }

    @Override
    public void onIndexUpdate(IndexUpdate indUpdate) {

    }

    @Override
    public void onOptionUpdate(OptionUpdate option) {

    }

    @Override
    public void onSyntheticUpdate(SyntheticUpdate synt) {

    }

    /**
     * Status requests get no answer: no status event is produced here.
     */
    @Override
    public void onOrderStatusRequest(OrderStatusRequest orderStatusRequest) {

    }

    /**
     * Order lifecycle events from pending-new through restate change nothing, since the class
     * tracks no orders.
     */
    @Override
    public void onOrderPendingNewEvent(OrderPendingNewEvent orderPendingNewEvent) {

    }

    @Override
    public void onOrderNewEvent(OrderNewEvent orderNewEvent) {

    }

    @Override
    public void onOrderRejectEvent(OrderRejectEvent orderRejectEvent) {

    }

    @Override
    public void onOrderPendingCancelEvent(OrderPendingCancelEvent orderPendingCancelEvent) {

    }

    @Override
    public void onOrderCancelEvent(OrderCancelEvent orderCancelEvent) {

    }

    @Override
    public void onOrderCancelRejectEvent(OrderCancelRejectEvent orderCancelRejectEvent) {

    }

    @Override
    public void onOrderPendingReplaceEvent(OrderPendingReplaceEvent orderPendingReplaceEvent) {

    }

    @Override
    public void onOrderReplaceEvent(OrderReplaceEvent orderReplaceEvent) {

    }

    @Override
    public void onOrderReplaceRejectEvent(OrderReplaceRejectEvent orderReplaceRejectEvent) {

    }

    @Override
    public void onOrderTradeReportEvent(OrderTradeReportEvent orderTradeReportEvent) {

    }

    /**
     * Trade cancels and corrections are ignored along with trade reports, so there are no fill
     * totals to adjust.
     */
    @Override
    public void onOrderTradeCancelEvent(OrderTradeCancelEvent orderTradeCancelEvent) {

    }

    @Override
    public void onOrderTradeCorrectEvent(OrderTradeCorrectEvent orderTradeCorrectEvent) {

    }

    @Override
    public void onOrderStatusEvent(OrderStatusEvent orderStatusEvent) {

    }

    @Override
    public void onOrderRestateEvent(OrderRestateEvent orderRestateEvent) {

    }

    /**
     * Node status changes are ignored as well.
     */
    @Override
    public void onNodeStatusEvent(NodeStatusEvent nodeStatusEvent) {

    }

    /**
     * New, cancel and replace requests are neither accepted nor rejected; no reply event is sent
     * for any of them.
     */
    @Override
    public void onNewOrderRequest(OrderNewRequest orderNewRequest) {

    }

    @Override
    public void onCancelOrderRequest(OrderCancelRequest orderCancelRequest) {

    }

    @Override
    public void onReplaceOrderRequest(OrderReplaceRequest orderReplaceRequest) {

    }

    /**
     * Market data messages are dropped, so no prices are cached.
     */
    @Override
    public void onMarketMessage(InstrumentMessage m) {

    }

    @Override
    public void onBinaryMessage(BinaryMessage binaryMessage) {
        // do nothing
    }

    /**
     * A kill-switch event triggers no order cancellation here, as the class holds no orders.
     */
    @Override
    public void onKillSwitchEvent(KillSwitchEvent killSwitchEvent) {
        // do nothing
    }
}
