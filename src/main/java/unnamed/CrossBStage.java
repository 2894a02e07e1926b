package unnamed;

/** Contacts of the blocks (kind C) with the ground. */
public final class CrossBStage extends Constraint {
    public CrossBStage() {
        group = 3;
        type = 7;
    }
}
