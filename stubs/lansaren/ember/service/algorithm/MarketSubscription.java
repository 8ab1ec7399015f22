// Stand-in for the host's algorithm API: the market data an algorithm is subscribed to.
package lansaren.ember.service.algorithm;

import java.util.List;

public interface MarketSubscription {
    List<String> getSymbols();
}
