/*
 * Collects every order event it receives into one in-memory text buffer, one event's toString()
 * text per line, without writing anything to a console. All fourteen callbacks delegate to append,
 * so events are kept in arrival order regardless of type. Callers read the accumulated text with
 * toString() and reset it with clear(); the buffer is the only state shared by these methods.
 */
package lansaren.ember.service.util;

import lansaren.ember.message.trade.OrderCancelEvent;
import lansaren.ember.message.trade.OrderCancelRejectEvent;
import lansaren.ember.message.trade.OrderEvent;
import lansaren.ember.message.trade.OrderNewEvent;
import lansaren.ember.message.trade.OrderPendingCancelEvent;
import lansaren.ember.message.trade.OrderPendingNewEvent;
import lansaren.ember.message.trade.OrderPendingReplaceEvent;
import lansaren.ember.message.trade.OrderRejectEvent;
import lansaren.ember.message.trade.OrderReplaceEvent;
import lansaren.ember.message.trade.OrderReplaceRejectEvent;
import lansaren.ember.message.trade.OrderRestateEvent;
import lansaren.ember.message.trade.OrderStatusEvent;
import lansaren.ember.message.trade.OrderTradeCancelEvent;
import lansaren.ember.message.trade.OrderTradeCorrectEvent;
import lansaren.ember.message.trade.OrderTradeReportEvent;
import lansaren.ember.service.OrderEventHandler;

public class PrintingOrderEventHandler implements OrderEventHandler {

    /**
     * Package-private, so code in the same package can read or edit the text directly as well as
     * through the public methods.
     */
    StringBuilder buffer = new StringBuilder();

    void append(OrderEvent event) {
        // Adds a newline only when text already exists, so entries are separated but there is
        // never a leading or trailing newline. For example, events A then B give "A\nB", and the
        // first event after clear() starts with no newline.
        if (buffer.length() > 0) buffer.append("\n");
        // StringBuilder.append(Object) uses String.valueOf, so a null event is written as the text
        // "null" rather than throwing.
        buffer.append(event);
    }

    @Override
    public void onOrderPendingNewEvent(OrderPendingNewEvent event) {
        append(event);
    }

    @Override
    public void onOrderNewEvent(OrderNewEvent event) {
        append(event);
    }

    @Override
    public void onOrderRejectEvent(OrderRejectEvent event) {
        append(event);
    }

    @Override
    public void onOrderPendingCancelEvent(OrderPendingCancelEvent event) {
        append(event);
    }

    @Override
    public void onOrderCancelEvent(OrderCancelEvent event) {
        append(event);
    }

    @Override
    public void onOrderCancelRejectEvent(OrderCancelRejectEvent event) {
        append(event);
    }

    @Override
    public void onOrderPendingReplaceEvent(OrderPendingReplaceEvent event) {
        append(event);
    }

    @Override
    public void onOrderReplaceEvent(OrderReplaceEvent event) {
        append(event);
    }

    @Override
    public void onOrderReplaceRejectEvent(OrderReplaceRejectEvent event) {
        append(event);
    }

    @Override
    public void onOrderTradeReportEvent(OrderTradeReportEvent event) {
        append(event);
    }

    @Override
    public void onOrderTradeCancelEvent(OrderTradeCancelEvent event) {
        append(event);
    }

    @Override
    public void onOrderTradeCorrectEvent(OrderTradeCorrectEvent event) {
        append(event);
    }

    @Override
    public void onOrderStatusEvent(OrderStatusEvent event) {
        append(event);
    }

    @Override
    public void onOrderRestateEvent(OrderRestateEvent event) {
        append(event);
    }

    public void clear() {
        // Empties the text while keeping the builder's allocated capacity, so later events reuse
        // the same storage.
        buffer.setLength(0);
    }

    /**
     * Returns a new String snapshot of the buffer; events appended afterwards do not change a
     * string already returned.
     */
    @Override
    public String toString() {
        return buffer.toString();
    }
}
