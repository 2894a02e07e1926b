package unnamed;

/** Contacts between a ball of kind B and a block (kind C). */
public final class PairCStage extends Constraint {
    /**
     * Kinds are numbered 0 for A, 2 for B and 3 for C; this pair is B with C.
     */
    public PairCStage() {
        group = 2;
        type = 3;
    }
}
