// Stand-in for the host's message API: what new and replace order requests share, one version of an order.
package lansaren.ember.message.trade;

import com.epam.deltix.dfp.Decimal;

import lansaren.ember.message.smd.InstrumentType;
import lansaren.util.collections.generated.ObjectList;

public interface OrderEntryRequest extends OrderRequest {
    CharSequence getSymbol();

    InstrumentType getInstrumentType();

    OrderType getOrderType();

    Side getSide();

    @Decimal long getQuantity();

    @Decimal long getLimitPrice();

    TimeInForce getTimeInForce();

    ObjectList<CustomAttribute> getAttributes();
}
