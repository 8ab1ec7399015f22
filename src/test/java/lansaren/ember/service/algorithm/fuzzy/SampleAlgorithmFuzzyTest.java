/*
 * Runs the inherited fuzzy test against SampleAlgorithm and adds a per-order invariant and a
 * coverage check. Each simulated input and each verified output is reduced to a "type from sender"
 * key and counted in seen. After each test, everyActivityHappened requires that all twelve listed
 * kinds occurred at least once. JUnit 4 makes a new instance for each test method, so the counts
 * cover a single test.
 */
package lansaren.ember.service.algorithm.fuzzy;

import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.ember.message.trade.MutableTradeApiMessage;
import lansaren.ember.sample.SampleAlgorithm;
import lansaren.ember.service.algorithm.AlgoOrder;
import lansaren.ember.service.algorithm.ChildOrder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The inherited fuzzy test run against the sample algorithm (J6). */
public class SampleAlgorithmFuzzyTest extends SimpleAlgorithmFuzzyTest<SampleAlgorithm> {
    /**
     * Takes the $type value at the very start of the text and the first sourceId after it. For
     * example, {"$type":"OrderNewRequest",...,"sourceId":"CLIENT"} gives the groups
     * OrderNewRequest and CLIENT.
     */
    private static final Pattern TYPE_AND_SOURCE = Pattern.compile("^\\{\"\\$type\":\"(\\w+)\".*?\"sourceId\":\"(\\w+)\"");

    /** How often each message type was seen, by its sender. */
    private final Map<String, Integer> seen = new TreeMap<>();

    @Override
    protected SampleAlgorithm createAlgorithm() {
        return new SampleAlgorithm(getAlgorithmContext());
    }

    /** Each active algo order has exactly one active child order, with a positive remaining quantity. */
    @Override
    protected void checkInvariants(AlgoOrder algoOrder) {
        List<ChildOrder> children = new ArrayList<>();
        // Children are matched to the algo order by identity, not by id. The list is passed in as
        // the extra argument, so the lambda captures only algoOrder.
        algorithm.getOutboundOrderProcessor().iterateActiveOrders((ChildOrder child, List<ChildOrder> list) -> {
            if (child.getParent() == algoOrder)
                list.add(child);
            return false;
        }, children);
        assertEquals("active children of " + algoOrder.getOrderId(), 1, children.size());
        // isPositive is false for zero, so an active child with nothing left to fill fails here.
        assertTrue(Decimal64Utils.isPositive(children.get(0).getRemainingQuantity()));
    }

    @Override
    protected void onSimulatedMessage(MutableTradeApiMessage message) {
        super.onSimulatedMessage(message);
        count(message.toString());
    }

    @Override
    protected void onVerifiedMessage(Object message, String messageAsJson) {
        super.onVerifiedMessage(message, messageAsJson);
        count(messageAsJson);
    }

    private void count(String message) {
        Matcher matcher = TYPE_AND_SOURCE.matcher(message);
        // Text without a leading $type, or without a sourceId, is not counted, so it can't satisfy
        // the final check.
        if (matcher.find())
            seen.merge(matcher.group(1) + " from " + matcher.group(2), 1, Integer::sum);
    }

    @After
    public void everyActivityHappened() {
        for (String kind : new String[] {
                "OrderNewRequest from CLIENT", "OrderReplaceRequest from CLIENT", "OrderCancelRequest from CLIENT",
                "OrderNewRequest from ALGORITHM", "OrderReplaceRequest from ALGORITHM", "OrderCancelRequest from ALGORITHM",
                "OrderTradeReportEvent from EXCHANGE", "OrderRejectEvent from EXCHANGE", "OrderCancelEvent from EXCHANGE",
                "OrderTradeReportEvent from ALGORITHM", "OrderRejectEvent from ALGORITHM", "OrderCancelEvent from ALGORITHM"})
            assertTrue(kind + " in " + seen, seen.containsKey(kind));
    }
}
