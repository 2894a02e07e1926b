package unnamed;

/** Holds the bodies of a cluster together. */
public final class ClusterJoint {
    public ClusterJoint(Cluster cluster) {
    }
}
