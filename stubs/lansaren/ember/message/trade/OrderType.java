// Stand-in for the host's message API: order types.
package lansaren.ember.message.trade;

public enum OrderType {
    MARKET, LIMIT, STOP, PEG_TO_MARKET, PEG_TO_MIDPOINT, PEG_TO_PRIMARY
}
