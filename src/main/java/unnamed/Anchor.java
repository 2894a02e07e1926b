package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The static ground of a level: a polyline of points from left to right (screen pixels, y down), solid
 * below it. normals[p] is the upward normal of the segment from points[p] to points[p + 1] (the last
 * point repeats the one before); slots has one contact slot per ground point.
 */
public class Anchor extends Ball {
    public Vec2[] points;
    public Vec2[] normals;

    public Anchor(float[] xs, float[] ys) {
        kind = 1;
        isStatic = true;
        dynamicBody = false;
        int n = xs.length;
        points = new Vec2[n];
        normals = new Vec2[n];
        // One contact slot per ground point, as Ball.slots expects.
        slots = new Cell[n];
        // The bounds start at point 0, so there must be at least one point.
        float left = xs[0], right = xs[0], top = ys[0], bottom = ys[0];
        for (int p = 0; p < n; p++) {
            points[p] = new Vec2(xs[p], ys[p]);
            left = Math.min(left, xs[p]);
            right = Math.max(right, xs[p]);
            top = Math.min(top, ys[p]);
            bottom = Math.max(bottom, ys[p]);
            if (p > 0) {
                float ex = xs[p] - xs[p - 1], ey = ys[p] - ys[p - 1], d = (float) Math.sqrt(ex * ex + ey * ey);
                // The unit normal is (ey, -ex) / d, so a segment going right, from (0,0) to
                // (10,0), gets (0,-1), which is up on screen. Consecutive points must differ, or d
                // is 0.
                normals[p - 1] = new Vec2(ey / d, -ex / d);
            }
        }
        // A ground of a single point gets a straight-up normal.
        normals[n - 1] = n > 1 ? normals[n - 2] : new Vec2(0.0f, -1.0f);
        // worldSize is static, so the last ground built sets it for every body's isOffScreen.
        worldSize.set(right, bottom);
        hx = (right - left) / 2.0f;
        hy = (bottom - top) / 2.0f;
        setPosition(left + hx, top + hy);
    }

    // Separation of b from the segment that starts at point p, with n set to the normal from the ground
    // towards b; MAX_VALUE when this segment cannot touch b. Past a convex joint or an end of the ground
    // the corner point counts; under a hollow joint, where neither segment lies over b, both lines do.
    final float gap(Ball b, int p, Vec2 n) {
        // The last point starts no segment.
        if (p + 1 >= points.length) return Float.MAX_VALUE;
        float t = along(p, b);
        boolean corner = false;
        if (t < 0.0f) {
            // a convex start is the corner of the segment before
            if (p > 0 && (turn(p - 1) > 0.0f || along(p - 1, b) < 1.0f)) return Float.MAX_VALUE;
            corner = p == 0;
        } else if (t >= 1.0f) {
            corner = p + 2 == points.length || turn(p) > 0.0f;
            if (!corner && along(p + 1, b) >= 0.0f) return Float.MAX_VALUE;
        }
        Vec2 v = points[t < 0.0f ? p : p + 1];
        float vx = b.position.x - v.x, vy = b.position.y - v.y;
        if (!corner) {
            n.set(normals[p]);
            // Along n, a box reaches hx|n.x| + hy|n.y|, and a circle reaches its radius hx.
            return vx * n.x + vy * n.y - (b.box ? b.hx * Math.abs(n.x) + b.hy * Math.abs(n.y) : b.hx);
        }
        if (b.box) return overlap(vx, vy, b.hx, b.hy, n);
        float d = (float) Math.sqrt(vx * vx + vy * vy);
        n.set(vx / d, vy / d);
        return d - b.hx;
    }

    // Where b's centre lies along segment q: 0 at its start, 1 at its end.
    private float along(int q, Ball b) {
        Vec2 s = points[q], e = points[q + 1];
        float ex = e.x - s.x, ey = e.y - s.y;
        // Segment (0,0)-(10,0) with the centre at x 5 gives 0.5.
        return ((b.position.x - s.x) * ex + (b.position.y - s.y) * ey) / (ex * ex + ey * ey);
    }

    // How the ground turns at point q + 1: above 0 where it bends down (a convex corner).
    private float turn(int q) {
        Vec2 a = points[q], b = points[q + 1], c = points[q + 2];
        // A cross product: (0,0), (10,0), (20,10) gives 100, a downward bend because y grows
        // downward.
        return (b.x - a.x) * (c.y - b.y) - (b.y - a.y) * (c.x - b.x);
    }

    // The ground filled below its line, far enough down to cover the screen.
    public void paint(Graphics g) {
        g.setColor(fill == 0 ? 0x808080 : fill);
        // Reaches 1000 below the lowest point.
        int b = (int) worldSize.y + 1000;
        for (int p = 0; p + 1 < points.length; p++) {
            int x0 = (int) points[p].x, y0 = (int) points[p].y, x1 = (int) points[p + 1].x, y1 = (int) points[p + 1].y;
            // Two triangles fill the band from the segment down to b.
            g.fillTriangle(x0, y0, x1, y1, x1, b);
            g.fillTriangle(x0, y0, x1, b, x0, b);
        }
    }

    // Its surface line in the second colour.
    public void paintDetails(Graphics g) {
        g.setColor(edge == 0 ? 0x404040 : edge);
        for (int p = 0; p + 1 < points.length; p++) {
            g.drawLine((int) points[p].x, (int) points[p].y, (int) points[p + 1].x, (int) points[p + 1].y);
        }
    }
}
