// Stand-in for the host's market data API: quote sides.
package lansaren.timebase.api.messages;

public enum QuoteSide {
    BID, ASK
}
