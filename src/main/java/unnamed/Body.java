package unnamed;

/** A rigid body: position, velocity and forces. */
public class Body extends Collider {
    public boolean active = true;
    public boolean dynamicBody = true;
    public boolean enabled = true;
    public boolean ignoreContact;
    public int kind;
    public float radius;
    public float scale = 1.0f;
    public Vec2 position = new Vec2();

    public void clearForces() {
    }

    public void integratePosition(float dt) {
    }

    public void applyGravity(float dt, Vec2 gravity) {
    }

    public boolean isMoving() {
        return false;
    }

    public void updateBounds() {
    }
}
