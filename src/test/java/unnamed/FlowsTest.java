package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.TextMessage;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

import com.sun.net.httpserver.HttpServer;

import pl.ctsms.zwierzaki.M;
import server.UpdateServer;

/** The update check, the regulations, the orders and the paid SMS, against the stand-ins in stubs/. */
public class FlowsTest {
    /** test.jad's Update-Server points here. */
    private static final int PORT = 18642;
    private static HttpServer server;

    @BeforeClass
    public static void boot() throws Exception {
        server = UpdateServer.start(PORT);
        Emulator.start();
    }

    /**
     * Every test starts from the main menu with no dialog and no outcome set. Every SMS send fails
     * until a test sets Connection.paid.
     */
    @After
    public void unpaid() {
        Connection.paid = false;
        Connection.refusals = 0;
        M.sms.outcome = 0;
        M.screen.closeDialog();
        M.instance.setMode(0);
    }

    /** The main menu's entry, chosen with the keys. */
    private static void choose(int entry) {
        // Starting from mode 0 with no dialog, the same count of -2 presses always lands on the
        // same entry.
        M.screen.closeDialog();
        M.instance.setMode(0);
        for (int i = 0; i < entry; i++) {
            Emulator.press(-2);
        }
        Emulator.press(-5);
    }

    /** Waits for the dialog that shows text, once any request or send is over. */
    private static void shows(final String text) {
        Emulator.waitUntil("a dialog showing " + text, () -> !GameScreen.inputBlocked && text.equals(text()));
    }

    private static String text() {
        try {
            Dialog d = M.screen.dialog;
            // Fields are found by type, not name: Dialog's Message field, then Message's String[]
            // lines, joined by spaces.
            Object body = field(Dialog.class, Message.class).get(d);
            return String.join(" ", (String[]) field(Message.class, String[].class).get(body));
        } catch (Exception e) {
            // A missing dialog or field reads as null, so shows keeps waiting.
            return null;
        }
    }

    /**
     * Returns the first declared field of exactly that type, made accessible, or null if there is
     * none.
     */
    private static Field field(Class c, Class type) {
        for (Field f : c.getDeclaredFields()) {
            if (f.getType() == type) {
                f.setAccessible(true);
                return f;
            }
        }
        return null;
    }

    private static String last() {
        // Throws if nothing was ever sent.
        TextMessage m = (TextMessage) Connection.sent.lastElement();
        return m.getAddress() + " " + m.getPayloadText();
    }

    @Test
    public void updateCheckAndRegulationsShowTheServersAnswers() throws Exception {
        long checked = M.instance.messageDeadline;
        // An empty answer means no update, and the successful check moves messageDeadline forward.
        UpdateServer.update = "";
        choose(4);
        shows("Masz najnowsz\u0105 wersj\u0119 gry");
        assertTrue(M.instance.messageDeadline > checked);

        // The answer's last two fields become the SMS number and payload sent on accepting, as the
        // assert shows. Unpaid, that send fails.
        UpdateServer.update = "2.0#ZW#7070";
        choose(4);
        Emulator.waitUntil("the offer of 2.0", () -> M.mode == 2054 && M.screen.isDialogOpen() && !GameScreen.inputBlocked);
        Emulator.press(-5);
        shows("Nie uda\u0142o si\u0119, spr\u00f3bowa\u0107 jeszcze raz?");
        assertEquals("sms://7070 ZW", last());

        // An answer without a number gives no offer.
        UpdateServer.update = "2.1#ZW";
        choose(4);
        shows("Masz najnowsz\u0105 wersj\u0119 gry");

        // Clearing the kept regulations makes the next view fetch them from the server.
        UpdateChecker.regulations = null;
        choose(5);
        shows(UpdateServer.RULES);
        assertEquals(2052, M.mode);

        // The server is stopped to check both failures and restarted in finally so the other tests
        // still reach it.
        server.stop(0);
        try {
            checked = M.instance.messageDeadline;
            choose(4);
            shows("Nie uda\u0142o si\u0119 sprawdzi\u0107, musisz pozwoli\u0107 na po\u0142aczenie z Internetem");
            // A failed check leaves the deadline where it was.
            assertEquals(checked, M.instance.messageDeadline);
            choose(5);
            shows("Nie uda\u0142o si\u0119 pobra\u0107 regulaminu ze strony www.rules-site.example. Prosz\u0119 spr\u00f3bowa\u0107 ponownie.");
        } finally {
            server = UpdateServer.start(PORT);
        }
    }

