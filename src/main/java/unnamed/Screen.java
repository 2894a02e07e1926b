package unnamed;

/** A whole-screen layer with states. */
public abstract class Screen extends Layer {
    protected abstract void setState(int state);

    public void onEnter() {
    }

    public void releaseResources() {
    }

    public void pointerPressed(int x, int y) {
    }
}
