// Stand-in for the host's message API: order sides.
package lansaren.ember.message.trade;

public enum Side {
    BUY, SELL
}
