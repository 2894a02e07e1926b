package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import pl.ctsms.zwierzaki.M;

public class TutorialTest {
    private Game game;

    /** Level 1 after its drop-in, the tutor's settings on. */
    @Before
    public void level() {
        Emulator.start();
        // The level is set up while holding M.screen's monitor, as every state change in these
        // tests is.
        synchronized (M.screen) {
            M.screen.closeDialog();
            Game.tutorActive = false;
            M.levelIndex = 1;
            M.instance.setMode(2061);
            game = M.instance.level;
            // A value of 1 for both settings turns the tutor on; noTutor puts 2 back.
            GameState.firstSetting = GameState.secondSetting = 1;
        }
        waitFor("the drop-in", new Emulator.Condition() {
            public boolean holds() {
                // Mode 10 is the drop-in; the tests start once it is over.
                return GameState.mode != 10;
            }
        });
    }

    /** No tutor left for the next tests. */
    @After
    public void noTutor() {
        synchronized (M.screen) {
            Game.tutorActive = false;
            GameState.firstSetting = GameState.secondSetting = 2;
            TutorialSprite.tutorText = null;
            M.tutorBackdrop = null;
            M.instance.setMode(0);
        }
    }

    private static void waitFor(String what, Emulator.Condition c) {
        Emulator.waitUntil(what, c);
    }

    /** The tutor takes keys: shown, not sliding, over the level shown. */
    private boolean showing() {
        // inputBlocked is set while the tutor slides, and keys are not taken then.
        return game.tutor != null && !GameScreen.inputBlocked && M.screen.currentLayer() == game;
    }

    private void waitShowing() {
        waitFor("the tutor", new Emulator.Condition() {
            public boolean holds() {
                return showing();
            }
        });
    }

    /** The tutor over the level at step, its text shown. */
    private void tutorAt(int step) {
        synchronized (M.screen) {
            Game.tutorActive = true;
            Game.tutorRestart = false;
            Game.tutorInfoIndex = step;
            game.showTutor();
        }
        waitShowing();
    }

    /** Select freezes the text, the second one goes on; returns once the tutor has gone. */
    private void leave() {
        final TutorialSprite tutor = game.tutor;
        Emulator.press(-5);
        Emulator.press(-5);
        waitFor("the tutor gone", new Emulator.Condition() {
            public boolean holds() {
                // Compared by instance, since the next step may bring a new tutor at once.
                return game.tutor != tutor;
            }
        });
    }

    @Test
    public void tutorialRunsFromTheMainMenuToItsEnd() {
        SaveData.tutorialDone = false;
        synchronized (M.screen) {
            M.instance.setMode(0);
        }
        // the first play is the tutorial
        Emulator.press(-5);
        game = M.instance.level;
        assertTrue(Game.tutorActive);
        // Fifteen slots, but only texts 0 to 12 must have been seen.
        boolean[] seen = new boolean[15];
        while (Game.tutorActive) {
            waitFor("the tutor or a shot", new Emulator.Condition() {
                public boolean holds() {
                    return showing() || !Game.tutorActive
                            || game.tutor == null && GameState.mode == 2 && M.screen.currentLayer() == game;
                }
            });
            if (showing()) {
                seen[Game.tutorInfoIndex - 1] = true;
                Emulator.press(-5);
                Emulator.press(-5);
            } else if (Game.tutorActive) {
                // With no tutor over it and the level in mode 2, select is pressed and then
                // repeated so the tutorial can go on.
                Emulator.press(-5);
                M.screen.keyRepeated(-5);
            }
        }
        for (int i = 0; i < 13; i++) {
            assertTrue("text " + i, seen[i]);
        }
        assertTrue(SaveData.tutorialDone);
        waitFor("the level playable", new Emulator.Condition() {
            public boolean holds() {
                return GameState.mode == 2 && M.screen.currentLayer() == game;
            }
        });
    }

    @Test
    public void backGoesToTheStepItsLevelStateAllows() {
        // Each step passed to tutorAt is one below the one named ("back at 6" calls tutorAt(5)).
        int[] at = { 6, 7, 10, 11, 12 };
        int[] then = { 5, 6, 8, 10, 11 };
        for (int i = 0; i < at.length; i++) {
            // Reset each round, since some steps change next.
            game.next = 1;
            tutorAt(at[i] - 1);
            Emulator.press(-5);
            // -3, the code of key 4, goes back a step.
            Emulator.press(-3);
            assertEquals("back at " + at[i], then[i], Game.tutorInfoIndex);
            assertEquals(at[i] == 6 ? 0 : 1, game.next);
            assertEquals(at[i] == 7, game.screen.locked);
            game.screen.locked = false;
        }
        assertEquals(12, game.screen.screenMode);
    }

    @Test
    public void skipIsRefusedAtStep11AndEndsTheTutorialElsewhere() {
        tutorAt(10);
        // -6 is refused at index 10, and the tutor stays shown.
        Emulator.press(-6);
        assertTrue(showing());
        tutorAt(9);
        Emulator.press(-6);
        waitFor("the tutorial ended", new Emulator.Condition() {
            public boolean holds() {
                return game.tutor == null && !Game.tutorActive;
            }
        });
        assertTrue(SaveData.tutorialDone);
        assertEquals(2, GameState.firstSetting);
        assertFalse(GameScreen.inputBlocked);
    }

    @Test
    public void eachStepLeavesTheLevelInItsState() {
        int[] steps = { 5, 6, 7, 8, 11, 12 };
        int[] modes = { 2, 4, 2, 2, 12, 2 };
        for (int i = 0; i < steps.length; i++) {
            game.next = 1;
            tutorAt(steps[i] - 1);
            leave();
            assertEquals("after step " + steps[i], modes[i], GameState.mode);
            assertEquals(steps[i] == 6, game.screen.menu != null);
            assertEquals(steps[i] == 7 ? 0 : 1, game.next);
        }
        // Steps 13 and 14 both end the tutorial and leave mode 10; only 14 sets tutorStarted.
        for (int step = 13; step <= 14; step++) {
            tutorAt(step - 1);
            leave();
            assertFalse(Game.tutorActive);
            assertEquals(10, GameState.mode);
            assertEquals(step == 14, M.tutorStarted);
        }
    }

    @Test
    public void helpPagesPageThroughAndReturnToTheMenu() {
        GameState.firstSetting = GameState.secondSetting = 2;
        synchronized (M.screen) {
            game.changeState(2);
        }
        // -6 opens the menu, and the third entry leads to the help pages.
        Emulator.press(-6);
        Emulator.press(-2);
        Emulator.press(-2);
        Emulator.press(-5);
        for (int page = 1; page <= 4; page++) {
            waitShowing();
            assertNotNull(TutorialSprite.tutorText);
            assertEquals(page, TutorialSprite.textIndex);
            Emulator.press(-5);
            Emulator.press(-5);
        }
        waitFor("back in the menu", new Emulator.Condition() {
            public boolean holds() {
                return game.tutor == null && GameState.mode == 4;
            }
        });
        assertNull(TutorialSprite.tutorText);
        assertNotNull(game.screen.menu);
    }
}
