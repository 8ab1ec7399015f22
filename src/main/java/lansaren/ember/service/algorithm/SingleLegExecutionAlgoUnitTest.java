/*
 * Base for single-symbol algorithm tests. The symbol and instrument type fixed at construction
 * feed a snapshot built once, the stubbed market subscription and algorithm context, and the
 * order-request and market-feed helpers here. The context and subscription overrides stub the
 * objects the parent returns, so the algorithm sees that one symbol. Market-feed helpers take
 * strings, doubles or Decimal longs, convert them to Decimal and forward to the parent's versions
 * that take a symbol.
 */
package lansaren.ember.service.algorithm;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.ember.message.smd.InstrumentType;
import lansaren.ember.message.trade.MutableOrderCancelRequest;

import java.util.Collections;

import org.mockito.Mockito;

/**
 * Utility base class to simplify of unit tests for Single-Leg execution Algorithms
 * with custom default Symbol and Instrument Type.
 * <p>
 * Provide the following basic functionality:
 * <ul>
 * <li>Parametrized Symbol and Instrument Type</li>
 * <li>Minimalistic InstrumentSnapshot (includes the symbol+instrument type) and Market Subscription</li>
 * <li>Support for Order Books using well-defined exchange IDs.</li>
 * </ul>
 *
 */
