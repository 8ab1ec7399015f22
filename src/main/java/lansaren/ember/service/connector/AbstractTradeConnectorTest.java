/*
 * Base class for JUnit tests of a trade connector: setup builds the connector through the
 * subclass, wraps it with ServiceSpy.tracing, opens it and, by default, makes it leader and checks
 * that it reports CONNECTED. Tests push requests and events in through the simulate methods, and
 * every one of them goes to the wrapped connectorMock. The connector's output is recorded by the
 * EmberMock as message text, and the verify methods consume that text one message at a time,
 * checking its type and name:value pairs against what the test expects. Before each simulated
 * message or time step, and again in cleanup, any output still recorded fails the test, so a test
 * must verify every message it causes. At most one builder-made request may be pending; it is sent
 * on its own when output is verified.
 */
package lansaren.ember.service.connector;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.message.MutableNodeStatusEvent;
import lansaren.anvil.message.NodeStatus;
import lansaren.anvil.service.ServiceWorkerAware;
import lansaren.anvil.service.spy.ServiceSpy;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.anvil.util.counter.NoOpCounter;
import lansaren.anvil.util.counter.NoOpCounterFactory;
import lansaren.ember.message.common.ApiMessage;
import lansaren.ember.message.smd.InstrumentAttribute;
import lansaren.ember.message.smd.InstrumentType;
import lansaren.ember.message.smd.MutableCurrencyUpdate;
import lansaren.ember.message.smd.MutableFutureUpdate;
import lansaren.ember.message.smd.MutableInstrumentAttribute;
import lansaren.ember.message.smd.MutableSyntheticUpdate;
import lansaren.ember.message.trade.MutableCustomAttribute;
import lansaren.ember.message.trade.MutableOrderCancelEvent;
import lansaren.ember.message.trade.MutableOrderCancelRejectEvent;
import lansaren.ember.message.trade.MutableOrderCancelRequest;
import lansaren.ember.message.trade.MutableOrderEntryRequest;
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
import lansaren.ember.message.trade.OrderTradeReportEvent;
import lansaren.ember.message.trade.OrderType;
import lansaren.ember.message.trade.SessionStatusEvent;
import lansaren.ember.message.trade.Side;
import lansaren.ember.message.trade.TimeInForce;
import lansaren.ember.message.trade.TradeApiRequest;
import lansaren.ember.service.EmptyInstrumentSnapshot;
import lansaren.ember.service.algorithm.ManualClock;
import lansaren.ember.service.oms.cache.OrdersCacheSettings;
import lansaren.ember.service.util.EmberMock;
import lansaren.ember.service.util.LastID;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;
import lansaren.util.collections.generated.ObjectArrayList;

import java.time.Duration;
import java.util.Map;

import javax.annotation.Nonnull;

import org.junit.After;
import org.junit.Before;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

/**
 * C is the concrete connector type returned by createTradeConnector, so initTradeConnector and run
 * can take it without casts.
 */
public abstract class AbstractTradeConnectorTest<C extends TradeConnector> {
    protected static final Log LOGGER = LogFactory.getLog("test");

    protected static final String CLIENT_NAME = "CLIENT";
    protected static final String CONNECTOR_NAME = "CONNECTOR";
    protected static final String EXCHANGE_NAME = "EXCHANGE";

    /**
     * Messages built here carry these encoded longs, while the verify helpers compare the recorded
     * text against the plain names, so the recorded text is expected to show ids as names.
     */
    protected static final long CLIENT_ID = AlphanumericCodec.encode(CLIENT_NAME);
    protected static final long CONNECTOR_ID = AlphanumericCodec.encode(CONNECTOR_NAME);
    protected static final long EXCHANGE_ID = AlphanumericCodec.encode(EXCHANGE_NAME);

    /**
     * The clock starts at 10,000,000,000 and only moves forward through setTime. Every made
     * message stamps its timestamp from it at build time, so advance the clock before making a
     * message if the timestamp matters.
     */
    protected ManualClock clock = new ManualClock(10_000_000_000L);
    /**
     * Three separate LastID counters. Cancel requests and simulateOrderCancelEvent both draw from
     * lastCancelRequestId, so a simulated cancel event takes the next id from that counter rather
     * than reusing the last one.
     */
    private LastID lastCancelRequestId = new LastID("Cancel#");
    private LastID lastParentOrderId = new LastID("Parent#");
    private LastID lastEventId = new LastID("EXEC#");
    /**
     * Seeds the sequence of each builder-made request and is post-incremented, so the first
     * builder gets 1, the second 2, and so on.
     */
    protected long emberMessageSequence = 1;
    protected final EmberMock ember = new EmberMock();


    /**
     * Pre-incremented in onSimulatedMessage, so the first simulated message carries sequence 1.
     */
    private long messageSequenceNumber;
    /**
     * Null until registerCustomAttributes is called. While it is null, verifyAttribute cannot fall
     * back to custom attributes, and builders cannot resolve attribute names.
     */
    private Map<String, Integer> customAttributes;
    /**
     * Read only once, in setup, so it has to be set before setup runs, for example from a subclass
     * constructor.
     */
    private boolean makeLeaderOnStart = true;
    /**
     * When false, leftover output is neither checked before each simulated message nor in cleanup,
     * and a pending builder left in cleanup does not fail the test. The recorder is still cleared
     * before each simulated message.
     */
    private boolean verifyMessages = true;
    /**
     * When false, the verify helpers skip the default sourceId and destinationId checks, and only
     * the attributes the test passes are compared.
     */
    private boolean verifySourceDestinationId = true;

    protected abstract C createTradeConnector();
    /**
     * connector is the raw instance, used by initTradeConnector and run. connectorMock is the
     * ServiceSpy wrapper that every simulate and define call goes through.
     */
    protected C connector;
    protected TradeConnector connectorMock;

    public void setMakeLeaderOnStart(boolean makeLeaderOnStart) {
        this.makeLeaderOnStart = makeLeaderOnStart;
    }

    /**
     * Set keys for custom attributes.
     * Custom attribute can be specified using names instead of integers.
     * So test will be able to generate both forms of attributes.
     *
     * @param customAttributes name-key relation map
     */
    public void registerCustomAttributes(Map<String, Integer> customAttributes) {
        // The stored map is handed to each OrderRequestBuilder when it is created, so a builder
        // made before a later call keeps the earlier map.
        this.customAttributes = customAttributes;
    }

