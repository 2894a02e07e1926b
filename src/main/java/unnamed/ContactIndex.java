package unnamed;

/** Finds the contacts between the bodies of a level; the base of both runners. */
public abstract class ContactIndex {
    public static int count;
    public static int iterations = 10;
    public final Class[] classes = { BallA.class, Anchor.class, BallB.class, BallC.class };
    public Cell[] cellPool;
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

    public static void runCluster(Cluster cluster, Anchor anchor) {
    }

    public final void pairWith(Ball a, Ball b, Cell[] cells, Cell[] pool) {
    }

    public final void crossPair(Ball a, Ball b, Cell[] cells, Cell[] pool) {
    }

    public void setMode(int mode) {
    }

    public void refresh() {
    }

    public void rebuild() {
    }

    public void reset() {
    }
}
