/*
 * Message channel whose send discards every message and whose close does nothing.
 */
package lansaren.ember.service.algorithm;

import lansaren.data.stream.MessageChannel;

public class EmptyMessageChannel<T> implements MessageChannel<T> {
    @Override
    public void send(T msg) {

    }

    @Override
    public void close() {

    }
}
