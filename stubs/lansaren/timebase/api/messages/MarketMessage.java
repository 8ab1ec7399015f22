// Stand-in for the host's market data API: common type of the market data messages.
package lansaren.timebase.api.messages;

import lansaren.qsrv.hf.pub.InstrumentMessage;

public class MarketMessage extends InstrumentMessage {
}
