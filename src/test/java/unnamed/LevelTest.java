package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import pl.ctsms.zwierzaki.M;

public class LevelTest {
    private Game game;

    @Before
    public void reset() {
        // Safe to call from every test, since only the first call boots.
        Emulator.start();
        // Done under M.screen's lock, like every direct change of game state in these tests.
        synchronized (M.screen) {
            M.screen.closeDialog();
            Game.tutorActive = false;
            SaveData.tutorialDone = true;
            SaveData.campaignMode = false;
            SaveData.steeringBought = false;
            // Fresh progress: levelStates[0] 4 opens level 1. Winning gives a medal of 1 to 3 and
            // sets the next level's state to 4.
            SaveData.levelStates = new int[51];
            SaveData.levelResults = new int[50];
            SaveData.levelPoints = new int[100];
            SaveData.levelStates[0] = 4;
            SaveData.attempts = 0;
        }
    }

    /** Level index played outside the campaign, its bodies dropped in. */
    private void play(int index) {
        synchronized (M.screen) {
            M.screen.closeDialog();
            M.levelIndex = index;
            M.instance.setMode(2061);
        }
        game = M.instance.level;
        waitPlay();
    }

    private static void waitPlay() {
        Emulator.waitUntil("play", new Emulator.Condition() {
            public boolean holds() {
                return GameState.mode == 2;
            }
        });
    }

    /** Ends shots until left animals are left, the last one flying when left is 0. */
    private void spend(int left) {
        synchronized (M.screen) {
            // Never spends below one animal. With left 0 the last one stays and is marked flying,
            // so the win must still end its shot.
            while (game.animalsLeft() > Math.max(1, left)) {
                game.onShotEnd();
            }
            game.slingshot.launched = left == 0;
        }
    }

    private void win() {
        synchronized (M.screen) {
            game.forceWin();
            if (game.slingshot.launched) {
                game.onShotEnd();
            }
        }
        Emulator.waitUntil("won", new Emulator.Condition() {
            public boolean holds() {
                // Mode 11 follows a lost level as well as a won one.
                return GameState.mode == 11;
            }
        });
    }

    @Test
    public void levelIsPlayedFromTheMainMenu() {
        synchronized (M.screen) {
            M.instance.setMode(0);
        }
        Emulator.press(-5);
        game = M.instance.level;
        assertEquals(1, M.levelIndex);
        // Mode 10 comes before play, which is mode 2.
        assertEquals(10, GameState.mode);
        waitPlay();
        Emulator.press(-1);
        Emulator.press(-3);
        assertEquals(1, Slingshot.spinSteps);
        assertEquals(-11, Slingshot.pullSteps);
        final Ball ball = game.slingshot.ball;
        final float x = ball.x;
        Emulator.press(-5);
        assertTrue(game.slingshot.launched);
        final float vy = ball.velocity.y;
        Emulator.waitUntil("the flight", new Emulator.Condition() {
            public boolean holds() {
                return ball.x > x + 30 && ball.velocity.y > vy + 10;
            }
        });
        Emulator.waitUntil("the shot's end", new Emulator.Condition() {
            public boolean holds() {
                return game.next == 1 && !game.slingshot.launched;
            }
        });
        win();
        assertTrue(SaveData.levelStates[0] >= 1 && SaveData.levelStates[0] <= 3);
        assertEquals(4, SaveData.levelStates[1]);
        Emulator.waitUntil("the score screen", new Emulator.Condition() {
            public boolean holds() {
                return M.screen.currentLayer() instanceof ScoreScreen;
            }
        });
    }

    @Test
    public void medalFollowsTheAnimalsLeftAndTheBestIsKept() {
        // Animals left 2, 1, 0 give medals 1, 2, 3. Level 2 is played twice.
        int[] left = { 2, 1, 0, 0 };
        int[] level = { 2, 3, 4, 2 };
        int[] medal = { 1, 2, 3, 1 };
        for (int i = 0; i < left.length; i++) {
            play(level[i]);
            spend(left[i]);
            win();
            assertEquals(medal[i], SaveData.levelStates[level[i] - 1]);
            assertTrue(SaveData.levelStates[level[i]] != 0);
            // Each level has two levelPoints entries. The first, at 2*level-2, holds the bear
            // count, so level 3 uses index 4.
            assertEquals(game.bearBalls.length, SaveData.levelPoints[2 * level[i] - 2]);
            assertEquals(3001, M.mode);
        }
        assertEquals(2, SaveData.levelPoints[3]);
        // An island's end opens the next island only by M.unlockIsland's rules.
        for (int i = 0; i < 9; i++) {
            SaveData.levelStates[i] = 1;
        }
        play(10);
        win();
        assertEquals(4, SaveData.levelStates[10]);
        game.answer(0);
        assertEquals(11, M.levelIndex);
    }

