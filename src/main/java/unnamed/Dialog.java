package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import pl.ctsms.zwierzaki.M;

/**
 * A framed box centred on the screen: an optional image, the word-wrapped body and the option
 * labels in the given font. Up and down move between the options, select answers with the one
 * chosen; a dialog without options (a "please wait") is closed by the code that opened it.
 */
public final class Dialog {
    private static final int PAD = 4;
    private final int width;
    private final int height;
    private Message body;
    /** Height of the body's window; a taller body scrolls in it. */
    private final int bodyHeight;
    private final String[] options;
    /** The options in view: a longer list scrolls to keep the chosen one in it. */
    private final int shown;
    private Image image;
    private final BitmapFont font;
    int selected;

    public Dialog(int width, int height, String body, String[] options, Image image, BitmapFont font) {
        this.width = width;
        this.options = options;
        this.image = image;
        this.font = font;
        // Room on the right for the scroll sign of a body taller than its window.
        this.body = new Message(body, width - 4 * PAD);
        this.body.align = 1;
        int rest = 2 * PAD + (image == null ? 0 : image.getHeight() + PAD);
        // At least two lines of the body stay in view.
        shown = options == null ? 0 : Math.min(options.length, (height - rest - PAD - 2 * font.height) / font.height);
        rest += options == null ? 0 : shown * font.height + PAD;
        // The body takes what is left, up to its own height.
        bodyHeight = Math.min(this.body.height, height - rest);
        if (bodyHeight < this.body.height) {
            this.body.setLimit(bodyHeight);
        }
        // The box shrinks around a short body, so the height passed in is only an upper bound.
        this.height = rest + bodyHeight;
    }

    public final void close() {
        body.release();
        image = null;
    }

    /** Left and right, and up and down where there are no options to move between, scroll the body. */
    public final void keyPressed(int gameKey, int rawKey) {
        // A single option cannot be moved off, so keys -1 and -2 scroll the body instead.
        if (options != null && options.length > 1 && (gameKey == -1 || gameKey == -2)) {
            // Adding the length before the modulo wraps 0 back to length - 1.
            selected = (selected + options.length + (gameKey == -1 ? -1 : 1)) % options.length;
        } else if (options != null && (gameKey == -5 || gameKey == -6)) {
            // The dialog closes before the answer goes out.
            M.screen.closeDialog();
            M.instance.dialogAnswer(selected);
        } else {
            // Game keys -3 and -4 are passed to the body as -1 and -2.
            body.keyPressed(rawKey, gameKey == -3 ? -1 : gameKey == -4 ? -2 : gameKey);
        }
    }

    public final void keyRepeated(int gameKey, int rawKey) {
        // Only keys -1 to -4 repeat, so a held key never answers twice.
        if (gameKey <= -1 && gameKey >= -4) {
            keyPressed(gameKey, rawKey);
        }
    }

    public final void paint(Graphics g) {
        int left = (GameScreen.screenWidth - width) / 2;
        int top = (GameScreen.screenHeight - height) / 2;
        g.setColor(0);
        g.fillRect(left, top, width, height);
        g.setColor(0xf80000);
        g.drawRect(left, top, width - 1, height - 1);
        int y = top + PAD;
        if (image != null) {
            g.drawImage(image, left + width / 2, y, Graphics.TOP | Graphics.HCENTER);
            y += image.getHeight() + PAD;
        }
        body.x = left + 2 * PAD;
        body.y = y;
        body.paint(g);
        if (bodyHeight < body.height) {
            ByteUtil.drawPanel(g, left + width - 2 * PAD, y, bodyHeight, body.height, body.color);
        }
        y += bodyHeight + PAD;
        // This keeps the chosen option near the middle; with 10 options, 4 shown and selected 9,
        // min(7, 6) = 6 shows options 6 to 9.
        int first = Math.max(0, Math.min(selected - shown / 2, (options == null ? 0 : options.length) - shown));
        for (int i = first; i < first + shown; i++) {
            if (i == selected) {
                g.setColor(0xf80000);
                g.fillRect(left + PAD, y, width - 2 * PAD, font.height);
            }
            g.setColor(0xffffff);
            font.drawString(g, options[i], left + width / 2, y, Graphics.TOP | Graphics.HCENTER);
            y += font.height;
        }
    }
}
