package unnamed;

public final class PairBStage extends Constraint {
    public final boolean solveContacts(Collider a, Collider b, Cell[] cells, Cell[] pool) {
        return false;
    }
}
