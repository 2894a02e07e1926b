package unnamed;

/** Contacts between two blocks (kind C). */
public final class SelfMergeStage extends Constraint {
    /**
     * Both sides are kind 3, C, in the numbering 0 A, 2 B, 3 C.
     */
    public SelfMergeStage() {
        group = 3;
        type = 3;
    }
}
