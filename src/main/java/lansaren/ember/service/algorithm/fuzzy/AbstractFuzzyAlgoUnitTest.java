/*
 * Runs randomized tests of a trading algorithm. An ExperimentBuilder collects weighted activities
 * and symbols, and defines each symbol as a future instrument. On every iteration it picks one
 * activity with a seeded random draw, runs it, then calls checkInvariants on the algorithm. All
 * activities share the one seeded Random and the trace buffer, so a failing run can be replayed
 * from the seed and the iteration number it logs. The market feed and time activities push
 * simulated BBO, trade and clock events and record each one in the trace, and the randomize
 * helpers give order requests random quantities.
 */
package lansaren.ember.service.algorithm.fuzzy;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.ember.message.trade.MutableOrderEntryRequest;
import lansaren.ember.message.trade.MutableOrderNewRequest;
import lansaren.ember.message.trade.MutableOrderReplaceRequest;
import lansaren.ember.service.algorithm.Algorithm;
import lansaren.ember.service.algorithm.BaseAbstractAlgorithmTest;
import lansaren.ember.service.op.OrderEventProcessor;
import lansaren.gflog.LogFactory;
import lansaren.gflog.LogLevel;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class AbstractFuzzyAlgoUnitTest<A extends Algorithm> extends BaseAbstractAlgorithmTest<A> {
    protected static final boolean VERBOSE = false;
    /**
     * Exclusive bound passed to nextInt in randomOrderSize, so order sizes fall in 1..10,000,000.
     */
    protected final int MAX_ORDER_SIZE = 10_000_000;
    protected static final double MAX_FEED_PRICE = 1_000_000;
    protected static final int MAX_SIZE = 1_000_000;
    /**
     * A negative lower bound lets a generated ask fall up to 0.05 below its bid, so crossed quotes
     * can occur.
     */
    protected static final double MIN_BID_ASK_SPREAD = -0.05;
    protected static final double MAX_BID_ASK_SPREAD = 250;
    /**
     * With a fixed seed, every run draws the same random sequence; the seed is logged at start and
     * again on failure.
     */
    protected static final long RND_SEED = 1513882683661L;
    @SuppressFBWarnings(
        value = "PREDICTABLE_RANDOM",
        justification = "Random here is not used for cryptography"
    )
    protected final Random rnd = new Random(RND_SEED);
    /**
     * Keeps only the latest 1000 trace lines; older ones are overwritten and cannot be dumped.
     */
    protected final CircularBufferOfStrings trace = new CircularBufferOfStrings(1000);

    public interface Activity {
        void run(Experiment experiment);
    }

    public static class Experiment {
        public final String[] symbols;

        public Experiment(String[] symbols) {
            this.symbols = symbols;
        }

        /**
         * Picks uniformly; an empty symbol array makes nextInt throw.
         */
        public String randomSymbol(Random rnd) {
            return symbols[rnd.nextInt(symbols.length)];
        }
    }

    /**
     * Turns off message and source/destination ID verification and raises both the test logger and
     * the OrderEventProcessor logger to ERROR, so long runs do not flood the log.
     */
    public AbstractFuzzyAlgoUnitTest() {
        setVerifyMessages(false);
        setVerifySourceDestinationId(false);

        LOGGER.info("Running Fuzzy test " + this.getClass().getSimpleName() +
                " with random seed " + RND_SEED);

        // excessive logging is disabled for these tests
        LOGGER.info("Disabling excessive logging (re-run with verbose flag to see full log");
        LOGGER.setLevel(LogLevel.ERROR);
        LogFactory.getLog(OrderEventProcessor.class).setLevel(LogLevel.ERROR);
    }

    /**
     * Called after every iteration; does nothing here, and subclasses override it to assert
     * consistency.
     */
    protected void checkInvariants(A algorithm) {}

    /**
     * A non-static inner class, so the activities it runs share the test's rnd, trace and
     * algorithm.
     */
    public class ExperimentBuilder {
        private List<Activity> activities = new ArrayList<>();
        private List<Double> activityWeights = new ArrayList<>();
        private List<String> symbols = new ArrayList<>();

        public ExperimentBuilder withSymbols(String... symbols) {
            for (String symbol : symbols)
                this.symbols.add(symbol);
            return this;
        }

        public ExperimentBuilder add(Activity activity) {
            return add(activity, 1d);
        }

        /**
         * Weights are relative and normalized only in run; weights 10 and 1 make the first
         * activity chosen about ten times as often.
         */
        public ExperimentBuilder add(Activity activity, double weight) {
            activities.add(activity);
            activityWeights.add(weight);
            return this;
        }

        /**
         * Each activity gets the default weight 1.
         */
        public ExperimentBuilder add(Activity... activities) {
            for (Activity activity : activities)
                add(activity);
            return this;
        }

        /**
         * Instruments are defined before the loop so that any activity may use any symbol. A
         * throwable is logged with the iteration and the seed, then rethrown unchanged.
         */
        public void run(int numberOfIterations) {
            Experiment experiment = new Experiment(symbols.toArray(new String[0]));

            for (String symbol : experiment.symbols)
                defineFutureInstrument(symbol);

            double[] activityWeights = normalize(this.activityWeights);

            int iteration = 0;
            try {
                // Pre-increment counts iterations from 1; a count of 0 runs nothing.
                while (++iteration <= numberOfIterations) {
                    activities.get(weightedIndex(rnd.nextDouble(), activityWeights)).run(experiment);
                    checkInvariants(algorithm);
                }
            } catch (Throwable e) {
                LOGGER.error("Error at iteration# %s (Test was running with seed %s)")
                        .with(iteration)
                        .with(RND_SEED);
                throw e;
            }
        }

        /**
         * Returns cumulative bounds rather than probabilities. Weights [10, 1.5, 7, 1] sum to 19.5
         * and give about [0.513, 0.590, 0.949, 1.0]. The assert takes effect only when assertions
         * are enabled.
         */
        private double[] normalize(List<Double> weights) {
            double[] result = new double[weights.size()];
            double sum = 0;
            for (double weight : weights)
                sum += weight;
            double carryOver = 0;

            assert (sum != 0);

            for (int i = 0; i < result.length; i++) {
                result[i] = carryOver + (weights.get(i) / sum);
                carryOver = result[i];
            }

            return result;
        }

        /**
         * Returns the first index whose cumulative bound is at least value; 0.6 against the bounds
         * above gives index 2. The fallback covers a draw above a last bound that rounding left
         * just under 1.0. An empty array returns -1, which makes activities.get throw.
         */
        private int weightedIndex(double value, double[] weights) {
            for (int i = 0; i < weights.length; i++) {
                if (value <= weights[i])
                    return i;
            }

            return weights.length - 1;
        }
    }

    //
    // MarketDataScenario
    //

    public class MarketFeedActivity implements Activity {
        private final double tradeToBBORate;

        public MarketFeedActivity() {
            this(0.2);  // one trade per five BBO updates
        }

        public MarketFeedActivity(double tradeToBBORate) {
            // Converts a trade-to-BBO ratio r into the probability r/(1+r) of an event being a
            // trade; 0.2 becomes about 0.167.
            this.tradeToBBORate = tradeToBBORate / (1 + tradeToBBORate);
        }

        @Override
        public void run(Experiment experiment) {
            int numSymbols = experiment.symbols.length;

            // Emits between 0 and numSymbols-1 updates, with symbols drawn with replacement, so a
            // run may emit nothing; with a single symbol it never emits.
            int cnt = rnd.nextInt(numSymbols);

            for (int i = 0; i < cnt; i++) {
                String randomSymbol = experiment.symbols[rnd.nextInt(numSymbols)];

                if (rnd.nextDouble() < tradeToBBORate) {
                    // Market Trade
                    @Decimal
                    long tradePrice = Decimal64Utils.fromDouble(rnd.nextDouble() * MAX_FEED_PRICE);
                    @Decimal
                    long tradeSize = Decimal64Utils.fromInt(rnd.nextInt(MAX_SIZE) + 1);
                    // Trade prices fall in [0, MAX_FEED_PRICE) and sizes in 1..MAX_SIZE. The
                    // "$type":"Trade" prefix lets the trace dump keep market events.
                    simulateMarketFeedTrade(randomSymbol, tradePrice, tradeSize);
                    trace.add("{\"$type\":\"Trade\" tradePrice:").append(Decimal64Utils.toString(tradePrice)).append(" tradeSize:").append(Decimal64Utils.toString(tradeSize)).append('}');
                } else {
                    // BBO
                    double spread = (MAX_BID_ASK_SPREAD - MIN_BID_ASK_SPREAD) * rnd.nextDouble() + MIN_BID_ASK_SPREAD;
                    @Decimal
                    long bidPrice = Decimal64Utils.fromDouble(rnd.nextDouble() * MAX_FEED_PRICE);
                    // The ask is the bid plus a spread drawn from [-0.05, 250); bid and ask sizes
                    // are each 1..MAX_SIZE.
                    @Decimal
                    long askPrice = Decimal64Utils.add(bidPrice, Decimal64Utils.fromDouble(spread));
                    int bidSize = rnd.nextInt(MAX_SIZE) + 1;
                    int askSize = rnd.nextInt(MAX_SIZE) + 1;

                    simulateMarketFeedBBO(randomSymbol, bidPrice, bidSize, askPrice, askSize);
                    trace.add("{\"$type\":\"BBO\" bidPrice:").append(Decimal64Utils.toString(bidPrice)).append(" bidSize:").append(bidSize).append(" askPrice:").append(Decimal64Utils.toString(askPrice)).append(" askSize:").append(askSize).append('}');
                }
            }
        }
    }

    //
    // TimeScenario
    //

    public class TimeActivity implements Activity {
        private final int maxTimeIncrement;

        protected TimeActivity() {
            this(Duration.ofMillis(10));
        }

        public TimeActivity(Duration maxTimeIncrement) {
            // The limit is stored as int milliseconds, so durations beyond int range are rejected.
            if (maxTimeIncrement.toMillis() > Integer.MAX_VALUE)
                throw new IllegalArgumentException();

            this.maxTimeIncrement = (int)maxTimeIncrement.toMillis();
        }

        @Override
        public void run(Experiment experiment) {
            // Advances by 1..maxTimeIncrement ms; a duration under 1 ms makes nextInt throw on
            // every run.
            int timeAdvanceMillis = rnd.nextInt(maxTimeIncrement) + 1;
            simulateTimeAdvance(Duration.ofMillis(timeAdvanceMillis));
            trace.add("{\"$type\":\"TimeAdvance\" duration:").append(timeAdvanceMillis).append('}');
        }
    }

    protected MutableOrderNewRequest randomize(MutableOrderNewRequest request) {
        // The cast picks the shared entry-request overload; without it the method would call
        // itself.
        randomize((MutableOrderEntryRequest)request);
        return request;
    }

    protected MutableOrderReplaceRequest randomize(MutableOrderReplaceRequest request) {
        randomize((MutableOrderEntryRequest)request);
        return request;
    }

    protected void randomize(MutableOrderEntryRequest request) {
        // Only the quantity is randomized; price and other fields stay as built.
        request.setQuantity(randomOrderSize());
    }

    /**
     * Draws from [0, 2*MAX_FEED_PRICE) and clamps anything below 0.05 up to 0.05, so prices can
     * reach twice the feed range.
     */
    protected @Decimal long randomPrice() {
        double result = rnd.nextDouble() * 2 * MAX_FEED_PRICE;
        if (result < 0.05)
            result = 0.05;
        return Decimal64Utils.fromDouble(result);
    }

    protected @Decimal long randomOrderSize() {
        // Sizes fall in 1..MAX_ORDER_SIZE.
        return Decimal64Utils.fromLong(rnd.nextInt(MAX_ORDER_SIZE) + 1);
    }

}