    public void setVerifyMessages(boolean verifyMessages) {
        this.verifyMessages = verifyMessages;
    }

    public void setVerifySourceDestinationId(boolean verifySourceDestinationId) {
        this.verifySourceDestinationId = verifySourceDestinationId;
    }

    @Before
    public void setup(){
        // The order matters: the connector must exist before it is wrapped, must be opened before
        // the leader event, and makeLeader then consumes the resulting session status message.
        connector = createTradeConnector();
        connectorMock = ServiceSpy.tracing(connector);

        // This is a Java assert, so it is checked only when assertions are enabled. The default
        // source and destination checks rely on the connector's id matching CONNECTOR_NAME.
        assert CONNECTOR_ID == connector.getId();

        // This is a hook: subclasses may override it to configure the connector before or instead
        // of open.
        initTradeConnector(connector);
        // Turning this off lets a test send its own node status and check the session status
        // events itself.
        if (makeLeaderOnStart)
            makeLeader();
    }

    protected void initTradeConnector(C connector) {
        connector.open();
    }

    @After
    public void cleanup(){
        // A builder still pending here means the test built a request that was never sent. The
        // remaining recorded output must be empty, because every message the connector sent should
        // have been verified.
        if (verifyMessages) {
            if (requestBuilder != null)
                fail("Unfinished request (usually framework auto-sends pending request when test wants to verify some connector output)");
            verifyNoMessagesFromConnector();
        }
    }

    /**
     * Dispatches the MutableOrderEntryRequest that flushPendingRequest produces. It handles only
     * new, cancel and replace requests; any other type, status requests included, fails the test.
     */
    protected void simulate(OrderRequest request) {
        if (request instanceof MutableOrderNewRequest)
            simulate((MutableOrderNewRequest) request);
        else if (request instanceof MutableOrderCancelRequest)
            simulate((MutableOrderCancelRequest) request);
        else if (request instanceof MutableOrderReplaceRequest)
            simulate((MutableOrderReplaceRequest) request);
        else
            fail("Unsupported order request type: " + request);
    }

    /**
     * Runs before every simulated message is delivered. It fails on unverified output from the
     * previous step, clears the recorder, and overwrites the message's sequence with the next
     * local number, replacing any sequence set earlier.
     */
    protected void onSimulatedMessage(MutableTradeApiMessage message) {
        resetMessageRecorder();
        message.setSequence(++messageSequenceNumber);
    }

    /**
     * Each simulate overload follows the same pattern: reset and sequence the message, then call
     * the matching handler on the traced wrapper.
     */
    protected void simulate(MutableOrderNewRequest request) {
        onSimulatedMessage(request);
        connectorMock.onNewOrderRequest(request);
    }

    protected void simulate(MutableOrderCancelRequest request) {
        onSimulatedMessage(request);
        connectorMock.onCancelOrderRequest(request);
    }

    protected void simulate(MutableOrderReplaceRequest request) {
        onSimulatedMessage(request);
        connectorMock.onReplaceOrderRequest(request);
    }

    protected void simulate(MutableOrderStatusRequest request) {
        onSimulatedMessage(request);
        connectorMock.onOrderStatusRequest(request);
    }

    protected void simulate(MutableOrderPendingNewEvent event) {
        onSimulatedMessage(event);
        connectorMock.onOrderPendingNewEvent(event);
    }

    protected void simulate(MutableOrderNewEvent event) {
        onSimulatedMessage(event);
        connectorMock.onOrderNewEvent(event);
    }

    protected void simulate(MutableOrderCancelEvent event) {
        onSimulatedMessage(event);
        connectorMock.onOrderCancelEvent(event);
    }

    protected void simulate(MutableOrderRestateEvent event) {
        onSimulatedMessage(event);
        connectorMock.onOrderRestateEvent(event);
    }

    protected void simulate(MutableOrderReplaceEvent event) {
        onSimulatedMessage(event);
        connectorMock.onOrderReplaceEvent(event);
    }

    protected void simulate(MutableOrderReplaceRejectEvent event) {
        onSimulatedMessage(event);
        connectorMock.onOrderReplaceRejectEvent(event);
    }

    protected void simulate(MutableOrderRejectEvent event) {
        onSimulatedMessage(event);
        connectorMock.onOrderRejectEvent(event);
    }

    protected void simulate(MutableOrderCancelRejectEvent event) {
        onSimulatedMessage(event);
        connectorMock.onOrderCancelRejectEvent(event);
    }

    protected void simulate(MutableOrderTradeReportEvent event) {
        onSimulatedMessage(event);
        connectorMock.onOrderTradeReportEvent(event);
    }

    protected void simulate(MutableOrderPendingCancelEvent event) {
        onSimulatedMessage(event);
        connectorMock.onOrderPendingCancelEvent(event);
    }

    /**
     * For example, with the clock at 10,000,000,000 and Duration.ofSeconds(2), setTime receives
     * 10,000,002,000. The time is moved before run, so work the connector does in that cycle sees
     * the new time.
     */
    protected void simulateTimeAdvance(Duration duration) {
        resetMessageRecorder();

        setTime(clock.time() + duration.toMillis());
        run(connector);
    }

    /**
     * When verifyMessages is true, this also flushes a pending builder request through
     * verifyNoMessagesFromConnector before clearing the recorder.
     */
    protected final void resetMessageRecorder() {
        if (verifyMessages)
            verifyNoMessagesFromConnector();
        ember.clearRecordedMessages();
    }

//== VERIFY ====================================================================================

    protected void verifyNewOrderRequest(String ... attributes) {
        // Each typed verify method consumes the next recorded message and requires its $type to
        // match that class's simple name. Requests default to CLIENT as source and CONNECTOR as
        // destination, and events the other way round.
        verifyRequest(OrderNewRequest.class, attributes);
    }

    protected void verifyReplaceOrderRequest(String ... attributes) {
        verifyRequest(OrderReplaceRequest.class, attributes);
    }

    protected void verifyCancelOrderRequest(String ... attributes) {
        verifyRequest(OrderCancelRequest.class, attributes);
    }

    protected void verifyOrderRejectEvent(String ... attributes) {
        verifyEvent(OrderRejectEvent.class, attributes);
    }

