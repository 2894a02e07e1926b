package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import pl.ctsms.zwierzaki.M;

public class CampaignTest {
    @Before
    public void mainMenu() {
        Emulator.start();
        M.screen.closeDialog();
        M.instance.setMode(0);
        SaveData.levelStates = new int[51];
        SaveData.levelResults = new int[50];
        SaveData.levelPoints = new int[100];
        SaveData.levelStates[0] = 4;
    }

    /**
     * Reads private fields by reflection, so a renamed field fails with NoSuchFieldException.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Sets the first levels in order. reach(10, 3) followed by reach(4, 1) leaves four gold and
     * six bronze.
     */
    private static void reach(int levels, int state) {
        for (int i = 0; i < levels; i++) {
            SaveData.levelStates[i] = state;
        }
    }

    private static String dialogText() throws Exception {
        StringBuffer text = new StringBuffer();
        // The wrapped lines are joined with single spaces, so the assertions do not depend on
        // where the text wraps.
        String[] lines = (String[]) field(field(M.screen.dialog, "body"), "lines");
        for (int i = 0; i < lines.length; i++) {
            text.append(lines[i].trim()).append(' ');
        }
        return text.toString();
    }

    private static void waitForLayer(final Class type) {
        Emulator.waitUntil(type.getName() + " shown", new Emulator.Condition() {
            public boolean holds() {
                return type.isInstance(M.screen.currentLayer());
            }
        });
    }

    private static void waitForIdle(final ScoreScreen scores) {
        Emulator.waitUntil("the values shown", new Emulator.Condition() {
            public boolean holds() {
                try {
                    // Waits for state 2, the values shown. A failed read counts as not yet.
                    return ((Integer) field(scores, "state")).intValue() == 2;
                } catch (Exception e) {
                    return false;
                }
            }
        });
    }

