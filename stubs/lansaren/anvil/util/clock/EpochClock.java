// Stand-in for the host's utility library: a clock of epoch milliseconds.
package lansaren.anvil.util.clock;

import lansaren.anvil.util.annotation.Timestamp;

public interface EpochClock {
    @Timestamp long time();
}
