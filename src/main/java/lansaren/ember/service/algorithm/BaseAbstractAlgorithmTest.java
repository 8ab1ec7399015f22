/*
 * Provides a JUnit 4 base for testing one Algorithm in isolation. setup builds the algorithm
 * through the subclass, wraps it with ServiceSpy.tracing, opens it and by default makes it leader;
 * cleanup fails on any output the test left unverified. Tests push inputs through simulate*
 * helpers, either as ready-made messages from the make* factories or as an OrderRequestBuilder
 * request that is sent lazily, and every new input first asserts that the previous output was
 * fully consumed. Messages the algorithm sends to the OMS or binary handler of the mocked context
 * reach the inner EmberMock, which records each message's printed form in arrival order. The
 * verify* helpers pop the oldest record and match name:value expectations against that text, while
 * a ManualClock and a FixedPricePricingService from the same context let tests control time and
 * price.
 */
package lansaren.ember.service.algorithm;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.message.MutableNodeStatusEvent;
import lansaren.anvil.message.NodeStatus;
import lansaren.anvil.message.NodeStatusEvent;
import lansaren.anvil.message.ShutdownRequest;
import lansaren.anvil.message.ShutdownResponse;
import lansaren.anvil.service.ServiceWorkerAware;
import lansaren.anvil.service.proxy.ServiceOverloadException;
import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.anvil.util.counter.NoOpCounterFactory;
import lansaren.calendar.TradingCalendar;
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
import lansaren.ember.message.smd.InstrumentAttribute;
import lansaren.ember.message.smd.MutableCurrencyUpdate;
import lansaren.ember.message.smd.MutableFutureUpdate;
import lansaren.ember.message.smd.MutableInstrumentAttribute;
import lansaren.ember.message.smd.MutableSyntheticUpdate;
import lansaren.ember.message.smd.OptionUpdate;
import lansaren.ember.message.smd.SyntheticUpdate;
import lansaren.ember.message.trade.CustomAttribute;
import lansaren.ember.message.trade.MutableCustomAttribute;
import lansaren.ember.message.trade.MutableOrderCancelEvent;
import lansaren.ember.message.trade.MutableOrderCancelRejectEvent;
import lansaren.ember.message.trade.MutableOrderCancelRequest;
import lansaren.ember.message.trade.MutableOrderEntryRequest;
import lansaren.ember.message.trade.MutableOrderEvent;
import lansaren.ember.message.trade.MutableOrderNewEvent;
import lansaren.ember.message.trade.MutableOrderNewRequest;
import lansaren.ember.message.trade.MutableOrderPendingCancelEvent;
import lansaren.ember.message.trade.MutableOrderPendingNewEvent;
import lansaren.ember.message.trade.MutableOrderRejectEvent;
import lansaren.ember.message.trade.MutableOrderReplaceEvent;
import lansaren.ember.message.trade.MutableOrderReplaceRejectEvent;
import lansaren.ember.message.trade.MutableOrderReplaceRequest;
import lansaren.ember.message.trade.MutableOrderRestateEvent;
import lansaren.ember.message.trade.MutableOrderStatusRequest;
import lansaren.ember.message.trade.MutableOrderTradeReportEvent;
import lansaren.ember.message.trade.MutableTradeApiMessage;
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
import lansaren.ember.message.trade.OrderRequest;
import lansaren.ember.message.trade.OrderRestateEvent;
import lansaren.ember.message.trade.OrderStatusEvent;
import lansaren.ember.message.trade.OrderStatusRequest;
import lansaren.ember.message.trade.OrderTradeCancelEvent;
import lansaren.ember.message.trade.OrderTradeCorrectEvent;
import lansaren.ember.message.trade.OrderTradeReportEvent;
import lansaren.ember.message.trade.OrderType;
import lansaren.ember.message.trade.SessionStatusEvent;
import lansaren.ember.message.trade.Side;
import lansaren.ember.message.trade.TimeInForce;
import lansaren.ember.message.trade.TradeApiMessage;
import lansaren.ember.message.trade.oms.BinaryMessage;
import lansaren.ember.message.trade.oms.OrderDiscardRequest;
import lansaren.ember.message.trade.oms.PositionRequest;
import lansaren.ember.message.trade.oms.PositionResetRequest;
import lansaren.ember.message.trade.oms.PositionSnapshot;
import lansaren.ember.price.FixedPricePricingService;
import lansaren.ember.service.Ember;
import lansaren.ember.service.EmptyInstrumentSnapshot;
import lansaren.ember.service.oms.cache.OrdersCacheSettings;
import lansaren.ember.util.CharSequenceSequence;
import lansaren.ember.util.ErrorThrottlerManager;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;
import lansaren.qsrv.hf.pub.InstrumentMessage;
import lansaren.qsrv.hf.pub.InstrumentType;
import lansaren.timebase.api.messages.BestBidOfferMessage;
import lansaren.timebase.api.messages.BookUpdateAction;
import lansaren.timebase.api.messages.Level2Action;
import lansaren.timebase.api.messages.Level2ActionInfo;
import lansaren.timebase.api.messages.MarketMessage;
import lansaren.timebase.api.messages.QuoteSide;
import lansaren.timebase.api.messages.universal.BaseEntryInfo;
import lansaren.timebase.api.messages.universal.L2EntryNew;
import lansaren.timebase.api.messages.universal.PackageHeader;
import lansaren.timebase.api.messages.universal.PackageType;
import lansaren.timebase.api.messages.universal.TradeEntry;
import lansaren.util.collections.generated.ObjectArrayList;
import lansaren.util.collections.generated.ObjectList;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nonnull;

import org.junit.After;
import org.junit.Before;
import org.mockito.ArgumentMatchers;

import static lansaren.anvil.service.spy.ServiceSpy.tracing;
import static lansaren.anvil.util.codec.AlphanumericCodec.encode;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.BDDMockito.given;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

/**
 * TODO: add time parameter to assertion methods! verify routing map as well. verify type as well.
 */
public abstract class BaseAbstractAlgorithmTest<A extends Algorithm> {

    /*
        Below there are two "modes" of feeding algorithm with input messages:
        Raw messages->  raw messages must be created manually and feed one by one via methods such as simulateNewOrderRequest()
        OrderRequestBuilder -> better syntax, intermediate object is created and must be "sent" once all data is provided

        These "modes" can be mixed as well.
     */

    protected static final Log LOGGER = LogFactory.getLog ("test");

    /**
     * Names of the three parties in the simulated flow; the automatic id checks compare against
     * these names in printed messages, for example sourceId:ALGORITHM.
     */
    protected static final String CLIENT_NAME = "CLIENT";
    protected static final String EXCHANGE_NAME = "EXCHANGE";
    protected static final String ALGORITHM_NAME = "ALGORITHM";

    /**
     * Alphanumeric-encoded ids packed into longs. setup asserts that the algorithm's id equals
     * ALGORITHM_ID, so the context built by getAlgorithmContext reports exactly that value.
     */
    protected static final @Alphanumeric long CLIENT_ID = encode(CLIENT_NAME);
    protected static final @Alphanumeric long EXCHANGE_ID = encode(EXCHANGE_NAME);
    protected static final @Alphanumeric long ALGORITHM_ID = encode(ALGORITHM_NAME);

    /**
     * Exchange id stamped on simulated market data: trade entries, both BBO sides and, unless
     * another id is passed, every L2 book entry.
     */
    protected static final @Alphanumeric long MARKET_DATA_EXCHANGE = encode("CME");

    /**
     * Participant id written into every L2EntryNew that the decimal book parser produces.
     */
    protected static final String PARTICIPANT_ID = "20210215";

    /**
     * Initial price of the pricing service, and the limit price that every OrderRequestBuilder
     * starts with, even while its order type is still MARKET.
     */
    protected static final @Decimal long FIXED_PRICE = Decimal64Utils.fromDouble (12.34);
    protected static final @Decimal long ONE_TICK = Decimal64Utils.fromDouble (0.01);

    /**
     * Test clock starting at 10_000_000_000 ms. It moves only through setTime and
     * simulateTimeAdvance, which refuse to move it backward, and every make* helper stamps its
     * message with the current value.
     */
    protected ManualClock clock = new ManualClock (10_000_000_000L);

    /**
     * Price source that the context hands to the algorithm. The market-feed helpers overwrite it
     * with the last trade price or the BBO midpoint, and simulateUnknownMarketPrice sets it to
     * NULL.
     */
    protected FixedPricePricingService pricingService = new FixedPricePricingService(FIXED_PRICE);

    /**
     * Cancel ids use the value and then increment, so the first is Cancel#1. Parent ids increment
     * first, so the first is Parent#1 and lastParentOrderId always holds the latest id issued.
     */
    private int nextCancelRequestId = 1;
    private int lastParentOrderId = 0;

    /**
     * Last quote number issued. It keeps growing across books, so every L2 entry in a test gets a
     * distinct quote id.
     */
    private long lastQuoteId = 0;

    /**
     * Next execution number for makeTradeEvent, giving EXEC#1, EXEC#2 and so on across the whole
     * test.
     */
    private int nextEventId = 1;

    /**
     * Receives everything the algorithm sends through the context's OMS and binary handler; it is
     * also the queue that the verify helpers consume.
     */
    protected final EmberMock ember = new EmberMock();

    /**
     * Sequence stamped on each simulated trade message. It is pre-incremented, so the first input
     * carries 1.
     */
    private long messageSequenceNumber;

    /**
     * makeLeaderOnStart is read only in setup, so setting it after setup has run has no effect on
     * that test. verifyMessages is read on every input and in cleanup; when false, leftover output
     * is ignored.
     */
    private boolean
        makeLeaderOnStart = true,
        verifyMessages = true
    ;

    /**
     * Concrete algorithm under test, created anew for each test by createAlgorithm. initAlgorithm
     * and run() call it directly rather than through the wrapper.
     */
    protected A algorithm;

    /**
     * Wrapper returned by ServiceSpy.tracing around algorithm. Simulated inputs, instrument
     * definitions and makeLeader are delivered through it, not through the raw instance.
     */
    protected Algorithm algorithmMock;

    /**
     * At most one request built with the fluent API and not yet sent. flushPendingRequest delivers
     * and clears it, and cleanup fails if one is still pending.
     */
    private OrderRequestBuilder requestBuilder;

    /**
     * Read on each builder call, so changing it affects only the calls made afterwards.
     */
    private boolean automateSomeAttrs = true;

    /**
     * Next sequence that an OrderRequestBuilder stamps on its request. The counter is shared
     * across all builders and starts at 1.
     */
    protected long emberMessageSequence = 1L;

