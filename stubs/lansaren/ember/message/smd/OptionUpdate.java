// Stand-in for the host's message API: one kind of instrument definition.
package lansaren.ember.message.smd;

public interface OptionUpdate extends InstrumentUpdate {
}
