/*
 * Drives SampleAlgorithm through the AbstractAlgorithmTest harness, checking its messages and the
 * harness's own rules. The harness numbers client orders Parent#1, Parent#2 and so on and child
 * orders Child#1, Child#2 and so on. Every message the algorithm sends must be verified, in order,
 * before the next simulated input or at cleanup. Verify calls check only the attributes they name
 * and fail naming the wrong or missing one. Also covered: how the request builder derives order
 * type and side, correlation ids along replace chains, and which child a cancel reaches after a
 * child's replace is rejected.
 */
package lansaren.ember.service.algorithm;

import lansaren.ember.message.trade.MutableOrderCancelRequest;
import lansaren.ember.message.trade.MutableOrderEntryRequest;
import lansaren.ember.message.trade.MutableOrderReplaceEvent;
import lansaren.ember.message.trade.MutableOrderTradeReportEvent;
import lansaren.ember.message.trade.OrderType;
import lansaren.ember.sample.SampleAlgorithm;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** An algorithm's order flow (J1), a child's replace reject and correlation ids along replace chains (J3). */
public class SampleAlgorithmTest extends AbstractAlgorithmTest<SampleAlgorithm> {
    @Override
    protected SampleAlgorithm createAlgorithm() {
        return new SampleAlgorithm(getAlgorithmContext());
    }

    private void newOrderSentOn() {
        // With a positive quantity and only a limit price the builder makes a BUY LIMIT order, as
        // checked below.
        simulateNewOrderRequest().symbol("EDZ7").quantity("10").limitPrice("12.5");
        verifyOrderPendingNewEvent("orderId:Parent#1");
        // CLIENT is the harness's client, the sender of the first request, so events are addressed
        // back to it.
        verifyOrderNewEvent("orderId:Parent#1", "destinationId:CLIENT");
        verifyNewOrderRequest("$type:OrderNewRequest", "orderId:Child#1", "parentOrderId:Parent#1", "destinationId:EXCHANGE",
            "symbol:EDZ7", "side:BUY", "orderType:LIMIT", "quantity:10", "limitPrice:12.5");
    }

    @Test
    public void orderFlow() {
        newOrderSentOn();
        // The algorithm already acknowledged the client itself, so the exchange's acknowledgment
        // of the child yields no message.
        simulateOrderNewEvent("Child#1");
        verifyNoMessagesFromAlgorithm();

        // A fill of 4 out of 10 leaves the order open, so the status request that follows is still
        // answered.
        simulateTradeEvent("Child#1", "12.5", "4");
        verifyOrderTradeEvent("orderId:Parent#1", "tradePrice:12.5", "tradeQuantity:4");
        simulateOrderStatusRequest("Parent#1");
        verifyOrderStatusEvent("orderId:Parent#1");

        simulateCancelRequest("Parent#1");
        verifyCancelOrderRequest("orderId:Child#1", "destinationId:EXCHANGE");
        simulateOrderCancelEvent("Child#1");
        verifyOrderCancelEvent("orderId:Parent#1");

        // the order is done: a late fill of its child is not reported
        simulateTradeEvent("Child#1", "12.5", "1");
    }

    @Test
    public void unverifiedOutputFailsNextInputAndCleanup() {
        simulateNewOrderRequest().symbol("EDZ7").quantity("10");
        verifyOrderPendingNewEvent();
        // Only the pending-new of three messages was verified, so the next input fails naming the
        // other 2.
        AssertionError error = assertThrows(AssertionError.class, () -> simulateOrderNewEvent("Child#1"));
        assertTrue(error.getMessage(), error.getMessage().startsWith("Algorithm sent 2 unexpected message(s)"));

        verifyOrderNewEvent();
        verifyNewOrderRequest();
        simulateOrderRejectEvent("Child#1");
        // The child's reject produced a reject event for the client that was never verified, so
        // cleanup fails and lists it.
        error = assertThrows(AssertionError.class, this::cleanup);
        assertTrue(error.getMessage(), error.getMessage().contains("\"$type\":\"OrderRejectEvent\""));
        // Stops message checking for the rest of this test, so that leftover reject no longer
        // fails it.
        setVerifyMessages(false);
    }

