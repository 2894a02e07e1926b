package pl.ctsms.zwierzaki;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.ByteUtil;
import unnamed.Game;
import unnamed.GameScreen;
import unnamed.Layer;
import unnamed.MenuScreen;
import unnamed.SaveData;
import unnamed.ScoreScreen;
import unnamed.Transition;
import unnamed.UpdateChecker;

/**
 * The MIDlet: starts the game screen, keeps the game's shared state and acts on the player's
 * choices in menus and dialogs by the mode the game is in.
 */
public final class M extends MIDlet implements Runnable {
    /**
     * Set once by the first startApp; restart() reaches the level through it.
     */
    public static M instance;
    public static GameScreen screen;
    public static UpdateChecker sms;
    public static Transition transition;
    /** What the game is doing now; a dialog's answer is acted on by it. 0 is the main menu. */
    public static int mode;
    /** The current level, counted from 1. */
    public static int levelIndex = 1;
    /**
     * The animal picked in the 4097 and 4098 dialogs; only answers 0 to 4 go on to a purchase.
     */
    public static int selectedAnimal;
    /** A friend's number for an order, null for one's own. */
    public static String phoneNumber;
    /** This build's platform: 2 orders by SMS. */
    public static int platform = 2;
    public static int portOffset = 0;
    public static int portDivisor = 1;
    /**
     * The free order SMS goes to (29476318 - timeBase) / timeDivisor; the defaults 0 and 1 leave
     * that number as it is. timeDivisor must not be 0.
     */
    public static int timeBase = 0;
    public static int timeDivisor = 1;
    public static String gameCode = "ZWIERZAKI";
    public static String[] modelNames = { "MIDP2" };
    /**
     * Must index modelNames; with its one entry the order text is
     * "J2MEORDER#MIDP2#MIDP2ZWIERZAKI".
     */
    public static int modelIndex;
    public static Image mainImage;
    public static Image tutorBackdrop;
    public static boolean tutorStarted;
    /** The tutor's texts: the tutorial's steps 0 to 14 (TutorialSprite); 1, 2, 3 and 14 are the level's help too. */
    public static String[] tutorTextList = {
            "Cze\u015b\u0107! Naucz\u0119 Ci\u0119 gra\u0107. Lewy klawisz funkcyjny pomija nauk\u0119.",
            "Nied\u017awiedzie zaj\u0119\u0142y wyspy. Str\u0105\u0107 je wszystkie zwierzakami z procy.",
            "Strza\u0142ki w g\u00f3r\u0119 i w d\u00f3\u0142 zmieniaj\u0105 kierunek strza\u0142u.",
            "Strza\u0142ki w lewo i w prawo naci\u0105gaj\u0105 i luzuj\u0105 proc\u0119. Mocniej znaczy dalej.",
            "\u015arodkowy klawisz strzela. Spr\u00f3buj teraz!",
            "Dobrze! W grze lewy klawisz funkcyjny otwiera menu planszy. Oto ono.",
            "Dalej wraca do gry, Od nowa zaczyna plansz\u0119, Sklep ma pomoce, a Menu wychodzi.",
            "Plansza zaczyna si\u0119 od nowa. Str\u0105\u0107 nied\u017awiedzie, zanim sko\u0144cz\u0105 si\u0119 zwierzaki.",
            "Mocno uderzony nied\u017awied\u017a odpada. Ka\u017cde trafienie daje punkty.",
            "Im wi\u0119cej zwierzak\u00f3w zostanie, tym lepszy medal. Strzelaj dalej!",
            "Prawy klawisz funkcyjny pokazuje stan planszy. Zobacz.",
            "Tu widzisz plansz\u0119, nied\u017awiedzie, zwierzaki i punkty. Strzel jeszcze raz!",
            "To ju\u017c wszystko. Graj dalej sam. Powodzenia!",
            "Brawo, nied\u017awiedzie str\u0105cone! Plansza zacznie si\u0119 od nowa. Powodzenia!",
            "\u015arodkowy klawisz strzela, lewy funkcyjny otwiera menu, a prawy pokazuje stan planszy." };
    public static int barColor = 0x202020;
    public static int barHeight = 16;
    public static int textPadding = 0;
    /** The gold medals an island needs before the next one opens. */
    public static int[] requiredMedals = { 5, 6, 7, 8, 0 };
    public static Image spriteSheet;
    public static int arrowWidth;
    public static int arrowHeight;
    /** The score screen arrow's heights, one a frame: it bobs over the current island. */
    public static int[] arrowYs = { 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 11, 11, 10, 10, 9, 9 };
    public static int arrowIndex;
    /** The update server's key for Util.decrypt. */
    public static byte[] cipherKey = { 0x5a, 0x17, 0x3c };