    /**
     * Must return a new algorithm whose getId() equals ALGORITHM_ID; otherwise the assert in setup
     * trips when assertions are enabled.
     */
    protected abstract A createAlgorithm ();

    /**
     * Takes effect only if called before setup runs, since setup is the one place this flag is
     * read.
     */
    public void setMakeLeaderOnStart(boolean makeLeaderOnStart) {
        this.makeLeaderOnStart = makeLeaderOnStart;
    }

    /**
     * When false, neither new inputs nor cleanup check for unverified algorithm output, and
     * cleanup also tolerates a request still pending in the builder.
     */
    public void setVerifyMessages(boolean verifyMessages) {
        this.verifyMessages = verifyMessages;
    }

    /**
     * Switches both automatic id checks at once: the sourceId:ALGORITHM expectation added in
     * EmberMock.verify and the destinationId:CLIENT expectation added by appendDestination.
     */
    public void setVerifySourceDestinationId (boolean verifySourceDestinationId) {
        ember.setVerifySourceId(verifySourceDestinationId);
    }

    /**
     * When true the following attributes will be automatically assigned:
     * <li> {@link OrderEntryRequest#setOrderType(OrderType)}
     * <li> {@link OrderEntryRequest#setSide(Side)}
     * <li> {@link OrderEntryRequest#setLimitPrice(long)}
     * <li> {@link OrderEntryRequest#setStopPrice(long)}
     * <li> {@link OrderEntryRequest#setPegDifference(long)}
     * When false these attributes won't be assigned by default
     * Default value is true
     */
    protected void setAutomateSomeAttrs (boolean automateSomeAttrs) {
        this.automateSomeAttrs = automateSomeAttrs;
    }

    /**
     * Steps run in a fixed order: create, wrap, check the id, open through initAlgorithm, attach
     * the failing exception listener, and finally send the leader event unless makeLeaderOnStart
     * is false.
     */
    @Before
    public void setup () {
        algorithm = createAlgorithm ();
        // Later inputs are delivered through this wrapper. The raw instance stays in use for open
        // and the worker cycles in run().
        algorithmMock = tracing (algorithm);

        // This is a Java assert, so it is checked only when the JVM runs with assertions enabled.
        assert ALGORITHM_ID == algorithm.getId ();

        // Subclasses may override initAlgorithm to prepare the algorithm before it receives the
        // leader event.
        initAlgorithm (algorithm);

        // Only AbstractAlgorithm instances get the listener; any other Algorithm implementation is
        // left without one.
        if (algorithm instanceof AbstractAlgorithm) { // connect to onAlgorithmException handler
            ((AbstractAlgorithm) algorithm).setExceptionListener (this::onAlgorithmException);
        }

        // The leader event goes through algorithmMock like any other input.
        if (makeLeaderOnStart)
            makeLeader ();
    }

    /**
     * Prints the stack trace first because fail() reports only the message text.
     */
    private void onAlgorithmException (Throwable throwable) {
        throwable.printStackTrace();
        fail (throwable.getMessage());
    }

    protected void initAlgorithm (A algorithm) {
        algorithm.open();
    }

    /**
     * After each test, a request still pending in the builder, or any output the test did not
     * verify, fails the test unless verifyMessages is off.
     */
    @After
    public void cleanup () {
        if (verifyMessages) {
            // Checked first, because a request that was never sent cannot have produced output to
            // examine.
            if (requestBuilder != null)
                fail("Unfinished request (usually framework auto-sends pending request when test wants to verify some algorithm output)");

            ember.assertNoMoreMessages ();
        }
    }

    /**
     * Dispatches a generic request to the typed overload; only the new, cancel and replace mutable
     * types are accepted and anything else fails the test. Builder requests arrive here through
     * flushPendingRequest.
     */
    protected void simulate (OrderRequest request) {
        if (request instanceof MutableOrderNewRequest)
            simulate ((MutableOrderNewRequest) request);
        else if (request instanceof MutableOrderCancelRequest)
            simulate ((MutableOrderCancelRequest) request);
        else if (request instanceof MutableOrderReplaceRequest)
            simulate ((MutableOrderReplaceRequest) request);
        else
            fail ("Unsupported order request type: " + request);
    }

    /**
     * Runs before every simulated trade message. It stamps the next sequence, replacing any
     * sequence the message already held (including one set by OrderRequestBuilder), and then
     * asserts that all output from the previous input was verified.
     */
    protected void onSimulatedMessage (MutableTradeApiMessage message) {
        message.setSequence (++messageSequenceNumber);
        resetMessageRecorder ();
    }

    /**
     * Each typed overload below follows the same two steps: prepare the message through
     * onSimulatedMessage, then hand it to the matching handler of algorithmMock.
     */
    protected void simulate (MutableOrderNewRequest request) {
        onSimulatedMessage (request);
        algorithmMock.onNewOrderRequest (request);
    }

    protected void simulate (MutableOrderCancelRequest request) {
        onSimulatedMessage (request);
        algorithmMock.onCancelOrderRequest (request);
    }

    protected void simulate (MutableOrderReplaceRequest request) {
        onSimulatedMessage (request);
        algorithmMock.onReplaceOrderRequest (request);
    }

    protected void simulate (MutableOrderStatusRequest request) {
        onSimulatedMessage (request);
        algorithmMock.onOrderStatusRequest (request);
    }

    protected void simulate (MutableOrderPendingNewEvent event) {
        onSimulatedMessage (event);
        algorithmMock.onOrderPendingNewEvent (event);
    }

    protected void simulate (MutableOrderNewEvent event) {
        onSimulatedMessage (event);
        algorithmMock.onOrderNewEvent (event);
    }

    protected void simulate (MutableOrderCancelEvent event) {
        onSimulatedMessage (event);
        algorithmMock.onOrderCancelEvent (event);
    }

    protected void simulate (MutableOrderRestateEvent event) {
        onSimulatedMessage (event);
        algorithmMock.onOrderRestateEvent (event);
    }

    protected void simulate (MutableOrderReplaceEvent event) {
        onSimulatedMessage (event);
        algorithmMock.onOrderReplaceEvent (event);
    }

    protected void simulate (MutableOrderReplaceRejectEvent event) {
        onSimulatedMessage (event);
        algorithmMock.onOrderReplaceRejectEvent (event);
    }

    protected void simulate (MutableOrderRejectEvent event) {
        onSimulatedMessage (event);
        algorithmMock.onOrderRejectEvent (event);
    }

    protected void simulate (MutableOrderCancelRejectEvent event) {
        onSimulatedMessage (event);
        algorithmMock.onOrderCancelRejectEvent (event);
    }

    protected void simulate (MutableOrderTradeReportEvent event) {
        onSimulatedMessage (event);
        algorithmMock.onOrderTradeReportEvent (event);
    }

    protected void simulate (MutableOrderPendingCancelEvent event) {
        onSimulatedMessage (event);
        algorithmMock.onOrderPendingCancelEvent (event);
    }

    /**
     * Moves the clock forward by the duration at millisecond precision and then runs one worker
     * cycle. For example, 5 s from the initial 10_000_000_000 gives 10_000_005_000; toMillis drops
     * any sub-millisecond part.
     */
    protected void simulateTimeAdvance (Duration duration) {
        resetMessageRecorder ();
        setTime (clock.time () + duration.toMillis ());
        // run() takes the raw instance, so this worker cycle does not pass through algorithmMock.
        run (algorithm);
    }

    /**
     * Delivers an arbitrary market message without touching the pricing service.
     */
    protected void simulateMarketMessage (InstrumentMessage marketMessage) {
        resetMessageRecorder ();
        algorithmMock.onMarketMessage (marketMessage);
    }

    /**
     * Parses price and size as decimals, for example "12.5" and "100".
     */
    protected void simulateMarketFeedTrade (CharSequence symbol, String price, String size) {
        simulateMarketFeedTrade (symbol, Decimal64Utils.parse (price), Decimal64Utils.parse (size));
    }

    protected void simulateMarketFeedTrade (CharSequence symbol, @Decimal long price, @Decimal long size){
        resetMessageRecorder ();

        // The pricing service is updated before the algorithm sees the trade, so a price lookup
        // inside the handler already returns this trade price.
        pricingService.setPrice (price);

        algorithmMock.onMarketMessage (makeTradeMessage (symbol, price, size));
    }

    /**
     * Sets the pricing service to the bid/ask midpoint before delivery; for example, bid 12.30 and
     * ask 12.40 give 12.35. makeBBOMessage fills in a size of 100 on each side.
     */
    protected void simulateMarketFeedBBO (CharSequence symbol, @Decimal long bidPrice, @Decimal long askPrice) {
        resetMessageRecorder ();

        pricingService.setPrice (Decimal64Utils.divideByInteger (Decimal64Utils.add (bidPrice, askPrice), 2));

        algorithmMock.onMarketMessage (makeBBOMessage(symbol, bidPrice, askPrice));
    }

    /**
     * Same as the three-argument form, but with explicit integer sizes for each side.
     */
    protected void simulateMarketFeedBBO (CharSequence symbol, @Decimal long bidPrice, int bidSize, @Decimal long askPrice, int askSize) {
        resetMessageRecorder ();

        pricingService.setPrice (Decimal64Utils.divideByInteger (Decimal64Utils.add (bidPrice, askPrice), 2));

        algorithmMock.onMarketMessage (makeBBOMessage(symbol, bidPrice, bidSize, askPrice, askSize));
    }

    protected void simulateMarketFeedBBO (CharSequence symbol, String bidPrice, int bidSize, String askPrice, int askSize) {
        simulateMarketFeedBBO (symbol, Decimal64Utils.parse (bidPrice), bidSize, Decimal64Utils.parse (askPrice), askSize);
    }

    /**
     * Feeds a book on MARKET_DATA_EXCHANGE. Each entry is a "size @ price" string: asks first from
     * highest to lowest price, then a line starting with ---, then bids from highest to lowest.
     */
    protected void simulateMarket (String symbol, String... orderBookEntries) {
        simulateOrderBook (symbol, MARKET_DATA_EXCHANGE, orderBookEntries);
    }

    protected void simulateMarket (String symbol, long exchangeId, String... orderBookEntries) {
        simulateOrderBook (symbol, exchangeId, orderBookEntries);
    }

    /**
     * Builds a vendor snapshot package from the entry strings and sends it through algorithmMock;
     * the pricing service is left unchanged.
     */
    protected void simulateOrderBook (String symbol, @Alphanumeric long exchangeId, String... orderBookEntries) {
        resetMessageRecorder ();

        PackageHeader l2 = makeL2Package (symbol, exchangeId, orderBookEntries);

        algorithmMock.onMarketMessage (l2);
    }

