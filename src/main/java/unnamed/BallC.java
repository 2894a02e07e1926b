package unnamed;

/** Body kind 3: a block, a box that slides but does not turn. */
public class BallC extends Ball {
    public BallC(float x, float y, float halfWidth, float halfHeight, float mass) {
        // Against the ground its stage key is 1 * 4 + 3 = 7, the crossBStage.
        super(x, y, halfWidth, halfHeight, mass, 3);
    }
}
