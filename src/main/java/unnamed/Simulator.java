package unnamed;

/** Steps the world of a level. */
public final class Simulator {
    public static Vec2 gravity = new Vec2();
    public Simulator world = this;
    public Ball[] bodies;
    public Contacts broadPhase;
    public Contacts solver;
    public int dropLimit;

    public final void init(Ball[] bodies, Progress progress, ContactIndex index, Contacts contacts) {
        this.bodies = bodies;
        broadPhase = contacts;
        solver = contacts;
    }

    public final int simulate(Ball ball, Body[] targets, float dt, float invDt, boolean detailed) {
        return 1;
    }

    public final void postStep() {
    }

    public static void syncAll(Ball[] bodies) {
    }

    public static void syncTargets(Body[] targets) {
    }

    public static void applyBlast(Body source, Ball ball, float f1, float f2) {
    }
}
