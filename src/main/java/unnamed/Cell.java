package unnamed;

/** One contact point between two colliders. */
public final class Cell {
    public boolean keep;
    public boolean touching;

    public final void init(Collider a, Collider b, Vec2 pointA, Vec2 pointB, Vec2 offsetA, Vec2 offsetB,
            float[] localA, float[] localB, int feature, Vec2 point, float separation) {
    }

    public final void release() {
    }
}
