package pl.ctsms.zwierzaki;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.Game;
import unnamed.GameScreen;
import unnamed.Layer;
import unnamed.MenuScreen;
import unnamed.Transition;
import unnamed.UpdateChecker;

/**
 * The MIDlet: starts the game screen, keeps the game's shared state and acts on the player's
 * choices in menus and dialogs by the mode the game is in.
 */
public final class M extends MIDlet implements Runnable {
    public static M instance;
    public static GameScreen screen;
    public static UpdateChecker sms;
    public static Transition transition;
    /** What the game is doing now; a dialog's answer is acted on by it. 0 is the main menu. */
    public static int mode;
    /** The current level, counted from 1. */
    public static int levelIndex = 1;
    public static int selectedAnimal;
    /** A friend's number for an order, null for one's own. */
    public static String phoneNumber;
    /** This build's platform: 2 orders by SMS. */
    public static int platform = 2;
    public static int portOffset = 0;
    public static int portDivisor = 1;
    public static int timeBase = 0;
    public static int timeDivisor = 1;
    public static String gameCode = "";
    public static String[] modelNames = { "" };
    public static int modelIndex;
    public static Image mainImage;
    public static Image tutorBackdrop;
    public static boolean tutorStarted;
    public static String[] tutorTextList = { "" };
    public static int barColor = 0x202020;
    public static int barHeight = 16;
    public static int textPadding = 0;
    public static int[] requiredMedals = { 0, 0, 0, 0, 0 };
    public static Image spriteSheet;
    public static int arrowWidth;
    public static int arrowHeight;
    public static int[] arrowYs = { 0 };
    public static int arrowIndex;
    public static byte[] cipherKey = new byte[0];

    public Layer nextScreen;
    public Game level;
    public MenuScreen levelSelect;
    public long messageDeadline;

    private static final String[] MAIN_MENU = { "Graj", "Wybierz plansz\u0119", "Samouczek", "Wyniki", "Sprawd\u017a aktualizacj\u0119", "Regulamin", "Zam\u00f3w gr\u0119", "Zapisz gr\u0119 SMSem", "Wyj\u015bcie" };

    protected final void startApp() {
        if (screen == null) {
            GameScreen.display = Display.getDisplay(this);
            screen = new GameScreen();
            instance = this;
            sms = new UpdateChecker();
            // The screen holds no layer yet; the first one is set under its lock, before the
            // render thread can tick it.
            synchronized (screen) {
                screen.setLayers(new Layer[1]);
                setMode(0);
            }
        }
        GameScreen.display.setCurrent(screen);
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
    }

    /** Runs the work that UpdateChecker's startRequest and startSms hand on. */
    public final void run() {
        sms.performRequest();
        sms.sendSms();
    }

    /** Maps a raw key code to the game keys: -1 up, -2 down, -3 left, -4 right, -5 select, -6 and -7 the soft keys. */
    public static int mapKey(int rawKey) {
        if (rawKey <= -1 && rawKey >= -7) {
            return rawKey;
        }
        switch (rawKey) {
            case '2':
                return -1;
            case '8':
                return -2;
            case '4':
                return -3;
            case '6':
                return -4;
            case '5':
                return -5;
        }
        int action = 0;
        try {
            action = screen.getGameAction(rawKey);
        } catch (Exception e) {
        }
        switch (action) {
            case 1:
                return -1;
            case 6:
                return -2;
            case 2:
                return -3;
            case 5:
                return -4;
            case 8:
                return -5;
        }
        return rawKey;
    }

    public final void handleKey(int gameKey) {
    }

    public final void setMode(int newMode) {
        mode = newMode;
        if (newMode == 0) {
            screen.setLayer(new MenuScreen(MAIN_MENU, 0));
        }
    }

    /** The answer of a menu: the entry chosen, or -1 for back. */
    public final void menuSelected(int menuMode, int entry) {
        if (menuMode != 0) {
            levelSelected(entry);
            return;
        }
        switch (entry) {
            case 0:
                play();
                break;
            case 1:
                showLevelSelect();
                break;
            case 2:
                startTutorial();
                break;
            case 3:
                showScores();
                break;
            case 4:
                checkUpdate();
                break;
            case 5:
                showRegulations();
                break;
            case 6:
                orderGame();
                break;
            case 7:
                saveBySms();
                break;
            case 8:
                destroyApp(true);
                notifyDestroyed();
                break;
        }
    }

    /** The answer of the dialog that was open: the option chosen. */
    public final void dialogAnswer(int option) {
    }

    /** Opens the help shop of the level being played. */
    public final void openShop() {
    }

    private void play() {
    }

    private void showLevelSelect() {
    }

    private void levelSelected(int entry) {
    }

    private void showScores() {
    }

    private void startTutorial() {
    }

    private void checkUpdate() {
    }

    private void showRegulations() {
    }

    private void orderGame() {
    }

    private void saveBySms() {
    }

    public static void advance() {
    }

    public static void restart() {
    }

    public static void saveProgress() {
    }

    public final void saveSettings() {
    }

    public final void confirmSave() {
    }

    public static boolean unlockIsland(int island) {
        return false;
    }

    public static int countGold(int island) {
        return 0;
    }

    public static int countUnlocked(int island) {
        return 0;
    }

    public static void nextIsland() {
    }

    public static void prepareLayout() {
    }
}
