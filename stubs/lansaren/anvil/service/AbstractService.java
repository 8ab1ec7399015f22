// Stand-in for the host's service framework: base class of the services the host runs.
package lansaren.anvil.service;

import lansaren.anvil.message.ShutdownRequest;

/**
 * A service with an id and the name of the node it runs on. The host opens it before it feeds
 * it messages.
 */
public abstract class AbstractService {
    protected final long id;
    protected final String nodeName;

    protected AbstractService(long id, String nodeName) {
        this.id = id;
        this.nodeName = nodeName;
    }

    public long getId() {
        return id;
    }

    /** Called once before the first message; nothing to prepare by default. */
    public void open() {
    }

    /** Default handling: a service holds nothing that must be released before shutdown. */
    public void onShutdownRequest(ShutdownRequest request) {
    }
}
