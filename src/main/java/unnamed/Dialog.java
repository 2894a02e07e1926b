package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A box of text, an optional image and options over the game. */
public final class Dialog {
    public Dialog(int width, int height, String body, String[] options, Image image, BitmapFont font) {
    }

    public final void close() {
    }

    public final void keyPressed(int gameKey, int rawKey) {
    }

    public final void keyRepeated(int gameKey, int rawKey) {
    }

    public final void paint(Graphics g) {
    }
}
