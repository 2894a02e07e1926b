package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Images, time, drawing and number helpers. */
public final class ByteUtil {
    public static final Random random = new Random();

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static boolean isValidNumber(String number) {
        return false;
    }

    public static Image loadImage(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (Exception e) {
            return Image.createImage(1, 1);
        }
    }

    public static Image recolorSprite(int size, int color) {
        return Image.createImage(size, size);
    }

    public static Image scaleImage(Image image, int percent, int a, int b) {
        return image;
    }

    public static void drawBar(Graphics g, int color, int alpha) {
    }

    public static void drawPanel(Graphics g, int x, int y, int height, int contentHeight, int color) {
    }
}