    @Test
    public void ordersGoByTheGatewayAndAWrongNumberIsRefused() throws Exception {
        choose(6);
        shows(UpdateServer.RULES);
        Emulator.press(-5);
        Emulator.waitUntil("the choice", () -> M.mode == 2055);
        Emulator.press(-5);
        shows("Nie uda\u0142o si\u0119, spr\u00f3bowa\u0107 jeszcze raz?");
        assertEquals("sms://29476318 J2MEORDER#MIDP2#MIDP2ZWIERZAKI", last());

        // Select answers yes to the retry, and this time the send goes through.
        Connection.paid = true;
        Emulator.press(-5);
        shows("Nied\u0142ugo otrzymasz link do gry!");
        Emulator.press(-5);
        assertEquals(0, M.mode);

        choose(6);
        shows(UpdateServer.RULES);
        Emulator.press(-5);
        Emulator.waitUntil("the choice", () -> M.mode == 2055);
        // The second choice asks for a friend's number.
        Emulator.press(-2);
        Emulator.press(-5);
        int count = Connection.sent.size();
        enter("12345");
        shows("Podaj poprawny, 9-cio cyfrowy, numer telefonu (ewentualnie poprzedzony +48)");
        Emulator.press(-5);
        enter("600123456");
        shows("Nied\u0142ugo znajomy otrzyma link do gry!");
        // The refused number sends nothing, so there is one SMS for the whole flow, with +48 put
        // before the nine digits.
        assertEquals(count + 1, Connection.sent.size());
        assertEquals("sms://29476318 +48600123456:J2MEORDER#MIDP2#MIDP2ZWIERZAKI", last());
        // The send's thread clears M.phoneNumber after its dialog is up, so it may still be set
        // here.
        Emulator.waitUntil("the number dropped", () -> M.phoneNumber == null);
    }

    /** Types a number into the phone form and presses its OK. */
    private static void enter(String number) throws Exception {
        Emulator.waitUntil("the phone form", () -> GameScreen.display.getCurrent() != M.screen);
        // OK only after the emulator's queued hideNotify of the canvas, as a player's key comes:
        // pressed before it, the dialog's flush under the screen's lock waits on that event.
        final boolean[] hidden = new boolean[1];
        // callSerially runs after the events already queued, the canvas's hideNotify among them.
        GameScreen.display.callSerially(() -> hidden[0] = true);
        Emulator.waitUntil("the canvas hidden", () -> hidden[0]);
        TextField field = (TextField) field(GameScreen.class, TextField.class).get(M.screen);
        field.setString(number);
        M.screen.commandAction((Command) field(GameScreen.class, Command.class).get(M.screen), GameScreen.display.getCurrent());
        Emulator.waitUntil("the game screen", () -> M.screen.isShown());
    }

    @Test
    public void aFailedSendFallsBackToCheaperNumbersAndAsksAgain() {
        int attempts = SaveData.attempts;
        int count = Connection.sent.size();
        M.instance.setMode(4114);
        M.instance.dialogAnswer(0);
        shows("Nie uda\u0142o si\u0119, spr\u00f3bowa\u0107 jeszcze raz?");
        // One failed attempt tries three numbers in turn and grants no attempts.
        assertEquals(count + 3, Connection.sent.size());
        assertEquals("sms://27565222 ZWIERZAKI 4114", last());
        assertEquals(attempts, SaveData.attempts);

        Connection.paid = true;
        // With one more refusal and then payment, there are two sends, the second on 28022422, and
        // 101 attempts are added.
        Connection.refusals = 1;
        Emulator.press(-5);
        shows("Pr\u00f3by zosta\u0142y zakopione! Nacisi\u015bnij OK aby zrestartowa\u0107 plansz\u0119.");
        assertEquals(count + 5, Connection.sent.size());
        assertEquals("sms://28022422 ZWIERZAKI 4114", last());
        assertEquals(attempts + 101, SaveData.attempts);
    }

