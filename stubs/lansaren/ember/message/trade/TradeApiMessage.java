// Stand-in for the host's message API: common type of the order requests and events.
package lansaren.ember.message.trade;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.ember.message.common.ApiMessage;

public interface TradeApiMessage extends ApiMessage {
    CharSequence getOrderId();

    @Alphanumeric long getSourceId();

    @Alphanumeric long getDestinationId();
}
