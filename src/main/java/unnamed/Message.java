package unnamed;

import javax.microedition.lcdui.Graphics;

/** A word-wrapped text box. */
public final class Message {
    public int x;
    public int y;
    public int align;
    public int color = 0xffffff;
    public int height;
    public int state;
    private final String text;

    public Message(String text, int width) {
        this.text = text;
    }

    public final void start() {
    }

    public final void skip() {
    }

    public final boolean isFinished() {
        return true;
    }

    public final void setLimit(int limit) {
    }

    public final void keyPressed(int rawKey, int gameKey) {
    }

    public final void paint(Graphics g) {
    }

    public final void release() {
    }
}
