package unnamed;

/** Contacts between a ball of kind A and a block (kind C). */
public final class PairBStage extends Constraint {
    /**
     * Kinds are numbered 0 for A, 2 for B and 3 for C; this pair is A with C.
     */
    public PairBStage() {
        group = 0;
        type = 3;
    }
}
