package unnamed;

public final class PairCStage extends Constraint {
    public final boolean solveContacts(Collider a, Collider b, Cell[] cells, Cell[] pool) {
        return false;
    }
}