    @Test
    public void wrongOrMissingAttributeFailsNamingIt() {
        simulateNewOrderRequest().symbol("EDZ7").quantity("10");
        // A failed check still consumes its message: each check below is matched against the next
        // message in turn.
        AssertionError error = assertThrows(AssertionError.class, () -> verifyOrderPendingNewEvent("orderId:Parent#2"));
        assertEquals("Actual message has different value of attribute \"orderId\" - expecting \"Parent#2\" instead of \"Parent#1\"", error.getMessage());
        error = assertThrows(AssertionError.class, () -> verifyOrderNewEvent("reason:none"));
        assertEquals("Actual message is missing attribute: reason", error.getMessage());
        // The third message is the child's new request, so asking for a cancel request fails on
        // the type.
        error = assertThrows(AssertionError.class, () -> verifyCancelOrderRequest());
        assertTrue(error.getMessage(), error.getMessage().contains("expecting \"OrderCancelRequest\" instead of \"OrderNewRequest\""));
    }

    @Test
    public void builderTypeAndPriceRules() {
        // A limit price plus a stop price gives a STOP order, and a quantity of -5 gives a SELL of
        // 5.
        MutableOrderEntryRequest request = simulateNewOrderRequest().symbol("EDZ7")
            .limitPrice("12.5").stopPrice("12").quantity("-5").build();
        verifyOrderPendingNewEvent();
        verifyOrderNewEvent();
        verifyNewOrderRequest("orderType:STOP", "side:SELL", "quantity:5");
        String text = request.toString();
        assertTrue(text, text.contains("\"limitPrice\":12.5,\"stopPrice\":12,"));

        // For a MARKET order the limit price is left out of the request; a quantity of 0 gives
        // SELL.
        request = simulateNewOrderRequest().symbol("EDZ7").limitPrice("12.5").orderType(OrderType.MARKET).quantity("0").build();
        verifyOrderPendingNewEvent();
        verifyOrderNewEvent();
        verifyNewOrderRequest("orderType:MARKET", "side:SELL", "quantity:0");
        assertTrue(request.toString(), !request.toString().contains("Price"));
    }

    @Test
    public void correlationIdsFollowReplaceChains() {
        newOrderSentOn();
        // A replace gets the next ids on both sides, Parent#2 and Child#2 replacing Child#1, while
        // its correlation id stays the first order, Parent#1.
        MutableOrderEntryRequest replace = simulateReplaceOrderRequest().quantity("8").build();
        verifyOrderPendingReplaceEvent("orderId:Parent#2");
        verifyReplaceOrderRequest("orderId:Child#2", "originalOrderId:Child#1", "quantity:8");
        assertTrue(replace.toString(), replace.toString().contains("\"correlationOrderId\":\"Parent#1\""));

        // A second replace moves on to Parent#3 and Child#3, still correlated to Parent#1.
        replace = simulateReplaceOrderRequest().quantity("6").build();
        verifyOrderPendingReplaceEvent("orderId:Parent#3");
        verifyReplaceOrderRequest("orderId:Child#3", "originalOrderId:Child#2", "quantity:6");
        assertTrue(replace.toString(), replace.toString().contains("\"correlationOrderId\":\"Parent#1\""));

        // the algorithm's own replaces map back to its first child order
        MutableOrderReplaceEvent replaced = makeOrderReplaceEvent("Child#2", "Child#3");
        // The exchange confirms Child#3 replacing Child#2, and the algorithm reports Parent#3
        // replacing Parent#2.
        simulate(replaced);
        verifyOrderReplaceEvent("orderId:Parent#3", "originalOrderId:Parent#2");
        assertTrue(replaced.toString(), replaced.toString().contains("\"correlationOrderId\":\"Child#1\""));

        // The fill of 6 on Child#3 is reported on Parent#3, the client's current id.
        MutableOrderTradeReportEvent trade = makeTradeEvent("Child#3", "12.5", "6");
        simulate(trade);
        verifyOrderTradeEvent("orderId:Parent#3", "tradeQuantity:6");
        assertTrue(trade.toString(), trade.toString().contains("\"correlationOrderId\":\"Child#1\""));

        MutableOrderCancelRequest cancel = makeCancelOrderRequest("Parent#3");
        simulate(cancel);
        assertTrue(cancel.toString(), cancel.toString().contains("\"correlationOrderId\":\"Parent#1\""));
    }

    @Test
    public void childReplaceRejectGivesTheChildBackItsWorkingOrder() {
        newOrderSentOn();
        simulateReplaceOrderRequest().quantity("8");
        verifyOrderPendingReplaceEvent("orderId:Parent#2");
        verifyReplaceOrderRequest("orderId:Child#2", "originalOrderId:Child#1");
        // After the reject Child#1 is still the working child, so a cancel of the client's current
        // id Parent#2 reaches Child#1.
        simulateOrderReplaceRejectEvent("Child#1", "Child#2");

        simulateCancelRequest("Parent#2");
        verifyCancelOrderRequest("orderId:Child#1");
    }
}
