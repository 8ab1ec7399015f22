/*
 * Checks that PrintingOrderEventHandler collects each event's text, one event per line, joined by
 * a line feed with none at the end, and that clear starts the collection over.
 */
package lansaren.ember.service.util;

import lansaren.ember.message.trade.MutableOrderCancelEvent;
import lansaren.ember.message.trade.MutableOrderNewEvent;
import lansaren.ember.message.trade.MutableOrderTradeReportEvent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PrintingOrderEventHandlerTest {

    @Test
    public void printsOneLinePerEventEvenWithLineBreaksAndClearStartsOver() {
        PrintingOrderEventHandler handler = new PrintingOrderEventHandler();
        MutableOrderNewEvent newEvent = new MutableOrderNewEvent();
        newEvent.setOrderId("A");
        MutableOrderTradeReportEvent trade = new MutableOrderTradeReportEvent();
        trade.setOrderId("A");
        MutableOrderCancelEvent cancel = new MutableOrderCancelEvent();
        cancel.setOrderId("B");
        cancel.setReason("Cancelled\r\n\tby user");

        handler.onOrderNewEvent(newEvent);
        handler.onOrderTradeReportEvent(trade);
        assertEquals(newEvent + "\n" + trade, handler.toString());

        handler.clear();
        handler.onOrderCancelEvent(cancel);
        assertEquals(cancel.toString(), handler.toString());
        // The line feed, carriage return and tab in the reason appear as backslash escapes, which
        // keeps the cancel event on a single line.
        assertTrue(handler.toString(), handler.toString().endsWith("\"reason\":\"Cancelled\\r\\n\\tby user\"}"));
    }
}
