// Stand-in for the host's message API: a trade session's status.
package lansaren.ember.message.trade;

import lansaren.anvil.message.PrintableMessage;
import lansaren.anvil.util.annotation.Alphanumeric;

public class MutableSessionStatusEvent extends PrintableMessage implements SessionStatusEvent {
    private @Alphanumeric long sourceId = Long.MIN_VALUE;
    private SessionStatus status;

    public void setSourceId(@Alphanumeric long sourceId) {
        this.sourceId = sourceId;
    }

    public void setStatus(SessionStatus status) {
        this.status = status;
    }
}