    protected void verifyOrderPendingNewEvent(String ... attributes) {
        verifyEvent(OrderPendingNewEvent.class, attributes);
    }

    protected void verifyOrderNewEvent(String ... attributes) {
        verifyEvent(OrderNewEvent.class, attributes);
    }

    protected void verifyOrderCancelEvent(String ... attributes) {
        verifyEvent(OrderCancelEvent.class, attributes);
    }

    protected void verifyOrderPendingCancelEvent(String ... attributes) {
        verifyEvent(OrderPendingCancelEvent.class, attributes);
    }

    protected void verifyOrderTradeEvent(String ... attributes) {
        verifyEvent(OrderTradeReportEvent.class, attributes);
    }

    protected void verifyOrderReplaceEvent(String ... attributes) {
        verifyEvent(OrderReplaceEvent.class, attributes);
    }

    protected void verifyOrderReplaceRejectEvent(String ... attributes) {
        verifyEvent(OrderReplaceRejectEvent.class, attributes);
    }

    protected void verifyOrderPendingReplaceEvent(String ... attributes) {
        verifyEvent(OrderPendingReplaceEvent.class, attributes);
    }

    protected void verifyOrderStatusEvent(String ... attributes) {
        verifyEvent(OrderStatusEvent.class, attributes);
    }

    protected void verifyOrderCancelRejectEvent(String ... attributes) {
        verifyEvent(OrderCancelRejectEvent.class, attributes);
    }

    protected void verifyOrderRestateEvent(String ... attributes) {
        verifyEvent(OrderRestateEvent.class, attributes);
    }

    protected void verifySessionStatusEvent(String ... attributes) {
        // Only sourceId gets a default check here; destinationId is compared only when the test
        // passes it.
        String actualMessage = verify(SessionStatusEvent.class, attributes);

        if (verifySourceDestinationId && !hasAttribute("sourceId", attributes))
            verifyAttribute(actualMessage, "sourceId", CONNECTOR_NAME, SessionStatusEvent.class);
    }

    protected void verifyNoMessagesFromConnector() {
        // Flushing first makes a pending builder request reach the connector, so any output it
        // causes is counted too.
        flushPendingRequest();

        int messagesReceived = ember.getRecordedMessagesCount();
        assertTrue("TradeConnector sent " + messagesReceived + " unexpected message(s):\n" + ember.printRecordedMessages(3), messagesReceived == 0);
    }

    // ==  VERIFY HELPERS ==================================================================================

    private String verifyMessageSent(Class<? extends ApiMessage> messageClass) {
        // The pending request is flushed first, so a builder request is sent before its output is
        // read. Each call takes one message off the recorder, so verify calls must follow the
        // order in which the connector sent them.
        flushPendingRequest();

        String actualMessage = ember.getNextRecordedMessage();
        if (actualMessage == null)
            fail("TradeConnector didn't send " + messageClass.getSimpleName());
        verifyAttribute(actualMessage, "$type", messageClass.getSimpleName(), messageClass);

        return actualMessage;
    }

    /**
     * Verify general information about the Event (that it returns to the right destination) as well as specified attributes
     *
     * @param attributes - specified attributes to verify
     */
    private void verifyEvent(Class<? extends ApiMessage> messageClass, String ... attributes) {
        // sourceId and destinationId passed explicitly in attributes are compared as given, and no
        // default is added for them.
        String actualMessage = verify(messageClass, attributes);

        if (verifySourceDestinationId) {
            if (!hasAttribute("sourceId", attributes))
                verifyAttribute(actualMessage, "sourceId", CONNECTOR_NAME, messageClass);

            if (!hasAttribute("destinationId", attributes))
                verifyAttribute(actualMessage, "destinationId", CLIENT_NAME, messageClass);
        }
    }

    /**
     * Verify general information about the Request (that it coming from the right source and destination) and that it has all attributes
     *
     * @param attributes - specified attributes to verify
     */
    private void verifyRequest(Class<? extends TradeApiRequest> messageClass, String ... attributes) {
        // The raw casts let a TradeApiRequest class go where verify and verifyAttribute expect
        // Class<? extends ApiMessage>.
        String actualMessage = verify((Class) messageClass, attributes);

        if (verifySourceDestinationId) {
            if (!hasAttribute("sourceId", attributes))
                verifyAttribute(actualMessage, "sourceId", CLIENT_NAME, (Class) messageClass);

            if (!hasAttribute("destinationId", attributes))
                verifyAttribute(actualMessage, "destinationId", CONNECTOR_NAME, (Class) messageClass);
        }
    }

    private String verify(Class<? extends ApiMessage> messageClass, String ... attributes) {
        String actualMessage = verifyMessageSent(messageClass);
        for (String attribute : attributes) {
            // The text splits at the first colon only. For example, "status:CONNECTED" gives name
            // status and value CONNECTED, while "a:b:c" gives name a and value "b:c". A missing
            // colon, or one at index 0, throws IllegalArgumentException.
            int sepa = attribute.indexOf(":");
            if (sepa < 1)
                throw new IllegalArgumentException("Expecting name:value attribute pair instead got:" + attribute);
            verifyAttribute(actualMessage, attribute.substring(0, sepa), attribute.substring(sepa + 1), messageClass);
        }
        return actualMessage;
    }

    /**
     * Matches only when the name is followed directly by ':', so "sourceIdX:1" does not count as a
     * sourceId attribute.
     */
    private boolean hasAttribute(String attrName, String[] attributes) {
        for (String attribute : attributes)
            if (attribute.startsWith(attrName) && attribute.charAt(attrName.length()) == ':')
                return true;
        return false;
    }

