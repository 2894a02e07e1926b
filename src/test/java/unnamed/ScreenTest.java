package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Enumeration;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

import pl.ctsms.zwierzaki.M;

/**
 * Each test starts the emulator first; many also put mode, dialogs and the next screen back so
 * later tests start from the main menu.
 */
public class ScreenTest {
    @Test
    public void keysMapToGameKeys() {
        // Codes -7 to -1 pass through unchanged. Digit keys 2, 8, 4, 6 and 5 become -1 to -5, and
        // any other digit stays as it is.
        for (int key = -7; key <= -1; key++) {
            assertEquals(key, M.mapKey(key));
        }
        assertEquals(-1, M.mapKey('2'));
        assertEquals(-2, M.mapKey('8'));
        assertEquals(-3, M.mapKey('4'));
        assertEquals(-4, M.mapKey('6'));
        assertEquals(-5, M.mapKey('5'));
        assertEquals('1', M.mapKey('1'));
    }

    @Test
    public void phoneNumberIsNineDigitsOptionallyAfterPlus48() {
        assertTrue(ByteUtil.isValidNumber("600123456"));
        assertTrue(ByteUtil.isValidNumber("+48600123456"));
        // Rejected: empty, eight and ten digits, a letter, 48 without the plus, another country
        // code, and +48 with only eight digits.
        String[] bad = { "", "60012345", "6001234567", "60012345a", "48600123456", "+49600123456", "+4860012345" };
        for (int i = 0; i < bad.length; i++) {
            assertFalse(bad[i], ByteUtil.isValidNumber(bad[i]));
        }
    }

    @Test
    public void messageWrapsWordsToItsWidthAndBreaksLines() {
        Emulator.start();
        String text = "Naci\u015bnij OK aby rozpocz\u0105\u0107 kolejn\u0105 plansz\u0119, a potem strzelaj zwierzakami.";
        Message m = new Message(text + "\nKoniec", 100);
        String[] lines = m.lines;
        assertEquals(lines.length * BitmapFont.SMALL.height, m.height);
        StringBuffer joined = new StringBuffer();
        // The last line is left out because the "\n" forces it. Rejoining the others with single
        // spaces gives the text back, so wrapping breaks only at spaces and drops them.
        for (int i = 0; i < lines.length - 1; i++) {
            assertTrue(lines[i], BitmapFont.SMALL.stringWidth(lines[i]) <= 100);
            joined.append(i > 0 ? " " : "").append(lines[i]);
        }
        assertTrue(lines.length > 3);
        assertEquals(text, joined.toString());
        assertEquals("Koniec", lines[lines.length - 1]);
    }

    @Test
    public void messageGrowsThenIdlesAndSkipShowsItWhole() {
        Emulator.start();
        final Message m = new Message("Witaj w samouczku!", 100);
        m.start();
        // State 1 while the text grows, 0 once idle. Painting drives the growth, so the condition
        // paints on every poll.
        assertEquals(1, m.state);
        assertFalse(m.isFinished());
        final Graphics g = Image.createImage(100, 40).getGraphics();
        Emulator.waitUntil("the text grew whole", new Emulator.Condition() {
            public boolean holds() {
                m.paint(g);
                return m.state == 0;
            }
        });
        // Idle with the whole text shown is not yet finished; only skip finishes it.
        assertFalse(m.isFinished());
        m.skip();
        assertTrue(m.isFinished());
        assertEquals(0, m.state);
    }

    @Test
    public void limitedMessageScrollsWithinItsText() {
        Emulator.start();
        Message m = new Message("jeden\ndwa\ntrzy", 60);
        m.color = 0;
        // A limit of one line in a one-line-high image shows one line at a time. With three lines,
        // the second down shows the last line, a third down stays there, and up goes back one.
        m.setLimit(BitmapFont.SMALL.height);
        int[] first = paint(m);
        m.keyPressed(-2, -2);
        int[] second = paint(m);
        assertFalse(Arrays.equals(first, second));
        m.keyPressed(-2, -2);
        int[] third = paint(m);
        m.keyPressed(-2, -2);
        assertTrue(Arrays.equals(third, paint(m)));
        m.keyPressed(-1, -1);
        assertTrue(Arrays.equals(second, paint(m)));
    }

    @Test
    public void animalDialogLetsThePlayerPickAnyOption() {
        Emulator.start();
        M.instance.setMode(0);
        Dialog dialog = M.screen.showDialog("Kt\u00f3ry zwierzak?", GameScreen.ANIMAL_NAMES);
        assertTrue(M.screen.isDialogOpen());
        // Up from the first option wraps to index 5. Three downs then wrap 5, 0, 1, 2.
        Emulator.press(-1);
        assertEquals(5, dialog.selected);
        for (int i = 0; i < 3; i++) {
            Emulator.press(-2);
        }
        assertEquals(2, dialog.selected);
        Emulator.press(-5);
        assertFalse(M.screen.isDialogOpen());
        assertEquals(0, M.mode);

        // A dialog without options ignores select, so it must be closed by hand before the next
        // test.
        M.screen.showDialog("Prosz\u0119 czeka\u0107...", null);
        Emulator.press(-5);
        assertTrue(M.screen.isDialogOpen());
        M.screen.closeDialog();
    }

