package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The level being played: its world, slingshot, panel and rules. */
public final class Game extends Screen {
    public static boolean tutorActive;
    public static boolean tutorDone;
    public static boolean tutorEnabled;
    public static boolean tutorRestart;
    public static int tutorInfoIndex;
    public GamePanel screen = new GamePanel(this);
    public Progress board;

    protected final void setState(int state) {
    }

    public final void paint(Graphics g) {
    }

    public final void changeState(int state) {
        GameState.mode = state;
    }

    public final void clearBoard() {
    }

    public final Image getBackground() {
        return Image.createImage(1, 1);
    }

    public final void drawTrajectory(float dirX, float dirY, int pull, boolean showRope) {
    }

    public final void onShotEnd() {
    }

    public final void playShot(float speed) {
    }

    public final void playSound(int sound, int loops) {
    }

    public final void returnToMenu() {
    }

    public final void addAnimals(int kind, int count, boolean a, boolean b) {
    }

    public final void resume() {
    }

    public final void igniteAnimal(int kind) {
    }

    public final void igniteAllAnimals() {
    }

    public final void enableBulletTime() {
    }

    public final void applyBoost() {
    }

    public final void applyExtraBoost() {
    }

    public final void forceWin() {
    }

    public final void applyLevelBonus() {
    }
}
