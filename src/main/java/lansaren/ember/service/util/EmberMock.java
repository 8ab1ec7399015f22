/*
 * Acts as a test double for the Ember message interface. Each callback turns its argument into
 * text with toString() and appends it to one shared list, in the order the messages arrive. The
 * list is the only state. The methods at the end of the class read it back: they count it, clear
 * it, build a shortened printout of its head, or remove entries oldest first. A test typically
 * clears the list, drives the code under test, and then inspects the count or pops messages one by
 * one.
 */
package lansaren.ember.service.util;

import lansaren.anvil.message.NodeStatusEvent;
import lansaren.anvil.message.ShutdownRequest;
import lansaren.anvil.message.ShutdownResponse;
import lansaren.anvil.service.proxy.ServiceOverloadException;
import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.ember.message.risk.KillSwitchEvent;
import lansaren.ember.message.risk.KillSwitchRequest;
import lansaren.ember.message.risk.RiskTableSnapshotRequest;
import lansaren.ember.message.risk.RiskTableSnapshotResponse;
import lansaren.ember.message.risk.RiskUpdateRequest;
import lansaren.ember.message.risk.RiskUpdateResponse;
import lansaren.ember.message.service.ServiceKillSwitchRequest;
import lansaren.ember.message.service.ServiceListRequest;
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
import lansaren.ember.message.trade.OrderListRequest;
import lansaren.ember.message.trade.OrderMassCancelRequest;
import lansaren.ember.message.trade.OrderMassStatusRequest;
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
import lansaren.ember.message.trade.oms.OrderDiscardRequest;
import lansaren.ember.message.trade.oms.PositionRequest;
import lansaren.ember.message.trade.oms.PositionResetRequest;
import lansaren.ember.message.trade.oms.PositionSnapshot;
import lansaren.ember.service.Ember;

import java.util.ArrayList;
import java.util.List;

/*
 * Basic stub that records every received message as a string.
 */
public class EmberMock implements Ember {

    /**
     * Holds the toString() text captured at delivery time, not the message objects, so a message
     * object that is later reused or changed does not alter what was recorded.
     */
    private final List<String> lastMessages = new ArrayList<>();

    /**
     * Common sink for every callback. A null argument throws NullPointerException on toString()
     * before anything is added, so the list never holds null entries.
     */
    private void record(Object message) {
        lastMessages.add(message.toString());
    }

    /**
     * Every callback in this class only records its argument and returns. None replies, forwards,
     * validates or filters, so node, market-data, order, risk, service and position messages all
     * land in the same list.
     */
    @Override
    public void onNodeStatusEvent(NodeStatusEvent event) {
        record(event);
    }

    @Override
    public void onShutdownRequest(ShutdownRequest request) {
        record(request);
    }

    @Override
    public void onShutdownResponse(ShutdownResponse response) {
        record(response);
    }

    @Override
    public void onBinaryMessage(BinaryMessage msg) {
        record(msg);
    }

    @Override
    public void onBondUpdate(BondUpdate update) {
        record(update);
    }

    @Override
    public void onCfdUpdate(CfdUpdate update) {
        record(update);
    }

    @Override
    public void onCurrencyUpdate(CurrencyUpdate update) {
        record(update);
    }

    @Override
    public void onCustomInstrumentUpdate(CustomInstrumentUpdate update) {
        record(update);
    }

    @Override
    public void onEquityUpdate(EquityUpdate update) {
        record(update);
    }

    @Override
    public void onEtfUpdate(EtfUpdate update) {
        record(update);
    }

    @Override
    public void onFutureUpdate(FutureUpdate update) {
        record(update);
    }

    @Override
    public void onIndexUpdate(IndexUpdate update) {
        record(update);
    }

    @Override
    public void onOptionUpdate(OptionUpdate update) {
        record(update);
    }

    @Override
    public void onSyntheticUpdate(SyntheticUpdate update) {
        record(update);
    }

    @Override
    public void onOrderPendingNewEvent(OrderPendingNewEvent event) {
        record(event);
    }

    @Override
    public void onOrderNewEvent(OrderNewEvent event) {
        record(event);
    }

    @Override
    public void onOrderRejectEvent(OrderRejectEvent event) {
        record(event);
    }

    @Override
    public void onOrderPendingCancelEvent(OrderPendingCancelEvent event) {
        record(event);
    }

    @Override
    public void onOrderCancelEvent(OrderCancelEvent event) {
        record(event);
    }

    @Override
    public void onOrderCancelRejectEvent(OrderCancelRejectEvent event) {
        record(event);
    }

    @Override
    public void onOrderPendingReplaceEvent(OrderPendingReplaceEvent event) {
        record(event);
    }

    @Override
    public void onOrderReplaceEvent(OrderReplaceEvent event) {
        record(event);
    }

    @Override
    public void onOrderReplaceRejectEvent(OrderReplaceRejectEvent event) {
        record(event);
    }