    @Test
    public void everyPaidSendTakesEffect() {
        Connection.paid = true;
        M.levelIndex = 10;
        SaveData.levelStates[9] = 0;
        int attempts = SaveData.attempts;
        pay(2064);
        // Mode 2064 at level 10 opens the next island: level 9's state becomes 4 and 6 attempts
        // are added.
        Emulator.waitUntil("the next island", () -> SaveData.levelStates[9] == 4 && SaveData.attempts == attempts + 6
                && M.screen.currentLayer() == M.instance.levelSelect);

        M.levelIndex = 1;
        pay(2063);
        Emulator.waitUntil("the next level", () -> M.levelIndex == 2 && M.mode == 2061 && SaveData.levelStates[1] != 0);

        pay(2059);
        shows("Gra zosta\u0142a zapisana");
        Emulator.waitUntil("the main menu", () -> M.mode == 0);
        Emulator.press(-5);

        int[] modes = { 4100, 4101, 4102, 4103 };
        for (int i = 0; i < modes.length; i++) {
            pay(modes[i]);
            // M.sms.outcome 1 with a dialog up marks each of these sends as done.
            Emulator.waitUntil("the dialog of " + modes[i], () -> M.sms.outcome == 1 && M.screen.isDialogOpen());
            Emulator.press(-5);
        }
        assertTrue(SaveData.steeringBought && SaveData.trajectoryBought && SaveData.timeLimitDisabled && SaveData.rememberLauncher);
    }

    @Test
    public void everyPaidHelpActsOnTheLevel() {
        Connection.paid = true;
        M.levelIndex = 1;
        SaveData.campaignMode = false;
        SaveData.levelStates[1] = 0;
        M.instance.setMode(2061);
        final Game level = M.instance.level;
        final int count = level.count;
        final int skunks = kinds(level, 7, 1);
        M.instance.openShop();
        Emulator.press(-5);
        Emulator.press(-2);
        Emulator.press(-5);
        Emulator.waitUntil("a skunk more", () -> kinds(level, 7, 1) == skunks + 1 && M.screen.currentLayer() == level);
        M.instance.openShop();
        Emulator.press(-2);
        Emulator.press(-2);
        Emulator.press(-5);
        Emulator.press(-2);
        Emulator.press(-5);
        shows("Bullet-time zosta\u0142 zakupiony!");
        assertTrue(level.bulletTime);
        Emulator.press(-5);

        final float[] toughness = { 0 };
        int[] modes = { 4098, 4113, 4104, 4105, 4107, 4108, 4112, 4109, 4106 };
        // done[i] is the effect of modes[i], so keep both arrays in the same order.
        Emulator.Condition[] done = { () -> kinds(level, 15, 8) == 1, () -> kinds(level, 8, 8) == level.count - level.next, () -> Ball.toughness == toughness[0] / 2,
                () -> SaveData.helpUsed, () -> level.slingshot.maxLaunchPower == 12, () -> level.slingshot.maxLaunchPower == 14,
                () -> level.board.score == 500, () -> SaveData.animalsBought && level.count == count + 8,
                () -> SaveData.levelStates[0] == 1 && SaveData.levelStates[1] == 4 };
        for (int i = 0; i < modes.length; i++) {
            // Both are reset before each pay, so no condition can hold from an earlier help.
            SaveData.helpUsed = false;
            toughness[0] = Ball.toughness;
            pay(modes[i]);
            Emulator.waitUntil("the help " + modes[i], done[i]);
            // && binds tighter than ||: either back on the level with no outcome pending, or any
            // dialog up.
            Emulator.waitUntil("the level", () -> M.sms.outcome == 0 && M.screen.currentLayer() == level || M.screen.isDialogOpen());
            // Only a dialog is answered: select on the level would fire the animal.
            if (M.screen.isDialogOpen()) {
                Emulator.press(-5);
            }
        }
        Emulator.waitUntil("the next level", () -> M.levelIndex == 2 && M.instance.level != level);
        // The 4106 help has already moved on to level 2.
        pay(4110);
        shows("A spr\u00f3buj teraz nie przej\u015b\u0107 planszy!");
        Emulator.press(-5);
        Emulator.waitUntil("the won level", () -> SaveData.autoWin && M.mode == 3001);
    }

    /** The level's animals whose kind, masked, is the value: 1 skunk, 8 on fire, 8 with 15 a squirrel on fire. */
    private static int kinds(Game level, int mask, int value) {
        int n = 0;
        for (int i = 0; i < level.count; i++) {
            n += (level.kinds[i] & mask) == value ? 1 : 0;
        }
        return n;
    }

    /** The player's yes to the dialog that offers it. */
    private static void pay(int mode) {
        try {
            // the last send's thread clears its number once its dialog is up
            Thread.sleep(200);
        } catch (InterruptedException e) {
        }
        M.screen.closeDialog();
        M.instance.setMode(mode);
        M.instance.dialogAnswer(0);
    }
}
