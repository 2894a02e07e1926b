package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A body of a level, in screen pixels with y down: a circle (BallA, BallB), a box that does not turn
 * (BallC) or the ground (Anchor). x, y and speed mirror position and velocity for the level. Mass 0
 * makes a body static; a launchable body waits, pinned, until applyImpulse launches it.
 */
public class Ball extends Body {
    public static float unitScale;
    public static float sizeUnit = 1.0f;
    public static float ropeScale = 1.0f;
    // The extent of the ground (its right end, its lowest point), set by the Anchor.
    public static Vec2 worldSize = new Vec2();
    // Impact speed (px/s) above which a target is knocked out: 150 from Simulator.init, halved by
    // Progress.weakenBears().
    public static float toughness;
    // The world whose score the knock-outs raise.
    static Progress board;

    public Vec2 velocity = new Vec2();
    public Vec2 heldPosition = new Vec2();
    // Speed the solver gives only to take an overlap away, spent by the next position step.
    final Vec2 push = new Vec2();
    // Velocity at the start of an alternate-integration step.
    private final Vec2 last = new Vec2();
    public float x, y, speed, mass, inertia, size, sortKey;
    // Half width and height (the radius for circles), turn and spin of a circle, bounds.
    float hx, hy, angle, spin, minX, minY, maxX, maxY;
    /**
     * ax starts at 1 so the spoke points right until the first updateAngle.
     */
    private float lastSpin, ax = 1.0f, ay;
    public int dx, dy, index, colorStyle, effectType, movableState;
    public boolean held, highlighted, isStatic, landed, launchable, target;
    // box: a BallC; launched: applyImpulse was called; hit: struck hard since the last paint;
    // picked: taking part in a step of some bodies only (Contacts.prepareTargets).
    boolean box, launched, hit, picked;
    int fill, edge;
    // Contact cells against the ground, one per ground point (the Anchor's slots give their number).
    public Cell[] slots = new Cell[0];

    Ball() {
    }

    Ball(float x, float y, float hx, float hy, float mass, int kind) {
        this.kind = kind;
        this.hx = hx;
        this.hy = hy;
        this.mass = mass;
        box = kind == 3;
        // A box has radius 0, so isMoving counts only its velocity.
        radius = box ? 0.0f : hx;
        // A disc's m r² / 2: mass 2 and radius 10 give 100. A box gets 0, so invInertia keeps it
        // from turning.
        inertia = box ? 0.0f : mass * hx * hx / 2.0f;
        size = 2.0f * Math.max(hx, hy);
        isStatic = mass == 0.0f;
        dynamicBody = !isStatic;
        dx = dy = isStatic ? 0 : 1;
        setPosition(x, y);
    }

    public static void markLaunchReady() {
    }

    // Held, pinned and static bodies are not moved by contacts or gravity.
    final float invMass() {
        // Static, held and pinned bodies all get 0, so contacts and gravity leave them where they
        // are.
        return mass == 0.0f || held || isPinned() ? 0.0f : 1.0f / mass;
    }

    final float invInertia() {
        return inertia == 0.0f || held || isPinned() ? 0.0f : 1.0f / inertia;
    }

    // Pushes the body by strength (px/s) along direction. A hit from no body (source < 0: thrown out
    // past dropLimit) knocks a target out; any other is a hit of that strength.
    public void applyHit(float[] direction, float strength, int source) {
        // The scoring part of the hit runs even when the body cannot move.
        if (invMass() != 0.0f) velocity.add(direction[0] * strength, direction[1] * strength);
        if (source < 0) knockOut();
        else damage(strength);
    }

    // Launches the body: it leaves its pin and gains impulse / mass.
    public void applyImpulse(float ix, float iy) {
        launched = true;
        // launched is set even for mass 0, which then gains no speed.
        if (mass != 0.0f) velocity.add(ix / mass, iy / mass);
    }

    // Rolling resistance: the spin of a circle dies down.
    public void applyTorque(float dt) {
        // The factor is capped at 1 so a long step stops the spin rather than reversing it; dt 0.1
        // takes 30% off.
        spin -= spin * Math.min(1.0f, 3.0f * dt);
    }

    public void applyGravity(float dt, Vec2 gravity) {
        if (invMass() != 0.0f) velocity.add(gravity.x * dt, gravity.y * dt);
    }

    public void clearEffect() {
        effectType = 0;
    }

