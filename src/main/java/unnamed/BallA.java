package unnamed;

/** Body kind 0: a round body (animals and bears). */
public class BallA extends Ball {
    public BallA(float x, float y, float radius, float mass) {
        // The radius serves as both half-sizes; kind 0 keys its contact stages.
        super(x, y, radius, radius, mass, 0);
    }
}
