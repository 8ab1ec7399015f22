// Stand-in for the host's message API: a fill of an order.
package lansaren.ember.message.trade;

import com.epam.deltix.dfp.Decimal;

public interface OrderTradeReportEvent extends OrderEvent {
    @Decimal long getTradePrice();

    @Decimal long getTradeQuantity();
}
