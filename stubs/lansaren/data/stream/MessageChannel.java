// Stand-in for the host's stream library: a channel that messages are written to.
package lansaren.data.stream;

public interface MessageChannel<T> {
    void send(T msg);

    void close();
}
