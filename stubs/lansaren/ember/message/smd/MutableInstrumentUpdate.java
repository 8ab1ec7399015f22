// Stand-in for the host's message API: the fields every instrument definition shares.
package lansaren.ember.message.smd;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.message.PrintableMessage;
import lansaren.util.collections.generated.ObjectList;

public abstract class MutableInstrumentUpdate extends PrintableMessage implements InstrumentUpdate {
    private CharSequence symbol;
    private InstrumentType instrumentType;
    private @Decimal long tick = Decimal64Utils.NULL;
    private ObjectList<? extends InstrumentAttribute> attributes;

    public void setSymbol(CharSequence symbol) {
        this.symbol = symbol;
    }

    public CharSequence getSymbol() {
        return symbol;
    }

    public void setInstrumentType(InstrumentType instrumentType) {
        this.instrumentType = instrumentType;
    }

    public InstrumentType getInstrumentType() {
        return instrumentType;
    }

    public void setTick(@Decimal long tick) {
        this.tick = tick;
    }

    public void setAttributes(ObjectList<? extends InstrumentAttribute> attributes) {
        this.attributes = attributes;
    }
}
