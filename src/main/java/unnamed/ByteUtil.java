package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import pl.ctsms.zwierzaki.M;

/** Images, time, drawing and number helpers. */
public final class ByteUtil {
    public static final Random random = new Random();

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /** The phone form's rule: exactly 9 digits, optionally after "+48". */
    public static boolean isValidNumber(String number) {
        // Only the prefix is stripped, so spaces or dashes make the length check fail.
        if (number.startsWith("+48")) {
            number = number.substring(3);
        }
        if (number.length() != 9) {
            return false;
        }
        for (int i = 0; i < 9; i++) {
            if (number.charAt(i) < '0' || number.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    /** The image "/" + name + ".png" from the game's resources, or null when there is none. */
    public static Image loadImage(String name) {
        try {
            // Names resolve from the resource root. An IOException gives null, so callers must
            // test for it.
            return Image.createImage("/" + name + ".png");
        } catch (IOException e) {
            return null;
        }
    }

    /** A round dot of the given diameter in the given colour, on a transparent ground. */
    public static Image recolorSprite(int size, int color) {
        int[] rgb = new int[size * size];
        for (int i = 0; i < rgb.length; i++) {
            // Twice the distance of the pixel's centre from the dot's centre, against the diameter.
            int dx = 2 * (i % size) + 1 - size;
            int dy = 2 * (i / size) + 1 - size;
            // Doubled offsets against the diameter test the radius without halves. For size 4, dx
            // runs -3, -1, 1, 3, and the corner (-3, -3) gives 18 > 16, which is outside.
            if (dx * dx + dy * dy <= size * size) {
                // Alpha is forced opaque. Pixels outside stay 0, which is fully transparent.
                rgb[i] = 0xff000000 | color;
            }
        }
        return Image.createRGBImage(rgb, size, size, true);
    }

    /** The image scaled by percent / widthBase across and percent / heightBase down (nearest pixel). */
    public static Image scaleImage(Image image, int percent, int widthBase, int heightBase) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] src = new int[w * h];
        image.getRGB(src, 0, w, 0, 0, w, h);
        // For example, w 40, percent 150 and base 100 give 60. The minimum of 1 keeps a tiny
        // result a valid image.
        int sw = Math.max(1, w * percent / widthBase);
        int sh = Math.max(1, h * percent / heightBase);
        int[] rgb = new int[sw * sh];
        for (int y = 0; y < sh; y++) {
            for (int x = 0; x < sw; x++) {
                // Source row y * h / sh and column x * w / sw round down, so they never pass the
                // last pixel.
                rgb[y * sw + x] = src[y * h / sh * w + x * w / sw];
            }
        }
        return Image.createRGBImage(rgb, sw, sh, true);
    }

    /**
     * A full-width bar M.barHeight high in the given colour, at the screen's bottom when anchor
     * holds Graphics.BOTTOM, else at its top; the graphics colour is left as it was.
     */
    public static void drawBar(Graphics g, int color, int anchor) {
        int old = g.getColor();
        g.setColor(color);
        int y = (anchor & Graphics.BOTTOM) != 0 ? GameScreen.screenHeight - M.barHeight : 0;
        g.fillRect(0, y, GameScreen.screenWidth, M.barHeight);
        g.setColor(old);
    }

    /**
     * The sign that a text taller than its window scrolls: a line down the window's height at x with
     * an arrow at each end.
     */
    public static void drawPanel(Graphics g, int x, int y, int height, int contentHeight, int color) {
        g.setColor(color);
        // The shaft stops 3 short of y and y + height - 1, leaving room for the arrow tips there.
        g.drawLine(x + 2, y + 3, x + 2, y + height - 4);
        g.fillTriangle(x, y + 3, x + 4, y + 3, x + 2, y);
        g.fillTriangle(x, y + height - 4, x + 4, y + height - 4, x + 2, y + height - 1);
    }
}
