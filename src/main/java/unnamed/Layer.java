package unnamed;

import javax.microedition.lcdui.Graphics;

/** Something GameScreen ticks, draws and hands keys to. */
public abstract class Layer {
    public int x;
    public int y;
    public int width;
    public int height;

    public abstract void paint(Graphics g);

    /**
     * By default draw is just paint, and a subclass may override either one.
     */
    public void draw(Graphics g) {
        paint(g);
    }

    public void update() {
    }

    /**
     * Keys do nothing unless a subclass overrides these three methods.
     */
    public void keyPressed(int rawKey, int gameKey) {
    }

    public void keyRepeated(int rawKey, int gameKey) {
    }

    public void keyReleased(int rawKey, int gameKey) {
    }
}