    private void verifyAttribute(String actualMessage, String name, String value, Class<? extends ApiMessage> messageClass) {
        // The JSON key for the message type is "$type", so "type" is renamed before the lookup.
        if (name.equals("type"))
            name = '$' + name;

        // The name is searched with its quotes, so "id" cannot match inside "orderId", whose key
        // text is "\"orderId\"".
        String actualValue = getAttributeValue(actualMessage, '"' + name + '"');
        if (actualValue == null) {
            // The fallback only applies to names registered with registerCustomAttributes. It
            // searches for the serialized CustomAttribute entry with the registered key; for key 7
            // it looks for "$type":"CustomAttribute","key":7,"value" followed by a colon and takes
            // the value after it.
            if (customAttributes != null && customAttributes.containsKey(name)) {
                try {
                    int customAttributeTag = customAttributes.get(name);
                    String customAttrName = "\"$type\":\"CustomAttribute\",\"key\":" + customAttributeTag + ",\"value\"";
                    actualValue = getAttributeValue(actualMessage, customAttrName);
                } catch (IllegalArgumentException e) {

                }
            }
        }

        // A missing attribute fails the test and prints the whole message, so the expected name
        // can be compared with the actual keys.
        if (actualValue == null)
            fail(messageClass.getSimpleName() + " is missing attribute \"" + name + "\". Received: " + actualMessage);

        // The comparison is on exact text, so the expected value must be written the way the
        // message text shows it, for example "5" and not "5.0" if the text shows 5.
        if (!value.equals(actualValue))
            fail(messageClass.getSimpleName() + " \"" + name + "\" is \"" + actualValue + "\" while expecting \"" + value + "\"");
    }

    // == CODE THAT SIMPLIFIES MANUAL CONNECTOR CONTROL ==========================================================

    protected void setTime(@Timestamp long newTime) {
        // Setting the same time again passes; only a smaller value fails.
        assertTrue("clock moves backward", clock.time <= newTime);
        clock.time = newTime;
    }

    /**
     * Runs exactly one doFirst/doLast cycle, passing 0 to each. A connector that is not
     * ServiceWorkerAware is not run at all, so a time advance then only moves the clock.
     */
    protected void run(C connector) {
        if (connector instanceof ServiceWorkerAware) {
            ((ServiceWorkerAware)connector).doFirst(0);
            ((ServiceWorkerAware)connector).doLast(0);
        }
    }

    protected static OrdersCacheSettings getCacheSettings() {
        // Fixed settings for subclasses that need an orders cache; the values are used as they
        // stand.
        return new OrdersCacheSettings(100, 100, 1000, 8);
    }

    // == CODE THAT SIMPLIFIES GENERATION OF MESSAGES TO CONNECTOR  ==========================================================

    // Mocked context bound to the test's connector id, ember mock and manual clock
    protected TradeConnectorContext getTradeConnectorContext() {
        // Mockito returns default values (null, 0 or false) for any method not stubbed below, so a
        // connector that calls other context methods gets those defaults.
        TradeConnectorContext context = mock(TradeConnectorContext.class);
        when(context.getId()).thenReturn(CONNECTOR_ID);
        when(context.getName()).thenReturn(CONNECTOR_NAME);
        when(context.getEmber()).thenReturn(ember);
        when(context.getEpochClock()).thenReturn(clock);
        when(context.getInstrumentSnapshot()).thenReturn(EmptyInstrumentSnapshot.INSTANCE);
        when(context.getCounterFactory()).thenReturn(NoOpCounterFactory.INSTANCE);
        when(context.getStatusIndicator()).thenReturn(NoOpCounter.INSTANCE);
        return context;
    }

    protected static ObjectArrayList<InstrumentAttribute> makeInstrumentAttributes(String ... nameValuePairs) {
        ObjectArrayList<InstrumentAttribute> attributes = new ObjectArrayList<>();
        for (String nameValuePair : nameValuePairs) {
            MutableInstrumentAttribute attribute = new MutableInstrumentAttribute();
            // Each entry is split on '='. For example, "a=b" gives key a and value b, and "a=b=c"
            // also gives value b, because only the second part is used. An entry without '='
            // throws ArrayIndexOutOfBoundsException.
            String[] nameValue = nameValuePair.split("=");
            attribute.setKey(nameValue[0]);
            attribute.setValue(nameValue[1]);
            attributes.add(attribute);
        }

        return attributes;
    }

    protected void defineFutureInstrument(String symbol) {
        // Instrument definitions go straight to the wrapper and skip onSimulatedMessage, so they
        // neither check nor clear recorded output and get no sequence.
        connectorMock.onFutureUpdate(makeFutureInstrument(symbol));
    }

    @Nonnull
    protected MutableFutureUpdate makeFutureInstrument(String symbol) {
        MutableFutureUpdate future = new MutableFutureUpdate();
        future.setSymbol(symbol);
        future.setInstrumentType(InstrumentType.FUTURE);
        // Decimal64Utils.fromDouble stores the tick as a decimal64 value inside a long, the same
        // representation the order prices and quantities use.
        future.setTick(Decimal64Utils.fromDouble(0.005));

        return future;
    }

    protected void defineCurrencyInstrument(String symbol) {
        connectorMock.onCurrencyUpdate(makeCurrencyInstrument(symbol));
    }

    @Nonnull
    protected MutableCurrencyUpdate makeCurrencyInstrument(String symbol) {
        MutableCurrencyUpdate currency = new MutableCurrencyUpdate();
        currency.setSymbol(symbol);
        currency.setInstrumentType(InstrumentType.FX);
        currency.setTick(Decimal64Utils.fromDouble(0.00001));
        // The symbol must have at least six characters: "EURUSD" gives base currency EUR and quote
        // currency USD, while a shorter symbol throws StringIndexOutOfBoundsException.
        currency.setBaseCurrency(getCurrencyCode(symbol.substring(0, 3)));
        currency.setCurrency(getCurrencyCode(symbol.substring(3, 6)));

        return currency;
    }

    @Alphanumeric
    protected static long getCurrencyCode(String currency) {
        // BTC is mapped to XBT before encoding, so "BTCUSD" gets XBT as its base currency code.
        if ("BTC".equals(currency))
            currency = "XBT";

        return AlphanumericCodec.encode(currency);
    }

    protected void defineSyntheticInstrument(String symbol) {
        connectorMock.onSyntheticUpdate(makeSyntheticInstrument(symbol));
    }

    @Nonnull
    protected MutableSyntheticUpdate makeSyntheticInstrument(String symbol) {
        MutableSyntheticUpdate synthetic = new MutableSyntheticUpdate();
        synthetic.setSymbol(symbol);
        synthetic.setInstrumentType(InstrumentType.SYNTHETIC);
        synthetic.setTick(Decimal64Utils.fromDouble(0.005));

        return synthetic;
    }

