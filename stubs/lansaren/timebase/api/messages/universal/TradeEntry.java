// Stand-in for the host's market data API: a trade on the market.
package lansaren.timebase.api.messages.universal;

public class TradeEntry extends BaseEntryInfo {
}
