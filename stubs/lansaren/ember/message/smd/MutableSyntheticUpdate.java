// Stand-in for the host's message API: an instrument definition.
package lansaren.ember.message.smd;

public class MutableSyntheticUpdate extends MutableInstrumentUpdate implements SyntheticUpdate {
}
