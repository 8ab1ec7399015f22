// Stand-in for the host's order cache: the sizes an order cache is set up with.
package lansaren.ember.service.oms.cache;

public class OrdersCacheSettings {
    private final int initialActiveOrdersCacheSize;
    private final int initialInactiveOrdersCacheSize;
    private final int maxInactiveOrdersCacheSize;
    private final int shrinkInactiveOrdersCacheSize;

    public OrdersCacheSettings(int initialActiveOrdersCacheSize, int initialInactiveOrdersCacheSize,
                               int maxInactiveOrdersCacheSize, int shrinkInactiveOrdersCacheSize) {
        this.initialActiveOrdersCacheSize = initialActiveOrdersCacheSize;
        this.initialInactiveOrdersCacheSize = initialInactiveOrdersCacheSize;
        this.maxInactiveOrdersCacheSize = maxInactiveOrdersCacheSize;
        this.shrinkInactiveOrdersCacheSize = shrinkInactiveOrdersCacheSize;
    }
}