    /**
     * Node id, term and leader id are all 0, so the connector sees itself named as leader of term
     * 0.
     */
    protected void makeLeader() {
        MutableNodeStatusEvent nodeStateEvent = new MutableNodeStatusEvent();
        nodeStateEvent.setNodeId(0);
        nodeStateEvent.setTerm(0);
        nodeStateEvent.setLeaderNodeId(0);
        nodeStateEvent.setNodeStatus(NodeStatus.LEADER);
        connectorMock.onNodeStatusEvent(nodeStateEvent);

        // This consumes the first recorded message, which must be a SessionStatusEvent with status
        // CONNECTED from CONNECTOR; any other first message fails setup.
        verifySessionStatusEvent("status:CONNECTED");
    }

    // ==  GENERATE INCOMING ORDER REQUESTS ==================================================================================
    protected void simulateNewOrderRequest(String symbol, String quantity) {
        simulate(makeNewOrderRequest(symbol, quantity));
    }

    /**
     * The new order request is built directly and sent at once, without going through the pending
     * builder.
     */
    protected MutableOrderNewRequest makeNewOrderRequest(String symbol, String quantity) {
        MutableOrderNewRequest request = new MutableOrderNewRequest();
        makeOrderRequest(symbol, quantity, request);
        return request;
    }

    protected void simulateReplaceOrderRequest(String symbol, String originalId, String quantity) {
        simulate(makeReplaceOrderRequest(symbol, originalId, quantity));
    }

    protected MutableOrderReplaceRequest makeReplaceOrderRequest(String symbol, String originalId, String quantity) {
        MutableOrderReplaceRequest request = new MutableOrderReplaceRequest();
        makeOrderRequest(symbol, quantity, request);
        // The replace request gets a fresh order id from the parent counter, and originalId links
        // it to the order being replaced.
        request.setOriginalOrderId(originalId);
        return request;
    }

    protected void makeOrderRequest(String symbol, String quantity, MutableOrderEntryRequest request) {
        // The sign of the quantity picks the side and its absolute value is sent: "-5" gives SELL
        // with quantity 5, and "5" gives BUY with 5. Zero is not greater than zero, so "0" gives
        // SELL.
        long quantityFP = Decimal64Utils.parse(quantity);

        request.setSourceId(CLIENT_ID);
        // The destination is read from the wrapper, so it follows the connector's own id, which
        // setup checks against CONNECTOR_ID.
        request.setDestinationId(connectorMock.getId());
        // Each request draws the next parent id, which is also the counter that the no-argument
        // simulateReplaceOrderRequest builds on.
        request.setOrderId(lastParentOrderId.generateNexId());

        request.setSymbol(symbol);
        request.setInstrumentType(InstrumentType.FUTURE);
        request.setOrderType(OrderType.MARKET);
        request.setQuantity(Decimal64Utils.abs(quantityFP));
        request.setSide(quantityFP > 0 ? Side.BUY : Side.SELL);
        request.setTimeInForce(TimeInForce.DAY);
        request.setAccount("Gold");
        request.setTraderId("trader1");
        request.setCurrency(AlphanumericCodec.encode("USD"));
        request.setTimestamp(clock.time());
    }

    protected void simulateCancelRequest(String orderId) {
        simulate(makeCancelOrderRequest(orderId));
    }

    protected MutableOrderCancelRequest makeCancelOrderRequest(String orderId) {
        // By default the cancel goes from CLIENT to CONNECTOR; the three-argument overload lets a
        // test address it elsewhere.
        return makeCancelOrderRequest(CLIENT_ID, CONNECTOR_ID, orderId);
    }

    protected MutableOrderCancelRequest makeCancelOrderRequest(long sourceId, long destinationId, String orderId) {
        MutableOrderCancelRequest request = new MutableOrderCancelRequest();
        // Every cancel request takes a new id from the cancel counter, so two cancels of the same
        // order carry different request ids.
        request.setRequestId(lastCancelRequestId.generateNexId());
        request.setOrderId(orderId);
        request.setSourceId(sourceId);
        request.setDestinationId(destinationId);
        request.setReason("JUnit test cancel");
        request.setTimestamp(clock.time());

        return request;
    }

    protected void simulateOrderStatusRequest(String orderId) {
        simulate(makeOrderStatusRequest(orderId));
    }

    protected MutableOrderStatusRequest makeOrderStatusRequest(String orderId) {
        return makeOrderStatusRequest(CLIENT_ID, CONNECTOR_ID, orderId);
    }

    protected MutableOrderStatusRequest makeOrderStatusRequest(long sourceId, long destination, String orderId) {
        MutableOrderStatusRequest request = new MutableOrderStatusRequest();
        request.setOrderId(orderId);
        request.setSourceId(sourceId);
        request.setDestinationId(destination);
        request.setTimestamp(clock.time());

        return request;
    }

     // ==  GENERATE INCOMING EVENTS/REPORTS ==================================================================================

    protected void simulateTradeEvent(String orderId, String price, String quantity) {
        simulate(makeTradeEvent(orderId, price, quantity));
    }

    protected MutableOrderTradeReportEvent makeTradeEvent(String orderId, String price, String quantity) {
        // By default the fill comes from EXCHANGE to CONNECTOR, and EXCHANGE_ID is used both as
        // source and as exchangeId.
        return makeTradeEvent(EXCHANGE_ID, CONNECTOR_ID, orderId, price, quantity, EXCHANGE_ID);
    }

    protected MutableOrderTradeReportEvent makeTradeEvent(long sourceId, long destinationId, String orderId, String price, String quantity, long exchangeId) {
        MutableOrderTradeReportEvent event = new MutableOrderTradeReportEvent();
        event.setOrderId(orderId);
        event.setSourceId(sourceId);
        event.setDestinationId(destinationId);
        event.setTimestamp(clock.time());
        event.setTradePrice(Decimal64Utils.parse(price));
        event.setTradeQuantity(Decimal64Utils.parse(quantity));
        // The trade gets a new id from the event counter, so repeated fills of one order carry
        // separate event ids.
        event.setEventId(lastEventId.generateNexId());
        event.setExchangeId(exchangeId);
        return event;
    }

    protected void simulateOrderPendingNewEvent(String orderId) {
        simulate(makeOrderPendingNewEvent(orderId));
    }

