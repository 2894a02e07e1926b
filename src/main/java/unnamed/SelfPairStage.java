package unnamed;

public final class SelfPairStage extends Constraint {
    public final boolean solveContacts(Collider a, Collider b, Cell[] cells, Cell[] pool) {
        return false;
    }
}