    public Layer nextScreen;
    public Game level;
    public MenuScreen levelSelect;
    public long messageDeadline;

    /**
     * The order must match the cases of menuSelected.
     */
    private static final String[] MAIN_MENU = { "Graj", "Wybierz plansz\u0119", "Samouczek", "Wyniki", "Sprawd\u017a aktualizacj\u0119", "Regulamin", "Zam\u00f3w gr\u0119", "Zapisz gr\u0119 SMSem", "Wyj\u015bcie" };

    protected final void startApp() {
        // startApp runs again after each pause. Only the first call builds the state, and every
        // call puts the screen back on the display.
        if (screen == null) {
            GameScreen.display = Display.getDisplay(this);
            screen = new GameScreen();
            transition = new Transition(null, 0);
            instance = this;
            SaveData.load();
            levelSelect = new MenuScreen(null, 1);
            sms = new UpdateChecker();
            // The screen holds no layer yet; the first one is set under its lock, before the
            // render thread can tick it.
            synchronized (screen) {
                // One layer slot, which setMode(0) fills at once with the main menu.
                screen.setLayers(new Layer[1]);
                setMode(0);
            }
        }
        GameScreen.display.setCurrent(screen);
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        // Progress and settings are saved separately, by SaveData.save(false) and save(true).
        saveProgress();
        saveSettings();
    }

    /** Runs the work that UpdateChecker's startRequest and startSms hand on. */
    public final void run() {
        sms.performRequest();
        sms.sendSms();
        // A paid send that left no dialog to answer goes on at once; under the screen's lock, as
        // a key's answer to a dialog is, so the two never both answer.
        synchronized (screen) {
            if (sms.outcome > 0 && !screen.isDialogOpen()) {
                dialogAnswer(0);
            }
        }
    }

    /** Maps a raw key code to the game keys: -1 up, -2 down, -3 left, -4 right, -5 select, -6 and -7 the soft keys. */
    public static int mapKey(int rawKey) {
        if (rawKey <= -1 && rawKey >= -7) {
            return rawKey;
        }
        // MicroEmulator's default device already gives the arrows, select and soft keys these
        // codes; its number keys 2, 8, 4, 6 and 5 have none, so they are mapped here.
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
        return rawKey;
    }

    public final void handleKey(int gameKey) {
    }

    public final void setMode(int newMode) {
        // Modes other than 0 and 2061 only record themselves. The screen keeps its layer, and the
        // mode decides how the next dialog is answered.
        mode = newMode;
        if (newMode == 0) {
            // A new main menu is built each time.
            screen.setLayer(new MenuScreen(MAIN_MENU, 0));
        } else if (newMode == 2061) {
            // Starts the level M.levelIndex; the caller sets SaveData.campaignMode.
            level = new Game();
            screen.setLayer(level);
        }
    }

