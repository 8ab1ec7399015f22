// Stand-in for the host's message API: a trade session's status.
package lansaren.ember.message.trade;

import lansaren.ember.message.common.ApiMessage;

public interface SessionStatusEvent extends ApiMessage {
}
