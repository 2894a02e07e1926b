package unnamed;

/** Contacts of the balls of kind A with the ground. */
public final class CrossAStage extends Constraint {
    public CrossAStage() {
        group = 0;
        type = 7;
    }
}
