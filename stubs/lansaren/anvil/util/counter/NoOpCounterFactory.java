// Stand-in for the host's metrics library: a counter factory whose counters record nothing.
package lansaren.anvil.util.counter;

public final class NoOpCounterFactory implements CounterFactory {
    public static final NoOpCounterFactory INSTANCE = new NoOpCounterFactory();

    private NoOpCounterFactory() {
    }
}
