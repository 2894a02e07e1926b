package unnamed;

/** Contacts between two round balls of kind A. */
public final class SelfPairStage extends Constraint {
    /**
     * Both sides are kind 0, A, in the numbering 0 A, 2 B, 3 C.
     */
    public SelfPairStage() {
        group = 0;
        type = 0;
    }
}