    /**
     * The package is tagged FUTURE and VENDOR_SNAPSHOT and stamped with the current clock time in
     * milliseconds.
     */
    protected PackageHeader makeL2Package (String symbol, @Alphanumeric long exchangeId, String... orderBookEntries) {
        PackageHeader l2 = new PackageHeader ();
        l2.setSymbol (symbol);
        l2.setInstrumentType (InstrumentType.FUTURE);
        l2.setPackageType (PackageType.VENDOR_SNAPSHOT);
        l2.setTimeStampMs(clock.time());
        l2.setEntries (parse (exchangeId, orderBookEntries));
        return l2;
    }

    /**
     * Converts book strings into L2EntryNew entries with the best ask and the best bid each at
     * level 0. For example, "5 @ 101", "3 @ 100", "---", "4 @ 99", "2 @ 98" yields ask 100 level
     * 0, ask 101 level 1, bid 99 level 0 and bid 98 level 1.
     */
    private ObjectArrayList<BaseEntryInfo> parse(@Alphanumeric long exchangeId, String... orderBookEntries) {
        ObjectArrayList<BaseEntryInfo> result = new ObjectArrayList<>();

        boolean isAsk = true;
        short level = 0;

        // Starting from NaN means the ordering check is skipped for the first entry only.
        long lastPrice = Decimal64Utils.NULL; // decimal NaN
        for (String entry : orderBookEntries) {
            // Without a separator line every entry stays an ask, and levels count up from the
            // highest price, with no renumbering.
            if (entry.startsWith("---")) {
                level = 0;
                // reverse levels
                for (int i = result.size() - 1; i >= 0; i--) {
                    L2EntryNew l2Entry = (L2EntryNew) result.get(i);
                    l2Entry.setLevel(level++);
                }
                level = 0;
                isAsk = false; // bid
                // Asks were read from the top down, so they are renumbered from the end and then
                // reversed, leaving the best ask first. lastPrice is not reset here, so the first
                // bid must not exceed the lowest ask.
                Collections.reverse(result);
            } else {
                // An entry without '@' makes indexOf return -1, and substring then throws.
                int index = entry.indexOf('@');
                long size = Decimal64Utils.parse(entry.substring(0, index).trim());
                long price = Decimal64Utils.parse(entry.substring(index + 1).trim());

                // Only a rising price fails, so equal neighbouring prices pass here; the
                // double-based parser below rejects equal prices as well.
                if (!Decimal64Utils.isNaN(lastPrice) && Decimal64Utils.isLess(lastPrice, price))
                    fail("Order book entries must be sorted by price in descending order: " +
                            Decimal64Utils.toString(lastPrice) + " and " + Decimal64Utils.toString(price));
                lastPrice = price;

                L2EntryNew action = new L2EntryNew();
                action.setExchangeId(exchangeId);
                // Each entry draws a new quote id, so ids keep rising across books within a test.
                action.setQuoteId(generateNextQuoteId ());
                action.setSide(isAsk ? QuoteSide.ASK : QuoteSide.BID);
                action.setPrice(price);
                action.setSize(size);
                action.setLevel(level++);
                action.setParticipantId(PARTICIPANT_ID);
                result.add(action);
            }
        }
        return result;
    }

    /**
     * Clears the pricing service price to NULL without sending any market message.
     */
    protected void simulateUnknownMarketPrice () {
        resetMessageRecorder ();
        pricingService.setPrice (Decimal64Utils.NULL);
    }

    /**
     * Sends a BBO with NULL prices and zero sizes, then forces the pricing service to NULL,
     * overriding whatever midpoint the BBO helper computed from the NULL prices.
     */
    protected void simulateUnknownMarketPrice (CharSequence symbol) {
        simulateMarketFeedBBO (symbol, Decimal64Utils.NULL, 0, Decimal64Utils.NULL, 0);
        simulateUnknownMarketPrice ();
    }

    /**
     * Called at the start of every simulated input. With verification on, output still queued from
     * the previous input fails the test, so each response must be verified before the next input
     * is sent.
     */
    protected final void resetMessageRecorder () {
        if (verifyMessages)
            ember.assertNoMoreMessages ();
    }

    /**
     * Turns an event into one travelling from ALGORITHM to CLIENT, the reverse of the
     * EXCHANGE-to-ALGORITHM direction the make* helpers set, and returns the same object for
     * chaining.
     */
    protected MutableOrderEvent inbound (MutableOrderEvent event) {
        event.setSourceId (ALGORITHM_ID);
        event.setDestinationId (CLIENT_ID);

        return event;
    }

    /**
     * The simulateInbound* helpers feed the algorithm events that carry its own id as source and
     * the client as destination.
     */
    protected void simulateInboundOrderPendingNewEvent (String orderId) {
        simulate ((MutableOrderPendingNewEvent) inbound (makeOrderPendingNewEvent (orderId)));
    }

    protected void simulateInboundOrderNewEvent (String orderId) {
        simulate ((MutableOrderNewEvent) inbound (makeOrderNewEvent (orderId)));
    }

    protected void simulateInboundOrderReplaceEvent(String originalOrderId, String orderId) {
        simulate ((MutableOrderReplaceEvent) inbound (makeOrderReplaceEvent(originalOrderId, orderId)));
    }

    protected void simulateInboundOrderReplaceRejectEvent(String originalOrderId, String orderId) {
        simulate ((MutableOrderReplaceRejectEvent) inbound (makeOrderReplaceRejectEvent(originalOrderId, orderId)));
    }

    protected void simulateInboundOrderCancelEvent (String orderId) {
        simulate ((MutableOrderCancelEvent) inbound (makeOrderCancelEvent (orderId)));
    }

    protected void simulateInboundTradeEvent (String orderId, String price, String quantity) {
        simulate ((MutableOrderTradeReportEvent) inbound (makeTradeEvent (orderId, price, quantity)));
    }

    protected void simulateInboundOrderRestateEvent(String orderId, OrderType orderType) {
        // Passes null attributes, so only the order type is set on the restated event.
        simulate((MutableOrderRestateEvent) inbound (makeOrderRestateEvent (orderId, orderType, null)));
    }

    /**
     * Passes a null order type, so only the attributes are set on the restated event.
     */
    protected void simulateInboundOrderRestateEvent(String orderId, ObjectList<CustomAttribute> attributes) {
        simulate((MutableOrderRestateEvent) inbound (makeOrderRestateEvent (orderId, null, attributes)));
    }

    /**
     * Starts from the plain EXCHANGE-to-ALGORITHM restate event, then passes the order type and
     * attributes straight to their setters, null included.
     */
    protected MutableOrderRestateEvent makeOrderRestateEvent(String orderId, OrderType orderType, ObjectList<CustomAttribute> attributes) {
        MutableOrderRestateEvent event = makeOrderRestateEvent(orderId);
        event.setOrderType(orderType);
        event.setAttributes(attributes);
        return event;
    }

    /**
     * Hook called for every message the algorithm sends, with its printed form, before the message
     * is queued for verification. It is empty here and open to overriding.
     */
    protected void onVerifiedMessage (Object message, String messageAsJson) {

    }

    /**
     * Request checks, like verifyOrderRejectEvent, add no destination expectation; the only
     * automatic check applied to them is the sourceId:ALGORITHM one in EmberMock.verify.
     */
    protected void verifyNewOrderRequest (String... attributes) {
        ember.verify (OrderNewRequest.class, attributes);
    }

    protected void verifyOrderRejectEvent (String... attributes) {
        ember.verify (OrderRejectEvent.class, attributes);
    }

    protected void verifyReplaceOrderRequest (String... attributes) {
        ember.verify (OrderReplaceRequest.class, attributes);
    }

    protected void verifyCancelOrderRequest (String... attributes) {
        ember.verify (OrderCancelRequest.class, attributes);
    }

    /**
     * Event checks from here on also expect destinationId:CLIENT, unless the caller already names
     * destinationId or id verification is off.
     */
    protected void verifyOrderPendingNewEvent (String... attributes) {
        ember.verify (OrderPendingNewEvent.class, appendDestination(attributes));
    }

    protected void verifyOrderNewEvent (String... attributes) {
        ember.verify (OrderNewEvent.class, appendDestination(attributes));
    }

    protected void verifyOrderCancelEvent (String... attributes) {
        ember.verify (OrderCancelEvent.class, appendDestination(attributes));
    }

    protected void verifyOrderPendingCancelEvent (String... attributes) {
        ember.verify (OrderPendingCancelEvent.class, appendDestination(attributes));
    }

    protected void verifyOrderTradeEvent (String... attributes) {
        ember.verify (OrderTradeReportEvent.class, appendDestination(attributes));
    }

    protected void verifyOrderReplaceEvent (String... attributes) {
        ember.verify (OrderReplaceEvent.class, appendDestination(attributes));
    }

    protected void verifyOrderReplaceRejectEvent (String... attributes) {
        ember.verify (OrderReplaceRejectEvent.class, appendDestination(attributes));
    }

    protected void verifyOrderPendingReplaceEvent (String... attributes) {
        ember.verify (OrderPendingReplaceEvent.class, appendDestination(attributes));
    }

    protected void verifyOrderStatusEvent (String... attributes) {
        ember.verify (OrderStatusEvent.class, appendDestination(attributes));
    }

    protected void verifyOrderCancelRejectEvent (String... attributes) {
        ember.verify (OrderCancelRejectEvent.class, appendDestination(attributes));
    }

    protected void verifyOrderRestateEvent (String... attributes) {
        ember.verify (OrderRestateEvent.class, appendDestination(attributes));
    }

    /**
     * Sends any pending builder request first, so a test can assert that the request produced no
     * output at all.
     */
    protected void verifyNoMessagesFromAlgorithm () {
        flushPendingRequest();
        ember.assertNoMoreMessages ();
    }

    /**
     * Appends destinationId:CLIENT only when id verification is on and no given expectation
     * contains the text destinationId. For example, ["orderId:Parent#1"] becomes
     * ["orderId:Parent#1", "destinationId:CLIENT"].
     */
    private String[] appendDestination (String... attributes) {
        if (ember.isVerifySourceDestinationId() && Arrays.asList(attributes).stream().noneMatch(s -> s.contains("destinationId")))
            return append(attributes, "destinationId:CLIENT");
        else
            return attributes;
    }

    /**
     * Post-increment: the first call returns Cancel#1.
     */
    protected String generateNextCancelRequestId () {
        return "Cancel#" + nextCancelRequestId++;
    }

