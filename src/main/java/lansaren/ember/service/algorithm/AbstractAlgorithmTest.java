/*
 * Extends the base algorithm test so that simulated order requests and events get a correlation
 * order id when they have none. A map keyed by source id, a dollar sign and order id records, for
 * each replacement order, the id of the order that heads its chain. Replace requests add entries,
 * whether simulated or seen as verified outbound messages. Cancel and status requests and order
 * events read the entries, falling back to the message's own order id. The map is cleared before
 * each test, so mappings never carry from one test to the next.
 */
package lansaren.ember.service.algorithm;

import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.anvil.util.CharSequenceUtil;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.ember.message.trade.MutableOrderCancelEvent;
import lansaren.ember.message.trade.MutableOrderCancelRejectEvent;
import lansaren.ember.message.trade.MutableOrderCancelRequest;
import lansaren.ember.message.trade.MutableOrderEvent;
import lansaren.ember.message.trade.MutableOrderNewEvent;
import lansaren.ember.message.trade.MutableOrderNewRequest;
import lansaren.ember.message.trade.MutableOrderPendingCancelEvent;
import lansaren.ember.message.trade.MutableOrderRejectEvent;
import lansaren.ember.message.trade.MutableOrderReplaceEvent;
import lansaren.ember.message.trade.MutableOrderReplaceRejectEvent;
import lansaren.ember.message.trade.MutableOrderReplaceRequest;
import lansaren.ember.message.trade.MutableOrderStatusRequest;
import lansaren.ember.message.trade.MutableOrderTradeReportEvent;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;

public abstract class AbstractAlgorithmTest<A extends Algorithm> extends BaseAbstractAlgorithmTest<A> {
    @Before
    public void cleanupCorrelationIds() {
        correlationOrderIds.clear();
    }

    @Override
    protected void simulate(MutableOrderNewRequest request) {
        // Only delegates: no mapping is recorded for a new order, so later lookups for it fall
        // back to its own id.
        super.simulate(request);
    }

    @Override
    protected void simulate(MutableOrderReplaceRequest request) {
        recordCorrelationIdMapping(request);
        super.simulate(request);
    }

    /**
     * Looks up the chain id of the order being replaced and stores it under the replacement's key,
     * so a chain of replaces maps back to the first order. Example: source S replaces A with B,
     * storing B→A; replacing B with C looks up S$B, gets A, and stores C→A. An explicit
     * correlation id already on the request stays on the request, but the looked-up value is what
     * gets stored.
     */
    private void recordCorrelationIdMapping(MutableOrderReplaceRequest request) {
        String originalOrderId = CharSequenceUtil.toString(request.getOriginalOrderId());
        // by default we refer to orig order
        String correlationOrderId = correlationOrderIds.get(format(request.getSourceId(), request.getOriginalOrderId()));
        // No entry means the original order was not itself a replacement, so it heads the chain.
        if (null == correlationOrderId) {
            correlationOrderId = originalOrderId;
        }
        if (!request.hasCorrelationOrderId()) {
            request.setCorrelationOrderId(correlationOrderId);
        }

        String replacementId = format(request.getSourceId(), request.getOrderId());
        correlationOrderIds.put(replacementId, correlationOrderId);
    }

    @Override
    protected void simulate(MutableOrderCancelRequest request) {
        if (!request.hasCorrelationOrderId()) {
            // try to look up id
            CharSequence correlationOrderId = correlationOrderIds.get(format(request.getSourceId(), request.getOrderId()));
            if (null == correlationOrderId) {
                correlationOrderId = request.getOrderId();
            }
            request.setCorrelationOrderId(correlationOrderId);
        }
        super.simulate(request);
    }

    @Override
    protected void simulate(MutableOrderStatusRequest request) {
        if (!request.hasCorrelationOrderId()) {
            // try to look up id
            CharSequence correlationOrderId = correlationOrderIds.get(format(request.getSourceId(), request.getOrderId()));
            if (null == correlationOrderId) {
                correlationOrderId = request.getOrderId();
            }
            request.setCorrelationOrderId(correlationOrderId);
        }
        super.simulate(request);
    }

    @Override
    protected void onVerifiedMessage(Object message, String messageAsJson) {
        super.onVerifiedMessage(message, messageAsJson);
        // Replace requests the algorithm emits are recorded like simulated ones, so later events
        // for the algorithm's replacement ids resolve to the first order.
        if (message instanceof MutableOrderReplaceRequest) {
            recordCorrelationIdMapping((MutableOrderReplaceRequest) message);
        }
    }

    @Override
    protected void simulate(MutableOrderNewEvent event) {
        setCorrelationOrderId(event);
        super.simulate(event);
    }

    @Override
    protected void simulate(MutableOrderCancelEvent event) {
        setCorrelationOrderId(event);
        super.simulate(event);
    }

    @Override
    protected void simulate(MutableOrderReplaceEvent event) {
        setCorrelationOrderId(event);
        super.simulate(event);
    }

    @Override
    protected void simulate(MutableOrderReplaceRejectEvent event) {
        setCorrelationOrderId(event);
        super.simulate(event);
    }

    @Override
    protected void simulate(MutableOrderRejectEvent event) {
        setCorrelationOrderId(event);
        super.simulate(event);
    }

    @Override
    protected void simulate(MutableOrderCancelRejectEvent event) {
        setCorrelationOrderId(event);
        super.simulate(event);
    }

    @Override
    protected void simulate(MutableOrderTradeReportEvent event) {
        setCorrelationOrderId(event);
        super.simulate(event);
    }

    @Override
    protected void simulate(MutableOrderPendingCancelEvent event) {
        setCorrelationOrderId(event);
        super.simulate(event);
    }


    /**
     * Events use the destination id as the key prefix, where requests use the source id.
     */
    private void setCorrelationOrderId(MutableOrderEvent event) {
        if (!event.hasCorrelationOrderId()) {
            CharSequence correlationOrderId = correlationOrderIds.get(format(event.getDestinationId(), event.getOrderId()));
            if (null == correlationOrderId) {
                correlationOrderId = event.getOrderId();
            }
            event.setCorrelationOrderId(correlationOrderId);
        }
    }

    /**
     * Builds the map key from the id's alphanumeric text, a dollar sign, then the order id; an id
     * whose text is SRC with order 17 gives SRC$17.
     */
    private static String format(@Alphanumeric long sourceId, CharSequence orderId) {
        AsciiStringBuilder result = new AsciiStringBuilder();
        result.appendAlphanumeric(sourceId);
        result.append('$');
        result.append(orderId);
        return result.toString();
    }

    private Map<String, String>         correlationOrderIds = new HashMap<>();
}
