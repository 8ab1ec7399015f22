// Stand-in for the host's market data API: common type of the market messages of one instrument.
package lansaren.qsrv.hf.pub;

import lansaren.anvil.message.PrintableMessage;

public class InstrumentMessage extends PrintableMessage {
    private CharSequence symbol;
    private InstrumentType instrumentType;

    public void setSymbol(CharSequence symbol) {
        this.symbol = symbol;
    }

    public CharSequence getSymbol() {
        return symbol;
    }

    public void setInstrumentType(InstrumentType instrumentType) {
        this.instrumentType = instrumentType;
    }
}