    /**
     * Pre-increment, so getLastParentOrderId returns the same id afterwards; before any call it
     * returns Parent#0.
     */
    protected String generateNextParentOrderId () {
        return "Parent#" + ++lastParentOrderId;
    }

    protected String getLastParentOrderId () {
        return "Parent#" + lastParentOrderId;
    }

    /** Simulates a quote id assigned by the market data exchange */
    protected CharSequence generateNextQuoteId () {
        // The counter is advanced first, so the returned id and getLastQuoteId agree.
        ++lastQuoteId;
        return getLastQuoteId();
    }

    protected CharSequence getLastQuoteId () {
        return "Quote#" + lastQuoteId;
    }

    /**
     * Writes the clock's time field directly. An equal time is allowed; an earlier one fails the
     * test.
     */
    protected void setTime (@Timestamp long newTime) {
        assertTrue ("clock moves backward", clock.time <= newTime);
        clock.time = newTime;
    }

    /**
     * One worker pass: doFirst and then doLast, both with argument 0. Only algorithms implementing
     * ServiceWorkerAware run; any other algorithm does nothing here.
     */
    protected void run (A algorithm) {
        if (algorithm instanceof ServiceWorkerAware) {
            ((ServiceWorkerAware) algorithm).doFirst (0);
            ((ServiceWorkerAware) algorithm).doLast (0);
        }
    }

    /**
     * Fixed cache settings for subclasses that need an OrdersCacheSettings instance.
     */
    protected static OrdersCacheSettings getCacheSettings () {
        return new OrdersCacheSettings (100, 100, 1000, 8);
    }

    /**
     * Overridable. The default is a bare Mockito mock, so every call on the subscription gets
     * Mockito's default answers.
     */
    protected MarketSubscription getAlgorithmMarketSubscription () {
        return mock (MarketSubscription.class);
    }

    /**
     * Builds a new Mockito context on each call and wires it to this fixture: the ManualClock, the
     * fixed pricing service, the EmberMock as both OMS and binary handler, the test logger, no-op
     * counters and empty output channels. Fast cancel and fast replace are both reported as
     * allowed.
     */
    protected AlgorithmContext getAlgorithmContext () {
        MarketSubscription subscription = getAlgorithmMarketSubscription ();

        AlgorithmContext context = mock (AlgorithmContext.class);

        when (context.getId ()).thenReturn (ALGORITHM_ID);
        when (context.getName ()).thenReturn (ALGORITHM_NAME);
        when (context.getInstrumentSnapshot ()).thenReturn (EmptyInstrumentSnapshot.INSTANCE);
        when (context.getClock ()).thenReturn (clock);
        when (context.getPricingService ()).thenReturn (pricingService);
        when (context.getOMS ()).thenReturn (ember);
        when (context.getBinaryMessageHandler ()).thenReturn (ember);
        when (context.getLogger ()).thenReturn (LOGGER);
        when (context.getCounterFactory ()).thenReturn (NoOpCounterFactory.INSTANCE);
        // Child order ids come from a counter held inside this context instance, giving Child#1,
        // Child#2 and so on; a second context starts again at Child#1.
        when (context.getRequestSequence ()).thenReturn(new CharSequenceSequence() {
            int lastChildOrderId;
            public CharSequence next() {
                return "Child#" + ++lastChildOrderId;
            }
        });
        when (context.createOutputTopic (anyString(), any(), ArgumentMatchers.any())).thenReturn (new EmptyMessageChannel<>());
        when (context.createOutputChannel (anyString(), any(), any())).thenReturn (new EmptyMessageChannel<>());
        when (context.getMarketSubscription()).thenReturn (subscription);

        // Answered on each call, so an override of getTradingCalendar takes effect; the default
        // returns null.
        given(context.getTradingCalendar(anyString())).willAnswer(invocation -> getTradingCalendar ((String) invocation.getArguments()[0]));
        when(context.getErrorThrottlerManager()).thenReturn (new ErrorThrottlerManager());
        when (context.isAllowFastCancel()).thenReturn(true);
        when (context.isAllowFastReplace()).thenReturn(true);

        return context;
    }

    protected TradingCalendar getTradingCalendar (String calendarCode) {
        return null; // TODO
    }

    /**
     * Convenience for integer prices, with a fixed trade size of 100.
     */
    protected MarketMessage makeTradeMessage(CharSequence symbol, int price) {
        return makeTradeMessage(symbol, Decimal64Utils.fromInt(price), Decimal64Utils.fromLong(100));
    }

    /**
     * Wraps a single trade entry on MARKET_DATA_EXCHANGE in a FUTURE vendor snapshot stamped with
     * the clock time.
     */
    protected MarketMessage makeTradeMessage(CharSequence symbol, @Decimal long price, @Decimal long size) {
        PackageHeader pkg = new PackageHeader ();
        pkg.setSymbol (symbol);
        pkg.setInstrumentType (InstrumentType.FUTURE);
        pkg.setPackageType (PackageType.VENDOR_SNAPSHOT);
        pkg.setTimeStampMs (clock.time ());

        ObjectArrayList<BaseEntryInfo> entries = new ObjectArrayList<> ();
        pkg.setEntries (entries);

        TradeEntry trade = new TradeEntry();
        trade.setExchangeId (MARKET_DATA_EXCHANGE);
        trade.setPrice(price);
        trade.setSize (size);

        entries.add(trade);

        return pkg;
    }

    /**
     * Uses a size of 100 on both sides.
     */
    protected static BestBidOfferMessage makeBBOMessage (CharSequence symbol, @Decimal long bid, @Decimal long ask) {
        return makeBBOMessage (symbol, bid, 100, ask, 100);
    }

    /**
     * Prices are converted from decimal to double for the BBO setters, and both sides are tagged
     * with MARKET_DATA_EXCHANGE. No timestamp is set on this message.
     */
    protected static BestBidOfferMessage makeBBOMessage (CharSequence symbol,
        @Decimal long bidPrice, int bidSize, @Decimal long askPrice, int askSize)
    {
        BestBidOfferMessage bbo = new BestBidOfferMessage ();
        bbo.setSymbol (symbol);
        bbo.setBidPrice(Decimal64Utils.toDouble(bidPrice));
        bbo.setBidSize(bidSize);
        bbo.setBidExchangeId(MARKET_DATA_EXCHANGE);

        bbo.setOfferPrice(Decimal64Utils.toDouble(askPrice));
        bbo.setOfferSize(askSize);
        bbo.setOfferExchangeId(MARKET_DATA_EXCHANGE);

        bbo.setInstrumentType (InstrumentType.FUTURE);

        return bbo;
    }

    /**
     * Double-based counterpart of the book parser, producing Level2Action INSERT entries with the
     * same layout and renumbering. Here a price equal to the previous one also fails, so prices
     * must strictly fall.
     */
    private static ObjectArrayList<Level2ActionInfo> parse(String... orderBookEntries) {
        ObjectArrayList<Level2ActionInfo> result = new ObjectArrayList<>();

        boolean isAsk = true;
        short level = 0;

        double lastPrice = Double.NaN;
        for (String entry : orderBookEntries) {
            if (entry.startsWith("---")) {
                level = 0;
                // reverse levels
                for (int i = result.size() - 1; i >= 0; i--) {
                    Level2Action action = (Level2Action) result.get(i);
                    action.setLevel(level++);
                }
                level = 0;
                isAsk = false; // bid
                Collections.reverse(result);
            } else {
                int index = entry.indexOf('@');
                double size = Double.parseDouble(entry.substring(0, index).trim());
                double price = Double.parseDouble(entry.substring(index + 1).trim());

                if (!Double.isNaN(lastPrice) && lastPrice <= price)
                    fail("Order book entries must be sorted by price in descending order: " + lastPrice + " and " + price);
                lastPrice = price;

                Level2Action action = new Level2Action();
                action.setAction(BookUpdateAction.INSERT);
                action.setIsAsk(isAsk);
                action.setPrice(price);
                action.setSize(size);
                action.setLevel(level++);
                result.add(action);
            }
        }
        return result;
    }

    /**
     * Builds attributes from "name=value" strings; for example, "minOrderSize=1" gives key
     * minOrderSize and value 1. A string without '=' throws on nameValue[1], and any text after a
     * second '=' is dropped.
     */
    protected static ObjectArrayList<InstrumentAttribute> makeInstrumentAttributes (String... nameValuePairs) {
        ObjectArrayList<InstrumentAttribute> attributes = new ObjectArrayList<> ();

        for (String nameValuePair : nameValuePairs) {
            MutableInstrumentAttribute attribute = new MutableInstrumentAttribute ();
            String[] nameValue = nameValuePair.split("=");
            attribute.setKey(nameValue[0]);
            attribute.setValue(nameValue[1]);
            attributes.add (attribute);
        }

        return attributes;
    }
    /**
     * Defines a future with the default tick of 0.005 and delivers it through the wrapped
     * algorithm.
     */
    protected void defineFutureInstrument(String symbol) {
        defineFutureInstrument(symbol, algorithmMock);
    }

    /**
     * Accepts any Algorithm, so an instance other than the one under test can receive the
     * definition.
     */
    protected void defineFutureInstrument(String symbol, Algorithm algorithm) {
        MutableFutureUpdate future = makeFutureInstrument(symbol);
        algorithm.onFutureUpdate(future);
    }

    /**
     * Overrides the tick and adds only the attributes given as non-null; this variant always
     * targets algorithmMock. For example, tick 0.25 with "0" and null gives a single attribute,
     * orderSizePrecision=0.
     */
    protected void defineFutureInstrument(String symbol, double tick, String orderSizePrecision, String minOrderSize) {
        MutableFutureUpdate future = makeFutureInstrument(symbol);

        future.setTick(Decimal64Utils.fromDouble(tick));

        ObjectArrayList<InstrumentAttribute> attributes = new ObjectArrayList<>();
        if (orderSizePrecision != null)
            attributes.add(makeAttribute("orderSizePrecision", orderSizePrecision));
        if (minOrderSize != null)
            attributes.add(makeAttribute("minOrderSize", minOrderSize));
        future.setAttributes(attributes);
        algorithmMock.onFutureUpdate(future);
    }

    protected MutableInstrumentAttribute makeAttribute(String key, String value) {
        MutableInstrumentAttribute attribute = new MutableInstrumentAttribute();
        attribute.setKey(key);
        attribute.setValue(value);
        return attribute;
    }

