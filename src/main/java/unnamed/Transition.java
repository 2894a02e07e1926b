package unnamed;

import javax.microedition.lcdui.Graphics;

import pl.ctsms.zwierzaki.M;

/**
 * The change of screen: a short black wipe over the last frame (or over the given layer), then the
 * game's mode is set, or for start(game) the game is shown again. Set it as M.instance.nextScreen.
 */
public final class Transition extends Layer {
    /** The wipe's style: 2 wipes down from the top, any other value across from the left. */
    public static int mode;
    private static final int STEPS = 8;
    private final Layer from;
    /**
     * The mode set after the wipe. It is unrelated to the static mode, which picks the wipe's
     * style.
     */
    private final int target;
    private Game game;
    private int step;

    public Transition(Layer from, int mode) {
        this.from = from;
        this.target = mode;
        width = GameScreen.screenWidth;
        height = GameScreen.screenHeight;
    }

    /** Wipes away what is shown (the tutor over the game) and shows the game again. */
    public final void start(Game game) {
        this.game = game;
        step = 0;
        M.instance.nextScreen = this;
    }

    /** After the wipe, acts once. */
    public final void update() {
        // Acts on the ninth call, when step is 8. Earlier calls only advance, and later ones never
        // match again.
        if (step++ != STEPS) {
            return;
        }
        if (game != null) {
            M.instance.nextScreen = game;
            game = null;
        } else {
            M.instance.setMode(target);
        }
    }

    public final void paint(Graphics g) {
        if (from != null) {
            from.paint(g);
        }
        // At step 4 the wipe covers half the screen, and from step 8 on it covers all of it.
        int done = Math.min(step, STEPS);
        g.setColor(0);
        if (mode == 2) {
            g.fillRect(0, 0, width, height * done / STEPS);
        } else {
            g.fillRect(0, 0, width * done / STEPS, height);
        }
    }
}
