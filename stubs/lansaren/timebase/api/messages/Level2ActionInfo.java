// Stand-in for the host's market data API: common type of the level 2 order book changes.
package lansaren.timebase.api.messages;

public interface Level2ActionInfo {
}
