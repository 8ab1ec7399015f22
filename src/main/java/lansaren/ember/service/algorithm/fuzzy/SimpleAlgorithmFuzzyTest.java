/*
 * Runs one 100,000-iteration experiment over five symbols. Weights 10, 1.5, 7 and 1 pick time
 * advances about 51% of the time, user actions 8%, market feed 36% and exchange events 5%.
 */
package lansaren.ember.service.algorithm.fuzzy;

import lansaren.ember.service.algorithm.AbstractAlgorithm;

import java.time.Duration;

import org.junit.Test;

public abstract class SimpleAlgorithmFuzzyTest<A extends AbstractAlgorithm> extends AlgorithmFuzzyTest<A> {

    @Test
    public void test() {
        new ExperimentBuilder()
                .withSymbols("APPL", "NFLX", "AMZN", "GOOG", "MSFT")
                .add(new TimeActivity(Duration.ofMillis(100)), 10)   // advance time 10 times more frequently
                .add(new UserActivity(), 1.5)
                .add(new MarketFeedActivity(), 7)
                .add(new MarketExchangeActivity())
                .run(100000);
    }
}
