package unnamed;

public final class CrossAStage extends Constraint {
    public final boolean solveContacts(Collider a, Collider b, Cell[] cells, Cell[] pool) {
        return false;
    }
}
