// Stand-in for the host's market data API: a best bid and offer quote.
package lansaren.timebase.api.messages;

import lansaren.anvil.util.annotation.Alphanumeric;

public class BestBidOfferMessage extends MarketMessage {
    private double bidPrice;
    private long bidSize = Long.MIN_VALUE;
    private @Alphanumeric long bidExchangeId = Long.MIN_VALUE;
    private double offerPrice;
    private long offerSize = Long.MIN_VALUE;
    private @Alphanumeric long offerExchangeId = Long.MIN_VALUE;

    public void setBidPrice(double bidPrice) {
        this.bidPrice = bidPrice;
    }

    public double getBidPrice() {
        return bidPrice;
    }

    public void setBidSize(long bidSize) {
        this.bidSize = bidSize;
    }

    public long getBidSize() {
        return bidSize;
    }

    public void setBidExchangeId(@Alphanumeric long bidExchangeId) {
        this.bidExchangeId = bidExchangeId;
    }

    public void setOfferPrice(double offerPrice) {
        this.offerPrice = offerPrice;
    }

    public double getOfferPrice() {
        return offerPrice;
    }

    public void setOfferSize(long offerSize) {
        this.offerSize = offerSize;
    }

    public long getOfferSize() {
        return offerSize;
    }

    public void setOfferExchangeId(@Alphanumeric long offerExchangeId) {
        this.offerExchangeId = offerExchangeId;
    }
}
