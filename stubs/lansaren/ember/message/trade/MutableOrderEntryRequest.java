// Stand-in for the host's message API: the fields that new and replace order requests share.
package lansaren.ember.message.trade;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.ember.message.smd.InstrumentType;
import lansaren.util.collections.generated.ObjectList;

public abstract class MutableOrderEntryRequest extends MutableTradeApiMessage implements OrderEntryRequest {
    private CharSequence symbol;
    private InstrumentType instrumentType;
    private OrderType orderType;
    private Side side;
    private @Decimal long quantity = Decimal64Utils.NULL;
    private @Decimal long displayQuantity = Decimal64Utils.NULL;
    private @Decimal long limitPrice = Decimal64Utils.NULL;
    private @Decimal long stopPrice = Decimal64Utils.NULL;
    private @Decimal long pegDifference = Decimal64Utils.NULL;
    private TimeInForce timeInForce;
    private @Timestamp long expireTime = Long.MIN_VALUE;
    private CharSequence account;
    private CharSequence traderId;
    private CharSequence traderGroup;
    private CharSequence party;
    private CharSequence clearingBroker;
    private CharSequence clearingAccount;
    private @Alphanumeric long currency = Long.MIN_VALUE;
    private @Alphanumeric long exchangeId = Long.MIN_VALUE;
    private CharSequence quoteId;
    private CharSequence parentOrderId;
    private @Alphanumeric long parentSourceId = Long.MIN_VALUE;
    private int flags = Integer.MIN_VALUE;
    private ObjectList<CustomAttribute> attributes;

    public void setSymbol(CharSequence symbol) {
        this.symbol = symbol;
    }

    public CharSequence getSymbol() {
        return symbol;
    }

    public void setInstrumentType(InstrumentType instrumentType) {
        this.instrumentType = instrumentType;
    }

    public InstrumentType getInstrumentType() {
        return instrumentType;
    }

    public void setOrderType(OrderType orderType) {
        this.orderType = orderType;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public void setSide(Side side) {
        this.side = side;
    }

    public Side getSide() {
        return side;
    }

    public void setQuantity(@Decimal long quantity) {
        this.quantity = quantity;
    }

    public @Decimal long getQuantity() {
        return quantity;
    }

    public void setDisplayQuantity(@Decimal long displayQuantity) {
        this.displayQuantity = displayQuantity;
    }

    public void setLimitPrice(@Decimal long limitPrice) {
        this.limitPrice = limitPrice;
    }

    public @Decimal long getLimitPrice() {
        return limitPrice;
    }

    public void setStopPrice(@Decimal long stopPrice) {
        this.stopPrice = stopPrice;
    }

    public void setPegDifference(@Decimal long pegDifference) {
        this.pegDifference = pegDifference;
    }

    public void setTimeInForce(TimeInForce timeInForce) {
        this.timeInForce = timeInForce;
    }

    public TimeInForce getTimeInForce() {
        return timeInForce;
    }

    public void setExpireTime(@Timestamp long expireTime) {
        this.expireTime = expireTime;
    }

    public void setAccount(CharSequence account) {
        this.account = account;
    }

    public void setTraderId(CharSequence traderId) {
        this.traderId = traderId;
    }

    public void setTraderGroup(CharSequence traderGroup) {
        this.traderGroup = traderGroup;
    }

    public void setParty(CharSequence party) {
        this.party = party;
    }

    public void setClearingBroker(CharSequence clearingBroker) {
        this.clearingBroker = clearingBroker;
    }

    public void setClearingAccount(CharSequence clearingAccount) {
        this.clearingAccount = clearingAccount;
    }

    public void setCurrency(@Alphanumeric long currency) {
        this.currency = currency;
    }

    public void setExchangeId(@Alphanumeric long exchangeId) {
        this.exchangeId = exchangeId;
    }

    public void setQuoteId(CharSequence quoteId) {
        this.quoteId = quoteId;
    }

    public void setParentOrderId(CharSequence parentOrderId) {
        this.parentOrderId = parentOrderId;
    }

    public void setParentSourceId(@Alphanumeric long parentSourceId) {
        this.parentSourceId = parentSourceId;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setAttributes(ObjectList<CustomAttribute> attributes) {
        this.attributes = attributes;
    }

    public ObjectList<CustomAttribute> getAttributes() {
        return attributes;
    }

    public boolean hasAttributes() {
        return attributes != null;
    }
}
