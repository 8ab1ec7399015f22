/*
 * Tests the single-leg test base through SampleAlgorithm: by default the context's instrument
 * snapshot and market subscription hold EDZ7 as a future, and the default symbol and instrument
 * type appear on simulated new, replace and cancel requests. onSimulatedMessage keeps the text of
 * the last simulated message so the tests can read it. Given builds the base for another symbol
 * without an algorithm, to inspect its context or see an unsupported instrument type refused.
 */
package lansaren.ember.service.algorithm;

import lansaren.ember.message.smd.InstrumentType;
import lansaren.ember.message.smd.InstrumentUpdate;
import lansaren.ember.message.trade.MutableTradeApiMessage;
import lansaren.ember.sample.SampleAlgorithm;

import java.util.Collections;
import java.util.Iterator;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** Single-leg algorithm tests (J4). */
public class SingleLegExecutionAlgoUnitTestTest extends SingleLegExecutionAlgoUnitTest<SampleAlgorithm> {
    /**
     * Text of the most recent simulated message, kept by onSimulatedMessage.
     */
    private String lastSimulated;

    @Override
    protected SampleAlgorithm createAlgorithm() {
        return new SampleAlgorithm(getAlgorithmContext());
    }

    @Override
    protected void onSimulatedMessage(MutableTradeApiMessage message) {
        super.onSimulatedMessage(message);
        // By this point the message already carries the default symbol and instrument type, as the
        // tests below check.
        lastSimulated = message.toString();
    }

    /** A single-leg test trading the given symbol. */
    static class Given extends SingleLegExecutionAlgoUnitTest<SampleAlgorithm> {
        Given(String symbol, InstrumentType instrumentType) {
            super(symbol, instrumentType);
        }

        @Override
        protected SampleAlgorithm createAlgorithm() {
            // Given is used only to inspect the context or its constructor's failure, so it has no
            // algorithm.
            return null;
        }
    }

    /**
     * The snapshot must hold exactly one instrument, of the given symbol and type, and the market
     * subscription exactly that symbol.
     */
    private static void assertSnapshotHolds(AlgorithmContext context, String symbol, InstrumentType type) {
        Iterator<InstrumentUpdate> instruments = context.getInstrumentSnapshot().iterator();
        InstrumentUpdate instrument = instruments.next();
        assertEquals(symbol, instrument.getSymbol());
        assertEquals(type, instrument.getInstrumentType());
        assertFalse(instruments.hasNext());
        assertEquals(Collections.singletonList(symbol), context.getMarketSubscription().getSymbols());
    }

    @Test
    public void defaultSymbolIsStampedOnRequests() {
        assertSnapshotHolds(getAlgorithmContext(), "EDZ7", InstrumentType.FUTURE);

        simulateNewOrderRequest().quantity("3");
        verifyOrderPendingNewEvent();
        verifyOrderNewEvent();
        verifyNewOrderRequest("symbol:EDZ7");

        simulateReplaceOrderRequest().quantity("2");
        verifyOrderPendingReplaceEvent();
        verifyReplaceOrderRequest("symbol:EDZ7");
        assertTrue(lastSimulated, lastSimulated.contains("\"symbol\":\"EDZ7\",\"instrumentType\":\"FUTURE\""));

        // The external order id EXT-1 is the last field of the cancel, after the default symbol
        // and type; the cancel reaches Child#2, the child of the replaced order.
        simulateCancelRequest("Parent#2", "EXT-1");
        verifyCancelOrderRequest("orderId:Child#2");
        assertTrue(lastSimulated, lastSimulated.endsWith("\"symbol\":\"EDZ7\",\"instrumentType\":\"FUTURE\",\"externalOrderId\":\"EXT-1\"}"));
    }

    @Test
    public void givenSymbolAndUnsupportedTypes() {
        assertSnapshotHolds(new Given("EURUSD", InstrumentType.FX).getAlgorithmContext(), "EURUSD", InstrumentType.FX);

        // ETF is refused in the constructor with a message naming the type.
        IllegalArgumentException error = assertThrows(IllegalArgumentException.class, () -> new Given("SPY", InstrumentType.ETF));
        assertEquals("Unsupported instrument type: ETF", error.getMessage());
    }
}
