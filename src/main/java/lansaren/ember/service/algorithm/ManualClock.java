/*
 * Clock that returns whatever is in the public time field, which a test sets directly to move
 * time; the no-argument constructor starts it at the current system epoch time.
 */
package lansaren.ember.service.algorithm;

import lansaren.anvil.util.annotation.Timestamp;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.anvil.util.clock.SystemEpochClock;

public class ManualClock implements EpochClock {
    @Timestamp
    public long time;

    public ManualClock(@Timestamp long epochTime) {
        this.time = epochTime;
    }

    public ManualClock() {
        this.time = SystemEpochClock.INSTANCE.time();
    }

    @Override
    @Timestamp
    public long time() {
        return time;
    }
}
