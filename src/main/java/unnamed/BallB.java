package unnamed;

/** Body kind 2: a small round body; the ground stage gives it one contact a ground point. */
public class BallB extends Ball {
    public BallB(float x, float y, float radius, float mass) {
        // Against the ground (kind 1) its key is 1 * 4 + 2 = 6, the contactSolver stage.
        super(x, y, radius, radius, mass, 2);
    }
}