public abstract class SingleLegExecutionAlgoUnitTest<A extends Algorithm>
        extends AbstractAlgorithmTest<A> {

    protected final String                  symbol;
    protected final InstrumentType          instrumentType;
    protected final TestInstrumentSnapshot  snapshot;

    public SingleLegExecutionAlgoUnitTest() {
        this("EDZ7", InstrumentType.FUTURE);
    }

    public SingleLegExecutionAlgoUnitTest(String symbol, InstrumentType instrumentType) {
        this.symbol = symbol;
        this.instrumentType = instrumentType;
        // Runs after both fields are set, because createInstrumentSnapshot switches on
        // instrumentType and adds symbol; a subclass override runs before that subclass's own
        // field initialisers.
        snapshot = createInstrumentSnapshot();
    }

    @Override
    protected MarketSubscription getAlgorithmMarketSubscription() {
        MarketSubscription subscription = super.getAlgorithmMarketSubscription();
        // Mockito.when needs the parent to have returned a mock; the stub makes getSymbols answer
        // a one-element list holding the test symbol.
        Mockito.when(subscription.getSymbols())
            .thenReturn(Collections.singletonList(symbol));
        return subscription;
    }

    @Override
    protected AlgorithmContext getAlgorithmContext() {
        AlgorithmContext result = super.getAlgorithmContext();
        // Makes getInstrumentSnapshot hand the algorithm the snapshot built in the constructor,
        // the same object on every call.
        Mockito.when(result.getInstrumentSnapshot())
            .thenReturn(snapshot);
        return result;
    }

    protected TestInstrumentSnapshot createInstrumentSnapshot() {
        TestInstrumentSnapshot result = new TestInstrumentSnapshot();

        // Only FUTURE, BOND, EQUITY, FX and SYNTHETIC are mapped; any other type, such as OPTION,
        // throws IllegalArgumentException out of the constructor, and a null type throws
        // NullPointerException from the switch.
        switch (instrumentType) {
            case FUTURE:
                result.addFuture(symbol);
                break;
            case BOND:
                result.addBond(symbol);
                break;
            case EQUITY:
                result.addEquity(symbol);
                break;
            case FX:
                result.addCurrency(symbol);
                break;
            case SYNTHETIC:
                result.addSynthetic(symbol);
                break;
            default:
                throw new IllegalArgumentException("Unsupported instrument type: " + instrumentType);
        }
        return result;
    }


    /**
     * Parses the price and size strings as decimals and sends a trade for the default symbol.
     */
    protected void simulateMarketFeedTrade(String price, String size) {
        simulateMarketFeedTrade(symbol, Decimal64Utils.parse(price), Decimal64Utils.parse(size));
    }

    protected void simulateMarketFeedBBO(@Decimal long bid, @Decimal long ask) {
        simulateMarketFeedBBO(symbol, bid, ask);
    }

    protected void simulateMarketFeedBBO(@Decimal long bidPrice, int bidSize, @Decimal long askPrice, int askSize) {
        simulateMarketFeedBBO(symbol, bidPrice, bidSize, askPrice, askSize);
    }

    protected void simulateMarketFeedBBO(String bidPrice, int bidSize, String askPrice, int askSize) {
        simulateMarketFeedBBO(symbol, Decimal64Utils.parse(bidPrice), bidSize, Decimal64Utils.parse(askPrice), askSize);
    }

    protected void simulateMarketFeedTrade(@Decimal long price) {
        // Size defaults to 100, so simulateMarketFeedTrade(price) sends a trade of 100 at that
        // price.
        simulateMarketFeedTrade(symbol, price, Decimal64Utils.fromInt(100));
    }

    protected void simulateMarketFeedTrade(@Decimal long price, @Decimal long size) {
        simulateMarketFeedTrade(symbol, price, size);
    }

    protected void simulateMarketFeedBBO(double bid, double ask) {
        // Double inputs are converted with Decimal64Utils.fromDouble before forwarding; sizes stay
        // ints.
        simulateMarketFeedBBO(symbol, Decimal64Utils.fromDouble(bid), Decimal64Utils.fromDouble(ask));
    }

    protected void simulateMarketFeedBBO(double bidPrice, int bidSize, double askPrice, int askSize) {
        simulateMarketFeedBBO(symbol, Decimal64Utils.fromDouble(bidPrice), bidSize, Decimal64Utils.fromDouble(askPrice), askSize);
    }

    protected void simulateMarketFeedTrade(double price) {
        // Same default size of 100 as the Decimal overload, built with fromLong instead of
        // fromInt.
        simulateMarketFeedTrade(symbol, Decimal64Utils.fromDouble(price), Decimal64Utils.fromLong(100));
    }

    protected void simulateMarketFeedTrade(double price, double size) {
        simulateMarketFeedTrade(symbol, Decimal64Utils.fromDouble(price), Decimal64Utils.fromDouble(size));
    }

    protected void simulateOrderBook(String... orderBookEntries) {
        // Entries go to the MARKET_DATA_EXCHANGE book unless an exchange id is passed, as in the
        // next overload.
        simulateOrderBook(symbol, MARKET_DATA_EXCHANGE, orderBookEntries);
    }

    protected void simulateOrderBook(long exchangeId, String... orderBookEntries) {
        simulateOrderBook(symbol, exchangeId, orderBookEntries);
    }



    @Override
    protected OrderRequestBuilder simulateNewOrderRequest() {
        // New order requests get the test symbol but, unlike replace requests, no instrument type
        // here.
        return super.simulateNewOrderRequest()
                .symbol(symbol);
    }

    @Override
    protected OrderRequestBuilder simulateNewOrderRequest(String orderId) {
        return super.simulateNewOrderRequest(orderId)
                .symbol(symbol);
    }

    @Override
    protected OrderRequestBuilder simulateReplaceOrderRequest() {
        return super.simulateReplaceOrderRequest()
                .symbol(symbol)
                .instrumentType(instrumentType);
    }

    @Override
    protected OrderRequestBuilder simulateReplaceOrderRequest(String orderId, String originalOrderId) {
        return super.simulateReplaceOrderRequest(orderId, originalOrderId)
                .symbol(symbol)
                .instrumentType(instrumentType);
    }

    @Override
    protected void simulateCancelRequest(String orderId) {
        // Built directly so symbol and instrument type are set before simulate, which then fills a
        // missing correlation id from the replace mappings.
        MutableOrderCancelRequest cancelRequest = makeCancelOrderRequest(orderId);
        cancelRequest.setSymbol(symbol);
        cancelRequest.setInstrumentType(instrumentType);
        simulate(cancelRequest);
    }

    protected void simulateCancelRequest(String orderId, String externalOrderId) {
        MutableOrderCancelRequest cancelRequest = makeCancelOrderRequest(orderId);
        cancelRequest.setSymbol(symbol);
        cancelRequest.setInstrumentType(instrumentType);
        // Same as the one-argument form, plus an external order id.
        cancelRequest.setExternalOrderId(externalOrderId);
        simulate(cancelRequest);
    }
}
