// Stand-in for the host's service API: the instruments known when a service starts.
package lansaren.ember.service;

import lansaren.ember.message.smd.InstrumentUpdate;

import java.util.Iterator;
import java.util.List;

/** Iterates the instruments in the order of the list it was given, which it keeps as its storage. */
public abstract class AbstractInstrumentSnapshot implements Iterable<InstrumentUpdate> {
    protected final List<InstrumentUpdate> instruments;

    protected AbstractInstrumentSnapshot(List<InstrumentUpdate> instruments) {
        this.instruments = instruments;
    }

    @Override
    public Iterator<InstrumentUpdate> iterator() {
        return instruments.iterator();
    }
}
