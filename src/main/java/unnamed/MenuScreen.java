package unnamed;

import javax.microedition.lcdui.Graphics;

import pl.ctsms.zwierzaki.M;

/**
 * A list of entries: up and down move between them, select hands the chosen one to M. The main
 * menu and the level select are both one.
 */
public final class MenuScreen extends Screen {
    public String[] entries;
    public int selected;
    private final int menuMode;
    /**
     * Indexed by the levelStates values 0 to 4, so a value outside that range throws in refresh.
     */
    private static final String[] LEVEL_STATES = { "zamkni\u0119ta", "z\u0142oto", "srebro", "br\u0105z", "otwarta" };

    public MenuScreen(String[] entries, int menuMode) {
        this.entries = entries;
        this.menuMode = menuMode;
        this.width = GameScreen.screenWidth;
        this.height = GameScreen.screenHeight;
        GameScreen.inputBlocked = false;
    }

    /** Builds the level select's entries anew from the saved level states: "island-level: state". */
    public final void refresh() {
        // Always 50 entries, ten per island, so levelStates' 51st slot is never listed. For
        // example, i = 23 gives "3-4".
        entries = new String[50];
        for (int i = 0; i < 50; i++) {
            entries[i] = (i / 10 + 1) + "-" + (i % 10 + 1) + ": " + LEVEL_STATES[SaveData.levelStates[i]];
        }
    }

    public final void keyPressed(int rawKey, int gameKey) {
        switch (gameKey) {
            case -1:
                // Adding length before subtracting keeps the index from going negative, so up from
                // the first entry wraps to the last.
                selected = (selected + entries.length - 1) % entries.length;
                break;
            case -2:
                selected = (selected + 1) % entries.length;
                break;
            case -5:
            case -6:
                // -5 and -6 both choose the selected entry, while -7 backs out and is passed on as
                // -1.
                M.instance.menuSelected(menuMode, selected);
                break;
            case -7:
                M.instance.menuSelected(menuMode, -1);
                break;
        }
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        BitmapFont font = BitmapFont.LARGE;
        // A short list is centred, and a list taller than the screen starts at 0.
        int top = Math.max(0, (height - entries.length * font.height) / 2);
        // This keeps the selection near mid-screen but never scrolls past the last screenful. For
        // example, with 50 entries, 10 rows and selected 3, max(0, min(-2, 40)) gives 0.
        int first = Math.max(0, Math.min(selected - (height / font.height) / 2, entries.length - height / font.height));
        for (int i = first; i < entries.length; i++) {
            g.setColor(i == selected ? 0xffcc00 : 0xffffff);
            font.drawString(g, entries[i], width / 2, top + (i - first) * font.height, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
