package unnamed;

import javax.microedition.lcdui.Graphics;

import pl.ctsms.zwierzaki.M;

/**
 * The level's panel and menu: the bar with the level's lines, the status box and the level menu
 * (Dalej, Od nowa, Pomoc, Sklep, Menu). In the tutorial Pomoc and Sklep are closed.
 */
public final class GamePanel {
    private static final String[] ENTRIES = { "Dalej", "Od nowa", "Pomoc", "Sklep", "Menu" };
    /** Frames drawn; the menu's cursor blinks by it. */
    public int frames;
    /** The menu's entries while it is shown, null when it is closed. */
    public Object menu;
    public int selected;
    /** The world stands still. */
    public boolean paused;
    /** False once the tutor was skipped: the level ends the tutor at its next tick. */
    public boolean running = true;
    /** The cursor does not move with the keys (the tutor points at an entry). */
    public boolean locked;
    /** 12 shows the status box over the world, 0 not. */
    public int screenMode;
    private final boolean[] enabled = { true, true, true, true, true };
    private final Game game;
    /** The state the menu was opened from, which closing it goes back to. */
    private int menuFrom = 2;

    public GamePanel(Game game) {
        this.game = game;
    }

    /** The bar with the level's lines. */
    public final void drawPanel(Graphics g) {
        game.info.paint(g);
    }

    /** The menu, when it is shown. */
    public final void drawOverlay(Graphics g) {
        if (menu == null) {
            return;
        }
        BitmapFont font = BitmapFont.LARGE;
        // Left of the tutor's text window, which the tutorial and the help show beside it.
        int w = Math.min(GameScreen.screenWidth / 2, GameScreen.screenWidth - 112);
        int h = ENTRIES.length * font.height + 8;
        int x = 4;
        int y = (GameScreen.screenHeight - h) / 2;
        g.setColor(0);
        g.fillRect(x, y, w, h);
        g.setColor(0xf80000);
        g.drawRect(x, y, w - 1, h - 1);
        for (int i = 0; i < ENTRIES.length; i++) {
            // The cursor shows for 8 frames, then hides for 8.
            if (i == selected && (frames & 8) == 0) {
                g.fillRect(x + 4, y + 4 + i * font.height, w - 8, font.height);
            }
            // Closed entries are grey and are skipped by select.
            g.setColor(enabled[i] ? 0xffffff : 0x808080);
            font.drawString(g, ENTRIES[i], x + w / 2, y + 4 + i * font.height, Graphics.TOP | Graphics.HCENTER);
            g.setColor(0xf80000);
        }
    }

    /** The level's figures in a box; full adds the level's best score. */
    public final void drawStatus(Graphics g, boolean full) {
        BitmapFont font = BitmapFont.SMALL;
        String[] lines = { "Plansza " + ((M.levelIndex - 1) / 10 + 1) + "-" + ((M.levelIndex - 1) % 10 + 1),
                "Nied\u017awiedzie: " + game.bearsLeft(), "Zwierzaki: " + game.animalsLeft(),
                "Punkty: " + game.board.score, "Rekord: " + SaveData.levelResults[M.levelIndex - 1] };
        // The fifth line is the best score.
        int n = full ? 5 : 4;
        // Left of the tutor's text window, which the tutorial shows beside it.
        int w = Math.min(GameScreen.screenWidth / 2, GameScreen.screenWidth - 112);
        int x = 4;
        int y = M.barHeight + 4;
        g.setColor(0x202020);
        g.fillRect(x, y, w, n * font.height + 8);
        g.setColor(0xffffff);
        for (int i = 0; i < n; i++) {
            font.drawString(g, lines[i], x + w / 2, y + 4 + i * font.height, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /** The level as it stands, with the bar and the status box when asked. */
    public final void drawTo(Graphics g, boolean panel, boolean status) {
        game.drawWorld(g);
        if (panel) {
            drawPanel(g);
        }
        if (status) {
            drawStatus(g, true);
        }
    }

    public final void setRunning(boolean running) {
        this.running = running;
    }

    /** Pauses or goes on; going on closes the menu and goes back to the state it came from. */
    public final void setPaused(boolean paused) {
        this.paused = paused;
        // Only an open menu is closed, going back to the state it was opened from.
        if (!paused && menu != null) {
            menu = null;
            GameState.mode = menuFrom;
        }
    }

    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    public final void setScreenMode(int mode) {
        screenMode = mode;
    }

    /** Opens the menu and pauses the level. */
    public final void showMenu() {
        // Kept from the first opening, so opening again while open does not remember state 4.
        if (menu == null) {
            menuFrom = GameState.mode;
        }
        refreshMenu();
        menu = ENTRIES;
        paused = true;
        GameState.mode = 4;
    }

    /** Puts the cursor on item, or on the nearest open entry in direction from it. */
    public final void select(int item, int direction) {
        item = Math.max(0, Math.min(ENTRIES.length - 1, item));
        // Ends because entries 0, 1 and 4 are never closed.
        while (!enabled[item]) {
            item = (item + direction + ENTRIES.length) % ENTRIES.length;
        }
        selected = item;
    }

    /** Opens or closes the entries by the level's state. */
    public final void refreshMenu() {
        enabled[2] = !Game.tutorActive;
        enabled[3] = !Game.tutorActive;
        // Moves the cursor up off a closed entry. For example, on Sklep in the tutorial it moves
        // to Od nowa.
        select(selected, -1);
    }

    /** The menu's keys: up and down move, select chooses, the right soft key goes on. */
    final void keyPressed(int gameKey) {
        if ((gameKey == -1 || gameKey == -2) && !locked) {
            // Wraps around: up from Dalej goes to Menu.
            int d = gameKey == -1 ? -1 : 1;
            select((selected + d + ENTRIES.length) % ENTRIES.length, d);
        } else if (gameKey == -5 || gameKey == -6) {
            game.menuChosen(selected);
        } else if (gameKey == -7) {
            // The right soft key is Dalej.
            game.menuChosen(0);
        }
    }
}
