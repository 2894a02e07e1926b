package unnamed;

import org.junit.Test;
import javax.microedition.lcdui.Image;
import pl.ctsms.zwierzaki.M;

public class LevelShotTest {
    static void shot(String name) throws Exception {
        int w = GameScreen.screenWidth, h = GameScreen.screenHeight;
        Image img = Image.createImage(w, h);
        int[] rgb = new int[w * h];
        synchronized (M.screen) { M.screen.currentLayer().paint(img.getGraphics()); }
        img.getRGB(rgb, 0, w, 0, 0, w, h);
        java.awt.image.BufferedImage b = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        b.setRGB(0, 0, w, h, rgb, 0, w);
        javax.imageio.ImageIO.write(b, "png", new java.io.File("/tmp/level/" + name + ".png"));
    }
    @Test
    public void shots() throws Exception {
        Emulator.start();
        M.levelIndex = Integer.getInteger("lvl", 1);
        synchronized (M.screen) { M.instance.setMode(2061); }
        Thread.sleep(2500);
        shot("a" + M.levelIndex);
        Emulator.press(-3);Emulator.press(-3);Emulator.press(-1);Emulator.press(-1);
        SaveData.trajectoryBought = true;
        Emulator.press(-1);
        shot("b");
        Emulator.press(-5);
        Thread.sleep(250);
        shot("c");
        Emulator.press(-6);
        Thread.sleep(2500);
        shot("d");
    }
}
