/*
 * Supplies the same Decimal price for every symbol. Each PriceInfo returned by getInstrumentPrices
 * reads the shared fixedPrice field when asked, so a later setPrice call also changes what already
 * returned objects report. open, close and forEach do nothing, and every currency lookup yields
 * FixedCurrencyRate.NULL.
 */
package lansaren.ember.price;

import com.epam.deltix.dfp.Decimal;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.ember.service.price.api.CurrencyRate;
import lansaren.ember.service.price.api.FixedCurrencyRate;
import lansaren.ember.service.price.api.PriceInfo;
import lansaren.ember.service.price.api.PricingService;

import java.util.function.Consumer;

import javax.annotation.Nonnull;

public class FixedPricePricingService implements PricingService {

    /**
     * Price in the Decimal encoding carried in a long; the anonymous PriceInfo instances read it
     * live rather than copying it.
     */
    @Decimal
    private long                        fixedPrice;

    public FixedPricePricingService(@Decimal long fixedPrice) {
        this.fixedPrice = fixedPrice;
    }

    public void                         setPrice(@Decimal long newPrice) {
        fixedPrice = newPrice;
    }

    @Override
    public void                         open() {

    }

    @Override
    public void                         close() {

    }

    @Override
    @Nonnull
    public PriceInfo                    getInstrumentPrices(CharSequence symbol) {
        return new PriceInfo() {
            @Override
            public long                 getLastTradePrice() {
                return fixedPrice;
            }

            @Override
            public long                 getLastBestOfferPrice() {
                return fixedPrice;
            }

            @Override
            public long                 getLastBestBidPrice() {
                return fixedPrice;
            }

            @Override
            public String               getSymbol() {
                // Appending an empty string turns any CharSequence into a String; a null symbol
                // becomes the text null.
                return symbol + "";
            }
        };
    }

    @Override
    public void                         forEach(Consumer<PriceInfo> visitor) {

    }

    @Override
    @Nonnull
    public CurrencyRate                 getCurrencyRate(@Alphanumeric long currency) {
        return FixedCurrencyRate.NULL;
    }
}