    protected MutableOrderPendingNewEvent makeOrderPendingNewEvent(String orderId) {
        // Exchange-side events are built here with EXCHANGE as source and CONNECTOR as
        // destination; the same addressing is used by the other event makers below.
        MutableOrderPendingNewEvent event = new MutableOrderPendingNewEvent();
        event.setOrderId(orderId);
        event.setSourceId(EXCHANGE_ID);
        event.setDestinationId(CONNECTOR_ID);
        event.setTimestamp(clock.time());

        return event;
    }

    protected void simulateOrderNewEvent(String orderId) {
        simulate(makeOrderNewEvent(orderId));
    }

    protected MutableOrderNewEvent makeOrderNewEvent(String orderId) {
        MutableOrderNewEvent event = new MutableOrderNewEvent();
        event.setOrderId(orderId);
        event.setSourceId(EXCHANGE_ID);
        event.setDestinationId(CONNECTOR_ID);
        event.setTimestamp(clock.time());

        return event;
    }

    protected void simulateOrderCancelEvent(String orderId) {
        // The cancel event takes a new request id rather than the id of an earlier cancel request;
        // use makeOrderCancelEvent to match a specific request.
        simulate(makeOrderCancelEvent(orderId, lastCancelRequestId.generateNexId()));
    }

    protected MutableOrderCancelEvent makeOrderCancelEvent(String orderId, String cancelRequestId) {
        MutableOrderCancelEvent event = new MutableOrderCancelEvent();
        event.setRequestId(cancelRequestId);
        event.setOrderId(orderId);
        event.setSourceId(EXCHANGE_ID);
        event.setDestinationId(CONNECTOR_ID);
        event.setReason("JUnit test cancel");
        event.setTimestamp(clock.time());

        return event;
    }

    protected void simulateOrderRejectEvent(String orderId) {
        simulate(makeOrderRejectEvent(orderId));
    }

    protected MutableOrderRejectEvent makeOrderRejectEvent(String orderId) {
        MutableOrderRejectEvent event = new MutableOrderRejectEvent();
        event.setOrderId(orderId);
        event.setSourceId(EXCHANGE_ID);
        event.setDestinationId(CONNECTOR_ID);
        event.setReason("JUnit test reject");
        event.setTimestamp(clock.time());

        return event;
    }

    protected void simulateOrderCancelRejectEvent(String orderId, String cancelRequestId) {
        simulate(makeOrderCancelRejectEvent(orderId, cancelRequestId));
    }

    /**
     * This event carries both the order id and the id of the cancel request being rejected, so a
     * connector can match the reject to the request.
     */
    protected MutableOrderCancelRejectEvent makeOrderCancelRejectEvent(String orderId, String cancelRequestId) {
        MutableOrderCancelRejectEvent event = new MutableOrderCancelRejectEvent();
        event.setOrderId(orderId);
        event.setRequestId(cancelRequestId);
        event.setSourceId(EXCHANGE_ID);
        event.setDestinationId(CONNECTOR_ID);
        event.setReason("JUnit test reject");
        event.setTimestamp(clock.time());

        return event;
    }

    protected void simulateOrderPendingCancelEvent(String orderId, String cancelRequestId) {
        simulate(makeOrderPendingCancelEvent(orderId, cancelRequestId));
    }

    protected MutableOrderPendingCancelEvent makeOrderPendingCancelEvent(String orderId, String cancelRequestId) {
        MutableOrderPendingCancelEvent event = new MutableOrderPendingCancelEvent();
        event.setRequestId(cancelRequestId);
        event.setOrderId(orderId);
        event.setSourceId(EXCHANGE_ID);
        event.setDestinationId(CONNECTOR_ID);
        event.setReason("JUnit test cancel");
        event.setTimestamp(clock.time());

        return event;
    }

    protected void simulateOrderRestateEvent(String orderId) {
        simulate(makeOrderRestateEvent(orderId));
    }

    protected MutableOrderRestateEvent makeOrderRestateEvent(String orderId) {
        MutableOrderRestateEvent event = new MutableOrderRestateEvent();
        event.setOrderId(orderId);
        event.setSourceId(EXCHANGE_ID);
        event.setDestinationId(CONNECTOR_ID);
        event.setTimestamp(clock.time());

        return event;
    }

    protected void simulateOrderReplaceEvent(String originalOrderId, String orderId) {
        simulate(makeOrderReplaceEvent(originalOrderId, orderId));
    }

    protected MutableOrderReplaceEvent makeOrderReplaceEvent(String originalOrderId, String orderId) {
        MutableOrderReplaceEvent event = new MutableOrderReplaceEvent();
        // The original order id names the order being replaced, and orderId names the order that
        // replaces it.
        event.setOriginalOrderId(originalOrderId);
        event.setOrderId(orderId);
        event.setSourceId(EXCHANGE_ID);
        event.setDestinationId(CONNECTOR_ID);
        event.setTimestamp(clock.time());

        return event;
    }

    protected void simulateOrderReplaceRejectEvent(String originalOrderId, String orderId) {
        simulate(makeOrderReplaceRejectEvent(originalOrderId, orderId));
    }

    protected MutableOrderReplaceRejectEvent makeOrderReplaceRejectEvent(String originalOrderId, String orderId) {
        MutableOrderReplaceRejectEvent event = new MutableOrderReplaceRejectEvent();
        event.setOriginalOrderId(originalOrderId);
        event.setOrderId(orderId);
        event.setSourceId(EXCHANGE_ID);
        event.setDestinationId(CONNECTOR_ID);
        event.setTimestamp(clock.time());

        return event;
    }

    // ==  NEW ORDER REQUEST BUILDER ==================================================================================

    private OrderRequestBuilder requestBuilder;

    protected void flushPendingRequest() {
        // This runs from every verify and reset path, so a request built with the fluent builder
        // is sent lazily, at the moment the test first looks at output.
        if (requestBuilder != null) {
            MutableOrderEntryRequest result = requestBuilder.build();
            // The field is cleared before simulate, because simulate resets the recorder, which
            // flushes again; with the field already null, that nested call returns without sending
            // twice.
            requestBuilder = null;
            simulate(result);
        }
    }

    protected OrderRequestBuilder simulateNewOrderRequest() {
        // The id comes from the parent counter, so a following no-argument replace call will
        // replace this order.
        return simulateNewOrderRequest(lastParentOrderId.generateNexId());
    }

