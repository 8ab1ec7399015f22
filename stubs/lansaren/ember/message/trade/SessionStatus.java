// Stand-in for the host's message API: trade session states.
package lansaren.ember.message.trade;

public enum SessionStatus {
    CONNECTED
}
