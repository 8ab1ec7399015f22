// Stand-in for the host's pricing API: the rate of a currency.
package lansaren.ember.service.price.api;

import com.epam.deltix.dfp.Decimal;

public interface CurrencyRate {
    @Decimal long getRate();
}