    public void clearModified() {
        hit = false;
    }

    public void clearForces() {
        push.set(0.0f, 0.0f);
    }

    // Bodies are sorted by falling key: the lowest bottom drops in first.
    public float computeSortKey() {
        return position.y + hy;
    }

    // Alternate integration: half the gravity before and half after the spin, and after the contacts
    // the position moves by the mean of the velocities at both ends of the step.
    public void predictVelocity(float dt, Vec2 gravity) {
        // The velocity is saved before the first half of gravity, for correctPosition's mean.
        last.set(velocity);
        applyGravity(dt / 2.0f, gravity);
    }

    public void correctVelocity(float dt, Vec2 gravity) {
        applyGravity(dt / 2.0f, gravity);
    }

    public void predictSpin(float dt) {
        lastSpin = spin;
        applyTorque(dt / 2.0f);
    }

    public void correctSpin(float dt) {
        applyTorque(dt / 2.0f);
    }

    public void predictAngle(float dt) {
        // The mean of the spin before and after the step.
        angle += (lastSpin + spin) * dt / 2.0f;
    }

    public void correctPosition(float dt) {
        move((last.x + velocity.x) / 2.0f, (last.y + velocity.y) / 2.0f, dt);
    }

    public void integratePosition(float dt) {
        move(velocity.x, velocity.y, dt);
    }

    private void move(float vx, float vy, float dt) {
        // push moves the body for this step only, and clearForces zeroes it. Pinned bodies do not
        // move.
        if (!isPinned()) setPosition(position.x + (vx + push.x) * dt, position.y + (vy + push.y) * dt);
    }

    public void integrateAngle(float dt) {
        angle += spin * dt;
    }

    // Keeps the angle within a turn and points the spoke that paintDetails draws.
    public void updateAngle() {
        // % keeps the sign, so the angle stays strictly between -2π and 2π.
        angle %= 6.2831855f;
        ax = (float) Math.cos(angle);
        ay = (float) Math.sin(angle);
    }

    // Lets the body go: no longer held, nor waiting to be launched.
    public void detach() {
        held = false;
        launched = true;
    }

    // The drop-in has put the body in place: it starts at rest.
    public void finishDrop() {
        velocity.set(0.0f, 0.0f);
        spin = 0.0f;
        sync();
    }

    // Ends a free step, keeping the speed within 1000 px/s.
    public void finishStep() {
        float s = velocity.length();
        // Scaled as a whole, so 2000 px/s keeps its direction at half the length.
        if (s > 1000.0f) velocity.setScaled(1000.0f / s, velocity);
        sync();
    }

    // Ends a step of a held body: the hand keeps it still.
    public void finishHeldStep() {
        velocity.set(0.0f, 0.0f);
        spin = 0.0f;
        sync();
    }

    public boolean isOffScreen() {
        // Measured against the ground's extent: wholly left of 0, above 0, right of its right end
        // or below its lowest point.
        return maxX < 0.0f || minX > worldSize.x || maxY < 0.0f || minY > worldSize.y;
    }

    public boolean isPinned() {
        return launchable && !launched;
    }

    public boolean isTarget() {
        return target;
    }

    public boolean isMoving() {
        // The threshold is 2 px/s (4 when squared), for either the centre's speed or a circle's
        // rim speed.
        return active && invMass() != 0.0f && (velocity.lengthSquared() > 4.0f || spin * spin * radius * radius > 4.0f);
    }

    // Takes the body out of the level; a target adds 1000 to the score.
    final void knockOut() {
        // A target is scored only once, however many hits follow. board must be set.
        if (!active) return;
        active = enabled = false;
        if (target) board.score += 1000;
    }

    // A hit at the given speed: above toughness a target is knocked out and a block scores 10.
    final void damage(float speed) {
        // A speed exactly equal to toughness does nothing.
        if (speed <= toughness) return;
        hit = true;
        // A block (kind 3) scores 10 for every hard hit, not just the first.
        if (target) knockOut();
        else if (kind == 3) board.score += 10;
    }

    // The balls a body is made of (a Cluster has its own).
    int count() {
        return 1;
    }

    Ball part(int k) {
        return this;
    }

