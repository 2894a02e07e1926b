package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Bodies joined as one. Its position and velocity are those of its first ball (the same vectors), its
 * flags follow its balls at each sync, and what is done to it is done to each ball; a ClusterJoint keeps
 * any further balls at their places around the first.
 */
public class Cluster extends Ball {
    private Ball[] balls;
    private ClusterJoint joint;
    public boolean linked;
    // Taken into the contacts (while any of its balls is active).
    public boolean ready = true;

    public Cluster(Ball ball) {
        balls = new Ball[] { ball };
        // These are shared, not copied, so moving the first ball moves the cluster.
        position = ball.position;
        velocity = ball.velocity;
        kind = ball.kind;
        mass = ball.mass;
        inertia = ball.inertia;
        size = ball.size;
        isStatic = ball.isStatic;
        dx = ball.dx;
        dy = ball.dy;
        sync();
    }

    public final Ball[] getBalls() {
        return balls;
    }

    public final Ball getBall(int k) {
        return balls[k];
    }

    public final void setJoint(ClusterJoint joint) {
        this.joint = joint;
    }

    int count() {
        return balls.length;
    }

    Ball part(int k) {
        return balls[k];
    }

    // Takes the flags the level sets on the balls, and their bounds.
    void sync() {
        // Flags are cleared first so that each one ends as the OR over the balls.
        active = held = launchable = highlighted = false;
        for (int i = 0; i < balls.length; i++) {
            Ball b = balls[i];
            b.sync();
            active |= b.active;
            held |= b.held;
            launchable |= b.launchable;
            highlighted |= b.highlighted;
        }
        // These three come from the first ball only.
        movableState = balls[0].movableState;
        effectType = balls[0].effectType;
        colorStyle = balls[0].colorStyle;
        // A cluster with no active ball drops out of the contacts.
        ready = active;
        updateBounds();
        super.sync();
    }

    public void updateBounds() {
        // Bounds start inverted so the first ball's bounds replace them.
        minX = minY = Float.MAX_VALUE;
        maxX = maxY = -Float.MAX_VALUE;
        for (int i = 0; i < balls.length; i++) {
            Ball b = balls[i];
            b.updateBounds();
            minX = Math.min(minX, b.minX);
            minY = Math.min(minY, b.minY);
            maxX = Math.max(maxX, b.maxX);
            maxY = Math.max(maxY, b.maxY);
        }
    }

    public void setPosition(float x, float y) {
        // Every ball moves by the first ball's shift, which keeps their layout; setting each one
        // to (x, y) would stack them.
        float mx = x - position.x, my = y - position.y;
        for (int i = 0; i < balls.length; i++) balls[i].setPosition(balls[i].position.x + mx, balls[i].position.y + my);
        // Sync renews the bounds and flags after the move.
        sync();
    }

    public void setVelocity(float vx, float vy) {
        for (int i = 0; i < balls.length; i++) balls[i].setVelocity(vx, vy);
    }

    public void integratePosition(float dt) {
        for (int i = 0; i < balls.length; i++) balls[i].integratePosition(dt);
        // The joint then puts the other balls back around the first, so only the first ball's
        // motion counts.
        hold();
    }

    public void correctPosition(float dt) {
        for (int i = 0; i < balls.length; i++) balls[i].correctPosition(dt);
        hold();
    }

    private void hold() {
        // A cluster gets its joint from ContactIndex.runCluster; until then its balls move each on
        // their own.
        if (joint != null) joint.hold();
        updateBounds();
    }

    public void applyGravity(float dt, Vec2 gravity) {
        for (int i = 0; i < balls.length; i++) balls[i].applyGravity(dt, gravity);
    }

    public void applyHit(float[] direction, float strength, int source) {
        for (int i = 0; i < balls.length; i++) balls[i].applyHit(direction, strength, source);
    }

    public void applyImpulse(float ix, float iy) {
        // The impulse is split evenly so the cluster takes it once; with 3 balls each gets a
        // third.
        for (int i = 0; i < balls.length; i++) balls[i].applyImpulse(ix / balls.length, iy / balls.length);
    }

    public void applyTorque(float dt) {
        for (int i = 0; i < balls.length; i++) balls[i].applyTorque(dt);
    }

    public void predictVelocity(float dt, Vec2 gravity) {
        for (int i = 0; i < balls.length; i++) balls[i].predictVelocity(dt, gravity);
    }

    public void correctVelocity(float dt, Vec2 gravity) {
        for (int i = 0; i < balls.length; i++) balls[i].correctVelocity(dt, gravity);
    }

    public void predictSpin(float dt) {
        for (int i = 0; i < balls.length; i++) balls[i].predictSpin(dt);
    }

    public void correctSpin(float dt) {
        for (int i = 0; i < balls.length; i++) balls[i].correctSpin(dt);
    }

    public void predictAngle(float dt) {
        for (int i = 0; i < balls.length; i++) balls[i].predictAngle(dt);
    }

    public void integrateAngle(float dt) {
        for (int i = 0; i < balls.length; i++) balls[i].integrateAngle(dt);
    }

    public void updateAngle() {
        for (int i = 0; i < balls.length; i++) balls[i].updateAngle();
    }

    public void clearForces() {
        for (int i = 0; i < balls.length; i++) balls[i].clearForces();
    }

    public void clearEffect() {
        for (int i = 0; i < balls.length; i++) balls[i].clearEffect();
        effectType = 0;
    }

    public void clearModified() {
        for (int i = 0; i < balls.length; i++) balls[i].clearModified();
    }

    public void detach() {
        linked = false;
        for (int i = 0; i < balls.length; i++) balls[i].detach();
    }

    public void finishDrop() {
        for (int i = 0; i < balls.length; i++) balls[i].finishDrop();
        sync();
    }

    public void finishStep() {
        for (int i = 0; i < balls.length; i++) balls[i].finishStep();
        sync();
    }

    public void finishHeldStep() {
        for (int i = 0; i < balls.length; i++) balls[i].finishHeldStep();
        sync();
    }

    public float computeSortKey() {
        return maxY;
    }

    public boolean isMoving() {
        // It is moving if any ball moves.
        for (int i = 0; i < balls.length; i++) if (balls[i].isMoving()) return true;
        return false;
    }

    public boolean isOffScreen() {
        // It is off screen only when every ball is.
        for (int i = 0; i < balls.length; i++) if (!balls[i].isOffScreen()) return false;
        return true;
    }

    public boolean isPinned() {
        for (int i = 0; i < balls.length; i++) if (balls[i].isPinned()) return true;
        return false;
    }

    public boolean isTarget() {
        for (int i = 0; i < balls.length; i++) if (balls[i].isTarget()) return true;
        return false;
    }

    public void paint(Graphics g) {
        // Inactive balls are skipped, while the other balls still draw.
        for (int i = 0; i < balls.length; i++) if (balls[i].active) balls[i].paint(g);
    }

    public void paintDetails(Graphics g) {
        for (int i = 0; i < balls.length; i++) if (balls[i].active) balls[i].paintDetails(g);
    }

    public void paintHighlight(Graphics g) {
        for (int i = 0; i < balls.length; i++) if (balls[i].highlighted) balls[i].paintHighlight(g);
    }

    public void release() {
        for (int i = 0; i < balls.length; i++) balls[i].release();
        // The joint is dropped, so later moves no longer hold the balls together.
        joint = null;
    }
}
