/*
 * Drives SampleTradeConnector through the superclass harness. The simulate* methods feed requests,
 * trade events and clock moves. The verify* methods check each output message in turn against
 * "name:value" expectations. Output left unverified makes the next input fail, and a wrong value
 * fails with a message naming the attribute.
 */
package lansaren.ember.service.connector;

import lansaren.ember.message.trade.MutableOrderNewRequest;
import lansaren.ember.message.trade.Side;
import lansaren.ember.sample.SampleTradeConnector;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

/**
 * Connector tests through {@link AbstractTradeConnectorTest}, with {@link SampleTradeConnector}
 * as the connector under test. Setup makes it leader, which already checks its CONNECTED status.
 */
public class SampleTradeConnectorTest extends AbstractTradeConnectorTest<SampleTradeConnector> {

    /**
     * Registered here, not in a @Before, because the superclass setup runs first.
     */
    public SampleTradeConnectorTest() {
        // Maps the name ExecInst to tag 6001. Without this, custom("ExecInst", ...) below would
        // throw, as in the last test.
        registerCustomAttributes(Map.of("ExecInst", 6001));
    }

    @Override
    protected SampleTradeConnector createTradeConnector() {
        return new SampleTradeConnector(getTradeConnectorContext());
    }

    @Test
    public void answersOrderRequestsAndPassesFillsOn() {
        simulateNewOrderRequest().symbol("EDZ7").side(Side.BUY).quantity("10").limitPrice("12.5").custom("ExecInst", "G");
        verifyOrderPendingNewEvent("orderId:Parent#1");
        // The ExecInst value given on the request comes back on the OrderNewEvent.
        verifyOrderNewEvent("orderId:Parent#1", "ExecInst:G");

        simulateTradeEvent("Parent#1", "12.5", "4");
        verifyOrderTradeEvent("orderId:Parent#1", "tradePrice:12.5", "tradeQuantity:4");

        simulateReplaceOrderRequest().symbol("EDZ7").side(Side.BUY).quantity("10").limitPrice("12.25");
        // A replace takes a new order id, Parent#2, and points to the order it replaces through
        // originalOrderId.
        verifyOrderReplaceEvent("orderId:Parent#2", "originalOrderId:Parent#1");

        simulateTimeAdvance(Duration.ofSeconds(5));
        simulateCancelRequest("Parent#2");
        // The clock starts at 10000000000 (see the next test) and counts in milliseconds, so
        // 10000000000 + 5 s × 1000 = 10000005000.
        verifyOrderCancelEvent("orderId:Parent#2", "timestamp:10000005000");
    }

    @Test
    public void unverifiedOutputFailsNextInput() {
        simulateNewOrderRequest().symbol("EDZ7").side(Side.BUY).quantity("10");
        verifyOrderPendingNewEvent("orderId:Parent#1");

        // Only the pending-new event was verified, so the OrderNewEvent still queued makes this
        // input fail, and the error quotes the event's full text.
        AssertionError e = assertThrows(AssertionError.class, () -> simulateCancelRequest("Parent#1"));
        assertEquals("TradeConnector sent 1 unexpected message(s):\n"
                + "{\"$type\":\"OrderNewEvent\",\"orderId\":\"Parent#1\",\"sourceId\":\"CONNECTOR\",\"destinationId\":\"CLIENT\",\"timestamp\":10000000000}",
                e.getMessage());
        // The failed input reached nothing, and the event it found is still there to verify.
        verifyOrderNewEvent("orderId:Parent#1");
    }

    @Test
    public void wrongValueFailsNamingTheAttribute() {
        // With sourceId TRADER on the request, replies are addressed back to TRADER.
        simulateNewOrderRequest().symbol("EDZ7").side(Side.BUY).quantity("10").sourceId("TRADER");

        AssertionError e = assertThrows(AssertionError.class, () -> verifyOrderPendingNewEvent("orderId:Parent#2", "destinationId:TRADER"));
        // The error names the message type, the attribute, the actual value and then the expected
        // one.
        assertEquals("OrderPendingNewEvent \"orderId\" is \"Parent#1\" while expecting \"Parent#2\"", e.getMessage());

        // Without an expected destinationId the default CLIENT is checked.
        e = assertThrows(AssertionError.class, () -> verifyOrderNewEvent("orderId:Parent#1"));
        assertEquals("OrderNewEvent \"destinationId\" is \"TRADER\" while expecting \"CLIENT\"", e.getMessage());
    }

    @Test
    public void unregisteredCustomAttributeNameThrows() {
        // Venue was never registered, so the builder rejects it at the custom call, before any
        // request is sent.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> makeRequestBuilder(new MutableOrderNewRequest()).custom("Venue", "X"));
        assertEquals("Unrecognized name of custom attribute: Venue", e.getMessage());
    }
}
