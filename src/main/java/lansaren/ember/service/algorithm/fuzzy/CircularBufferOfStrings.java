/*
 * Keeps the most recent trace lines in a fixed ring of reusable StringBuilders, overwriting the
 * oldest slot once the ring is full. dumpHistorySlow finds the newest OrderNewRequest entry
 * carrying a given order ID and logs forward from it. It prints entries that mention any order ID
 * gathered along the way, plus every BBO, Trade and TimeAdvance entry.
 */
package lansaren.ember.service.algorithm.fuzzy;

import lansaren.ember.service.algorithm.AlgoOrder;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CircularBufferOfStrings {

    private static final Log LOGGER = LogFactory.getLog("test");

    private final StringBuilder [] values;
    /**
     * head is the next slot to write; tail is the oldest stored entry.
     */
    private       int              head = 0;
    private       int              tail = -1;
    private boolean isEmpty = true;
    private boolean isFull = false;
    private final int capacity;

    CircularBufferOfStrings(int capacity) {
        assert(capacity> 0);
        this.capacity = capacity;
        values = new StringBuilder[capacity];
        for (int i = 0; i < values.length; i++) {
            values[i] = new StringBuilder(256);
        }
    }

    /**
     * Returns the slot's builder so callers can append more; capacity adds later, that builder is
     * cleared and reused. With capacity 3, the third add wraps head to 0 and sets isFull, and a
     * fourth add overwrites slot 0 and moves tail to 1.
     */
    StringBuilder add(CharSequence value)
    {
        values[head].setLength(0);
        values[head].append(value);
        StringBuilder result = values[head];
        if (isEmpty) {
            tail = head;
            isEmpty = false;
        }
        head = (head + 1) % capacity;

        if (isFull) {
            tail = head;
        } else {
            isFull = (head == tail);
        }
        return result;
    }

    public void dumpHistorySlow(AlgoOrder order)
    {
        dumpHistorySlow(order.getFirstOrder().getOrderId().toString());
    }

    public void dumpHistorySlow(String firstOrderId)
    {
        if (isEmpty)
            return;
        LOGGER.error("Approximate sequence of steps that led to this error:");

        // Searches backward from head, so the newest matching request wins; unwritten slots are
        // empty and never match.
        int index = findFirstRequest(firstOrderId);

        if (index >= 0) {
            // Order IDs found in related entries extend the filter as the dump proceeds

            Set<String> relatedOrderIds = new HashSet<>();
            relatedOrderIds.add(firstOrderId);

            // Walks forward, wrapping at the array end, until it reaches the tail slot.
            do {
                // An entry matching any known ID adds its own first orderId to the set, so orders
                // linked later in the walk are also printed.
                if (contains(index, relatedOrderIds)) {
                    String orderId = extractOrderId(index);
                    if (orderId != null)
                        relatedOrderIds.add(orderId);
                    LOGGER.error().append(values[index]).commit();
                } else if (startsWith(index, "{\"$type\":\"BBO\"") ||
                        startsWith(index, "{\"$type\":\"Trade\"") ||
                        startsWith(index, "{\"$type\":\"TimeAdvance\"")) {
                    LOGGER.error().append(values[index]).commit();
                }
                index++;
                if (index == values.length)
                    index = 0;
            } while (index != tail);
        } else {
            // Printed to stderr because no request with that ID is still in the ring.
            System.err.println("Error dumping debug traceout for this test: Can't find order in recorded history " + firstOrderId);
        }
    }

    private int findFirstRequest(String orderId)
    {
        String orderIdPattern = "\"orderId\":\"" + orderId + "\"";

        int index = head;
        do {
            if (startsWith(index, "{\"$type\":\"OrderNewRequest\"") &&
                    contains(index, orderIdPattern)) {
                return index;
            }
            index = index == 0 ? values.length - 1 : index - 1;
        } while (index != head);
        return -1;
    }

    private int index(int index, String pattern) {
        return values[index].indexOf(pattern);
    }

    private boolean startsWith(int index, String pattern) {
        return index(index, pattern) == 0;
    }

    private boolean contains(int index, String pattern) {
        return index(index, pattern) >= 0;
    }

    private boolean contains(int index, Collection<String> patterns) {
        for (String pattern : patterns) {
            if (contains(index, pattern)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Captures the value of the first "orderId":"..." field in an entry.
     */
    private final Pattern orderIdPattern = Pattern.compile("\"orderId\":\"([^\"]+)\"");

    private String extractOrderId(int index) {
        Matcher m = orderIdPattern.matcher(values[index].toString());
        if (m.find()) {
            return m.group(1);
        }
        return null;
    }
}
