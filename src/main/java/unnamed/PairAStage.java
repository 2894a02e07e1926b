package unnamed;

/** Contacts between a ball of kind A and one of kind B. */
public final class PairAStage extends Constraint {
    /**
     * Kinds are numbered 0 for A, 2 for B and 3 for C; this pair is A with B.
     */
    public PairAStage() {
        group = 0;
        type = 2;
    }
}
