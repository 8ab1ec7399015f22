// Stand-in for the host's pricing API: a service that knows the latest prices.
package lansaren.ember.service.price.api;

import lansaren.anvil.util.annotation.Alphanumeric;

import java.util.function.Consumer;

public interface PricingService {
    void open();

    void close();

    PriceInfo getInstrumentPrices(CharSequence symbol);

    void forEach(Consumer<PriceInfo> visitor);

    CurrencyRate getCurrencyRate(@Alphanumeric long currency);
}
