// Stand-in for the host's metrics library: a counter that records nothing.
package lansaren.anvil.util.counter;

public final class NoOpCounter implements Counter {
    public static final NoOpCounter INSTANCE = new NoOpCounter();

    private NoOpCounter() {
    }
}
