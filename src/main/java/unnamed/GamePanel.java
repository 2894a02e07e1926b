package unnamed;

import javax.microedition.lcdui.Graphics;

/** The level's panel and menu. */
public final class GamePanel {
    public int frames;
    public Object menu;
    private final Game game;

    public GamePanel(Game game) {
        this.game = game;
    }

    public final void drawPanel(Graphics g) {
    }

    public final void drawOverlay(Graphics g) {
    }

    public final void drawStatus(Graphics g, boolean full) {
    }

    public final void drawTo(Graphics g, boolean panel, boolean status) {
    }

    public final void setRunning(boolean running) {
    }

    public final void setPaused(boolean paused) {
    }

    public final void setLocked(boolean locked) {
    }

    public final void setScreenMode(int mode) {
    }

    public final void showMenu() {
    }

    public final void select(int item, int direction) {
    }

    public final void refreshMenu() {
    }
}
