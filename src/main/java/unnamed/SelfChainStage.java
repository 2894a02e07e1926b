package unnamed;

/** Contacts between two small balls of kind B. */
public final class SelfChainStage extends Constraint {
    /**
     * Both sides are kind 2, B, in the numbering 0 A, 2 B, 3 C.
     */
    public SelfChainStage() {
        group = 2;
        type = 2;
    }
}
