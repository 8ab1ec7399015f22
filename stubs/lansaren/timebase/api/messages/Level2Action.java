// Stand-in for the host's market data API: one level 2 order book change.
package lansaren.timebase.api.messages;

public class Level2Action implements Level2ActionInfo {
    private BookUpdateAction action;
    private boolean isAsk;
    private double price;
    private double size;
    private int level = Integer.MIN_VALUE;

    public void setAction(BookUpdateAction action) {
        this.action = action;
    }

    public void setIsAsk(boolean isAsk) {
        this.isAsk = isAsk;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
