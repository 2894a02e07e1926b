package unnamed;

/** A contact stage that a runner calls on its groups. */
public abstract class StageBase {
    public abstract void run(Anchor2[] buckets, Cell[][] cells, Cell[] cellPool);
}
