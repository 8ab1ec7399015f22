/*
 * Runs fuzzy experiments against a SampleAlgorithm that throws on some events, and checks that the
 * failure reaches the test as an AssertionError with the algorithm's message. It also checks that
 * the dump written to standard error shows the failing order's history. failingRunLog captures
 * standard error while the experiment runs and stores the error in a field for the tests to
 * inspect. One test fails inside the exchange activity, the other inside the user activity.
 */
package lansaren.ember.service.algorithm.fuzzy;

import lansaren.ember.sample.SampleAlgorithm;
import lansaren.ember.service.algorithm.AlgoOrder;
import lansaren.ember.service.algorithm.AlgorithmContext;
import lansaren.ember.service.algorithm.ChildOrder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** A fuzzy step that fails inside an exchange or user activity reaches the test and dumps its order's history (J6). */
public class FuzzyFailureDumpTest extends AlgorithmFuzzyTest<SampleAlgorithm> {

    /** Fails on the exchange's first reject or cancel of a child order, and on a client's cancel. */
    static class FailingAlgorithm extends SampleAlgorithm {
        FailingAlgorithm(AlgorithmContext context) {
            super(context);
        }

        @Override
        protected void handleChildReject(ChildOrder child) {
            // Thrown while the exchange activity runs, so the dump must trace the child back to
            // its parent.
            throw new IllegalStateException("reject of " + child.getOrderId());
        }

        @Override
        protected void handleChildCancel(ChildOrder child) {
            throw new IllegalStateException("cancel of " + child.getOrderId());
        }

        @Override
        protected void handleCancel(AlgoOrder order) {
            // Thrown while the user activity runs, so the dump must name the client order.
            throw new IllegalStateException("client cancel of " + order.getOrderId());
        }
    }

    @Override
    protected SampleAlgorithm createAlgorithm() {
        return new FailingAlgorithm(getAlgorithmContext());
    }

    /**
     * Failure of the last run, set by failingRunLog.
     */
    private AssertionError error;

    /** Runs the experiment, which must fail, and returns what it logged. */
    private String failingRunLog(ExperimentBuilder experiment) {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream standardError = System.err;
        // The dump is written to standard error, so it is captured here; the original stream is
        // restored in finally even if no error is thrown.
        System.setErr(new PrintStream(log, true));
        try {
            // The algorithm throws IllegalStateException, but the run ends in an AssertionError
            // carrying the same message, as the tests check.
            error = assertThrows(AssertionError.class, () -> experiment.run(1000));
        } finally {
            System.setErr(standardError);
        }
        return log.toString();
    }

    @Test
    public void failingExchangeStepDumpsOrderHistory() {
        String dump = failingRunLog(new ExperimentBuilder()
            .withSymbols("APPL", "NFLX")
            .add(new UserActivity(new NewOrderUserAction()), 2)
            .add(new MarketFeedActivity(), 2)
            .add(new MarketExchangeActivity(0)));
        // Whichever happens first, a reject or a cancel of a child, ends the run.
        assertTrue(error.getMessage(), error.getMessage().matches("(reject|cancel) of Child#\\d+"));

        // The dump names the failing child and its parent's correlation id, and that parent's own
        // new request must appear in the recorded history.
        Matcher failed = Pattern.compile("child order ID: Child#\\d+ parent correlation ID: (Parent#\\d+)").matcher(dump);
        assertTrue(dump, failed.find());
        assertFalse(dump, dump.contains("Can't find order in recorded history"));
        assertTrue(dump, dump.contains("Approximate sequence of steps"));
        assertTrue(dump, Pattern.compile("\\{\"\\$type\":\"OrderNewRequest\",\"orderId\":\"" + failed.group(1) + "\"").matcher(dump).find());
        // Market data steps appear in the dump too, here a BBO with both prices and sizes.
        assertTrue(dump, Pattern.compile("\\{\"\\$type\":\"BBO\" bidPrice:\\d+(\\.\\d+)? bidSize:\\d+ askPrice:\\d+(\\.\\d+)? ").matcher(dump).find());
        // The dump names the failing iteration and the seed RND_SEED the run used.
        assertTrue(dump, dump.matches("(?s).*Error at iteration# \\d+ \\(Test was running with seed " + RND_SEED + "\\).*"));
    }

    @Test
    public void failingUserStepDumpsOrderHistory() {
        String dump = failingRunLog(new ExperimentBuilder()
            .withSymbols("APPL", "NFLX")
            .add(new UserActivity(new NewOrderUserAction(), new CancelOrderUserAction())));
        Matcher failed = Pattern.compile("client cancel of (Parent#\\d+)").matcher(error.getMessage());
        assertTrue(error.getMessage(), failed.matches());
        // For an order never replaced, the algo order id and correlation id in the dump are the
        // same id.
        assertTrue(dump, dump.contains("user activity for algo order ID: " + failed.group(1) + " Correlation ID: " + failed.group(1)));
        assertTrue(dump, dump.contains("{\"$type\":\"OrderNewRequest\",\"orderId\":\"" + failed.group(1) + '"'));
    }
}
