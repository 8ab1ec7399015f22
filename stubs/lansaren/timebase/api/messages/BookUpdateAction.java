// Stand-in for the host's market data API: order book update actions.
package lansaren.timebase.api.messages;

public enum BookUpdateAction {
    INSERT
}
