package unnamed;

/** Body kind 0. */
public class BallA extends Ball {
}
