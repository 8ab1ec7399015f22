// Stand-in for the host's pricing API: a currency rate that never changes.
package lansaren.ember.service.price.api;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

public final class FixedCurrencyRate implements CurrencyRate {
    /** The rate of a currency whose rate is not known. */
    public static final FixedCurrencyRate NULL = new FixedCurrencyRate(Decimal64Utils.NULL);

    @Decimal
    private final long rate;

    private FixedCurrencyRate(@Decimal long rate) {
        this.rate = rate;
    }

    @Override
    public long getRate() {
        return rate;
    }
}
