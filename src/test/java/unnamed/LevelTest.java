package unnamed;

import org.junit.Test;
import javax.microedition.lcdui.Image;

import pl.ctsms.zwierzaki.M;

public class LevelTest {
    @Test
    public void explore() throws Exception {
        Emulator.start();
        System.out.println("screen " + GameScreen.screenWidth + "x" + GameScreen.screenHeight);
        Emulator.press(-5);
        Emulator.waitUntil("level", new Emulator.Condition() { public boolean holds() { return M.instance.level != null; } });
        final Game g = M.instance.level;
        Thread.sleep(300);
        for (int i = 0; i < 40; i++) {
            Thread.sleep(100);
            synchronized (M.screen) {
                System.out.println("mode " + GameState.mode + " bears " + g.bearsLeft() + " ball " + g.slingshot.ball.x + "," + g.slingshot.ball.y + " b0 " + g.bearBalls[0].x + "," + g.bearBalls[0].y+ " rest " + Progress.resting);
            }
        }
        Emulator.press(-3);Emulator.press(-3);Emulator.press(-3);Emulator.press(-1);Emulator.press(-1);
        Emulator.press(-5);
        for (int i = 0; i < 40; i++) {
            Thread.sleep(100);
            synchronized (M.screen) {
                System.out.println("mode " + GameState.mode + " next " + g.next + " launched " + g.slingshot.launched + " ball " + g.slingshot.ball.x + "," + g.slingshot.ball.y + " v " + g.slingshot.ball.velocity.x + "," + g.slingshot.ball.velocity.y + " bears " + g.bearsLeft() + " score " + g.board.score + " dialog " + M.screen.isDialogOpen());
            }
        }
    }
}
