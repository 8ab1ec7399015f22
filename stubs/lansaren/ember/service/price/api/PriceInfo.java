// Stand-in for the host's pricing API: the latest prices of one instrument.
package lansaren.ember.service.price.api;

import com.epam.deltix.dfp.Decimal;

public interface PriceInfo {
    CharSequence getSymbol();

    @Decimal long getLastTradePrice();

    @Decimal long getLastBestBidPrice();

    @Decimal long getLastBestOfferPrice();
}
