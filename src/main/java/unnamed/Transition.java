package unnamed;

import javax.microedition.lcdui.Graphics;

/** The change from one screen to the next. */
public final class Transition extends Layer {
    public static int mode;

    public Transition(Layer from, int mode) {
    }

    public final void start(Game game) {
    }

    public final void paint(Graphics g) {
    }
}