    /** The answer of a menu: the entry chosen, or -1 for back. */
    public final void menuSelected(int menuMode, int entry) {
        // Any mode but 0 here belongs to the level select, whose -1 goes back to the main menu.
        if (menuMode != 0) {
            levelSelected(entry);
            return;
        }
        // The cases follow MAIN_MENU's order. -1 matches none of them, so the main menu stays
        // open.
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
                // Saved first, because the platform does not call destroyApp after
                // notifyDestroyed.
                destroyApp(true);
                notifyDestroyed();
                break;
        }
    }

    /** The answer of the dialog that was open: the option chosen. */
    public final void dialogAnswer(int option) {
        // A local copy: the branches below move it on with setMode(m = ...) and test it
        // afterwards.
        int m = mode;
        // What the last send came to: 1 paid, -1 failed (its dialog asks to try again), 0 nothing.
        int sent = sms.outcome;
        // Cleared at once, so a later dialog never sees the same send twice.
        sms.outcome = 0;
        // These are the level's own dialogs; the send's outcome has been cleared for them too.
        if (m >= 3000 && m < 3100) {
            level.answer(option);
            return;
        }
        // After a failed send, the first option tries the same send again.
        if (sent < 0 && option == 0) {
            sms.resendSms();
            return;
        }
        // After a paid send nothing more is offered; only the closing branches below run.
        if (sent == 0) {
            boolean buy = option == 0;
            if (m == 4096) {
                // the shop's entries (openShop) buy these modes; 4111 offers the extras
                int[] helps = { 4097, 4098, 4111, 4103, 4104, 4105, 4106, 4107, 4108, 4109, 4110, 4112, 4114 };
                // There are 13 modes for 14 entries. The last entry, Powrót, buys nothing, and the
                // level resumes.
                buy = option < helps.length;
                if (buy) {
                    setMode(m = helps[option]);
                }
                // These three ask a second question first, and its answer comes back in their
                // mode.
                if (m == 4097 || m == 4098 || m == 4111) {
                    screen.showDialog(m == 4111 ? "Dodatek za SMS, kt\u00f3ry?" : m == 4097 ? "Dodatkowy zwierzak za SMS, kt\u00f3ry?"
                            : "Podpalenie zwierzaka za SMS, kt\u00f3rego?", m == 4111 ? GameScreen.EXTRA_NAMES : GameScreen.ANIMAL_NAMES);
                    return;
                }
            } else if (m == 4111) {
                int[] extras = { 0, 4099, 4100, 4101, 4113, 4102 };
                // Entry 0 of extras has no mode, so answer 0 buys nothing.
                buy = option > 0;
                if (buy) {
                    setMode(m = extras[option]);
                }
            } else if (m == 4097 || m == 4098) {
                selectedAnimal = option;
                buy = option < 5;
            }
            switch (m) {
                case 2051:
                    // Any answer to the regulations moves on to asking whom to order for.
                    setMode(2055);
                    screen.showDialog("Komu zam\u00f3wi\u0107 gr\u0119?", GameScreen.CHOICE_LABELS);
                    return;
                case 2055:
                    if (option == 0) {
                        // null marks an order for the player's own phone.
                        phoneNumber = null;
                        setMode(2056);
                        sms.startSms("Wysy\u0142am darmowego SMSa by zam\u00f3wi\u0107 gr\u0119...", "" + (29476318 - timeBase) / timeDivisor,
                                "J2MEORDER#" + modelNames[modelIndex] + "#" + modelNames[0] + gameCode);
                        return;
                    }
                    if (option == 1) {
                        setMode(2057);
                        screen.showPhoneForm();
                        return;
                    }
                    // Any other answer falls through to the closing branches and goes back to the
                    // main menu.
                    break;
                case 2057:
                    screen.showPhoneForm();
                    return;
                case 2054:
                    // Mode 0 is set before sending. The number and text are UpdateChecker's own
                    // fields.
                    setMode(0);
                    if (buy) {
                        sms.startSms("Wysy\u0142am SMSa...", sms.smsNumber, sms.smsText);
                    }
                    return;
            }
            // Only an accepted offer in one of these modes sends an SMS; mode 4096 itself sells
            // nothing.
            if (buy && (m == 2059 || m == 2063 || m == 2064 || m > 4096 && m <= 4114)) {
                // UpdateChecker's numbers, cheapest to dearest; the tier of each help by its mode
                int tier = m == 2059 ? 0 : m < 4097 ? 2 : "000112112201120112".charAt(m - 4097) - '0';
                // The text is the game code and the mode, for example "ZWIERZAKI 4106".
                sms.startSms("Wysy\u0142am SMSa...", "" + sms.smsPorts[tier], gameCode + " " + m);
                return;
            }
        }
        // No, or done: back to where the player was (4106 comes from the level select or the shop),
        // or on after a paid unlock.
        if (sent > 0 && (m == 2063 || m == 4106)) {
            levelIndex += m == 4106 ? 1 : 0;
            setMode(2061);
        } else if (sent > 0 && m == 4114) {
            // The same state change that restart() asks for.
            level.changeState(10);
        } else if (m == 2064 || m == 4106 && screen.currentLayer() != level) {
            showLevelSelect();
        } else if (m >= 4096 && m <= 4114) {
            // Any other shop mode, declined or unpaid, lets the level go on.
            level.resume();
        } else if (m != 0) {
            setMode(0);
        }
    }

    /** Opens the help shop of the level being played: each entry is paid by an SMS. */
    public final void openShop() {
        // Entries 0 to 12 match the helps table in dialogAnswer by position; the last entry,
        // Powrót, has no mode.
        setMode(4096);
        screen.showDialog("Pomoc za SMS, wybierz:", new String[] { "Dodatkowy zwierzak", "Podpal zwierzaka", "Dodatki",
                "Zapami\u0119taj wyrzutni\u0119", "Os\u0142ab nied\u017awiedzie", "Komplet zwierzak\u00f3w", "Pomi\u0144 plansz\u0119", "Przyspieszenie",
                "Mocne przyspieszenie", "Paczka zwierzak\u00f3w", "Wygraj plansz\u0119", "Premia za plansz\u0119", "Wi\u0119cej pr\u00f3b",
                "Powr\u00f3t" });
    }

    /** Starts the campaign at the last level reached; the very first time, the tutorial. */
    private void play() {
        if (!SaveData.tutorialDone) {
            startTutorial();
            return;
        }
        // Scans down from index 49 for the highest reached level: a highest nonzero index of 12
        // gives levelIndex 13. Some index from 0 to 49 must be nonzero, or the scan goes below 0.
        int i = 49;
        while (SaveData.levelStates[i] == 0) {
            i--;
        }
        levelIndex = i + 1;
        SaveData.campaignMode = true;
        setMode(2061);
    }

    public final void showLevelSelect() {
        levelSelect.refresh();
        screen.setLayer(levelSelect);
    }

    /**
     * A reached level is played outside the campaign; a closed one right after a reached one is
     * offered for a paid unlock: the first of an island by 2064, any other by skipping the one
     * before it (4106). Both take M.levelIndex as the chosen level's index from 0.
     */
    private void levelSelected(int entry) {
        if (entry < 0) {
            setMode(0);
        } else if (SaveData.levelStates[entry] != 0) {
            levelIndex = entry + 1;
            SaveData.campaignMode = false;
            setMode(2061);
        } else if (SaveData.levelStates[entry - 1] != 0) {
            levelIndex = entry;
            // no level is being played: the skipped one scores nothing
            level = null;
            // Entry 12 is island 2, level 2-3, and the dialog offers to skip 2-2. Entry 20 is the
            // first level of island 3, so it asks under 2064.
            int island = entry / 10 + 1;
            setMode(entry % 10 == 0 ? 2064 : 4106);
            screen.showDialog(entry % 10 == 0 ? "Wyspa " + island + " jest zamkni\u0119ta. Odblokowa\u0107 j\u0105 SMSem?"
                    : "Plansza " + island + "-" + (entry % 10 + 1) + " jest zamkni\u0119ta. Odblokowa\u0107 j\u0105 SMSem, pomijaj\u0105c plansz\u0119 "
                    + island + "-" + entry % 10 + "?", GameScreen.YES_NO_LABELS);
        }
    }

    private void showScores() {
        SaveData.campaignMode = false;
        screen.setLayer(new ScoreScreen());
    }

    /** Starts the tutorial over level 1: its tutor comes once the bodies have dropped in. */
    private void startTutorial() {
        // All tutor flags are reset so the tutorial starts again from step 0.
        Game.tutorActive = true;
        Game.tutorDone = false;
        Game.tutorRestart = false;
        Game.tutorInfoIndex = 0;
        // Both are set to 1 for the tutorial; restart() sets them back to 2.
        unnamed.GameState.firstSetting = 1;
        unnamed.GameState.secondSetting = 1;
        levelIndex = 1;
        level = new Game();
        screen.setLayer(level);
    }

    /** The update server's address is the app property Update-Server. */
    private void checkUpdate() {
        sms.startRequest("Sprawdzam aktualizacj\u0119...", getAppProperty("Update-Server") + "/update", 1);
    }

    private void showRegulations() {
        setMode(2050);
        sms.startRequest("Pobieram regulamin...", getAppProperty("Update-Server") + "/rules", 3);
    }

    /** The regulations first (2051), then whom to order for. */
    private void orderGame() {
        setMode(2049);
        sms.startRequest("Pobieram regulamin...", getAppProperty("Update-Server") + "/rules", 2);
    }

    private void saveBySms() {
        setMode(2059);
        screen.showDialog("Zapisa\u0107 gr\u0119 SMSem?", GameScreen.YES_NO_LABELS);
    }

    /** Moves the bobbing arrow on by a frame. */
    public static void advance() {
        // Stays between 0 and 15.
        arrowIndex = (arrowIndex + 1) % arrowYs.length;
    }

    /** The level played starts again as a normal one; a tutorial that ran is done. */
    public static void restart() {
        // Marked done and saved before the level changes state, so the save already records the
        // tutorial as done.
        SaveData.tutorialDone = true;
        unnamed.GameState.firstSetting = 2;
        unnamed.GameState.secondSetting = 2;
        saveProgress();
        // Needs the MIDlet's level to be set.
        instance.level.changeState(10);
    }

    public static void saveProgress() {
        SaveData.save(false);
    }

    public final void saveSettings() {
        SaveData.save(true);
    }

    /** The save sent by SMS was paid: the progress is kept here too. */
    public final void confirmSave() {
        saveProgress();
        screen.showDialog("Gra zosta\u0142a zapisana");
    }

    /**
     * Opens the next island's first level when all ten levels of this one are reached and it has
     * its gold medals, or the unlock was paid (mode 2064); true when it opened it.
     */
    public static boolean unlockIsland(int island) {
        // The next island's first index: island 0 gives 10, island 3 gives 40. island < 4 is
        // tested first, so no index past 49 and no requiredMedals[4] is ever read.
        int first = island * 10 + 10;
        // For example, island 1 opens index 20 when indices 10 to 19 are all nonzero and at least
        // six of them are in state 1.
        if (island < 4 && SaveData.levelStates[first] == 0 && countUnlocked(island) == 10
                && (mode == 2064 || countGold(island) >= requiredMedals[island])) {
            // Any nonzero state counts as reached; countGold counts only state 1.
            SaveData.levelStates[first] = 4;
            return true;
        }
        return false;
    }

    public static int countGold(int island) {
        return countLevels(island, 1);
    }

    /** The levels of the island reached. */
    public static int countUnlocked(int island) {
        return 10 - countLevels(island, 0);
    }

    private static int countLevels(int island, int state) {
        int count = 0;
        // The island's ten indices, island * 10 to island * 10 + 9.
        for (int i = island * 10; i < island * 10 + 10; i++) {
            if (SaveData.levelStates[i] == state) {
                count++;
            }
        }
        return count;
    }

    /** Keeps M.levelIndex on the last island when the campaign moves on past its last level. */
    public static void nextIsland() {
        // 50 is the last level: five islands of ten, counted from 1.
        levelIndex = Math.min(50, levelIndex);
    }

    /** Loads the score screen's sprite sheet, the arrow, once. */
    public static void prepareLayout() {
        if (spriteSheet == null) {
            spriteSheet = ByteUtil.loadImage("scoreSprites");
            // The arrow is the whole sheet.
            arrowWidth = spriteSheet.getWidth();
            arrowHeight = spriteSheet.getHeight();
        }
    }
}
