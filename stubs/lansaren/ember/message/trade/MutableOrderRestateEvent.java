// Stand-in for the host's message API: an order event.
package lansaren.ember.message.trade;

import lansaren.util.collections.generated.ObjectList;

public class MutableOrderRestateEvent extends MutableOrderEvent implements OrderRestateEvent {
    private OrderType orderType;
    private ObjectList<CustomAttribute> attributes;

    public void setOrderType(OrderType orderType) {
        this.orderType = orderType;
    }

    public void setAttributes(ObjectList<CustomAttribute> attributes) {
        this.attributes = attributes;
    }
}
