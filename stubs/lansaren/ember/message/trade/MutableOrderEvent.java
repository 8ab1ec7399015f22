// Stand-in for the host's message API: common type of the order events.
package lansaren.ember.message.trade;

import lansaren.util.collections.generated.ObjectList;

public abstract class MutableOrderEvent extends MutableTradeApiMessage implements OrderEvent {
    private ObjectList<CustomAttribute> attributes;

    public void setAttributes(ObjectList<CustomAttribute> attributes) {
        this.attributes = attributes;
    }
}
