// Stand-in for the host's connector API: what the host hands to a trade connector it starts.
package lansaren.ember.service.connector;

import lansaren.anvil.util.clock.EpochClock;
import lansaren.anvil.util.counter.Counter;
import lansaren.anvil.util.counter.CounterFactory;
import lansaren.ember.service.AbstractInstrumentSnapshot;
import lansaren.ember.service.Ember;

public interface TradeConnectorContext {
    long getId();

    String getName();

    /** Where the connector sends its events. */
    Ember getEmber();

    EpochClock getEpochClock();

    AbstractInstrumentSnapshot getInstrumentSnapshot();

    CounterFactory getCounterFactory();

    Counter getStatusIndicator();
}
