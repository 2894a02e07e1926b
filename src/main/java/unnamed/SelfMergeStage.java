package unnamed;

public final class SelfMergeStage extends Constraint {
    public final boolean solveContacts(Collider a, Collider b, Cell[] cells, Cell[] pool) {
        return false;
    }
}