    protected OrderRequestBuilder simulateNewOrderRequest(String orderId) {
        // Only one builder may be open at a time; the current one has to be sent (by flush, a
        // verify call or flushPendingRequest) before another is started.
        assertNull("Can't create new request because there is another request pending (send current request first)", requestBuilder);

        requestBuilder = makeRequestBuilder(new MutableOrderNewRequest());
        requestBuilder.orderId(orderId);
        return requestBuilder;
    }

    protected OrderRequestBuilder simulateNewChildOrderRequest(String orderId, String parentOrderId) {
        assertNull("Can't create new request because there is another request pending (send current request first)", requestBuilder);

        requestBuilder = makeRequestBuilder(new MutableOrderNewRequest());
        // The child order is addressed from CONNECTOR to EXCHANGE, replacing the CLIENT to
        // CONNECTOR defaults set by makeRequestBuilder, and it is linked to its parent order id
        // with CLIENT as the parent's source.
        requestBuilder.orderId(orderId).sourceId(CONNECTOR_ID).destinationId(EXCHANGE_ID);
        requestBuilder.parentId(parentOrderId).parentSourceId(CLIENT_ID);
        return requestBuilder;
    }

    protected OrderRequestBuilder simulateReplaceOrderRequest() {
        // The current id has to be read before the next one is generated: if the counter last
        // produced order A, the replace gets a new id B with A as its original, and B becomes the
        // order the next replace call will replace.
        String last = lastParentOrderId.getId();
        String next = lastParentOrderId.generateNexId();

        return simulateReplaceOrderRequest(next, last);
    }

    protected OrderRequestBuilder simulateReplaceOrderRequest(String orderId, String originalOrderId) {
        assertNull("Can't create new request because there is another request pending (send current request first)", requestBuilder);

        requestBuilder = makeRequestBuilder(new MutableOrderReplaceRequest());
        requestBuilder.orderId(orderId).originalId(originalOrderId);

        return requestBuilder;
    }

    /**
     * These defaults match makeOrderRequest, so builder and direct requests look alike. Symbol,
     * side, quantity and order type are left for the test to set.
     */
    protected OrderRequestBuilder makeRequestBuilder(MutableOrderEntryRequest request) {
        OrderRequestBuilder builder = new OrderRequestBuilder(request, customAttributes);
        builder.timeInForce(TimeInForce.DAY);
        builder.sourceId(CLIENT_ID);
        builder.destinationId(CONNECTOR_ID);
        builder.account("Gold");
        builder.trader("trader1");
        builder.currency(AlphanumericCodec.encode("USD"));
        builder.timestamp(clock.time());
        // On the flush path this value is replaced, because simulate runs onSimulatedMessage,
        // which sets the sequence again from messageSequenceNumber.
        builder.sequence(emberMessageSequence++);

        return builder;
    }

    /**
     * Class to simplify creation of internal incoming requests
     */
    protected class OrderRequestBuilder {
        /**
         * Separator used by custom(String) to split each pair into name and value; changing it
         * only affects later custom calls on this builder.
         */
        private char nameValueSeparator = ':';
        /**
         * The request under construction, returned as is by build and sent by flushPendingRequest.
         */
        private MutableOrderEntryRequest result;
        private Map<String, Integer> customAttributes;

        public OrderRequestBuilder(MutableOrderEntryRequest result, Map<String, Integer> customAttributes) {
            this.result = result;
            this.customAttributes = customAttributes;
        }

        /**
         * Names not present in the registered map, or any name when no map was registered, throw
         * IllegalArgumentException.
         */
        private int getAttributeKeyByName(String name) {
            if (customAttributes != null &&  customAttributes.containsKey(name))
                return customAttributes.get(name);

            throw new IllegalArgumentException("Unrecognized name of custom attribute: " + name);
        }

        public OrderRequestBuilder timeInForce(TimeInForce timeInForce) {
            result.setTimeInForce(timeInForce);
            return this;
        }

        public OrderRequestBuilder expireTime(@Timestamp long timestamp) {
            result.setExpireTime(timestamp);
            return this;
        }

        public OrderRequestBuilder side(Side side) {
            result.setSide(side);
            return this;
        }

        public OrderRequestBuilder symbol(String symbol) {
            result.setSymbol(symbol);
            return this;
        }

        public OrderRequestBuilder instrumentType(InstrumentType instrumentType) {
            result.setInstrumentType(instrumentType);
            return this;
        }

        public OrderRequestBuilder limitPrice(@Decimal long limitPrice) {
            result.setLimitPrice(limitPrice);
            return this;
        }

        public OrderRequestBuilder pegDifference(@Decimal long pegDifference) {
            result.setPegDifference(pegDifference);
            return this;
        }

        public OrderRequestBuilder orderType(OrderType orderType) {
            result.setOrderType(orderType);
            return this;
        }

        public OrderRequestBuilder pegDifference(String difference) {
            return pegDifference(Decimal64Utils.parse(difference));
        }

        public OrderRequestBuilder stopPrice(String stopPrice) {
            result.setStopPrice(Decimal64Utils.parse(stopPrice));
            return this;
        }

        public OrderRequestBuilder limitPrice(String limitPrice) {
            return limitPrice(Decimal64Utils.parse(limitPrice));
        }

        public OrderRequestBuilder quantity(@Decimal long quantity) {
            // Rejects a negative quantity only when assertions are enabled; the side has to be set
            // separately, unlike in makeOrderRequest.
            assert Decimal64Utils.isGreaterOrEqual(quantity, Decimal64Utils.ZERO);
            result.setQuantity(quantity);
            return this;
        }

        public OrderRequestBuilder quantity(String quantity) {
            return quantity(Decimal64Utils.parse(quantity));
        }

        public OrderRequestBuilder displayQuantity(@Decimal long displayQuantity) {
            result.setDisplayQuantity(displayQuantity);
            return this;
        }

        public OrderRequestBuilder displayQuantity(String displayQuantity) {
            return displayQuantity(Decimal64Utils.parse(displayQuantity));
        }

