package lansaren.ember.service.algorithm.fuzzy;

import lansaren.ember.sample.SampleAlgorithm;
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

/** A fuzzy step that fails inside an exchange activity reaches the test and dumps its order's history (J6). */
public class FuzzyFailureDumpTest extends AlgorithmFuzzyTest<SampleAlgorithm> {

    /** Fails on the exchange's first reject or cancel of a child order. */
    static class FailingAlgorithm extends SampleAlgorithm {
        FailingAlgorithm(AlgorithmContext context) {
            super(context);
        }

        @Override
        protected void handleChildReject(ChildOrder child) {
            throw new IllegalStateException("reject of " + child.getOrderId());
        }

        @Override
        protected void handleChildCancel(ChildOrder child) {
            throw new IllegalStateException("cancel of " + child.getOrderId());
        }
    }

    @Override
    protected SampleAlgorithm createAlgorithm() {
        return new FailingAlgorithm(getAlgorithmContext());
    }

    @Test
    public void failingExchangeStepDumpsOrderHistory() {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream standardError = System.err;
        System.setErr(new PrintStream(log, true));
        AssertionError error;
        try {
            error = assertThrows(AssertionError.class, () -> new ExperimentBuilder()
                .withSymbols("APPL", "NFLX")
                .add(new UserActivity(new NewOrderUserAction()), 2)
                .add(new MarketFeedActivity(), 2)
                .add(new MarketExchangeActivity(0))
                .run(1000));
        } finally {
            System.setErr(standardError);
        }
        String dump = log.toString();
        assertTrue(error.getMessage(), error.getMessage().matches("(reject|cancel) of Child#\\d+"));

        Matcher failed = Pattern.compile("child order ID: Child#\\d+ parent correlation ID: (Parent#\\d+)").matcher(dump);
        assertTrue(dump, failed.find());
        assertFalse(dump, dump.contains("Can't find order in recorded history"));
        assertTrue(dump, dump.contains("Approximate sequence of steps"));
        assertTrue(dump, Pattern.compile("\\{\"\\$type\":\"OrderNewRequest\",\"orderId\":\"" + failed.group(1) + "\"").matcher(dump).find());
        assertTrue(dump, Pattern.compile("\\{\"\\$type\":\"BBO\" bidPrice:\\d+(\\.\\d+)? bidSize:\\d+ askPrice:\\d+(\\.\\d+)? ").matcher(dump).find());
        assertTrue(dump, dump.matches("(?s).*Error at iteration# \\d+ \\(Test was running with seed " + RND_SEED + "\\).*"));
    }
}
