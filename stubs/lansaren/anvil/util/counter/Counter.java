// Stand-in for the host's metrics library: a counter a service reports through.
package lansaren.anvil.util.counter;

public interface Counter {
}
