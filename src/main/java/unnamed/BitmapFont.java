package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** A font that draws and measures text. */
public final class BitmapFont {
    public static final BitmapFont SMALL = new BitmapFont(Font.SIZE_SMALL);
    public static final BitmapFont LARGE = new BitmapFont(Font.SIZE_LARGE);
    public static final BitmapFont INFO = new BitmapFont(Font.SIZE_SMALL);
    public static final BitmapFont defaultFont = new BitmapFont(Font.SIZE_MEDIUM);
    private final Font font;
    public final int height;
    public final int digitWidth;

    private BitmapFont(int size) {
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, size);
        height = font.getHeight();
        digitWidth = font.charWidth('0');
    }

    public final int charWidth(char c) {
        return font.charWidth(c);
    }

    public final int stringWidth(String s) {
        return font.stringWidth(s);
    }

    public final void drawString(Graphics g, String s, int x, int y) {
        drawString(g, s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawString(Graphics g, String s, int x, int y, int anchor) {
        g.setFont(font);
        g.drawString(s, x, y, anchor);
    }
}
