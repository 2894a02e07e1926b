package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** A font that draws and measures text, in the graphics' current colour. */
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
        // This is the width of '0'; in a proportional face other digits may have other widths.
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

    /**
     * The anchor is placed as an image's is: Graphics.HCENTER or RIGHT across, VCENTER or BOTTOM
     * down (ScoreScreen centres its medal counts on y with VCENTER alone).
     */
    public final void drawString(Graphics g, String s, int x, int y, int anchor) {
        // When both are set, HCENTER wins over RIGHT and VCENTER wins over BOTTOM.
        if ((anchor & Graphics.HCENTER) != 0) {
            // Integer halving puts text of odd width half a pixel left of true centre.
            x -= stringWidth(s) / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= stringWidth(s);
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= height / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= height;
        }
        g.setFont(font);
        // x and y are already moved for the anchor, so the platform always draws from the
        // top-left.
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
