// Stand-in for the host's message API: a (key, value) attribute of an instrument.
package lansaren.ember.message.smd;

public interface InstrumentAttribute {
}
