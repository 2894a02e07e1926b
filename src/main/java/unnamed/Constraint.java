package unnamed;

/** A contact stage that tests pairs of colliders. */
public abstract class Constraint extends StageBase {
    public static int checks;
    public static int hits;
    public int activeCount;
    public int checkCount;
    public float[] localPoint = new float[2];
    public int type;

    public static boolean matches(Cluster cluster, Anchor anchor) {
        return true;
    }

    public static boolean matches(Cluster a, Cluster b) {
        return true;
    }

    public abstract boolean solveContacts(Collider a, Collider b, Cell[] cells, Cell[] pool);

    public void run(Anchor2[] buckets, Cell[][] cells, Cell[] pool) {
    }

    public final boolean isTouching(Body body, Anchor anchor, int p) {
        return false;
    }

    public final float computeSeparation(float scale, Vec2 point, Vec2 normal, Vec2 outA, Vec2 outB) {
        return 0.0f;
    }

    public final void solveBatch(int group, Anchor2[] buckets, Cell[][] cells, Cell[] pool) {
    }
}
