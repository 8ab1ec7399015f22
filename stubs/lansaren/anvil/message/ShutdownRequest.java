// Stand-in for the host's message API: a message type, only passed around here.
package lansaren.anvil.message;

public interface ShutdownRequest {
}
