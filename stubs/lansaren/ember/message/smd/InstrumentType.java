// Stand-in for the host's message API: instrument types.
package lansaren.ember.message.smd;

public enum InstrumentType {
    FUTURE, FX, SYNTHETIC, BOND, EQUITY, CUSTOM, ETF, INDEX, OPTION
}