    @Test
    public void levelIsLostWithoutAnimalsAndPlayedAgainByAttempts() {
        // The first loss spends the one attempt and answer 0 replays. The second loss, with none
        // left, offers mode 4114, and answer 1 returns to the menu.
        SaveData.attempts = 1;
        for (int attempt = 1; attempt >= 0; attempt--) {
            play(1);
            spend(1);
            synchronized (M.screen) {
                game.onShotEnd();
            }
            assertEquals(11, GameState.mode);
            assertEquals(3000, M.mode);
            assertTrue(M.screen.isDialogOpen());
            M.screen.closeDialog();
            game.answer(0);
        }
        assertEquals(0, SaveData.attempts);
        assertEquals(4114, M.mode);
        game.answer(1);
        assertEquals(0, M.mode);
    }

    @Test
    public void aimingTimeRunsOnlyInPlay() throws InterruptedException {
        play(1);
        synchronized (M.screen) {
            // 29 of the 30 s aimed, then the level menu.
            game.shotStart -= 29000;
            Emulator.press(-6);
        }
        // 1.5 s in the menu goes past the 30 s limit. The clock must not run there, so the animal
        // is not lost on return, only once the remaining second has passed in play.
        Thread.sleep(1500);
        Emulator.press(-7);
        assertEquals(2, GameState.mode);
        Thread.sleep(300);
        assertEquals(0, game.next);
        Emulator.waitUntil("the animal lost", new Emulator.Condition() {
            public boolean holds() {
                return game.next == 1;
            }
        });
    }

    @Test
    public void aimStaysWithinItsLimits() {
        play(1);
        for (int i = 0; i < 20; i++) {
            Emulator.press(-1);
            Emulator.press(-3);
        }
        // Spin stops at 13 and -15, pull at -20 and 0. At pull 0, select does not launch.
        assertEquals(13, Slingshot.spinSteps);
        assertEquals(-20, Slingshot.pullSteps);
        for (int i = 0; i < 40; i++) {
            Emulator.press(-2);
            Emulator.press(-4);
        }
        assertEquals(-15, Slingshot.spinSteps);
        assertEquals(0, Slingshot.pullSteps);
        Emulator.press(-5);
        assertFalse(game.slingshot.launched);
    }

    @Test
    public void steeringOnlyWhenBoughtAndALongSelectEndsTheShot() {
        play(1);
        Emulator.press(-5);
        // In flight, -1 steers only once steering is bought.
        Emulator.press(-1);
        assertFalse(game.slingshot.movingUp);
        SaveData.steeringBought = true;
        Emulator.press(-1);
        assertTrue(game.slingshot.movingUp);
        // A held select ends the shot at once.
        M.screen.keyRepeated(-5);
        assertEquals(1, game.next);
        assertFalse(game.slingshot.launched);
    }

    @Test
    public void helpsChangeTheLevel() {
        play(1);
        int count = game.count;
        float toughness = Ball.toughness;
        synchronized (M.screen) {
            game.board.weakenBears();
            game.addAnimals(2, 2, true, false);
            game.addAnimals(4, 1, false, true);
            game.applyBoost();
            game.enableBulletTime();
            game.igniteAnimal(4);
            game.applyLevelBonus();
            game.screen.showMenu();
            game.resume();
        }
        assertEquals(toughness / 2, Ball.toughness, 0.01f);
        // Two animals are added and then one more, so count grows by 3.
        assertEquals(count + 3, game.count);
        assertEquals(2, game.kinds[game.count - 1]);
        assertEquals(4 | 8, game.kinds[0]);
        assertEquals(12.0f, game.slingshot.maxLaunchPower, 0.01f);
        assertEquals(500, game.board.score);
        assertEquals(2, GameState.mode);
        Emulator.press(-5);
        // With bullet time on, the step is 0.02 after the launch.
        assertEquals(0.02f, Progress.timeStep, 0.001f);
        Emulator.waitUntil("the blast", new Emulator.Condition() {
            public boolean holds() {
                return game.blasted;
            }
        });
        synchronized (M.screen) {
            game.applyExtraBoost();
            game.igniteAllAnimals();
        }
        assertEquals(14.0f, game.slingshot.maxLaunchPower, 0.01f);
        assertEquals(8, game.kinds[game.count - 1] & 8);
    }
}