    /**
     * Returns an unsent FUTURE update with tick 0.005 that callers may modify before delivering
     * it.
     */
    @Nonnull
    protected MutableFutureUpdate makeFutureInstrument(String symbol) {
        MutableFutureUpdate future = new MutableFutureUpdate ();
        future.setSymbol(symbol);
        future.setInstrumentType(lansaren.ember.message.smd.InstrumentType.FUTURE);
        future.setTick(Decimal64Utils.fromDouble(0.005));
        return future;
    }

    /**
     * The currency helpers mirror the future ones, using FX type and a default tick of 0.00001.
     */
    protected void defineCurrencyInstrument(String symbol) {
        defineCurrencyInstrument(symbol, algorithmMock);
    }

    protected void defineCurrencyInstrument(String symbol, Algorithm algorithm) {
        MutableCurrencyUpdate currency = makeCurrencyInstrument(symbol);
        algorithm.onCurrencyUpdate(currency);
    }

    protected void defineCurrencyInstrument(String symbol, double tick, String orderSizePrecision, String minOrderSize) {
        MutableCurrencyUpdate currency = makeCurrencyInstrument(symbol);

        currency.setTick(Decimal64Utils.fromDouble(tick));

        ObjectArrayList<InstrumentAttribute> attributes = new ObjectArrayList<>();
        if (orderSizePrecision != null)
            attributes.add(makeAttribute("orderSizePrecision", orderSizePrecision));
        if (minOrderSize != null)
            attributes.add(makeAttribute("minOrderSize", minOrderSize));
        currency.setAttributes(attributes);
        algorithmMock.onCurrencyUpdate(currency);
    }

    /**
     * Splits a six-character pair into base and quote codes; for example, EURUSD gives base EUR
     * and currency USD. A symbol shorter than six characters throws, and characters past the sixth
     * are ignored.
     */
    @Nonnull
    protected MutableCurrencyUpdate makeCurrencyInstrument(String symbol) {
        MutableCurrencyUpdate currency = new MutableCurrencyUpdate ();
        currency.setSymbol(symbol);
        currency.setInstrumentType(lansaren.ember.message.smd.InstrumentType.FX);
        currency.setTick(Decimal64Utils.fromDouble(0.00001));
        currency.setBaseCurrency(getCurrencyCode(symbol.substring(0, 3)));
        currency.setCurrency(getCurrencyCode(symbol.substring(3, 6)));
        return currency;
    }

    /**
     * Currency codes are alphanumeric-encoded in the same way as the party ids.
     */
    protected static @Alphanumeric long getCurrencyCode(String currency) {
        return encode(currency);
    }

    /**
     * The synthetic helpers mirror the future ones, using SYNTHETIC type and a tick of 0.005.
     */
    protected void defineSyntheticInstrument(String symbol) {
        defineSyntheticInstrument(symbol, algorithmMock);
    }

    protected void defineSyntheticInstrument(String symbol, Algorithm algorithm) {
        MutableSyntheticUpdate synthetic = makeSyntheticInstrument(symbol);
        algorithm.onSyntheticUpdate(synthetic);
    }

    @Nonnull
    protected MutableSyntheticUpdate makeSyntheticInstrument(String symbol) {
        MutableSyntheticUpdate synthetic = new MutableSyntheticUpdate ();
        synthetic.setSymbol(symbol);
        synthetic.setInstrumentType(lansaren.ember.message.smd.InstrumentType.SYNTHETIC);
        synthetic.setTick(Decimal64Utils.fromDouble(0.005));
        return synthetic;
    }

    /**
     * Sends a node status event making node 0 the leader at term 0; setup calls this unless
     * makeLeaderOnStart is false.
     */
    protected void makeLeader () {
        MutableNodeStatusEvent nodeStateEvent = new MutableNodeStatusEvent();
        nodeStateEvent.setNodeId (0);
        nodeStateEvent.setTerm (0);
        nodeStateEvent.setLeaderNodeId (0);
        nodeStateEvent.setNodeStatus(NodeStatus.LEADER);
        algorithmMock.onNodeStatusEvent(nodeStateEvent);
    }

    /**
     * Raw-message path: the request is built and simulated at once, so unlike the builder path
     * nothing is left pending.
     */
    protected void simulateNewOrderRequest (String symbol, String quantity) {
        simulate (makeNewOrderRequest (symbol, quantity));
    }

    protected MutableOrderNewRequest makeNewOrderRequest (String symbol, String quantity) {
        MutableOrderNewRequest request = new MutableOrderNewRequest ();
        makeOrderRequest (symbol, quantity, request);
        return request;
    }

    protected void simulateReplaceOrderRequest (String symbol, String originalId, String quantity) {
        simulate (makeReplaceOrderRequest (symbol, originalId, quantity));
    }

    /**
     * Carries the same fields as a new request plus the id of the order being replaced; the
     * request itself still gets a fresh Parent# order id.
     */
    protected MutableOrderReplaceRequest makeReplaceOrderRequest (String symbol, String originalId, String quantity) {
        MutableOrderReplaceRequest request = new MutableOrderReplaceRequest ();
        makeOrderRequest (symbol, quantity, request);
        request.setOriginalOrderId (originalId);
        return request;
    }

    /**
     * The sign of quantity chooses the side and its absolute value becomes the quantity; for
     * example, "-5" gives SELL 5. The request is filled as a MARKET, DAY, FUTURE order with fixed
     * account and trader values, sent from CLIENT to the wrapped algorithm's id.
     */
    protected void makeOrderRequest (String symbol, String quantity, MutableOrderEntryRequest request) {
        long quantityFP = Decimal64Utils.parse (quantity);
        request.setSourceId (CLIENT_ID);
        request.setDestinationId (algorithmMock.getId());
        // Each call consumes a new parent id, so getLastParentOrderId then names this request.
        request.setOrderId(generateNextParentOrderId());
        request.setSymbol (symbol);
        request.setInstrumentType(lansaren.ember.message.smd.InstrumentType.FUTURE);
        request.setOrderType(OrderType.MARKET);
        request.setQuantity(Decimal64Utils.abs(quantityFP));
        request.setSide(quantityFP > 0 ? Side.BUY : Side.SELL);
        request.setTimeInForce(TimeInForce.DAY);
        request.setAccount("Gold");
        request.setTraderId("trader1");
        request.setTimestamp (clock.time());
    }

    protected void simulateCancelRequest (String orderId) {
        simulate (makeCancelOrderRequest (orderId));
    }

    /**
     * Defaults to a cancel sent from CLIENT to ALGORITHM.
     */
    protected MutableOrderCancelRequest makeCancelOrderRequest (String orderId) {
        return makeCancelOrderRequest (CLIENT_ID, ALGORITHM_ID, orderId);
    }

    /**
     * Every call draws a new Cancel# request id; the reason text is fixed.
     */
    protected MutableOrderCancelRequest makeCancelOrderRequest (long sourceId, long destinationId, String orderId) {
        MutableOrderCancelRequest request = new MutableOrderCancelRequest ();
        request.setRequestId(generateNextCancelRequestId());
        request.setOrderId (orderId);
        request.setSourceId (sourceId);
        request.setDestinationId (destinationId);
        request.setReason("JUnit test cancel");
        request.setTimestamp (clock.time());
        return request;
    }

    protected void simulateOrderStatusRequest (String orderId) {
        simulate (makeOrderStatusRequest (orderId));
    }

    protected MutableOrderStatusRequest makeOrderStatusRequest (String orderId) {
        return makeOrderStatusRequest (CLIENT_ID, ALGORITHM_ID, orderId);
    }

    /**
     * The status request carries only ids and a timestamp; no request id is set.
     */
    protected MutableOrderStatusRequest makeOrderStatusRequest (long sourceId, long destination, String orderId) {
        MutableOrderStatusRequest request = new MutableOrderStatusRequest ();
        request.setOrderId (orderId);
        request.setSourceId (sourceId);
        request.setDestinationId (destination);
        request.setTimestamp (clock.time());
        return request;
    }

    /**
     * Sends the fill straight from EXCHANGE to ALGORITHM, without the inbound redirection.
     */
    protected void simulateTradeEvent(String orderId, String price, String quantity) {
        simulate (makeTradeEvent(orderId, price, quantity));
    }

    protected MutableOrderTradeReportEvent makeTradeEvent(String orderId, String price, String quantity) {
        return makeTradeEvent(EXCHANGE_ID, ALGORITHM_ID, orderId, price, quantity);
    }

    /**
     * Sets the symbol on an event and returns it, for inline use such as
     * simulate(symbol(makeTradeEvent(...), "SYM")).
     */
    protected static MutableOrderTradeReportEvent symbol (MutableOrderTradeReportEvent event, String symbol) {
        event.setSymbol (symbol);
        return event;
    }
    protected MutableOrderTradeReportEvent makeTradeEvent(long sourceId, long destinationId, String orderId, String price, String quantity) {
        return makeTradeEvent(sourceId, destinationId, orderId, price, quantity, EXCHANGE_ID);
    }

    /**
     * Price and quantity strings are parsed as decimals. Each call takes the next EXEC# id from
     * the counter shared by all trade events.
     */
    protected MutableOrderTradeReportEvent makeTradeEvent(long sourceId, long destinationId, String orderId, String price, String quantity, long exchangeId) {
        MutableOrderTradeReportEvent event = new MutableOrderTradeReportEvent ();
        event.setOrderId (orderId);
        event.setSourceId (sourceId);
        event.setDestinationId (destinationId);
        event.setTimestamp (clock.time ());
        event.setTradePrice (Decimal64Utils.parse (price));
        event.setTradeQuantity (Decimal64Utils.parse (quantity));
        event.setEventId ("EXEC#" + (nextEventId++));
        event.setExchangeId (exchangeId);
        return event;
    }

    protected void simulateOrderPendingNewEvent (String orderId) {
        simulate (makeOrderPendingNewEvent (orderId));
    }

    /**
     * The make*Event helpers from here on build EXCHANGE-to-ALGORITHM events stamped with the
     * current clock time.
     */
    protected MutableOrderPendingNewEvent makeOrderPendingNewEvent (String orderId) {
        MutableOrderPendingNewEvent event = new MutableOrderPendingNewEvent ();
        event.setOrderId (orderId);
        event.setSourceId (EXCHANGE_ID);
        event.setDestinationId (ALGORITHM_ID);
        event.setTimestamp (clock.time ());
        return event;
    }

    protected void simulateOrderNewEvent (String orderId) {
        simulate (makeOrderNewEvent (orderId));
    }

    protected MutableOrderNewEvent makeOrderNewEvent (String orderId) {
        MutableOrderNewEvent event = new MutableOrderNewEvent ();
        event.setOrderId (orderId);
        event.setSourceId (EXCHANGE_ID);
        event.setDestinationId (ALGORITHM_ID);
        event.setTimestamp (clock.time ());
        return event;
    }

