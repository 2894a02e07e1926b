/*
 * Draws up to two horizontally centred text lines, each over a bar from ByteUtil.drawBar. line1
 * sits in a band of M.barHeight at the bottom of the screen and line2 in one at the top. The
 * setters cache each line's width and x so that paint only draws, and a null line is skipped.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import pl.ctsms.zwierzaki.M;

public final class InfoSprite
extends Layer {
    private final BitmapFont font;
    private int textColor = 39321;
    public String line1 = null;
    public String line2 = null;
    private int line2Width;
    private int line1Width;
    private int line1X;
    private int line2X;
    private final int line1Y;
    private final int line2Y;

    public final void setLine1(String text1) {
        this.line1 = text1;
        // Null hides the line: the old width and x stay, but paint skips it.
        if (this.line1 != null) {
            this.line1Width = this.font.stringWidth(this.line1);
            // Centre offset: e.g. a width of 200, padding 20 and text 80 wide gives (200 - 100) / 2
            // = 50.
            this.line1X = (GameScreen.screenWidth - (M.textPadding + this.line1Width)) / 2;
        }
    }

    public final void setLine2(String text2) {
        this.line2 = text2;
        if (this.line2 != null) {
            this.line2Width = this.font.stringWidth(this.line2);
            this.line2X = (GameScreen.screenWidth - (M.textPadding + this.line2Width)) / 2;
        }
    }

    public InfoSprite() {
        this.font = BitmapFont.INFO;
        this.height = this.font.height;
        this.x = 0;
        this.y = GameScreen.screenHeight - this.height;
        this.width = GameScreen.screenWidth;
        // Each line is centred vertically in its band; with a band of 24 and a font of 10, line2Y
        // is (24 - 10) >> 1 = 7, and line1Y is that plus screenHeight - 24.
        this.line1Y = GameScreen.screenHeight - M.barHeight + (M.barHeight - this.font.height) / 2;
        this.line2Y = M.barHeight - this.font.height >> 1;
    }

    public final void paint(Graphics g) {
        g.setColor(this.textColor);
        if (this.line1 != null) {
            ByteUtil.drawBar(g, M.barColor, 40);
            this.font.drawString(g, this.line1, this.line1X, this.line1Y);
        }
        if (this.line2 != null) {
            ByteUtil.drawBar(g, M.barColor, 24);
            this.font.drawString(g, this.line2, this.line2X, this.line2Y);
        }
    }
}
