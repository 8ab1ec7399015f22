// Stand-in for the host's message API: the fields every order message shares, and their text form.
package lansaren.ember.message.trade;

import lansaren.anvil.message.PrintableMessage;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;

public abstract class MutableTradeApiMessage extends PrintableMessage implements TradeApiMessage {
    private CharSequence orderId;
    private CharSequence correlationOrderId;
    private @Alphanumeric long sourceId = Long.MIN_VALUE;
    private @Alphanumeric long destinationId = Long.MIN_VALUE;
    private long sequence = Long.MIN_VALUE;
    private @Timestamp long timestamp = Long.MIN_VALUE;

    public void setOrderId(CharSequence orderId) {
        this.orderId = orderId;
    }

    public CharSequence getOrderId() {
        return orderId;
    }

    public void setCorrelationOrderId(CharSequence correlationOrderId) {
        this.correlationOrderId = correlationOrderId;
    }

    public void setSourceId(@Alphanumeric long sourceId) {
        this.sourceId = sourceId;
    }

    public @Alphanumeric long getSourceId() {
        return sourceId;
    }

    public void setDestinationId(@Alphanumeric long destinationId) {
        this.destinationId = destinationId;
    }

    public @Alphanumeric long getDestinationId() {
        return destinationId;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public void setTimestamp(@Timestamp long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean hasCorrelationOrderId() {
        return correlationOrderId != null;
    }
}
