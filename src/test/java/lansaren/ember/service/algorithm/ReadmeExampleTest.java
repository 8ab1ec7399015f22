/*
 * Runs SampleAlgorithm through the README's example: a new order goes on to EXCHANGE as Child#1,
 * and the child's fill comes back to the client as a fill on Parent#1.
 */
package lansaren.ember.service.algorithm;

import lansaren.ember.sample.SampleAlgorithm;

import org.junit.Test;

/** The README's example. */
public class ReadmeExampleTest extends AbstractAlgorithmTest<SampleAlgorithm> {
    @Override
    protected SampleAlgorithm createAlgorithm() {
        return new SampleAlgorithm(getAlgorithmContext());
    }

    @Test
    public void sendsOrderOnAndReportsFill() {
        simulateNewOrderRequest().symbol("EDZ7").quantity("10").limitPrice("12.5");
        verifyOrderPendingNewEvent("orderId:Parent#1");
        verifyOrderNewEvent("orderId:Parent#1");
        // Only the listed attributes are checked; the rest of the message may hold anything.
        verifyNewOrderRequest("orderId:Child#1", "destinationId:EXCHANGE", "quantity:10", "limitPrice:12.5");

        // The full 10 fills the child, so after reporting the fill the algorithm also completes
        // the parent.
        simulateTradeEvent("Child#1", "12.5", "10");
        verifyOrderTradeEvent("orderId:Parent#1", "tradePrice:12.5", "tradeQuantity:10");
    }
}
