// Stand-in for the host's cluster API: a node's role in its cluster.
package lansaren.anvil.message;

public class MutableNodeStatusEvent extends PrintableMessage implements NodeStatusEvent {
    private int nodeId = Integer.MIN_VALUE;
    private long term = Long.MIN_VALUE;
    private int leaderNodeId = Integer.MIN_VALUE;
    private NodeStatus nodeStatus;

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public void setTerm(long term) {
        this.term = term;
    }

    public void setLeaderNodeId(int leaderNodeId) {
        this.leaderNodeId = leaderNodeId;
    }

    public void setNodeStatus(NodeStatus nodeStatus) {
        this.nodeStatus = nodeStatus;
    }

    public NodeStatus getNodeStatus() {
        return nodeStatus;
    }
}
