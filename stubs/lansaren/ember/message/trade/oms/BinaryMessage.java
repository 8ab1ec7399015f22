// Stand-in for the host's message API: a message type, only passed around here.
package lansaren.ember.message.trade.oms;

public interface BinaryMessage {
}
