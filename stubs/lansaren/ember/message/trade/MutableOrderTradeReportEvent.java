// Stand-in for the host's message API: an order event.
package lansaren.ember.message.trade;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.util.annotation.Alphanumeric;

public class MutableOrderTradeReportEvent extends MutableOrderEvent implements OrderTradeReportEvent {
    private CharSequence symbol;
    private CharSequence eventId;
    private @Decimal long tradePrice = Decimal64Utils.NULL;
    private @Decimal long tradeQuantity = Decimal64Utils.NULL;
    private @Alphanumeric long exchangeId = Long.MIN_VALUE;

    public void setSymbol(CharSequence symbol) {
        this.symbol = symbol;
    }

    public void setEventId(CharSequence eventId) {
        this.eventId = eventId;
    }

    public void setTradePrice(@Decimal long tradePrice) {
        this.tradePrice = tradePrice;
    }

    public @Decimal long getTradePrice() {
        return tradePrice;
    }

    public void setTradeQuantity(@Decimal long tradeQuantity) {
        this.tradeQuantity = tradeQuantity;
    }

    public @Decimal long getTradeQuantity() {
        return tradeQuantity;
    }

    public void setExchangeId(@Alphanumeric long exchangeId) {
        this.exchangeId = exchangeId;
    }
}