    // Separation of this body from o (negative when they overlap), with n set to the normal from o
    // towards this body.
    final float gap(Ball o, Vec2 n) {
        float ex = position.x - o.position.x, ey = position.y - o.position.y;
        if (!box && !o.box) {
            float d = (float) Math.sqrt(ex * ex + ey * ey);
            // Coincident centres get a straight-up normal, avoiding a division by zero.
            if (d == 0.0f) n.set(0.0f, -1.0f);
            else n.set(ex / d, ey / d);
            return d - hx - o.hx;
        }
        if (box && o.box) return overlap(ex, ey, hx + o.hx, hy + o.hy, n);
        // a circle and a box: from the box's point nearest to the circle's centre
        Ball c = box ? o : this, k = box ? this : o;
        // Flipped so the circle's centre is measured from the box's centre.
        float sign = box ? -1.0f : 1.0f, cx = ex * sign, cy = ey * sign;
        float qx = Math.max(-k.hx, Math.min(k.hx, cx)), qy = Math.max(-k.hy, Math.min(k.hy, cy));
        float s;
        // For a centre inside the box: the depth to the shallower side, less the radius.
        if (qx == cx && qy == cy) s = overlap(cx, cy, k.hx, k.hy, n) - c.hx;
        else {
            float d = (float) Math.sqrt((cx - qx) * (cx - qx) + (cy - qy) * (cy - qy));
            n.set((cx - qx) / d, (cy - qy) / d);
            s = d - c.hx;
        }
        // Flipped back so n points from o towards this body in every case.
        n.setScaled(sign, n);
        return s;
    }

    // Separation of a point at (ex, ey) from a box of half sides (wx, wy) around the origin, along the
    // axis on which it is least.
    static float overlap(float ex, float ey, float wx, float wy, Vec2 n) {
        // Point (3,1) with half sides (5,5): ox is 2 and oy is 4, so n is (1,0) and -2 is
        // returned.
        float ox = wx - Math.abs(ex), oy = wy - Math.abs(ey);
        if (ox < oy) {
            n.set(ex < 0.0f ? -1.0f : 1.0f, 0.0f);
            return -ox;
        }
        n.set(0.0f, ey < 0.0f ? -1.0f : 1.0f);
        return -oy;
    }

    // Draws the body filled in its colour (grey when it has none).
    public void paint(Graphics g) {
        g.setColor(fill == 0 ? 0x808080 : fill);
        shape(g, true, 0);
    }

    // The outline in the second colour (white just after a hard hit) and a circle's turning spoke.
    public void paintDetails(Graphics g) {
        g.setColor(hit ? 0xffffff : edge == 0 ? 0x404040 : edge);
        shape(g, false, 0);
        if (!box) g.drawLine((int) x, (int) y, (int) (x + ax * hx), (int) (y + ay * hx));
    }

    public void paintHighlight(Graphics g) {
        g.setColor(0xffff00);
        shape(g, false, 2);
    }

    private void shape(Graphics g, boolean solid, int m) {
        // m widens the rectangle on every side; the highlight uses 2.
        int l = (int) (x - hx) - m, t = (int) (y - hy) - m, w = (int) (2.0f * hx) + 2 * m, h = (int) (2.0f * hy) + 2 * m;
        if (box) {
            if (solid) g.fillRect(l, t, w, h);
            else g.drawRect(l, t, w, h);
        } else if (solid) g.fillArc(l, t, w, h, 0, 360);
        else g.drawArc(l, t, w, h, 0, 360);
    }

    // Frees the ground contact cells.
    public void release() {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) slots[i].release();
            // Each cell is nulled as it is freed, so a second call frees nothing again.
            slots[i] = null;
        }
    }

    // normal fills the body, pinned draws its outline.
    public void setColors(int normal, int pinned) {
        fill = normal;
        edge = pinned;
    }

    public void setPosition(float x, float y) {
        position.set(x, y);
        // Every move refreshes the bounds and the x, y and speed mirror.
        updateBounds();
        sync();
    }

    public void setPosition(Vec2 p) {
        setPosition(p.x, p.y);
    }

    // Puts the body down at p, not turning.
    public void placeAt(Vec2 p) {
        setPosition(p.x, p.y);
        spin = 0.0f;
    }

    public void setVelocity(float vx, float vy) {
        velocity.set(vx, vy);
    }

    public void updateBounds() {
        minX = position.x - hx;
        maxX = position.x + hx;
        minY = position.y - hy;
        maxY = position.y + hy;
    }

    void sync() {
        x = position.x;
        y = position.y;
        speed = velocity.length();
    }
}
