package unnamed;

/** A layer drawn over another with states of its own. */
public abstract class Sprite extends Layer {
}
