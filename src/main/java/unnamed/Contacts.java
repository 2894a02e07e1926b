package unnamed;

/** The contacts of one step. */
public final class Contacts {
    public final void update() {
    }

    public final Cell[] getPairs() {
        return null;
    }

    public final void prepareTargets(Body[] targets, Ball ball, Ball[] bodies, boolean all) {
    }

    public final void prepareBody(Ball ball, Ball[] bodies) {
    }

    public final void prepare(Cell[] pairs, int iterations, float invDt) {
    }

    public final int solve(Cell[] pairs, int iterations) {
        return iterations;
    }
}