    @Test
    public void choiceAnswerOpensThePhoneFormAndAnulujBringsTheGameBack() {
        Emulator.start();
        M.mode = 2055;
        M.screen.showDialog("Komu zam\u00f3wi\u0107 gr\u0119?", GameScreen.CHOICE_LABELS);
        Emulator.press(-2);
        // The second option from mode 2055 gives 2057 and opens the phone form.
        Emulator.press(-5);
        assertEquals(2057, M.mode);
        formShown();
        softKey("SOFT1");
        Emulator.waitUntil("the game is back in the main menu", new Emulator.Condition() {
            public boolean holds() {
                return M.screen.isShown() && M.mode == 0 && M.screen.currentLayer() instanceof MenuScreen;
            }
        });
        MenuScreen menu = (MenuScreen) M.screen.currentLayer();
        Emulator.press(-2);
        assertEquals(1, menu.selected);
        ticks();
    }

    @Test
    public void phoneFormOkWithABadNumberAsksAgain() {
        Emulator.start();
        M.mode = 2057;
        M.screen.showPhoneForm();
        formShown();
        softKey("SOFT2");
        Emulator.waitUntil("the canvas asks for a valid number", new Emulator.Condition() {
            public boolean holds() {
                return M.screen.isShown() && M.screen.isDialogOpen();
            }
        });
        M.screen.closeDialog();
        M.instance.setMode(0);
        ticks();
    }

    @Test
    public void transitionWipesThenSetsItsMode() {
        Emulator.start();
        M.mode = 5;
        final Layer old = M.screen.currentLayer();
        M.instance.nextScreen = new Transition(null, 0);
        Emulator.waitUntil("the main menu after the wipe", new Emulator.Condition() {
            public boolean holds() {
                // The current layer may already be a MenuScreen, so only a different instance
                // proves the wipe ran.
                return M.mode == 0 && M.screen.currentLayer() instanceof MenuScreen && M.screen.currentLayer() != old;
            }
        });
    }

    @Test
    public void infoBarCentresBothLines() {
        Emulator.start();
        InfoSprite info = new InfoSprite();
        info.setLine1("Zosta\u0142y 3 zwierzaki");
        info.setLine2("Plansza 1");
        int w = GameScreen.screenWidth;
        int h = GameScreen.screenHeight;
        Image image = Image.createImage(w, h);
        info.paint(image.getGraphics());
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        assertCentred(rgb, w, 0);
        assertCentred(rgb, w, h - M.barHeight);
    }

    /** The text in the bar at top has as much bar left of it as right of it. */
    private static void assertCentred(int[] rgb, int w, int top) {
        int left = w;
        int right = 0;
        for (int y = top; y < top + M.barHeight; y++) {
            for (int x = 0; x < w; x++) {
                // getRGB gives ARGB, so alpha is masked off before comparing with the bar colour.
                if ((rgb[y * w + x] & 0xffffff) != M.barColor) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        // The text must touch neither edge, or the margins would say nothing. Two pixels of slack
        // allow for odd widths: in a 100-wide bar, left 10 and right 88 leave margins of 10 and
        // 11, which passes.
        assertTrue(left > 0 && right < w - 1);
        assertTrue(left + " " + right, Math.abs(left - (w - 1 - right)) <= 2);
    }

    /** The render thread still ticks: it puts the next screen in place. */
    private static void ticks() {
        // A fresh instance, so the check by reference passes only after a new tick.
        final MenuScreen next = new MenuScreen(new String[] { "x" }, 0);
        M.instance.nextScreen = next;
        Emulator.waitUntil("the render thread ticks", new Emulator.Condition() {
            public boolean holds() {
                return M.screen.currentLayer() == next;
            }
        });
        M.instance.setMode(0);
    }

    /** The phone form is current and the host has hidden the canvas (its events are all run). */
    private static void formShown() {
        // An array so the anonymous Runnable can set it; it is read by polling from the test
        // thread.
        final boolean[] settled = new boolean[1];
        // Showing the form queues the canvas' hide; a second call in turn runs after it.
        GameScreen.display.callSerially(new Runnable() {
            public void run() {
                GameScreen.display.callSerially(new Runnable() {
                    public void run() {
                        settled[0] = GameScreen.display.getCurrent() instanceof Form;
                    }
                });
            }
        });
        Emulator.waitUntil("the phone form is shown", new Emulator.Condition() {
            public boolean holds() {
                return settled[0];
            }
        });
    }

    private static void softKey(String name) {
        // Every button is scanned. A name that matches none presses nothing and does not fail.
        Enumeration e = DeviceFactory.getDevice().getButtons().elements();
        while (e.hasMoreElements()) {
            J2SEButton button = (J2SEButton) e.nextElement();
            if (button.getName().equals(name)) {
                J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
                input.buttonPressed(button, '\0');
                input.buttonReleased(button, '\0');
            }
        }
    }

    private static int[] paint(Message m) {
        // Sixty wide, as the Message in the scroll test, and one line high.
        Image image = Image.createImage(60, BitmapFont.SMALL.height);
        m.paint(image.getGraphics());
        int[] rgb = new int[60 * BitmapFont.SMALL.height];
        image.getRGB(rgb, 0, 60, 0, 0, 60, BitmapFont.SMALL.height);
        return rgb;
    }
}
