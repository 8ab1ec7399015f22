/*
 * Builds an in-memory instrument snapshot for tests. It hands a new empty list to
 * AbstractInstrumentSnapshot, and each typed adder creates one instrument update of its kind with
 * only symbol and instrument type set, then appends it to the inherited instruments collection.
 * Adders return this so calls chain: new TestInstrumentSnapshot().addFuture("A").addBond("B")
 * holds two entries. Nothing checks for duplicates, so adding the same symbol twice stores it
 * twice.
 */
package lansaren.ember.service.algorithm;

import lansaren.ember.message.smd.InstrumentType;
import lansaren.ember.message.smd.InstrumentUpdate;
import lansaren.ember.message.smd.MutableBondUpdate;
import lansaren.ember.message.smd.MutableCurrencyUpdate;
import lansaren.ember.message.smd.MutableCustomInstrumentUpdate;
import lansaren.ember.message.smd.MutableEquityUpdate;
import lansaren.ember.message.smd.MutableEtfUpdate;
import lansaren.ember.message.smd.MutableFutureUpdate;
import lansaren.ember.message.smd.MutableIndexUpdate;
import lansaren.ember.message.smd.MutableOptionUpdate;
import lansaren.ember.message.smd.MutableSyntheticUpdate;
import lansaren.ember.service.AbstractInstrumentSnapshot;

import java.util.ArrayList;

public class TestInstrumentSnapshot extends AbstractInstrumentSnapshot {
    public TestInstrumentSnapshot() {
        // Each instance passes its own new ArrayList to the parent.
        super(new ArrayList<>());
    }

    public TestInstrumentSnapshot addBond(String symbol) {
        MutableBondUpdate instrument = new MutableBondUpdate();
        instrument.setSymbol(symbol);
        // The type is set explicitly on each update, not taken from its class; each adder pairs
        // its class with the matching InstrumentType, for example currency updates carry FX.
        instrument.setInstrumentType(InstrumentType.BOND);
        add(instrument);
        return this;
    }

    public TestInstrumentSnapshot addCurrency(String symbol) {
        MutableCurrencyUpdate instrument = new MutableCurrencyUpdate();
        instrument.setSymbol(symbol);
        instrument.setInstrumentType(InstrumentType.FX);
        add(instrument);
        return this;
    }

    public TestInstrumentSnapshot addCustomInstrument(String symbol) {
        MutableCustomInstrumentUpdate instrument = new MutableCustomInstrumentUpdate();
        instrument.setSymbol(symbol);
        instrument.setInstrumentType(InstrumentType.CUSTOM);
        add(instrument);
        return this;
    }

    public TestInstrumentSnapshot addEquity(String symbol) {
        MutableEquityUpdate instrument = new MutableEquityUpdate();
        instrument.setSymbol(symbol);
        instrument.setInstrumentType(InstrumentType.EQUITY);
        add(instrument);
        return this;
    }

    public TestInstrumentSnapshot addEtf(String symbol) {
        MutableEtfUpdate instrument = new MutableEtfUpdate();
        instrument.setSymbol(symbol);
        instrument.setInstrumentType(InstrumentType.ETF);
        add(instrument);
        return this;
    }

    /**
     * SingleLegExecutionAlgoUnitTest uses this adder for its default FUTURE instrument type.
     */
    public TestInstrumentSnapshot addFuture(String symbol) {
        MutableFutureUpdate instrument = new MutableFutureUpdate();
        instrument.setSymbol(symbol);
        instrument.setInstrumentType(InstrumentType.FUTURE);
        add(instrument);
        return this;
    }

    public TestInstrumentSnapshot addIndex(String symbol) {
        MutableIndexUpdate instrument = new MutableIndexUpdate();
        instrument.setSymbol(symbol);
        instrument.setInstrumentType(InstrumentType.INDEX);
        add(instrument);
        return this;
    }

    public TestInstrumentSnapshot addOption(String symbol) {
        MutableOptionUpdate instrument = new MutableOptionUpdate();
        instrument.setSymbol(symbol);
        instrument.setInstrumentType(InstrumentType.OPTION);
        add(instrument);
        return this;
    }

    public TestInstrumentSnapshot addSynthetic(String symbol) {
        MutableSyntheticUpdate instrument = new MutableSyntheticUpdate();
        instrument.setSymbol(symbol);
        instrument.setInstrumentType(InstrumentType.SYNTHETIC);
        add(instrument);
        return this;
    }

    /**
     * Accepts any InstrumentUpdate, so a test can insert one with more fields already set than the
     * adders set; it returns nothing, so it cannot continue a chain.
     */
    public void add(InstrumentUpdate instrumentUpdate) {
        instruments.add(instrumentUpdate);
    }
}