    @Override
    public void onOrderTradeReportEvent(OrderTradeReportEvent event) {
        record(event);
    }

    @Override
    public void onOrderTradeCancelEvent(OrderTradeCancelEvent event) {
        record(event);
    }

    @Override
    public void onOrderTradeCorrectEvent(OrderTradeCorrectEvent event) {
        record(event);
    }

    @Override
    public void onOrderStatusEvent(OrderStatusEvent event) {
        record(event);
    }

    @Override
    public void onOrderRestateEvent(OrderRestateEvent event) {
        record(event);
    }

    @Override
    public void onNewOrderRequest(OrderNewRequest request) {
        record(request);
    }

    @Override
    public void onCancelOrderRequest(OrderCancelRequest request) {
        record(request);
    }

    @Override
    public void onReplaceOrderRequest(OrderReplaceRequest request) {
        record(request);
    }

    @Override
    public void onOrderStatusRequest(OrderStatusRequest request) {
        record(request);
    }

    @Override
    public void onKillSwitchRequest(KillSwitchRequest request) {
        record(request);
    }

    @Override
    public void onKillSwitchEvent(KillSwitchEvent event) {
        record(event);
    }

    @Override
    public void onServiceListRequest(ServiceListRequest request) {
        record(request);
    }

    @Override
    public void onRiskUpdateRequest(RiskUpdateRequest request) {
        record(request);
    }

    @Override
    public void onRiskTableSnapshotRequest(RiskTableSnapshotRequest request) {
        record(request);
    }

    @Override
    public void onRiskTableSnapshotResponse(RiskTableSnapshotResponse response) {
        record(response);
    }

    @Override
    public void onRiskUpdateResponse(RiskUpdateResponse response) {
        record(response);
    }

    @Override
    public void onMassCancelOrderRequest(OrderMassCancelRequest request) {
        record(request);
    }

    @Override
    public void onMassOrderStatusRequest(OrderMassStatusRequest request) {
        record(request);
    }

    @Override
    public void onDiscardOrderRequest(OrderDiscardRequest request) {
        record(request);
    }

    @Override
    public void onOrderListRequest(OrderListRequest request) {
        record(request);
    }

    @Override
    public void onPositionRequest(PositionRequest request) {
        record(request);
    }

    @Override
    public void onPositionSnapshot(PositionSnapshot snapshot) {
        record(snapshot);
    }

    /**
     * Declares ServiceOverloadException, as the overridden method allows, but the body only
     * records the request and never throws it.
     */
    @Override
    public void onPositionReset(PositionResetRequest request) throws ServiceOverloadException {
        record(request);
    }

    @Override
    public void onServiceKillSwitchRequest(ServiceKillSwitchRequest request) {
        record(request);
    }

    @Override
    public void onSessionStatusEvent(SessionStatusEvent event) {
        record(event);
    }

    /**
     * Counts entries still held. The count drops when getNextRecordedMessage pops an entry and
     * returns to zero after clearRecordedMessages.
     */
    public int getRecordedMessagesCount() {
        return lastMessages.size();
    }

    /**
     * Drops everything recorded so far, so the count and later reads cover only messages delivered
     * after this call.
     */
    public void clearRecordedMessages() {
        lastMessages.clear();
    }

    /**
     * Builds a compact preview without removing anything. Entries are concatenated with no
     * separator between them, so short messages run together. A maxMessages of zero or below
     * yields an empty string once two or more messages are held.
     */
    public String printRecordedMessages(int maxMessages) {
        // An empty list returns an empty string whatever maxMessages is.
        if (lastMessages.isEmpty())
            return "";
        // A single message is returned whole, with no 32-character cut and no check of
        // maxMessages, so even maxMessages of 0 returns it.
        if (lastMessages.size() == 1)
            return lastMessages.get(0);

        AsciiStringBuilder result = new AsciiStringBuilder();
        // Longest part of each message kept in the multi-message case.
        final int len = 32;
        // Takes at most maxMessages entries from the head of the list. For example, messages of
        // 40, 10 and 5 characters with maxMessages 2 give the first 32 characters of the first,
        // then "... ", then the 10-character message; the third is left out.
        for (int i = 0; i < Math.min(maxMessages, lastMessages.size()); i++) {
            String msg = lastMessages.get(i);
            // The check is strictly greater than, so a message of exactly 32 characters is
            // appended in full with no ellipsis.
            if (msg.length() > len){
                result
                        .append(msg.substring(0, len))
                        .append("... ");
            } else
                result.append(msg);
        }
        return result.toString();
    }

    /**
     * Pops messages in arrival order and returns null once none remain. Each pop removes index 0
     * of the ArrayList, which shifts every remaining entry down by one.
     */
    public String getNextRecordedMessage() {
        return lastMessages.isEmpty() ? null : lastMessages.remove(0);
    }

}
