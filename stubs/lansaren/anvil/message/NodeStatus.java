// Stand-in for the host's cluster API: the role of a node.
package lansaren.anvil.message;

public enum NodeStatus {
    LEADER
}
