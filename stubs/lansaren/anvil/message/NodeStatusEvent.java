// Stand-in for the host's cluster API: a node's role in its cluster.
package lansaren.anvil.message;

public interface NodeStatusEvent {
    NodeStatus getNodeStatus();
}
