package unnamed;

/**
 * The contacts of one step: found through the level's ContactIndex (the broad phase) and then solved
 * (the solver). They lie in the index's cellPool, from 0 up to ContactIndex.count.
 */
public final class Contacts {
    private static final Body[] NONE = {};
    private ContactIndex index;
    private Ball[] bodies;

    final void init(Ball[] bodies, ContactIndex index) {
        this.bodies = bodies;
        this.index = index;
    }

    // Finds the contacts of all active bodies (taking first the flags the level set on clusters' balls).
    public final void update() {
        // Sync comes first so that cluster flags reflect what the level set on their balls.
        Simulator.syncAll(bodies);
        Progress.contacted = false;
        ContactIndex.count = 0;
        index.computeAll();
        // With picked false, only contacts involving inactive bodies are dropped.
        keep(false, true);
    }

    public final Cell[] getPairs() {
        return index.cellPool;
    }

    // Finds the contacts of the targets and the ball with the bodies; without all, those between two of
    // them are left out.
    public final void prepareTargets(Body[] targets, Ball ball, Ball[] bodies, boolean all) {
        for (int i = 0; i < bodies.length; i++) pick(bodies[i], false);
        // The order matters: everything is unpicked first, then targets and the ball are picked,
        // even if they are also in bodies.
        for (int i = 0; i < targets.length; i++) pick((Ball) targets[i], true);
        pick(ball, true);
        update();
        keep(true, all);
    }

    // Finds the contacts of one body with the others.
    public final void prepareBody(Ball ball, Ball[] bodies) {
        prepareTargets(NONE, ball, bodies, true);
    }

    private static void pick(Ball body, boolean on) {
        for (int k = 0; k < body.count(); k++) body.part(k).picked = on;
    }

    // Keeps in the pool the contacts of active bodies and, when picked, only those of picked bodies.
    private void keep(boolean picked, boolean all) {
        Cell[] pool = index.cellPool;
        int n = 0;
        for (int i = 0; i < ContactIndex.count; i++) {
            Ball a = pool[i].a, b = pool[i].b;
            // This keeps pairs with a picked body; without all, it drops pairs where both are
            // picked.
            if (a.active && b.active && (!picked || (a.picked || b.picked) && (all || !(a.picked && b.picked)))) {
                pool[n++] = pool[i];
            }
        }
        // Surviving contacts are compacted to the front in their found order.
        ContactIndex.count = n;
    }

    public final void prepare(Cell[] pairs, int iterations, float invDt) {
        for (int i = 0; i < ContactIndex.count; i++) pairs[i].prepare(invDt);
    }

    // Up to iterations passes over the contacts; returns iterations once nothing is left to fix (no pass
    // changes a velocity by 0.5 px/s), 0 when something still is.
    public final int solve(Cell[] pairs, int iterations) {
        for (int k = 0; k < iterations; k++) {
            float most = 0.0f;
            for (int i = 0; i < ContactIndex.count; i++) most = Math.max(most, pairs[i].solve());
            // The early return gives iterations; running every pass still above 0.5 gives 0.
            if (most < 0.5f) return iterations;
        }
        return 0;
    }

    // Whether the ball touches anything in this step's contacts.
    final boolean touches(Ball ball) {
        Cell[] pool = index.cellPool;
        for (int i = 0; i < ContactIndex.count; i++) if (pool[i].has(ball)) return true;
        return false;
    }
}
