// Stand-in for the host's message API: a request to cancel an order.
package lansaren.ember.message.trade;

import lansaren.ember.message.smd.InstrumentType;

public class MutableOrderCancelRequest extends MutableTradeApiMessage implements OrderCancelRequest {
    private CharSequence requestId;
    private CharSequence reason;
    private CharSequence symbol;
    private InstrumentType instrumentType;
    private CharSequence externalOrderId;

    public void setRequestId(CharSequence requestId) {
        this.requestId = requestId;
    }

    public void setReason(CharSequence reason) {
        this.reason = reason;
    }

    public void setSymbol(CharSequence symbol) {
        this.symbol = symbol;
    }

    public void setInstrumentType(InstrumentType instrumentType) {
        this.instrumentType = instrumentType;
    }

    public void setExternalOrderId(CharSequence externalOrderId) {
        this.externalOrderId = externalOrderId;
    }
}
