package unnamed;

/**
 * One contact between body a and body b (or the ground): the normal from b towards a, their separation
 * (negative when they overlap), and the impulses the solver has given along it in this step.
 */
public final class Cell {
    // Found again on the last check (a sleeping or static body's stage may reuse it).
    public boolean keep;
    public boolean touching;
    Ball a, b;
    private float nx, ny, separation, allowed, bias, massN, massT, pn, pt, pp, ima, imb, iia, iib, ra, rb;

    // a and b, offsetB the normal and separation are what the contact keeps; the other points describe
    // where the caller found it.
    public final void init(Collider a, Collider b, Vec2 pointA, Vec2 pointB, Vec2 offsetA, Vec2 offsetB,
            float[] localA, float[] localB, int feature, Vec2 point, float separation) {
        this.a = (Ball) a;
        this.b = (Ball) b;
        // Only offsetB's normal is read from the points.
        nx = offsetB.x;
        ny = offsetB.y;
        this.separation = separation;
        keep = touching = true;
    }

    public final void release() {
        a = b = null;
        keep = touching = false;
    }

    final boolean has(Ball body) {
        for (int k = 0; k < body.count(); k++) if (body.part(k) == a || body.part(k) == b) return true;
        return false;
    }

    // Readies the contact for a solve: masses, the approach a gap still allows in this step, the push that
    // takes an overlap away, and the impact of a closing contact (landing, hits).
    final void prepare(float invDt) {
        ima = a.invMass();
        imb = b.invMass();
        iia = a.invInertia();
        iib = b.invInertia();
        ra = a.radius;
        rb = b.radius;
        float k = ima + imb;
        // With two unmoving bodies k is 0; mass 0 then makes the solver apply nothing.
        massN = k > 0.0f ? 1.0f / k : 0.0f;
        // The tangent mass adds the turning of both circles at their radii.
        k += iia * ra * ra + iib * rb * rb;
        massT = k > 0.0f ? 1.0f / k : 0.0f;
        // A gap of 2 at invDt 60 allows closing at 120 per unit time before they touch.
        allowed = Math.max(separation, 0.0f) * invDt;
        // Overlap beyond 0.5 is pushed out at 0.4 of it per step; an overlap of 3 gives 1.0 *
        // invDt.
        bias = Math.max(-separation - 0.5f, 0.0f) * 0.4f * invDt;
        // Impulses start from zero every step, and nothing carries over from the last one.
        pn = pt = pp = 0.0f;
        a.push.set(0.0f, 0.0f);
        b.push.set(0.0f, 0.0f);
        float approach = -((a.velocity.x - b.velocity.x) * nx + (a.velocity.y - b.velocity.y) * ny);
        // Only a closing faster than the gap allows counts as an impact.
        if (approach > allowed) {
            a.landed |= a.launched;
            b.landed |= b.launched;
            a.damage(approach);
            b.damage(approach);
        }
    }

    // One pass: stops the approach along the normal, rubs along the surface (up to 0.6 of the normal
    // impulse, turning circles), pushes the overlap apart. Returns how much it changed the velocities.
    final float solve() {
        Vec2 va = a.velocity, vb = b.velocity;
        float d = -((va.x - vb.x) * nx + (va.y - vb.y) * ny + allowed) * massN, old = pn;
        // The total normal impulse never goes negative, so contacts only push; the change in the
        // total is what gets applied.
        pn = Math.max(old + d, 0.0f);
        d = pn - old;
        va.add(d * nx * ima, d * ny * ima);
        vb.add(-d * nx * imb, -d * ny * imb);
        float t = -((vb.x - va.x) * ny + (va.y - vb.y) * nx - a.spin * ra - b.spin * rb) * massT;
        old = pt;
        // Friction is clamped to 0.6 of the normal impulse so far.
        pt = Math.max(-0.6f * pn, Math.min(0.6f * pn, old + t));
        t = pt - old;
        va.add(-ny * t * ima, nx * t * ima);
        vb.add(ny * t * imb, -nx * t * imb);
        a.spin -= iia * ra * t;
        b.spin -= iib * rb * t;
        // The overlap is removed through push, kept apart from velocity.
        float p = (bias - ((a.push.x - b.push.x) * nx + (a.push.y - b.push.y) * ny)) * massN;
        old = pp;
        pp = Math.max(old + p, 0.0f);
        p = pp - old;
        a.push.add(p * nx * ima, p * ny * ima);
        b.push.add(-p * nx * imb, -p * ny * imb);
        // This is the sum of the applied changes scaled by inverse mass, which Contacts.solve
        // tests against 0.5.
        return (Math.abs(d) + Math.abs(t) + Math.abs(p)) * (ima + imb);
    }
}
