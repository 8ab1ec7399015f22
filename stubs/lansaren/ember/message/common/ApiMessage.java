// Stand-in for the host's message API: common type of the messages a service sends.
package lansaren.ember.message.common;

public interface ApiMessage {
}