    protected void simulateOrderCancelEvent (String orderId) {
        simulate (makeOrderCancelEvent (orderId));
    }

    /**
     * Replaces the default request id, so the event can refer to a specific cancel request, for
     * example one from generateNextCancelRequestId.
     */
    protected void simulateOrderCancelEvent (String orderId, String cancelRequestId) {
        MutableOrderCancelEvent event = makeOrderCancelEvent (orderId);
        event.setRequestId(cancelRequestId);
        simulate (event);
    }

    /**
     * The default request id "cancel #1" differs from the Cancel#n form that
     * generateNextCancelRequestId produces.
     */
    protected MutableOrderCancelEvent makeOrderCancelEvent (String orderId) {
        MutableOrderCancelEvent event = new MutableOrderCancelEvent ();
        event.setRequestId("cancel #1");
        event.setOrderId (orderId);
        event.setSourceId (EXCHANGE_ID);
        event.setDestinationId (ALGORITHM_ID);
        event.setReason("JUnit test cancel");
        event.setTimestamp (clock.time ());
        return event;
    }

    protected void simulateOrderRejectEvent (String orderId) {
        simulate (makeOrderRejectEvent (orderId));
    }

    protected MutableOrderRejectEvent makeOrderRejectEvent (String orderId) {
        MutableOrderRejectEvent event = new MutableOrderRejectEvent ();
        event.setOrderId (orderId);
        event.setSourceId (EXCHANGE_ID);
        event.setDestinationId (ALGORITHM_ID);
        event.setReason("JUnit test reject");
        event.setTimestamp (clock.time ());
        return event;
    }

    protected void simulateOrderCancelRejectEvent (String orderId) {
        simulate (makeOrderCancelRejectEvent (orderId));
    }

    protected void simulateOrderCancelRejectEvent (String orderId, String cancelRequestId) {
        MutableOrderCancelRejectEvent event = makeOrderCancelRejectEvent (orderId);
        event.setRequestId(cancelRequestId);
        simulate (event);
    }

    /**
     * Carries no request id unless the two-argument overload sets one.
     */
    protected MutableOrderCancelRejectEvent makeOrderCancelRejectEvent (String orderId) {
        MutableOrderCancelRejectEvent event = new MutableOrderCancelRejectEvent ();
        event.setOrderId (orderId);
        event.setSourceId (EXCHANGE_ID);
        event.setDestinationId (ALGORITHM_ID);
        event.setReason("JUnit test reject");
        event.setTimestamp (clock.time ());
        return event;
    }

    protected void simulateOrderPendingCancelEvent (String orderId) {
        simulate (makeOrderPendingCancelEvent (orderId));
    }

    protected void simulateOrderPendingCancelEvent (String orderId, String cancelRequestId) {
        MutableOrderPendingCancelEvent event = makeOrderPendingCancelEvent (orderId);
        event.setRequestId (cancelRequestId);
        simulate (event);
    }

    /**
     * Uses the same default request id and reason text as makeOrderCancelEvent.
     */
    protected MutableOrderPendingCancelEvent makeOrderPendingCancelEvent (String orderId) {
        MutableOrderPendingCancelEvent event = new MutableOrderPendingCancelEvent ();
        event.setRequestId("cancel #1");
        event.setOrderId (orderId);
        event.setSourceId (EXCHANGE_ID);
        event.setDestinationId (ALGORITHM_ID);
        event.setReason("JUnit test cancel");
        event.setTimestamp (clock.time ());
        return event;
    }

    /**
     * The restate carries only ids and time; the restate helpers higher up add the order type or
     * attributes.
     */
    protected void simulateOrderRestateEvent (String orderId) {
        simulate (makeOrderRestateEvent (orderId));
    }

    protected MutableOrderRestateEvent makeOrderRestateEvent (String orderId) {
        MutableOrderRestateEvent event = new MutableOrderRestateEvent ();
        event.setOrderId (orderId);
        event.setSourceId (EXCHANGE_ID);
        event.setDestinationId (ALGORITHM_ID);
        event.setTimestamp(clock.time());
        return event;
    }

    protected void simulateOrderReplaceEvent (String prevOrderId, String orderId) {
        simulate (makeOrderReplaceEvent (prevOrderId, orderId));
    }

    /**
     * prevOrderId is the order being replaced; orderId is the order replacing it.
     */
    protected MutableOrderReplaceEvent makeOrderReplaceEvent (String prevOrderId, String orderId) {
        MutableOrderReplaceEvent event = new MutableOrderReplaceEvent ();
        event.setOriginalOrderId(prevOrderId);
        event.setOrderId (orderId);
        event.setSourceId (EXCHANGE_ID);
        event.setDestinationId (ALGORITHM_ID);
        event.setTimestamp(clock.time());
        return event;
    }

    protected void simulateOrderReplaceRejectEvent (String prevOrderId, String orderId) {
        simulate (makeOrderReplaceRejectEvent (prevOrderId, orderId));
    }

    protected MutableOrderReplaceRejectEvent makeOrderReplaceRejectEvent (String prevOrderId, String orderId) {
        MutableOrderReplaceRejectEvent event = new MutableOrderReplaceRejectEvent ();
        event.setOriginalOrderId(prevOrderId);
        event.setOrderId (orderId);
        event.setSourceId (EXCHANGE_ID);
        event.setDestinationId (ALGORITHM_ID);
        event.setTimestamp(clock.time());
        return event;
    }

    /**
     * The numeric overloads store the String.valueOf text of the value; for example, 1.5 becomes
     * "1.5".
     */
    protected void setAttribute (MutableOrderEntryRequest request, int tag, int value) {
        setAttribute (request, tag, String.valueOf (value));
    }

    protected void setAttribute(MutableOrderEntryRequest request, int tag, double value) {
        setAttribute (request, tag, String.valueOf (value));
    }

    /**
     * Creates the attribute list on first use, then appends to it. The cast requires any existing
     * list to be an ObjectArrayList, such as one created here, or a ClassCastException follows; a
     * repeated key adds another entry.
     */
    protected void setAttribute (MutableOrderEntryRequest request, int tag, CharSequence value) {
        if (!request.hasAttributes()) {
            request.setAttributes(new ObjectArrayList<> ());
        }

        MutableCustomAttribute attribute = new MutableCustomAttribute ();

        attribute.setKey (tag);
        attribute.setValue(value);

        ((ObjectArrayList<CustomAttribute>) request.getAttributes()).add(attribute);
    }

    /** A fake Ember implementation. */
    private class EmberMock implements Ember {
        /**
         * Printed forms of the recorded messages in send order; verify and getLastMessage remove
         * them from the front.
         */
        private final List<String> lastMessages = new ArrayList<> ();
        /**
         * Defaults to true and is the shared switch for both the sourceId and destinationId
         * automatic expectations.
         */
        private boolean verifySourceId = true;

        void setVerifySourceId(boolean verifySourceId) {
            this.verifySourceId = verifySourceId;
        }

        boolean isVerifySourceDestinationId () {
            return verifySourceId;
        }

        /**
         * Calls the onVerifiedMessage hook, then stores the message's toString output, which the
         * matching code reads as JSON-like text.
         */
        private void record (Object message) {
            String json = message.toString();
            onVerifiedMessage (message, json);
            lastMessages.add (json);
        }

        /**
         * Every Ember callback below just records its message, so all output, whatever its type,
         * ends up in the same queue.
         */
        public void onNodeStatusEvent(NodeStatusEvent event) {
            record (event);
        }

        public void onShutdownRequest(ShutdownRequest request) {
            record (request);
        }

        public void onShutdownResponse(ShutdownResponse response) {
            record (response);
        }

        public void onBinaryMessage(BinaryMessage msg) {
            record (msg);
        }

        public void onBondUpdate(BondUpdate update) {
            record (update);
        }

        public void onCfdUpdate(CfdUpdate update) {
            record (update);
        }

        public void onCurrencyUpdate(CurrencyUpdate update) {
            record (update);
        }

        public void onCustomInstrumentUpdate(CustomInstrumentUpdate update) {
            record (update);
        }

        public void onEquityUpdate(EquityUpdate update) {
            record (update);
        }

        public void onEtfUpdate(EtfUpdate update) {
            record (update);
        }

        public void onFutureUpdate(FutureUpdate update) {
            record (update);
        }

        public void onIndexUpdate(IndexUpdate update) {
            record (update);
        }

        public void onOptionUpdate(OptionUpdate update) {
            record (update);
        }

        public void onSyntheticUpdate (SyntheticUpdate update) {
            record (update);
        }

        public void onOrderPendingNewEvent(OrderPendingNewEvent event) {
            record (event);
        }

        public void onOrderNewEvent(OrderNewEvent event) {
            record (event);
        }

        public void onOrderRejectEvent(OrderRejectEvent event) {
            record (event);
        }

        public void onOrderPendingCancelEvent(OrderPendingCancelEvent event) {
            record (event);
        }

        public void onOrderCancelEvent(OrderCancelEvent event) {
            record (event);
        }

        public void onOrderCancelRejectEvent(OrderCancelRejectEvent event) {
            record (event);
        }

        public void onOrderPendingReplaceEvent(OrderPendingReplaceEvent event) {
            record (event);
        }

        public void onOrderReplaceEvent(OrderReplaceEvent event) {
            record (event);
        }

        public void onOrderReplaceRejectEvent(OrderReplaceRejectEvent event) {
            record (event);
        }

        public void onOrderTradeReportEvent(OrderTradeReportEvent event) {
            record (event);
        }

        public void onOrderTradeCancelEvent(OrderTradeCancelEvent event) {
            record (event);
        }

        public void onOrderTradeCorrectEvent(OrderTradeCorrectEvent event) {
            record (event);
        }

        public void onOrderStatusEvent(OrderStatusEvent event) {
            record (event);
        }

        public void onOrderRestateEvent(OrderRestateEvent event) {
            record (event);
        }

        public void onNewOrderRequest(OrderNewRequest request) {
            record (request);
        }

        public void onCancelOrderRequest(OrderCancelRequest request) {
            record (request);
        }

        public void onReplaceOrderRequest(OrderReplaceRequest request) {
            record (request);
        }

        public void onOrderStatusRequest(OrderStatusRequest request) {
            record (request);
        }

        public void onKillSwitchRequest(KillSwitchRequest request) {
            record (request);
        }

        public void onKillSwitchEvent(KillSwitchEvent event) {
            record (event);
        }

