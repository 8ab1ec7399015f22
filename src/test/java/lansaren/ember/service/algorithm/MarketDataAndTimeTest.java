/*
 * Drives a minimal algorithm with orders, market data, instrument definitions and clock advances,
 * and checks what reaches it. Recorder overrides only the market, instrument and cycle callbacks
 * and appends each one's text to received, which the tests read through last(). The market-message
 * entry also records the pricing service's last trade price for that symbol at arrival, showing
 * how the service follows the feed.
 */
package lansaren.ember.service.algorithm;

import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.service.ServiceWorkerAware;
import lansaren.ember.message.smd.CurrencyUpdate;
import lansaren.ember.message.smd.FutureUpdate;
import lansaren.ember.service.price.api.PricingService;
import lansaren.qsrv.hf.pub.InstrumentMessage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** Market data, instruments and time fed to an algorithm (J2), one built on BlankAlgorithm (J7). */
public class MarketDataAndTimeTest extends BaseAbstractAlgorithmTest<MarketDataAndTimeTest.Recorder> {

    /** Overrides only what it records; every other handler stays a no-op. */
    static class Recorder extends BlankAlgorithm implements ServiceWorkerAware {
        /**
         * Everything the algorithm received, in arrival order; the tests mostly read the last
         * entry.
         */
        final List<String> received = new ArrayList<>();
        private final PricingService pricingService;

        Recorder(AlgorithmContext context) {
            // BlankAlgorithm takes only id and name, so the pricing service is taken from the
            // context separately.
            super(context.getId(), context.getName());
            pricingService = context.getPricingService();
        }

        @Override
        public void onMarketMessage(InstrumentMessage message) {
            // The price is read while the message is being handled, so it shows the effect of this
            // very message on the pricing service: a trade at 12.5 records priced 12.5.
            received.add(message + " priced " + Decimal64Utils.toString(pricingService.getInstrumentPrices(message.getSymbol()).getLastTradePrice()));
        }

        @Override
        public void onFutureUpdate(FutureUpdate future) {
            received.add(future.toString());
        }

        @Override
        public void onCurrencyUpdate(CurrencyUpdate currency) {
            received.add(currency.toString());
        }

        /**
         * Recorded so the time test can check that a clock advance runs doFirst and then doLast.
         */
        @Override
        public int doFirst(int workCount) {
            received.add("doFirst");
            return 0;
        }

        @Override
        public int doLast(int workCount) {
            received.add("doLast");
            return 0;
        }
    }

    @Override
    protected Recorder createAlgorithm() {
        return new Recorder(getAlgorithmContext());
    }

    private String last() {
        // Throws IndexOutOfBoundsException if nothing was recorded yet.
        return algorithm.received.get(algorithm.received.size() - 1);
    }

    @Test
    public void blankAlgorithmSendsNothing() {
        // None of these order handlers is overridden, so the algorithm answers none of them and
        // records nothing.
        simulateNewOrderRequest("EDZ7", "5");
        simulateCancelRequest("Parent#1");
        simulateTradeEvent("Child#1", "12", "5");
        verifyNoMessagesFromAlgorithm();
        assertTrue(algorithm.received.isEmpty());
    }

    @Test
    public void pricingServiceFollowsMarketFeed() {
        simulateMarketFeedTrade("EDZ7", "12.5", "3");
        assertTrue(last(), last().matches("\\{\"\\$type\":\"PackageHeader\",\"symbol\":\"EDZ7\",.*\"entries\":"
            + "\\[\\{\"\\$type\":\"TradeEntry\",\"exchangeId\":\"CME\",\"price\":12.5,\"size\":3}]} priced 12.5"));

        // A bid of 12.30 and an ask of 12.40 give a last trade price of 12.35, their midpoint
        // (12.30 + 12.40) / 2; the message prints 12.30 as 12.3.
        simulateMarketFeedBBO("EDZ7", Decimal64Utils.parse("12.30"), Decimal64Utils.parse("12.40"));
        assertTrue(last(), last().startsWith("{\"$type\":\"BestBidOfferMessage\",\"symbol\":\"EDZ7\",\"instrumentType\":\"FUTURE\",\"bidPrice\":12.3,"));
        assertTrue(last(), last().endsWith(" priced 12.35"));

        // With the price unknown the last trade price becomes NaN, both in the recorded entry and
        // in the service.
        simulateUnknownMarketPrice("EDZ7");
        assertTrue(last(), last().endsWith(" priced NaN"));
        assertTrue(Decimal64Utils.isNaN(pricingService.getInstrumentPrices("EDZ7").getLastTradePrice()));

        // A trade message made without a size gets size 100.
        assertTrue(makeTradeMessage("EDZ7", 12).toString().contains("\"price\":12,\"size\":100}"));
    }

    @Test
    public void orderBookFromLines() {
        // Lines above "---" are asks and those below are bids, each listed from highest price
        // down; levels count from the best price, so ask 12.38 is level 0 and 12.40 level 1, and
        // bid 12.36 is level 0.
        simulateOrderBook("EDZ7", MARKET_DATA_EXCHANGE, "5 @ 12.40", "7 @ 12.38", "---", "4 @ 12.36", "6 @ 12.30");
        List<String> levels = new ArrayList<>();
        for (String entry : last().split("\\{\"\\$type\":\"L2EntryNew\"")) {
            if (entry.contains("\"level\""))
                levels.add(entry.replaceAll(".*\"price\":([0-9.]+),\"size\":([0-9]+),.*\"side\":\"(\\w+)\",\"level\":(\\d).*", "$3 $4 $2@$1"));
        }
        assertEquals("[ASK 0 7@12.38, ASK 1 5@12.4, BID 0 4@12.36, BID 1 6@12.3]", levels.toString());

        // Asks given as 12.38 then 12.40 rise in price, so the book is refused and the message
        // names both prices.
        AssertionError error = assertThrows(AssertionError.class, () -> simulateOrderBook("EDZ7", MARKET_DATA_EXCHANGE, "5 @ 12.38", "---", "7 @ 12.40"));
        assertEquals("Order book entries must be sorted by price in descending order: 12.38 and 12.4", error.getMessage());
    }

    @Test
    public void instrumentsAreDefined() {
        // The third argument appears as the orderSizePrecision attribute and the tick as 0.25.
        defineFutureInstrument("ESZ7", 0.25, "0", null);
        assertEquals("{\"$type\":\"FutureUpdate\",\"symbol\":\"ESZ7\",\"instrumentType\":\"FUTURE\",\"tick\":0.25,"
            + "\"attributes\":[{\"$type\":\"InstrumentAttribute\",\"key\":\"orderSizePrecision\",\"value\":\"0\"}]}", last());

        defineCurrencyInstrument("EURUSD");
        // EURUSD is split into base currency EUR and currency USD, with a tick of 0.00001.
        assertTrue(last(), last().endsWith("\"tick\":0.00001,\"baseCurrency\":\"EUR\",\"currency\":\"USD\"}"));
    }

    @Test
    public void timeAdvancesOnlyForward() {
        simulateTimeAdvance(Duration.ofSeconds(5));
        // The clock is in milliseconds and starts at 10_000_000_000, so five seconds moves it to
        // 10_000_005_000.
        assertEquals(10_000_005_000L, clock.time());
        assertEquals("[doFirst, doLast]", algorithm.received.toString());

        // A negative step is refused with "clock moves backward".
        AssertionError error = assertThrows(AssertionError.class, () -> simulateTimeAdvance(Duration.ofMillis(-1)));
        assertEquals("clock moves backward", error.getMessage());
    }
}
