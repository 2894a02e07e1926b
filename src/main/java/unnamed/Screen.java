package unnamed;

/** A whole-screen layer with states. */
public abstract class Screen extends Layer {
}
