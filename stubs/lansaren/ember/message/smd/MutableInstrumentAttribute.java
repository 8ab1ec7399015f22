// Stand-in for the host's message API: a (key, value) attribute of an instrument.
package lansaren.ember.message.smd;

import lansaren.anvil.message.PrintableMessage;

public class MutableInstrumentAttribute extends PrintableMessage implements InstrumentAttribute {
    private CharSequence key;
    private CharSequence value;

    public void setKey(CharSequence key) {
        this.key = key;
    }

    public void setValue(CharSequence value) {
        this.value = value;
    }
}
