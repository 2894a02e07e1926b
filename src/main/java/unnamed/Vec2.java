package unnamed;

/** A 2D vector. */
public final class Vec2 {
    public float x;
    public float y;

    public Vec2() {
    }

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * No square root is taken, which is enough for comparing lengths.
     */
    public final float lengthSquared() {
        return x * x + y * y;
    }

    public final float length() {
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Does the same as copyFrom.
     */
    public final void set(Vec2 v) {
        x = v.x;
        y = v.y;
    }

    public final void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public final void add(float dx, float dy) {
        x += dx;
        y += dy;
    }

    /**
     * Gives the vector from b to a.
     */
    public final void setDifference(Vec2 a, Vec2 b) {
        x = a.x - b.x;
        y = a.y - b.y;
    }

    /**
     * The scale comes first: setScaled(2, (1,3)) gives (2,6).
     */
    public final void setScaled(float s, Vec2 v) {
        x = s * v.x;
        y = s * v.y;
    }

    public final void copyFrom(Vec2 v) {
        x = v.x;
        y = v.y;
    }
}
