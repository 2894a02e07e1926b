package unnamed;

/**
 * Finds the contacts between the bodies of a level; the base of both runners. A pass (computeAll) puts
 * the contacts it finds into cellPool, from 0 up to count.
 */
public abstract class ContactIndex {
    public static int count;
    // Solver passes a solve call makes.
    public static int iterations = 10;
    /**
     * The index is the kind: 0 A, 1 the ground, 2 B, 3 C.
     */
    public final Class[] classes = { BallA.class, Anchor.class, BallB.class, BallC.class };
    public Cell[] cellPool;
    // Pairs handed to a stage by pairWith and crossPair in this pass.
    public int counter;
    public SelfPairStage selfPairStage;
    public SelfChainStage selfChainStage;
    public SelfMergeStage selfMergeStage;
    public PairAStage pairAStage;
    public PairBStage pairBStage;
    public PairCStage pairCStage;
    public CrossAStage crossAStage;
    public CrossBStage crossBStage;
    public ContactSolver contactSolver;

    public abstract void computeAll();

    public abstract void release();

    // Joins a linked cluster's balls where they are, and lifts it out of the ground it was put into.
    public static void runCluster(Cluster cluster, Anchor anchor) {
        cluster.setJoint(new ClusterJoint(cluster));
        Vec2 n = new Vec2();
        float depth = 0.0f, lx = 0.0f, ly = 0.0f;
        for (int i = 0; i < cluster.getBalls().length; i++) {
            for (int p = 0; p < anchor.points.length; p++) {
                float g = anchor.gap(cluster.getBall(i), p, n);
                if (-g > depth) {
                    // This keeps the deepest overlap over all balls and ground points, along with
                    // its normal.
                    depth = -g;
                    lx = n.x * depth;
                    ly = n.y * depth;
                }
            }
        }
        // Only the deepest overlap is undone; a shallower one along another normal may stay.
        cluster.setPosition(cluster.position.x + lx, cluster.position.y + ly);
    }

    // The contacts of moving ball a with the ground b. The pair's two cells cannot hold one contact per
    // ground point, so the ball's own slots do.
    public final void pairWith(Ball a, Ball b, Cell[] cells, Cell[] pool) {
        // Slots only grow, to the ground's slot count; the new array starts empty.
        if (a.slots.length < b.slots.length) a.slots = new Cell[b.slots.length];
        crossPair(a, b, a.slots, pool);
    }

    // The contacts of a with b, through the stage for their kinds (none for other kinds).
    public final void crossPair(Ball a, Ball b, Cell[] cells, Cell[] pool) {
        // For example, A (0) with C (3) gives 0 * 4 + 3 = 3, pairBStage.
        Constraint stage = stage(Math.min(a.kind, b.kind) * 4 + Math.max(a.kind, b.kind));
        if (stage != null) stage.solveContacts(a, b, cells, pool);
    }

    // Kinds: 0 A, 1 the ground, 2 B, 3 C; the key is the lower kind * 4 + the higher.
    private Constraint stage(int key) {
        switch (key) {
            case 0: return selfPairStage;
            case 1: return crossAStage;
            case 2: return pairAStage;
            case 3: return pairBStage;
            case 6: return contactSolver;
            case 7: return crossBStage;
            case 10: return selfChainStage;
            case 11: return pairCStage;
            case 15: return selfMergeStage;
            default: return null;
        }
    }

    // Sets how many passes a solve call makes.
    public void setMode(int mode) {
        iterations = mode;
    }

    // Finds the contacts again now.
    public void refresh() {
        count = 0;
        computeAll();
    }

    // Drops every kept contact and finds them anew.
    public void rebuild() {
        // Releasing first means no kept contact is reused by the new pass.
        release();
        refresh();
    }

    // Drops every contact and empties the pool.
    public void reset() {
        release();
        for (int i = 0; i < cellPool.length; i++) cellPool[i] = null;
        count = 0;
    }
}
