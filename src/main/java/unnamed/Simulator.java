package unnamed;

/**
 * Steps the world of a level: world.bodies are its bodies (the Progress array), broadPhase finds their
 * contacts and solver resolves them. A target pushed past dropLimit (x), or any body fallen 200 px
 * below the ground, is knocked out.
 */
public final class Simulator {
    public static Vec2 gravity = new Vec2();
    /**
     * world is this same object, so world.bodies and bodies are the same field.
     */
    public Simulator world = this;
    public Ball[] bodies;
    public Contacts broadPhase;
    public Contacts solver;
    public int dropLimit;

    // Takes the built bodies; knock-outs then score to progress, at full toughness, and a target is
    // past dropLimit beyond the ground's right end.
    public final void init(Ball[] bodies, Progress progress, ContactIndex index, Contacts contacts) {
        this.bodies = bodies;
        // One Contacts object serves both as broad phase and as solver.
        broadPhase = solver = contacts;
        contacts.init(bodies, index);
        Ball.board = progress;
        Ball.toughness = 150.0f;
        dropLimit = (int) Ball.worldSize.x;
    }

    // One step of the targets alone among the bodies (with detailed, also against each other); returns 0
    // when the ball touched something, 1 when not.
    public final int simulate(Ball ball, Body[] targets, float dt, float invDt, boolean detailed) {
        broadPhase.prepareTargets(targets, ball, bodies, detailed);
        // Gravity is added before solving, so the contacts work against this step's pull.
        for (int i = 0; i < targets.length; i++) if (targets[i].active) targets[i].applyGravity(dt, gravity);
        int n = ContactIndex.iterations;
        Cell[] pairs = solver.getPairs();
        solver.prepare(pairs, n, invDt);
        // There are at most 10 passes, ending early once solve returns n.
        for (int k = 0; k < 10 && solver.solve(pairs, n) != n; k++) {}
        boolean hit = solver.touches(ball);
        for (int i = 0; i < targets.length; i++) {
            if (targets[i].active) {
                // The order matters: bounds follow the new position, and clearing forces last
                // keeps them out of the next step.
                targets[i].integratePosition(dt);
                targets[i].updateBounds();
                targets[i].clearForces();
            }
        }
        return hit ? 0 : 1;
    }

    // Knocks out the bodies fallen out of the world and takes the targets that are down from
    // Progress.remainingTargets.
    public final void postStep() {
        // Body 0 is never checked here.
        for (int i = 1; i < bodies.length; i++) {
            for (int k = 0; k < bodies[i].count(); k++) {
                Ball b = bodies[i].part(k);
                // With worldSize.y at 300, a part is knocked out once its minY passes 500.
                if (b.active && b.minY > Ball.worldSize.y + 200.0f) b.knockOut();
                // Every inactive target counts on each call, not only those knocked out in this
                // step.
                if (b.target && !b.active) Progress.remainingTargets--;
            }
        }
    }

    public static void syncAll(Ball[] bodies) {
        for (int i = 0; i < bodies.length; i++) bodies[i].sync();
    }

    public static void syncTargets(Body[] targets) {
        for (int i = 0; i < targets.length; i++) targets[i].sync();
    }

    // The blast from source hits the ball by power * kick, pushing it away by as many px/s.
    public static void applyBlast(Body source, Ball ball, float power, float kick) {
        float dx = ball.position.x - source.position.x, dy = ball.position.y - source.position.y;
        float d = (float) Math.sqrt(dx * dx + dy * dy);
        // If the centres coincide, the direction is zero rather than a division by zero.
        float[] direction = { d > 0.0f ? dx / d : 0.0f, d > 0.0f ? dy / d : 0.0f };
        // source must be a Ball, or the cast throws ClassCastException.
        ball.applyHit(direction, power * kick, ((Ball) source).index);
    }
}