        public void onRiskUpdateRequest(RiskUpdateRequest request) {
            record (request);
        }

        public void onRiskUpdateResponse(RiskUpdateResponse response) {
            record (response);
        }

        public void onRiskTableSnapshotRequest(RiskTableSnapshotRequest request) {
            record (request);
        }

        public void onRiskTableSnapshotResponse(RiskTableSnapshotResponse response) {
            record (response);
        }

        public void onMassCancelOrderRequest(OrderMassCancelRequest request) {
            record (request);
        }

        public void onMassOrderStatusRequest(OrderMassStatusRequest request) {
            record (request);
        }

        public void onDiscardOrderRequest(OrderDiscardRequest request) {
            record (request);
        }

        public void onOrderListRequest(OrderListRequest request) {
            record (request);
        }

        public void onPositionRequest(PositionRequest request) {
            record (request);
        }

        public void onPositionSnapshot(PositionSnapshot snapshot) {
            record (snapshot);
        }

        public void onPositionReset(PositionResetRequest request) throws ServiceOverloadException {
            record (request);
        }

        public void onServiceKillSwitchRequest(ServiceKillSwitchRequest request) {
            record (request);
        }

        public void onServiceListRequest(ServiceListRequest request) {
            record (request);
        }

        public void onSessionStatusEvent(SessionStatusEvent event) {
            record (event);
        }

        /**
         * Fails with a summary of what is still queued; it runs in cleanup and before every new
         * input so that all output gets verified.
         */
        protected void assertNoMoreMessages () {
            assertTrue ("Algorithm sent " + lastMessages.size() + " unexpected message(s):\n" + gist(lastMessages), lastMessages.isEmpty());
            lastMessages.clear();
        }

        /**
         * A single message is shown in full; otherwise at most the first three are shown, each cut
         * to 32 characters and followed by "... ". For example, five queued messages show three
         * prefixes.
         */
        private String gist (List<String> lastMessages) {
            if (lastMessages.size() == 1)
                return lastMessages.get(0);

            AsciiStringBuilder result = new AsciiStringBuilder();
            for (int i = 0; i < Math.min (3, lastMessages.size()); i++) {
                String msg = lastMessages.get(i);
                if (msg.length() > 32) {
                    result.append(msg.substring(0, 32)).append("... ");
                } else {
                    result.append(msg);
                }
            }

            return result.toString();
        }

        /**
         * Flushes any pending builder request, then pops the oldest message, checks only its type
         * and returns the raw text for further custom checks.
         */
        public String getLastMessage (Class<? extends TradeApiMessage> messageClass) {
            flushPendingRequest ();

            if (lastMessages.isEmpty()) {
                fail("Algorithm didn't send " + messageClass.getSimpleName());
                // fail() throws an AssertionError, so this return is never reached; it only
                // satisfies the compiler.
                return null;
            }

            String actualMessage = lastMessages.remove(0);
            // check message type
            verifyAttribute(actualMessage, "$type:" + messageClass.getSimpleName());
            return actualMessage;
        }

        /**
         * Pops the oldest recorded message and checks its type plus each name:value expectation,
         * so verify calls must follow the order in which the algorithm sent its messages.
         */
        protected void verify (Class<? extends TradeApiMessage> messageClass, String... attributes) {
            flushPendingRequest ();

            if (verifySourceId) // identities are compared as strings
                attributes = append(attributes, "sourceId:ALGORITHM");

            if (lastMessages.isEmpty()) {
                fail("Algorithm didn't send " + messageClass.getSimpleName() + " with " + Arrays.toString(attributes));
            } else {
                String actualMessage = lastMessages.remove(0);

                // check message type
                verifyAttribute(actualMessage, "$type:" + messageClass.getSimpleName());

                // check other attributes
                for (String attribute : attributes) {
                    verifyAttribute(actualMessage, attribute);
                }
            }
        }

        /**
         * Splits at the first colon, so values may themselves contain colons. A missing colon or
         * an empty name throws IllegalArgumentException rather than failing the test.
         */
        private void verifyAttribute (String actualMessage, String attribute) {
            int sepa = attribute.indexOf(":");
            if (sepa < 1)
                throw new IllegalArgumentException ("Expecting name:value attribute pair instead got:" + attribute);

            String name  = attribute.substring(0, sepa);
            String value = attribute.substring(sepa + 1);

            // The printed form tags the class as "$type", so "type:..." expectations are
            // redirected there; "$type" is searched as written.
            if (name.equals("type"))
                name = '$' + name;

            // Finds the first occurrence of "name": anywhere in the text, nested objects included,
            // so a same-named field inside a sub-object can match first.
            String actualValue = getAttributeValue(actualMessage, '\"' + name + '\"');

            // try custom attributes expressed as names...
            if (actualValue == null) {
                // Here the name is mapped to a custom attribute tag. With the default
                // getAttributeKeyByName every name is rejected, so this fallback finds nothing.
                try {
                    int customAttributeTag = getAttributeKeyByName(name);
                    String customAttrName = "\"$type\":\"CustomAttribute\",\"key\":" + customAttributeTag + ",\"value\"";
                    actualValue = getAttributeValue(actualMessage, customAttrName);
                } catch (IllegalArgumentException ignore) {

                }
            }

            if (actualValue != null) {
                // The comparison is on exact text, and quoted values are compared without their
                // quotes, so "orderId:Parent#1" matches "orderId":"Parent#1".
                if (!value.equals(actualValue)) {
                    // Prints the whole reject message, since the failure text below shows only the
                    // type value and not the reason for the reject.
                    if ("$type".equals(name) && "OrderRejectEvent".equals(actualValue))
                        System.err.println("Unexpected REJECT event: " + actualMessage);

                    fail("Actual message has different value of attribute \"" + name + "\" - expecting \"" + value + "\" instead of \"" + actualValue + '"');
                }
            } else {
                fail("Actual message is missing attribute: " + name);
            }
        }
    }

    /**
     * Looks for a quoted custom attribute value under the key mapped from name; a name the mapping
     * rejects yields false.
     */
    private boolean isCustomAttribute(String actualMessage, String name, String value) {
        try {
            int customAttributeKey = getAttributeKeyByName(name);
            final String fragment = "\"key\":" + customAttributeKey + ",\"value\":\"" + value + '\"';
            return actualMessage.contains(fragment);
        } catch (IllegalArgumentException ignore) {
            return false; // not interested
        }
    }

    /**
     * Sends the pending builder request through simulate and only then clears it; if simulate
     * throws, the request stays pending and cleanup reports it as well.
     */
    protected void flushPendingRequest () {
        if (requestBuilder != null) {
            simulate (requestBuilder.build());
            requestBuilder = null;
        }
    }

    /**
     * The parent id is generated before the pending check, so a failed check still advances the
     * counter.
     */
    protected OrderRequestBuilder simulateNewOrderRequest () {
        return simulateNewOrderRequest (generateNextParentOrderId ());
    }

    /**
     * Only one builder request may be pending. It is sent by the next verify call, by flush(), or
     * by flushPendingRequest.
     */
    protected OrderRequestBuilder simulateNewOrderRequest (String orderId) {
        assertNull("Can't create new request because there is another request pending (send current request first)", requestBuilder);

        requestBuilder = new OrderRequestBuilder (new MutableOrderNewRequest (), orderId);
        return requestBuilder;
    }

    /**
     * Replaces the latest parent order under a new parent id; for example, after Parent#1 it
     * builds orderId Parent#2 with original Parent#1. The last id must be read before the next one
     * is generated.
     */
    protected OrderRequestBuilder simulateReplaceOrderRequest () {
        final String last = getLastParentOrderId();
        final String next = generateNextParentOrderId ();
        return simulateReplaceOrderRequest (next, last);
    }

    protected OrderRequestBuilder simulateReplaceOrderRequest (String orderId, String originalOrderId) {
        assertNull("Can't create new request because there is another request pending (send current request first)", requestBuilder);
        requestBuilder = new OrderRequestBuilder (new MutableOrderReplaceRequest (), orderId);
        requestBuilder.originalId (originalOrderId);
        return requestBuilder;
    }

    /**
     * Fluent builder around one mutable request. Each setter changes the request in place, and
     * nothing is sent until flushPendingRequest runs, either directly, through flush(), or from
     * the verify helpers.
     */
    protected class OrderRequestBuilder {
        protected MutableOrderEntryRequest result;
        private char nameValueSeparator = ':';


        /**
         * Starts as a MARKET, DAY order from CLIENT to ALGORITHM that already carries FIXED_PRICE
         * as its limit price; side, symbol and quantity are left for the caller.
         */
        protected OrderRequestBuilder(MutableOrderEntryRequest result, String orderId) {
            this.result = result;
            this.result.setLimitPrice(FIXED_PRICE);
            this.result.setSourceId (CLIENT_ID);
            this.result.setDestinationId (ALGORITHM_ID);
            this.result.setOrderId (orderId);
            this.result.setOrderType(OrderType.MARKET);
            this.result.setTimeInForce(TimeInForce.DAY);
            this.result.setAccount("Gold");
            this.result.setTraderId("trader1");
            this.result.setTimestamp (clock.time());
            // Takes the next shared sequence; onSimulatedMessage replaces it when the request is
            // sent.
            this.result.setSequence(emberMessageSequence++);
        }

        public OrderRequestBuilder timeInForce (TimeInForce timeInForce) {
            result.setTimeInForce (timeInForce);
            return this;
        }

        public OrderRequestBuilder expireTime (@Timestamp long timestamp) {
            result.setExpireTime (timestamp);
            return this;
        }

        public OrderRequestBuilder side (Side side) {
            result.setSide (side);
            return this;
        }

        public OrderRequestBuilder symbol (String symbol) {
            result.setSymbol (symbol);
            return this;
        }

        public OrderRequestBuilder currency(String currency) {
            result.setCurrency (encode (currency));
            return this;
        }

        public OrderRequestBuilder instrumentType (lansaren.ember.message.smd.InstrumentType instrumentType) {
            result.setInstrumentType(instrumentType);
            return this;
        }

        /**
         * With automation on, a limit price also switches the type to LIMIT but leaves any stop
         * price in place. For example, stopPrice("10") then limitPrice("11") gives a LIMIT order
         * that still carries stop price 10.
         */
        public OrderRequestBuilder limitPrice (@Decimal long limitPrice) {
            if (automateSomeAttrs)
                result.setOrderType(OrderType.LIMIT);
            result.setLimitPrice(limitPrice);
            return this;
        }

