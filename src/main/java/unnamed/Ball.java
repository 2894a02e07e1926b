package unnamed;

import javax.microedition.lcdui.Graphics;

/** A body of a level: an animal, a block, a bear or the ground. */
public class Ball extends Body {
    public static float unitScale;
    public static float sizeUnit = 1.0f;
    public static float ropeScale = 1.0f;
    public static Vec2 worldSize = new Vec2();

    public Vec2 velocity = new Vec2();
    public Vec2 heldPosition = new Vec2();
    public float x;
    public float y;
    public float speed;
    public float mass;
    public float inertia;
    public float size;
    public float sortKey;
    public int dx;
    public int dy;
    public int index;
    public int colorStyle;
    public int effectType;
    public int movebleState;
    public boolean held;
    public boolean highlighted;
    public boolean isStatic;
    public boolean landed;
    public boolean launchable;
    public Cell[] slots = new Cell[0];

    public static void markLaunchReady() {
    }

    public void applyHit(float[] direction, float strength, int source) {
    }

    public void applyImpulse(float ix, float iy) {
    }

    public void applyTorque(float dt) {
    }

    public void clearEffect() {
    }

    public void clearModified() {
    }

    public float computeSortKey() {
        return 0.0f;
    }

    public void correctPosition(float dt) {
    }

    public void correctSpin(float dt) {
    }

    public void predictVelocity(float dt, Vec2 gravity) {
    }

    public void correctVelocity(float dt, Vec2 gravity) {
    }

    public void predictAngle(float dt) {
    }

    public void predictSpin(float dt) {
    }

    public void integrateAngle(float dt) {
    }

    public void updateAngle() {
    }

    public void detach() {
    }

    public void finishDrop() {
    }

    public void finishStep() {
    }

    public void finishHeldStep() {
    }

    public boolean isOffScreen() {
        return false;
    }

    public boolean isPinned() {
        return false;
    }

    public boolean isTarget() {
        return false;
    }

    public void paint(Graphics g) {
    }

    public void paintDetails(Graphics g) {
    }

    public void paintHighlight(Graphics g) {
    }

    public void release() {
    }

    public void setColors(int normal, int pinned) {
    }

    public void setPosition(float x, float y) {
    }

    public void setPosition(Vec2 p) {
        setPosition(p.x, p.y);
    }

    public void placeAt(Vec2 p) {
        setPosition(p.x, p.y);
    }

    public void setVelocity(float vx, float vy) {
        velocity.set(vx, vy);
    }
}
