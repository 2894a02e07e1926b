package unnamed;

/** A layer drawn over another with states of its own. */
public abstract class Sprite extends Layer {
    protected abstract void setState(int state);

    public abstract void reset();

    public abstract void release();
}
