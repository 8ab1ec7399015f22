/*
 * Checks that EmberMock keeps the text of each received message in a first-in, first-out queue.
 * getNextRecordedMessage removes the oldest text and gives null when none is left,
 * clearRecordedMessages empties the queue, and printRecordedMessages gives a summary without
 * consuming anything.
 */
package lansaren.ember.service.util;

import lansaren.ember.message.trade.MutableOrderCancelEvent;
import lansaren.ember.message.trade.MutableOrderNewEvent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class EmberMockTest {
    private final EmberMock ember = new EmberMock();

    @Test
    public void recordsTextInArrivalOrderAndNextConsumesIt() {
        MutableOrderNewEvent event = new MutableOrderNewEvent();
        event.setOrderId("A");
        ember.onOrderNewEvent(event);
        // The text is taken on arrival, so sending the changed object again records a new text.
        event.setOrderId("B");
        ember.onOrderNewEvent(event);
        assertEquals(2, ember.getRecordedMessagesCount());

        assertEquals("{\"$type\":\"OrderNewEvent\",\"orderId\":\"A\"}", ember.getNextRecordedMessage());
        assertEquals(1, ember.getRecordedMessagesCount());
        assertEquals("{\"$type\":\"OrderNewEvent\",\"orderId\":\"B\"}", ember.getNextRecordedMessage());
        assertNull(ember.getNextRecordedMessage());

        ember.onOrderNewEvent(event);
        // Clearing drops even a message that was never read.
        ember.clearRecordedMessages();
        assertEquals(0, ember.getRecordedMessagesCount());
        assertNull(ember.getNextRecordedMessage());
    }

    @Test
    public void summaryCutsEachOfTheFirstNMessagesAt32Characters() {
        MutableOrderNewEvent event = new MutableOrderNewEvent();
        event.setOrderId("Parent#1");
        ember.onOrderNewEvent(event);
        // A single message is given whole, whatever the limits.
        assertEquals("{\"$type\":\"OrderNewEvent\",\"orderId\":\"Parent#1\"}", ember.printRecordedMessages(0));

        ember.onOrderNewEvent(new MutableOrderNewEvent());
        ember.onOrderCancelEvent(new MutableOrderCancelEvent());
        // Limit 2 with three messages: the first text is cut after 32 characters
        // ({"$type":"OrderNewEvent","orderI) and marked with "...". The second is only 25
        // characters, so it stays whole. The third is left out, and the parts are joined with a
        // space.
        assertEquals("{\"$type\":\"OrderNewEvent\",\"orderI... {\"$type\":\"OrderNewEvent\"}", ember.printRecordedMessages(2));
        // Printing consumed nothing, so all three messages are still queued.
        assertEquals(3, ember.getRecordedMessagesCount());
    }
}
