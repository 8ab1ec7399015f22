/*
 * Checks that the fixed-price pricing service gives one price to every symbol and that a price
 * change shows through prices already fetched, and that a hand-built instrument snapshot iterates
 * its instruments in the order added, duplicates kept.
 */
package lansaren.ember.service.algorithm;

import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.ember.message.smd.InstrumentUpdate;
import lansaren.ember.price.FixedPricePricingService;
import lansaren.ember.service.price.api.PriceInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The fixed-price pricing service (J8) and a hand-built instrument snapshot (J11). */
public class FixedPriceAndSnapshotTest {
    @Test
    public void fixedPriceForEverySymbol() {
        FixedPricePricingService service = new FixedPricePricingService(Decimal64Utils.parse("12.34"));
        // Fetched before the price change, yet checked below to show 15: the returned prices
        // follow the service's current price rather than copying it.
        PriceInfo earlier = service.getInstrumentPrices("EDZ7");
        service.setPrice(Decimal64Utils.parse("15"));
        PriceInfo other = service.getInstrumentPrices("ESZ7");

        for (PriceInfo prices : new PriceInfo[] {earlier, other}) {
            assertEquals("15", Decimal64Utils.toString(prices.getLastTradePrice()));
            assertEquals("15", Decimal64Utils.toString(prices.getLastBestBidPrice()));
            assertEquals("15", Decimal64Utils.toString(prices.getLastBestOfferPrice()));
        }
        // The symbol asked for is kept, even though the prices don't depend on it.
        assertEquals("ESZ7", other.getSymbol());
    }

    @Test
    public void snapshotKeepsOrderAndDuplicates() {
        // EDZ7 is added twice to show duplicates are not merged; a currency is listed with type
        // FX.
        TestInstrumentSnapshot snapshot = new TestInstrumentSnapshot()
            .addFuture("EDZ7").addCurrency("EURUSD").addOption("SPX").addFuture("EDZ7");
        List<String> instruments = new ArrayList<>();
        for (InstrumentUpdate instrument : snapshot)
            instruments.add(instrument.getSymbol() + " " + instrument.getInstrumentType());
        assertEquals("[EDZ7 FUTURE, EURUSD FX, SPX OPTION, EDZ7 FUTURE]", instruments.toString());
    }
}
