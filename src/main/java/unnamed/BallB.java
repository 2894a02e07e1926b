package unnamed;

/** Body kind 2. */
public class BallB extends Ball {
}
