package unnamed;

/** A body of the world: where it is, whether it takes part, and the steps of its motion. */
public abstract class Body extends Collider {
    public boolean active = true;
    // false for bodies that never move (mass 0)
    public boolean dynamicBody = true;
    // false once knocked out; the ground stage then finds no new contacts for it
    public boolean enabled = true;
    // set when a body of kind 6 overlaps something it passes through
    public boolean ignoreContact;
    /**
     * Kind selects the contact stages in ContactIndex: 0 A, 1 the ground, 2 B, 3 C; 6 passes
     * through.
     */
    public int kind;
    public float radius;
    public float scale = 1.0f;
    /**
     * A Cluster replaces this with its first ball's instance, sharing it.
     */
    public Vec2 position = new Vec2();

    public abstract void clearForces();

    public abstract void integratePosition(float dt);

    public abstract void applyGravity(float dt, Vec2 gravity);

    public abstract boolean isMoving();

    public abstract void updateBounds();

    // Copies the body's state into what the level reads (x, y, speed; a cluster's flags).
    abstract void sync();
}
