package unnamed;

/** Body kind 3. */
public class BallC extends Ball {
}
