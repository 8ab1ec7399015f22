// Stand-in for the host's algorithm API: what the host hands to an algorithm it starts.
package lansaren.ember.service.algorithm;

import lansaren.anvil.util.clock.EpochClock;
import lansaren.anvil.util.counter.CounterFactory;
import lansaren.calendar.TradingCalendar;
import lansaren.data.stream.MessageChannel;
import lansaren.ember.service.AbstractInstrumentSnapshot;
import lansaren.ember.service.Ember;
import lansaren.ember.service.price.api.PricingService;
import lansaren.ember.util.CharSequenceSequence;
import lansaren.ember.util.ErrorThrottlerManager;
import lansaren.gflog.Log;

public interface AlgorithmContext {
    long getId();

    String getName();

    AbstractInstrumentSnapshot getInstrumentSnapshot();

    EpochClock getClock();

    PricingService getPricingService();

    /** Where the algorithm sends its requests and events. */
    Ember getOMS();

    Ember getBinaryMessageHandler();

    Log getLogger();

    CounterFactory getCounterFactory();

    /** Ids for the algorithm's own (child) orders. */
    CharSequenceSequence getRequestSequence();

    MessageChannel<Object> createOutputTopic(String topicKey, Object messageType, Object options);

    MessageChannel<Object> createOutputChannel(String channelKey, Object messageType, Object options);

    MarketSubscription getMarketSubscription();

    TradingCalendar getTradingCalendar(String calendarCode);

    ErrorThrottlerManager getErrorThrottlerManager();

    boolean isAllowFastCancel();

    boolean isAllowFastReplace();
}
