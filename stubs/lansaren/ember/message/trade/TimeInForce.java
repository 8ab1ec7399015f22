// Stand-in for the host's message API: time in force.
package lansaren.ember.message.trade;

public enum TimeInForce {
    DAY
}