    @Test
    public void scoreScreenShowsWonLevelsUnderTheirIslandAndGoesOnToTheNext() throws Exception {
        // Levels 1 and 2 won (gold, silver), level 3 reached, as the level leaves them.
        SaveData.levelStates[0] = 1;
        SaveData.levelStates[1] = 2;
        SaveData.levelStates[2] = 4;
        SaveData.levelResults[0] = 1200;
        SaveData.levelResults[1] = 900;
        SaveData.levelPoints[0] = 3;
        SaveData.levelPoints[1] = 5;
        SaveData.levelPoints[2] = 4;
        // Island 3's scores pass the four digits: capped at 9999.
        SaveData.levelResults[20] = 6000;
        SaveData.levelResults[21] = 5000;
        M.levelIndex = 2;
        SaveData.campaignMode = true;
        M.instance.nextScreen = new ScoreScreen();
        waitForLayer(ScoreScreen.class);
        ScoreScreen scores = (ScoreScreen) M.screen.currentLayer();
        // Island 1 has one gold and one silver. 2100 is 1200 + 900. Island 3's 11000 is capped at
        // 9999. The total is 2100 + 9999 = 12099. 7 is levelPoints 0 and 2 (3 + 4), and 5 is
        // levelPoints 1.
        assertArrayEquals(new int[] { 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, (int[]) field(scores, "islandMedals"));
        assertArrayEquals(new int[] { 2100, 0, 9999, 0, 0 }, (int[]) field(scores, "islandScores"));
        assertArrayEquals(new int[] { 7, 5, 0, 0, 0, 0, 0, 0, 0, 0 }, (int[]) field(scores, "islandPoints"));
        assertEquals(12099, ((Integer) field(scores, "totalScore")).intValue());
        assertArrayEquals(new int[] { 1, 1, 0, 7, 5 }, (int[]) field(scores, "summaryTotals"));
        waitForIdle(scores);
        // The layout is centred; the arrow stands over island 1 (x 23), not island 2 (x 66).
        Image frame = Image.createImage(GameScreen.screenWidth, GameScreen.screenHeight);
        synchronized (M.screen) {
            scores.paint(frame.getGraphics());
        }
        int[] pixel = new int[1];
        frame.getRGB(pixel, 0, 1, (GameScreen.screenWidth - 220) / 2 + 23, 16, 1, 1);
        assertEquals(0xffcc00, pixel[0] & 0xffffff);
        frame.getRGB(pixel, 0, 1, (GameScreen.screenWidth - 220) / 2 + 66, 16, 1, 1);
        assertTrue((pixel[0] & 0xffffff) != 0xffcc00);
        Emulator.press(-5);
        // levelIndex advances as soon as the key is pressed, but the level starts later, so the
        // test waits for it.
        assertEquals(3, M.levelIndex);
        Emulator.waitUntil("level 3 started", new Emulator.Condition() {
            public boolean holds() {
                return M.mode == 2061 && M.screen.currentLayer() == M.instance.level;
            }
        });
        assertTrue(SaveData.campaignMode);
    }

    @Test
    public void leftAndRightMoveTheViewOnlyOnAScreenNarrowerThanTheLayout() throws Exception {
        int width = GameScreen.screenWidth;
        synchronized (M.screen) {
            // screenWidth is changed and put back under M.screen's lock, and each ScoreScreen is
            // built while it is changed.
            GameScreen.screenWidth = 200;
            ScoreScreen scores = new ScoreScreen();
            GameScreen.screenWidth = width;
            // At 200 px the layout overhangs by 20: (200 - 220) / 2 = -10, and the view moves
            // between -10 and 10.
            assertEquals(-10, GameScreen.layoutX);
            scores.keyPressed(0, -4);
            assertEquals(-10, ((Integer) field(scores, "scrollX")).intValue());
            scores.keyPressed(0, -3);
            assertEquals(10, ((Integer) field(scores, "scrollX")).intValue());
            // At 260 px the layout fits, so scrollX stays 0.
            GameScreen.screenWidth = 260;
            scores = new ScoreScreen();
            GameScreen.screenWidth = width;
            scores.keyPressed(0, -3);
            assertEquals(0, ((Integer) field(scores, "scrollX")).intValue());
        }
    }

    @Test
    public void proceedToNextAsksInPolishPluralsWhenTheNextIslandIsClosed() throws Exception {
        SaveData.campaignMode = true;
        M.levelIndex = 10;
        int[] saved = M.requiredMedals;
        // levels reached, gold medals, required; the words expected
        int[][] cases = { { 9, 0, 1 }, { 9, 0, 3 }, { 9, 0, 5 }, { 10, 0, 5 }, { 10, 1, 5 }, { 10, 4, 5 }, { 10, 5, 6 } };
        String[] words = { "zdoby\u0107 1 z\u0142oty medal.", "zdoby\u0107 3 z\u0142ote medale.", "zdoby\u0107 5 z\u0142otych medali.",
            "zdoby\u0107 \u017cadnych z\u0142otych medali", "zdoby\u0107 1 z\u0142oty medal na", "zdoby\u0107 4 z\u0142ote medale na",
            "zdoby\u0107 5 z\u0142otych medali na" };
        try {
            for (int c = 0; c < cases.length; c++) {
                reach(cases[c][0], 3);
                reach(cases[c][1], 1);
                M.requiredMedals = new int[] { cases[c][2], 0, 0, 0, 0 };
                new ScoreScreen().proceedToNext();
                // The question comes in mode 2063 and moves no level, so levelIndex stays 10.
                assertEquals(2063, M.mode);
                String text = dialogText();
                assertTrue(text, text.indexOf(words[c]) >= 0);
                assertTrue(text.endsWith("Czy przenie\u015b\u0107 Ci\u0119 tam ju\u017c teraz? "));
                assertEquals(10, M.levelIndex);
                M.screen.closeDialog();
            }
        } finally {
            M.requiredMedals = saved;
        }
    }

    @Test
    public void countsAndTheUnlockOfTheNextIsland() {
        // Slots 0 to 9 are island 0: gold (1) appears three times and six slots are non-zero. Slot
        // 10 is island 1's first.
        int[] states = { 1, 1, 2, 3, 4, 1, 0, 0, 0, 0, 1 };
        System.arraycopy(states, 0, SaveData.levelStates, 0, states.length);
        assertEquals(3, M.countGold(0));
        assertEquals(6, M.countUnlocked(0));
        assertEquals(1, M.countGold(1));
        // Not all ten reached: the next island stays closed, whatever the medals.
        SaveData.levelStates[10] = 0;
        assertFalse(M.unlockIsland(0));
        reach(10, 2);
        reach(4, 1);
        // All reached, but 4 gold medals of the 5 needed.
        assertFalse(M.unlockIsland(0));
        assertEquals(0, SaveData.levelStates[10]);
        // Paid (mode 2064): opened whatever the medals, once.
        M.instance.setMode(2064);
        assertTrue(M.unlockIsland(0));
        assertEquals(4, SaveData.levelStates[10]);
        assertFalse(M.unlockIsland(0));
        M.instance.setMode(0);
        SaveData.levelStates[10] = 0;
        // Five gold, the number needed here, opens it without paying.
        reach(5, 1);
        assertTrue(M.unlockIsland(0));
        assertEquals(4, SaveData.levelStates[10]);
        // No island after the fifth.
        reach(50, 1);
        assertFalse(M.unlockIsland(4));
        assertEquals(1, SaveData.levelStates[50 - 1]);
        assertEquals(0, SaveData.levelStates[50]);
    }

    @Test
    public void levelSelectShowsStatesPlaysReachedLevelsAndOffersClosedOnes() throws Exception {
        int[] states = { 1, 2, 3, 4, 0, 0, 0, 0, 0, 4, 0 };
        System.arraycopy(states, 0, SaveData.levelStates, 0, states.length);
        Emulator.press(-2);
        Emulator.press(-5);
        assertTrue(M.screen.currentLayer() == M.instance.levelSelect);
        String[] entries = M.instance.levelSelect.entries;
        assertEquals(50, entries.length);
        assertEquals("1-1: z\u0142oto", entries[0]);
        assertEquals("1-3: br\u0105z", entries[2]);
        assertEquals("1-4: otwarta", entries[3]);
        assertEquals("1-5: zamkni\u0119ta", entries[4]);
        // A closed level after a reached one: skip the one before it (4106) or open the island (2064).
        M.instance.menuSelected(1, 4);
        assertEquals(4106, M.mode);
        assertEquals(4, M.levelIndex);
        assertTrue(dialogText().indexOf("pomijaj\u0105c plansz\u0119 1-4") >= 0);
        M.screen.closeDialog();
        M.instance.menuSelected(1, 10);
        assertEquals(2064, M.mode);
        assertEquals(10, M.levelIndex);
        assertTrue(dialogText().startsWith("Wyspa 2 jest zamkni\u0119ta."));
        M.screen.closeDialog();
        // Further closed levels offer nothing.
        M.instance.menuSelected(1, 5);
        assertFalse(M.screen.isDialogOpen());
        // Back, then a reached level is played outside the campaign.
        M.instance.menuSelected(1, -1);
        assertEquals(0, M.mode);
        SaveData.campaignMode = true;
        // Choosing a level from the level select clears campaignMode.
        M.instance.menuSelected(1, 1);
        assertEquals(2061, M.mode);
        assertEquals(2, M.levelIndex);
        assertFalse(SaveData.campaignMode);
        assertTrue(M.screen.currentLayer() == M.instance.level);
    }

    @Test
    public void playStartsTheCampaignAtTheLastLevelReached() {
        SaveData.tutorialDone = true;
        reach(13, 1);
        SaveData.levelStates[13] = 4;
        Emulator.press(-5);
        assertEquals(2061, M.mode);
        // A started level's levelIndex is its slot plus one: slot 13, the last reached, gives 14.
        assertEquals(14, M.levelIndex);
        assertTrue(SaveData.campaignMode);
        assertTrue(M.screen.currentLayer() == M.instance.level);
    }

    @Test
    public void scoresFromTheMainMenuLeaveToTheMainMenu() throws Exception {
        SaveData.campaignMode = true;
        M.levelIndex = 5;
        M.instance.menuSelected(0, 3);
        waitForLayer(ScoreScreen.class);
        assertFalse(SaveData.campaignMode);
        waitForIdle((ScoreScreen) M.screen.currentLayer());
        Emulator.press(-6);
        waitForLayer(MenuScreen.class);
        // Scores opened from the main menu return there and leave levelIndex as it was.
        assertEquals(0, M.mode);
        assertEquals(5, M.levelIndex);
    }

    @Test
    public void progressAndSettingsOutlastARestart() {
        SaveData.levelStates[0] = 1;
        SaveData.levelStates[1] = 4;
        SaveData.levelResults[0] = 1234;
        SaveData.levelPoints[1] = 7;
        SaveData.attempts = 3;
        SaveData.timeLimitDisabled = true;
        SaveData.lowDetail = true;
        M.instance.messageDeadline = 42L;
        // Both records are written, the fields are reset, and then both are read back.
        M.saveProgress();
        M.instance.saveSettings();
        SaveData.levelStates = new int[51];
        SaveData.levelResults = new int[50];
        SaveData.levelPoints = new int[100];
        SaveData.attempts = 0;
        SaveData.timeLimitDisabled = false;
        SaveData.lowDetail = false;
        M.instance.messageDeadline = 0L;
        SaveData.load();
        assertEquals(1, SaveData.levelStates[0]);
        assertEquals(4, SaveData.levelStates[1]);
        assertEquals(1234, SaveData.levelResults[0]);
        assertEquals(7, SaveData.levelPoints[1]);
        assertEquals(3, SaveData.attempts);
        assertTrue(SaveData.timeLimitDisabled);
        assertTrue(SaveData.lowDetail);
        assertEquals(42L, M.instance.messageDeadline);
        // The @Before does not reset these, so they are put back here.
        SaveData.attempts = 0;
        SaveData.timeLimitDisabled = false;
        SaveData.lowDetail = false;
    }
}
