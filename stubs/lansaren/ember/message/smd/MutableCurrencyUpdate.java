// Stand-in for the host's message API: a currency pair definition.
package lansaren.ember.message.smd;

import lansaren.anvil.util.annotation.Alphanumeric;

public class MutableCurrencyUpdate extends MutableInstrumentUpdate implements CurrencyUpdate {
    private @Alphanumeric long baseCurrency = Long.MIN_VALUE;
    private @Alphanumeric long currency = Long.MIN_VALUE;

    public void setBaseCurrency(@Alphanumeric long baseCurrency) {
        this.baseCurrency = baseCurrency;
    }

    public void setCurrency(@Alphanumeric long currency) {
        this.currency = currency;
    }
}