        /**
         * The type check is a Java assert, so it runs only with assertions enabled and only when
         * automation is on; set a peg type with orderType first.
         */
        public OrderRequestBuilder pegDifference (@Decimal long pegDifference) {
            if (automateSomeAttrs)
                assert result.getOrderType () == OrderType.PEG_TO_MARKET ||
                    result.getOrderType () == OrderType.PEG_TO_MIDPOINT ||
                    result.getOrderType () == OrderType.PEG_TO_PRIMARY
                ;
            result.setPegDifference (pegDifference);
            return this;
        }

        /**
         * With automation on, choosing a type clears the prices that type does not use, so call it
         * before the price setters; for example, limitPrice then orderType(MARKET) drops the limit
         * price. Types not listed in the switch leave all prices unchanged.
         */
        public OrderRequestBuilder orderType (OrderType orderType) {
            result.setOrderType (orderType);

            if (automateSomeAttrs) { // nullify any price beyond the current scope
                switch (orderType) {
                    case MARKET:
                        result.setLimitPrice (Decimal64Utils.NULL);
                        result.setStopPrice (Decimal64Utils.NULL);
                        result.setPegDifference (Decimal64Utils.NULL);
                        break;
                    case LIMIT:
                        result.setStopPrice (Decimal64Utils.NULL);
                        result.setPegDifference (Decimal64Utils.NULL);
                        break;
                    case STOP:
                        result.setLimitPrice (Decimal64Utils.NULL);
                        result.setPegDifference (Decimal64Utils.NULL);
                        break;
                    // Peg types keep the limit price and peg difference and clear only the stop
                    // price.
                    case PEG_TO_MARKET:
                    case PEG_TO_MIDPOINT:
                    case PEG_TO_PRIMARY:
                        result.setStopPrice(Decimal64Utils.NULL);
                }
            }

            return this;
        }

        public OrderRequestBuilder pegDifference (String difference) {
            return pegDifference(Decimal64Utils.parse (difference));
        }

        /**
         * With automation on, this switches the type to STOP without clearing an earlier limit
         * price.
         */
        public OrderRequestBuilder stopPrice (String stopPrice) {
            if (automateSomeAttrs)
                result.setOrderType(OrderType.STOP);
            result.setStopPrice (Decimal64Utils.parse (stopPrice));
            return this;
        }

        public OrderRequestBuilder limitPrice (String limitPrice) {
            return limitPrice (Decimal64Utils.parse (limitPrice));
        }

        /**
         * Stores the absolute value. With automation on, the sign chooses the side; for example,
         * -3 gives SELL 3 and 3 gives BUY 3.
         */
        public OrderRequestBuilder quantity (@Decimal long quantity) {
            result.setQuantity (Decimal64Utils.abs(quantity));

            if (automateSomeAttrs)
                result.setSide(Decimal64Utils.isPositive(quantity) ? Side.BUY : Side.SELL);

            return this;
        }

        public OrderRequestBuilder quantity (String quantity) {
            return quantity (Decimal64Utils.parse (quantity));
        }

        /**
         * Stored as given, without the sign handling that quantity applies.
         */
        public OrderRequestBuilder displayQuantity(@Decimal long displayQuantity) {
            result.setDisplayQuantity(displayQuantity);
            return this;
        }

        public OrderRequestBuilder displayQty(String displayQuantity) {
            return displayQuantity (Decimal64Utils.parse (displayQuantity));
        }

        /** Applicable only to 'replace' request */
        public OrderRequestBuilder originalId (String originalId) {
            ((MutableOrderReplaceRequest)result).setOriginalOrderId(originalId);
            return this;
        }

        public OrderRequestBuilder orderId(String orderId) {
            result.setOrderId(orderId);
            return this;
        }

        public OrderRequestBuilder sourceId(long sourceId) {
            result.setSourceId(sourceId);
            return this;
        }

        /**
         * Encodes the name the same way as the id constants, so sourceId("CLIENT") equals
         * CLIENT_ID.
         */
        public OrderRequestBuilder sourceId(CharSequence source) {
            result.setSourceId(encode (source));
            return this;
        }

        public OrderRequestBuilder destinationId(long destinationId) {
            result.setDestinationId(destinationId);
            return this;
        }

        public OrderRequestBuilder destinationId(CharSequence destination) {
            result.setDestinationId(encode (destination));
            return this;
        }

        public OrderRequestBuilder quoteId (String quoteId) {
            result.setQuoteId (quoteId);
            return this;
        }

        /**
         * Alphanumeric-encodes the name and stores it as the exchange id.
         */
        public OrderRequestBuilder exchange(String exchange) {
            return exchange(encode(exchange));
        }

        public OrderRequestBuilder exchange(long exchangeId) {
            result.setExchangeId(exchangeId);
            return this;
        }

        public OrderRequestBuilder account(String account) {
            result.setAccount(account);
            return this;
        }

        public OrderRequestBuilder trader(String trader) {
            result.setTraderId(trader);
            return this;
        }

        public OrderRequestBuilder traderGroup(String traderGroup) {
            result.setTraderGroup(traderGroup);
            return this;
        }

        public OrderRequestBuilder party(String party) {
            result.setParty(party);
            return this;
        }

        public OrderRequestBuilder clearingBroker(String clearingBroker) {
            result.setClearingBroker(clearingBroker);
            return this;
        }

        public OrderRequestBuilder clearingAccount(String clearingAccount) {
            result.setClearingAccount(clearingAccount);
            return this;
        }

        /** Applicable only to 'new' request */
        public OrderRequestBuilder settlementDate(@Timestamp long settlementDate) {
            ((MutableOrderNewRequest)result).setSettlementDate(settlementDate);
            return this;
        }

        /** Applicable only to 'replace' request */
        public OrderRequestBuilder externalOrderId (CharSequence externalOrderId) {
            ((MutableOrderReplaceRequest)result).setExternalOrderId(externalOrderId);
            return this;
        }

        /** Routes order to exchange and sets proper parent source/order id */
        public OrderRequestBuilder asChildOf (String parentOrderId) {
            // Overrides the CLIENT-to-ALGORITHM direction set by the constructor and names CLIENT
            // as the parent source.
            result.setSourceId (ALGORITHM_ID);
            result.setDestinationId (EXCHANGE_ID);
            result.setParentSourceId (CLIENT_ID);
            result.setParentOrderId (parentOrderId);
            return this;
        }

        public OrderRequestBuilder sequence (long sequence) {
            result.setSequence (sequence);
            return this;
        }

        public OrderRequestBuilder flags(int bitmask) {
            result.setFlags(bitmask);
            return this;
        }

        /**
         * Adds a raw tag and value; a repeated key adds a further entry rather than replacing the
         * old one.
         */
        public OrderRequestBuilder customAttr (int key, String value) {
            setAttribute(result, key, value);
            return this;
        }

        /**
         * Affects only custom() calls made after it; pairs are still separated by ';'.
         */
        public OrderRequestBuilder nameValueSeparator (char separator) {
            this.nameValueSeparator = separator;
            return this;
        }
        /** Semicolon separated name:value string */
        public OrderRequestBuilder custom (String semiSeparatedNameValuePairs) {
            // Pairs are split on ';' and trimmed; for example, "Foo:1; Bar:2" sets two attributes.
            // Each name must map through getAttributeKeyByName, which throws by default, and an
            // empty pair or one starting with the separator throws too.
            String[] nameValuePairs = semiSeparatedNameValuePairs.split(";");
            for (String nameValuePair : nameValuePairs) {
                nameValuePair = nameValuePair.trim();
                int p = nameValuePair.indexOf(nameValueSeparator);
                if (p <= 0)
                    throw new IllegalArgumentException("Expecting name:value instead got: " + nameValuePair);
                String name = nameValuePair.substring(0, p).trim();
                String value = nameValuePair.substring(p + 1).trim();
                int key = getAttributeKeyByName(name);
                setAttribute(result, key, value);
            }
            return this;
        }

        /**
         * Hands the underlying request to the callback for edits the builder lacks; the request
         * stays pending and is still sent on flush.
         */
        public MutableOrderEntryRequest doSomethingNasty (Consumer<MutableOrderEntryRequest> callback) {
            callback.accept(result);
            return result;
        }

        /**
         * Returns the request without sending it or clearing the pending slot.
         */
        public MutableOrderEntryRequest build() {
            return result;
        }

        /**
         * Sends whatever request is pending, which is this builder's own since only one can be
         * pending at a time.
         */
        public void flush() {
            flushPendingRequest ();
        }

        @Override
        public String toString () {
            return result.toString();
        }
    }

    /** stub */
    protected int getAttributeKeyByName(String name) {
        // Rejects every name by default; subclasses override it to map custom attribute names to
        // the integer tags used by custom() and verifyAttribute.
        throw new IllegalArgumentException("Unrecognized name of custom attribute: " + name);
    }

    /**
     * Reads the value after attrName followed by a colon in the printed text. A quoted value is
     * returned without its quotes, skipping escaped quotes; an array or object is returned with
     * its brackets up to the first closing one; anything else stops at the first space, comma or
     * '}'. For example, in {"quantity":5} the name "quantity" yields 5.
     */
    private static String getAttributeValue (String text, String attrName) {
        int index = text.indexOf (attrName + ":");
        if (index < 0)
            return null; // not found

        int start = index + attrName.length() + 1;
        int end;
        // If the name ends the text, charAt throws; if no terminator is found, end stays at or
        // below start and substring throws.
        switch (text.charAt(start)) {
            case '\"':
                end = text.indexOf('\"', ++start);
                while (end > 0 && text.charAt(end - 1) == '\\') { // escape sequence
                    end = text.indexOf('\"', end + 1);
                }
                break;
            case '[':
                // Nested arrays and objects are cut at the first closing bracket, so the returned
                // text can be partial.
                end = text.indexOf(']', start + 1) + 1;
                break;
            case '{':
                end = text.indexOf('}', start + 1) + 1;
                break;
            default:
                end = indexOf(text, start, ' ', ',', '}');
        }
        return text.substring(start, end);
    }

    /**
     * Returns the position of the first of the given characters at or after start, or -1 if none
     * occurs.
     */
    private static int indexOf (String text, int start, char... chars) {
        for (int i = start; i < text.length(); i++) {
            final char c1 = text.charAt (i);
            for (char c2 : chars) {
                if (c1 == c2)
                    return i;
            }
        }
        return -1;
    }

    /**
     * Returns a new array one longer with string placed last; the input array is not modified.
     */
    private static String[] append (String[] strings, String string) {
        String[] result = new String[strings.length + 1];
        System.arraycopy(strings, 0, result, 0, strings.length);
        result[strings.length] = string;
        return result;
    }

}
