// Stand-in for the host's metrics library: makes the counters a service reports through.
package lansaren.anvil.util.counter;

public interface CounterFactory {
}