        /**
         * The request is cast to MutableOrderReplaceRequest, so this works only on a builder that
         * wraps a replace request; on a new-order builder it throws ClassCastException.
         */
        public OrderRequestBuilder originalId(String originalId) {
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

        public OrderRequestBuilder sourceId(CharSequence sourceId) {
            result.setSourceId(AlphanumericCodec.encode(sourceId));
            return this;
        }

        public OrderRequestBuilder destinationId(long destinationId) {
            result.setDestinationId(destinationId);
            return this;
        }

        public OrderRequestBuilder destinationId(CharSequence destinationId) {
            result.setDestinationId(AlphanumericCodec.encode(destinationId));
            return this;
        }

        public OrderRequestBuilder exchange(String exchangeId) {
            return exchange(AlphanumericCodec.encode(exchangeId));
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

        /**
         * As with originalId, the cast requires a replace request underneath.
         */
        public OrderRequestBuilder externalOrderId(CharSequence externalOrderId) {
            ((MutableOrderReplaceRequest)result).setExternalOrderId(externalOrderId);
            return this;
        }

        public OrderRequestBuilder sequence(long sequence) {
            result.setSequence(sequence);
            return this;
        }

        /**
         * The integer key is used directly, so this overload works without
         * registerCustomAttributes.
         */
        public OrderRequestBuilder custom(int key, String value) {
            setAttribute(key, value);
            return this;
        }

        /**
         * The name is turned into its registered key first, so an unknown name throws before
         * anything is added.
         */
        public OrderRequestBuilder custom(String key, String value) {
            setAttribute(getAttributeKeyByName(key), value);
            return this;
        }

        public OrderRequestBuilder parentId(CharSequence parentId) {
            result.setParentOrderId(parentId);
            return this;
        }

        public OrderRequestBuilder parentSourceId(long sourceId) {
            result.setParentSourceId(sourceId);
            return this;
        }

        public OrderRequestBuilder parentSourceId(CharSequence source) {
            result.setParentSourceId(AlphanumericCodec.encode(source));
            return this;
        }

        public OrderRequestBuilder timestamp(long timestamp) {
            result.setTimestamp(timestamp);
            return this;
        }

        public OrderRequestBuilder currency(long currencyCode) {
            result.setCurrency(currencyCode);
            return this;
        }

        /**
         * Set custom attribute into request. Name and attribute key of the attribute should be
         * registered by call of registerCustomAttributes method.
         * Name-Value pairs separated by ';'
         *
         * @param semiSeparatedNameValuePairs name value pairs separated by ;
         * @return this builder
         */
        public OrderRequestBuilder custom(String semiSeparatedNameValuePairs) {
            // For example, with names a and b registered, "a:1; b :2" splits at ';' and is trimmed
            // into a=1 and b=2, each added as a separate custom attribute.
            String[] nameValuePairs = semiSeparatedNameValuePairs.split(";");
            for (String nameValuePair: nameValuePairs) {
                nameValuePair = nameValuePair.trim();
                int p = nameValuePair.indexOf(nameValueSeparator);
                // A pair without the separator, or with it in first position, has no name and is
                // rejected.
                if (p <= 0)
                    throw new IllegalArgumentException("Expecting name:value instead got: " + nameValuePair);

                String name = nameValuePair.substring(0, p).trim();
                String value = nameValuePair.substring(p + 1).trim();

                int key = getAttributeKeyByName(name);
                setAttribute(key, value);
            }
            return this;
        }

        /**
         * Specify name:value separation char. ':' is default.
         * @param separator name:value separate char.
         * @return builder
         */
        public OrderRequestBuilder nameValueSeparator(char separator) {
            // For example, after nameValueSeparator('='), custom("a=1;b=2") parses the same pairs
            // as the default form "a:1;b:2".
            this.nameValueSeparator = separator;
            return this;
        }

        protected void setAttribute(int tag, CharSequence value) {
            // The attribute list is created on first use, so a request with no custom attributes
            // has none set at all.
            if (!result.hasAttributes())
                result.setAttributes(new ObjectArrayList());

            // Attributes are appended, never replaced, so setting the same key twice leaves two
            // entries in the request.
            MutableCustomAttribute attribute = new MutableCustomAttribute();
            attribute.setKey(tag);
            attribute.setValue(value);
            ((ObjectArrayList) result.getAttributes()).add(attribute);
        }

        public MutableOrderEntryRequest build() {
            // Returns the wrapped request itself, so calls made on the builder after build still
            // change the request that will be sent.
            return result;
        }

        public void flush() {
            // Sends whichever request is pending in the test, which is this builder's request,
            // since only one builder can be open.
            flushPendingRequest();
        }

        @Override
        public String toString() {
            return result.toString();
        }
    }
    // ==  GENERIC JSON TEXT PROCESSING ==================================================================================
    protected static String getAttributeValue(String text, String attrName) {
        // Extract attribute value from ember message: e. g. getAttributeValue(text, "\"destinationId\"")

        int index = text.indexOf(attrName + ":");
        // Only the first occurrence of the key followed by ':' is used; no ':' after the key
        // counts as missing.
        if (index < 0)
            return null;

        // start points just past the colon, at the value's first character, since no whitespace is
        // expected there.
        int start = index + attrName.length() + 1;
        int end;

        // For example, in {"orderId":"A1","quantity":5,"side":BUY}, the key "\"orderId\"" starts
        // at a quote and yields A1 without its quotes, while "\"quantity\"" takes the default case
        // and stops at the comma, yielding 5.
        switch (text.charAt(start)) {
            case '"':
                start++;
                end = text.indexOf('"', start);
                break;
            case '{':
                // Object and array values are returned with their brackets but end at the first
                // closing bracket, so a nested object or array is cut at the first inner closing
                // bracket.
                end = text.indexOf('}', start + 1) + 1;
                break;
            case '[':
                end = text.indexOf(']', start + 1) + 1;
                break;
            default:
                // A bare value ends at the first space, comma or closing brace after it, which
                // covers both a value in the middle and one at the end of an object.
                end = indexOf(text, start, ' ', ',', '}');
        }

        return text.substring(start, end);
    }

    /**
     * Returns the position of the first character from start onward that equals any of the given
     * chars, or -1 if none occurs.
     */
    private static int indexOf(String text, int start, char ... chars) {
        for (int i = start; i < text.length(); i++) {
            char c1 = text.charAt(i);
            for (char c2: chars)
                if (c1 == c2)
                    return i;
        }
        return -1;
    }
}
