// Stand-in for the host's message API: common type of the instrument definitions.
package lansaren.ember.message.smd;

public interface InstrumentUpdate {
    CharSequence getSymbol();

    InstrumentType getInstrumentType();
}
