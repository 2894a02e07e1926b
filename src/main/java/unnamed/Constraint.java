package unnamed;

/**
 * A contact stage: it finds the contacts of the balls of one group of ClusterRunner (group) with those
 * of another (type, a group index; 7 is the ground), keeping each in its cell and adding it to the pool
 * at ContactIndex.count. Contacts are taken while the bodies could meet within the step.
 */
public abstract class Constraint extends StageBase {
    // Pairs looked at, and found close, since computeAll began (which zeroes both).
    public static int checks;
    public static int hits;
    // Kept contacts reused, and bodies passed by, by this stage.
    public int activeCount;
    public int checkCount;
    public float[] localPoint = new float[2];
    public int type;
    int group;
    private final Vec2 n = new Vec2();
    private Ball body;
    private float gap;

    // The first check of a pass (computeAll zeroes checks) starts the pass's contact list anew.
    static void check() {
        if (checks++ == 0) ContactIndex.count = 0;
    }

    // Whether a cluster is over the ground (within its width, not wholly above its highest point).
    public static boolean matches(Cluster cluster, Anchor anchor) {
        check();
        boolean m = cluster.maxX >= anchor.minX && cluster.minX <= anchor.maxX && cluster.maxY >= anchor.minY;
        if (m) hits++;
        return m;
    }

    // Whether two clusters could meet within the step.
    public static boolean matches(Cluster a, Cluster b) {
        check();
        // Bounds grow by both speeds times the step, plus 1; speeds 10 and 20 at step 0.05 give
        // 2.5.
        float r = (a.speed + b.speed) * Progress.timeStep + 1.0f;
        boolean m = a.maxX + r >= b.minX && b.maxX + r >= a.minX && a.maxY + r >= b.minY && b.maxY + r >= a.minY;
        if (m) hits++;
        return m;
    }

    // Finds the contacts of ball a with ball b (cells[0]) or with the ground (cells[p], one per point).
    public boolean solveContacts(Collider a, Collider b, Cell[] cells, Cell[] pool) {
        Ball p = (Ball) a;
        // Against another ball there is one contact in cells[0]; against the ground there is one
        // per ground point.
        if (!(b instanceof Anchor)) return add(p, (Ball) b, p.gap((Ball) b, n), cells, 0, pool);
        Anchor g = (Anchor) b;
        boolean found = false;
        for (int i = 0; i < g.points.length; i++) found |= add(p, g, g.gap(p, i, n), cells, i, pool);
        return found;
    }

    // Keeps the contact of a with b at this gap in cells[k] and the pool, when they are active, either
    // can move and they could meet within the step; a body of kind 6 passes through, marked.
    private boolean add(Ball a, Ball b, float gap, Cell[] cells, int k, Cell[] pool) {
        Cell c = cells[k];
        // Clearing first leaves a cell not found again neither kept nor touching.
        if (c != null) c.keep = c.touching = false;
        float vx = a.velocity.x - b.velocity.x, vy = a.velocity.y - b.velocity.y;
        // A pair where neither body can move (both inverse masses 0) needs no contact.
        if (!a.active || !b.active || a.invMass() + b.invMass() == 0.0f
                || gap > (float) Math.sqrt(vx * vx + vy * vy) * Progress.timeStep + 1.0f) {
            return false;
        }
        // The first close contact involving a moving body sets this once per update.
        if (gap < 1.0f && !Progress.contacted && (a.isMoving() || b.isMoving())) {
            Progress.contacted = true;
        }
        // Kind 6 is never stored, and is marked only while overlapping (gap <= 0).
        if (a.kind == 6 || b.kind == 6) {
            a.ignoreContact |= a.kind == 6 && gap <= 0.0f;
            b.ignoreContact |= b.kind == 6 && gap <= 0.0f;
            return false;
        }
        if (c == null) c = cells[k] = new Cell();
        c.init(a, b, null, null, null, n, localPoint, localPoint, k, null, gap);
        // The cell sits at its row index and in the pool in the order it was found.
        pool[ContactIndex.count++] = c;
        return true;
    }

    public void run(Anchor2[] buckets, Cell[][] cells, Cell[] pool) {
        solveBatch(group, buckets, cells, pool);
    }

    // Whether body is within reach of the ground segment from point p; keeps its gap and normal for
    // computeSeparation.
    public final boolean isTouching(Body body, Anchor anchor, int p) {
        this.body = (Ball) body;
        gap = anchor.gap(this.body, p, n);
        // Reach is below 1, the same threshold as the contacted flag in add.
        return gap < 1.0f;
    }

    // The distance of the body's centre from the ground found by isTouching (its gap plus its radius),
    // with outA set to the normal and outB to the ground point under the body.
    public final float computeSeparation(float scale, Vec2 point, Vec2 normal, Vec2 outA, Vec2 outB) {
        float d = gap + body.radius;
        outA.set(n);
        // The centre minus the normal times the distance lands on the surface.
        outB.set(body.position.x - n.x * d, body.position.y - n.y * d);
        return d;
    }

    // Runs solveContacts over the pairs of this stage: the moving balls of the group with the ground,
    // or each pair of the group with the other group (or itself) in which a ball moves, one cell row each
    // in the order the runner sized them.
    public final void solveBatch(int group, Anchor2[] buckets, Cell[][] cells, Cell[] pool) {
        Anchor2 g = buckets[group];
        if (type == 7) {
            // The ground is taken as the first entry of bucket 1.
            Anchor ground = (Anchor) buckets[1].balls[0];
            // Only the first boundary balls, the moving ones, meet the ground.
            for (int i = 0; i < g.boundary; i++) {
                check();
                if (solveContacts(g.balls[i], ground, cells[i], pool)) hits++;
            }
            return;
        }
        Anchor2 h = buckets[type];
        int k = 0;
        for (int i = 0; i < g.count; i++) {
            // Within one group j starts after i, so each pair is seen once and no ball meets
            // itself.
            for (int j = type == group ? i + 1 : 0; j < h.count; j++) {
                // Pairs in which both balls are at or past the boundary are skipped.
                if (i < g.boundary || j < h.boundary) {
                    check();
                    // k counts only the pairs looked at, so cell rows must be sized in exactly
                    // this order.
                    if (solveContacts(g.balls[i], h.balls[j], cells[k++], pool)) hits++;
                }
            }
        }
    }
}
