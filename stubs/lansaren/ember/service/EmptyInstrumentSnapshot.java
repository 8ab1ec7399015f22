// Stand-in for the host's service API: a snapshot that holds no instruments.
package lansaren.ember.service;

import java.util.Collections;

public final class EmptyInstrumentSnapshot extends AbstractInstrumentSnapshot {
    public static final EmptyInstrumentSnapshot INSTANCE = new EmptyInstrumentSnapshot();

    private EmptyInstrumentSnapshot() {
        super(Collections.emptyList());
    }
}
