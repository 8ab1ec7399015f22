package lansaren.ember.service.util;

import lansaren.ember.message.trade.MutableOrderCancelEvent;
import lansaren.ember.message.trade.MutableOrderNewEvent;
import lansaren.ember.message.trade.MutableOrderTradeReportEvent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PrintingOrderEventHandlerTest {

    @Test
    public void printsOneLinePerEventAndClearStartsOver() {
        PrintingOrderEventHandler handler = new PrintingOrderEventHandler();
        MutableOrderNewEvent newEvent = new MutableOrderNewEvent();
        newEvent.setOrderId("A");
        MutableOrderTradeReportEvent trade = new MutableOrderTradeReportEvent();
        trade.setOrderId("A");
        MutableOrderCancelEvent cancel = new MutableOrderCancelEvent();
        cancel.setOrderId("B");

        handler.onOrderNewEvent(newEvent);
        handler.onOrderTradeReportEvent(trade);
        assertEquals(newEvent + "\n" + trade, handler.toString());

        handler.clear();
        handler.onOrderCancelEvent(cancel);
        assertEquals(cancel.toString(), handler.toString());
    }
}
