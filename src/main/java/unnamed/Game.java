package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

import pl.ctsms.zwierzaki.M;

/**
 * The level being played: its world (board), slingshot, panel and rules. Its layout is line
 * M.levelIndex of /levels.txt, in px of a 320x240 screen, y down, scaled to the screen: the ground's
 * points (x y), the blocks (x y halfWidth halfHeight), the bears (x y radius) and the animals' kinds
 * (0 to 4, GameScreen.ANIMAL_NAMES), in four parts split by '|'. Its states are GameState's.
 */
public final class Game extends Screen {
    /** A tutor is over the level: the tutorial, or the help pages. */
    public static boolean tutorActive;
    /** The tutorial's step asked of the player is done: its tutor comes at the next tick. */
    public static boolean tutorDone;
    /** The help pages were opened from the level menu, which they go back to. */
    public static boolean tutorEnabled;
    /** The level was started again in the tutorial: its tutor tells of the menu (text 6) again. */
    public static boolean tutorRestart;
    /** The tutorial's step: the index of its next text in M.tutorTextList. */
    public static int tutorInfoIndex;
    /** The animals' radii and masses by kind. */
    private static final int[] RADII = { 6, 8, 9, 7, 8 };
    private static final float[] MASSES = { 0.8f, 1.0f, 1.6f, 1.2f, 0.9f };
    private static final int[] COLORS = { 0xc06020, 0x202020, 0x208040, 0x705030, 0xd0d0d0 };
    /** The slingshot's place on the 320x240 screen: its fork 40 px over the ground. */
    private static final int SLING_X = 70;
    /** Aiming time of a shot, in ms. */
    private static final int TIME_LIMIT = 30000;
    public GamePanel screen = new GamePanel(this);
    public Progress board;
    final InfoSprite info = new InfoSprite();
    final Slingshot slingshot;
    TutorialSprite tutor;
    private Image background;
    private final int[] ground;
    private final int[] blocks;
    private final int[] bears;
    private Anchor anchor;
    private Ball[] blockBalls;
    Ball[] bearBalls;
    /** The animals in the order they are shot: kind, plus 8 when set on fire. */
    int[] kinds;
    Ball[] animals;
    int count;
    /** The animal on the slingshot, or flying; those before it are spent. */
    int next;
    private int shots;
    private final float scale;
    /** When the animal came on the slingshot, or flew; while on it, moved on by the time the player could not aim. */
    long shotStart;
    private long lastUpdate;
    boolean bulletTime;
    boolean blasted;
    private int[] dotsX = new int[40];
    private int[] dotsY = new int[40];
    private int dots;

    /** Builds level M.levelIndex and lets its bodies drop in. */
    public Game() {
        width = GameScreen.screenWidth;
        height = GameScreen.screenHeight;
        // The world keeps the 320x240 proportions at the largest size that fits. For example, a
        // 640x360 screen gives min(2.0, 1.5) = 1.5.
        scale = Math.min(width / 320.0f, height / 240.0f);
        String line = levelLine(M.levelIndex);
        int a = line.indexOf('|');
        int b = line.indexOf('|', a + 1);
        int c = line.indexOf('|', b + 1);
        ground = numbers(line.substring(0, a));
        blocks = numbers(line.substring(a + 1, b));
        bears = numbers(line.substring(b + 1, c));
        // Every character after the third '|' is one animal, so a kind is a single digit. A line
        // without three '|' makes indexOf give -1 and substring throw.
        count = line.length() - c - 1;
        kinds = new int[count];
        animals = new Ball[count];
        for (int i = 0; i < count; i++) {
            kinds[i] = line.charAt(c + 1 + i) - '0';
        }
        if (Slingshot.spriteSheet == null) {
            Slingshot.spriteSheet = ByteUtil.loadImage("trail");
        }
        slingshot = new Slingshot(this);
        slingshot.anchorRadius = 20;
        slingshot.anchor.set(x(SLING_X), groundY(SLING_X) - 40 * scale);
        slingshot.aimTip = new Vec2();
        slingshot.ropeEnd = new Vec2();
        slingshot.ropePoints = new int[9][2];
        if (!tutorActive) {
            GameState.firstSetting = 2;
            GameState.secondSetting = 2;
        }
        changeState(10);
    }

    /**
     * Lines count from 1, and each ends at its '\n'. An index past the last line gives the last
     * line's text, or an empty one after a final '\n'. Any failure while reading leaves the text
     * read up to it.
     */
    private static String levelLine(int index) {
        StringBuffer line = new StringBuffer();
        try {
            InputStream in = Game.class.getResourceAsStream("/levels.txt");
            int n = 1;
            int ch;
            while ((ch = in.read()) >= 0) {
                if (ch != '\n') {
                    line.append((char) ch);
                } else if (n++ == index) {
                    break;
                } else {
                    line.setLength(0);
                }
            }
            in.close();
        } catch (Exception e) {
        }
        return line.toString();
    }

    private static int[] numbers(String s) {
        // Numbers are at least one digit with one space between, so a string holds at most
        // length/2 + 1 of them. For example, "10 20 30" has 8 characters, giving 5 slots with 3
        // used. An empty string gives no numbers.
        int[] out = new int[s.length() / 2 + 1];
        int n = 0;
        for (int i = 0; i < s.length(); n++) {
            int j = s.indexOf(' ', i);
            j = j < 0 ? s.length() : j;
            out[n] = Integer.parseInt(s.substring(i, j));
            // Exactly one space must part two numbers. Two spaces give an empty piece, and
            // parseInt throws NumberFormatException.
            i = j + 1;
        }
        int[] r = new int[n];
        System.arraycopy(out, 0, r, 0, n);
        return r;
    }

    /**
     * Nominal x is scaled from the left edge.
     */
    private float x(int nominal) {
        return nominal * scale;
    }

    /**
     * Nominal y is scaled up from the bottom edge, so the ground stays on the screen's bottom. For
     * example, with height 360 and scale 1.5, nominal 200 gives 360 - 40 * 1.5 = 300.
     */
    private float y(int nominal) {
        return height - (240 - nominal) * scale;
    }

    /** The ground's height on the screen under the nominal x. */
    private float groundY(int nx) {
        int i = 2;
        while (i < ground.length - 2 && ground[i] < nx) {
            i += 2;
        }
        float t = (nx - ground[i - 2]) / (float) (ground[i] - ground[i - 2]);
        return y(ground[i - 1]) + t * (y(ground[i + 1]) - y(ground[i - 1]));
    }

    /**
     * Makes the world anew: a fresh level, or (keep) the bodies as they stand with the animals
     * added since; drop lets the bodies drop in (state 10), else they stand at once.
     */
    private void build(boolean drop, boolean keep) {
        // Kept over a rebuild: the score and the bears' toughness (weakenBears).
        int score = keep ? board.score : 0;
        // Read before Progress.reset and put back after board.build.
        float toughness = Ball.toughness;
        Progress.reset();
        // Each build starts at the normal step; only a shot fired in bullet time lowers it.
        Progress.setTimeStep(0.05f);
        board = new Progress();
        board.score = score;
        board.setGravity(300.0f / scale);
        if (!keep) {
            int n = ground.length / 2;
            float[] xs = new float[n];
            float[] ys = new float[n];
            for (int i = 0; i < n; i++) {
                xs[i] = x(ground[2 * i]);
                ys[i] = y(ground[2 * i + 1]);
            }
            anchor = new Anchor(xs, ys);
            blockBalls = new Ball[blocks.length / 4];
            for (int i = 0; i < blockBalls.length; i++) {
                int[] d = blocks;
                // A block's mass is halfWidth * halfHeight / 40 in nominal px. For example, 10 by
                // 20 gives 5.0.
                blockBalls[i] = new BallC(x(d[4 * i]), y(d[4 * i + 1]), d[4 * i + 2] * scale, d[4 * i + 3] * scale,
                        d[4 * i + 2] * d[4 * i + 3] / 40.0f);
                blockBalls[i].setColors(0xdeb887, 0);
            }
            bearBalls = new Ball[bears.length / 3];
            for (int i = 0; i < bearBalls.length; i++) {
                bearBalls[i] = new BallA(x(bears[3 * i]), y(bears[3 * i + 1]), bears[3 * i + 2] * scale, 1.5f);
                bearBalls[i].target = true;
                bearBalls[i].setColors(0x8b4513, 0);
            }
            for (int i = 0; i < count; i++) {
                animals[i] = null;
            }
        }
        board.addBody(anchor);
        add(blockBalls, 0, blockBalls.length);
        add(bearBalls, 0, bearBalls.length);
        for (int i = next; i < count; i++) {
            // Masks out the fire flag (8).
            int kind = kinds[i] & 7;
            float r = RADII[kind] * scale;
            if (animals[i] == null) {
                // Kinds 0 and 3 are BallB, the others BallA. A body is made once and kept over
                // keep rebuilds.
                animals[i] = kind == 0 || kind == 3 ? (Ball) new BallB(0, 0, r, MASSES[kind]) : new BallA(0, 0, r, MASSES[kind]);
                animals[i].launchable = true;
            }
            animals[i].setColors((kinds[i] & 8) != 0 ? 0xff3000 : COLORS[kind], 0);
            // The ones waiting stand in a row on the ground left of the slingshot.
            int nx = SLING_X - 26 - 16 * (i - next);
            // The animal at next is placed by load, on the rope.
            if (i > next) {
                animals[i].setPosition(x(nx), groundY(nx) - r - 1);
            }
        }
        // A flying animal is not reloaded, so a keep rebuild in flight leaves it where it is.
        if (next < count && !slingshot.launched) {
            load();
        }
        // Spent animals (before next) are left out of the world.
        add(animals, next, count);
        board.build();
        if (keep) {
            Ball.toughness = toughness;
        }
        if (!drop) {
            // Runs the whole drop animation now, so the bodies stand before the first tick.
            while (!board.stepDropAnimation()) {
            }
            if (GameState.mode == 10) {
                GameState.mode = GameState.firstSetting;
            }
        }
    }

    /** Adds to the world the bodies from to to still in play. */
    private void add(Ball[] balls, int from, int to) {
        for (int i = from; i < to; i++) {
            // Inactive bodies (bears out, spent animals) are left out.
            if (balls[i].active) {
                board.addBody(balls[i]);
            }
        }
    }

    /** Puts the next animal on the slingshot, at the last aim when SaveData.rememberLauncher. */
    private void load() {
        // Read before resetShot, so the last aim can be put back after it.
        int spin = Slingshot.spinSteps;
        int pull = Slingshot.pullSteps;
        slingshot.ball = animals[next];
        slingshot.resetShot(true);
        // There is no last aim before the first shot.
        if (SaveData.rememberLauncher && shots > 0) {
            Slingshot.spinSteps = spin;
            // Each step turns the aim by pi/40 rad; for example, 10 steps give pi/4, 45 degrees.
            Slingshot.spinAngle = spin * 0.07853982f;
            Slingshot.pullSteps = pull;
            slingshot.pivot.rotate(Slingshot.spinAngle);
            // Each pull step is 2 units of pull.
            slingshot.pullDistance = pull << 1;
            slingshot.updateRope();
            slingshot.relaxRope();
            drawTrajectory(slingshot.pivot.dirX, slingshot.pivot.dirY, (int) slingshot.pullDistance, true);
        }
        slingshot.ball.setPosition(slingshot.ropeEnd);
        shotStart = System.currentTimeMillis();
    }

    /**
     * Puts the level in a GameState state: 4 opens the menu, 10 makes the level anew and lets it
     * drop in, 12 shows the status; any but 4 closes the menu.
     */
    public final void changeState(int state) {
        // Returns before the mode is set: showMenu sets state 4 itself and keeps the state it was
        // opened from.
        if (state == 4) {
            screen.showMenu();
            return;
        }
        screen.setPaused(false);
        screen.setScreenMode(state == 12 ? 12 : 0);
        GameState.mode = state;
        if (state == 10) {
            // Set before build, which places and adds the animals from next on.
            next = 0;
            slingshot.launched = false;
            build(true, false);
        }
    }

    /** The level from its start at once, its state kept. */
    public final void clearBoard() {
        tutorRestart = false;
        next = 0;
        slingshot.launched = false;
        build(false, false);
    }

    /** The level's backdrop: its sky and ground, a quarter of the screen's size. */
    public final Image getBackground() {
        return ByteUtil.scaleImage(background(), 25, 100, 100);
    }

    private Image background() {
        // Drawn once; the level's size and ground do not change.
        if (background == null) {
            background = Image.createImage(width, height);
            Graphics g = background.getGraphics();
            // One sky colour per ten levels, so M.levelIndex must be 1 to 50.
            g.setColor(new int[] { 0x87ceeb, 0x9fd4f0, 0xf0d8a0, 0xb0d8c0, 0xc8c8f0 }[(M.levelIndex - 1) / 10]);
            g.fillRect(0, 0, width, height);
            g.setColor(0x3c8c28);
            for (int i = 2; i < ground.length; i += 2) {
                int x0 = (int) x(ground[i - 2]);
                int y0 = (int) y(ground[i - 1]);
                int x1 = (int) x(ground[i]);
                int y1 = (int) y(ground[i + 1]);
                // Two triangles fill each ground segment's quad down to the screen's bottom.
                g.fillTriangle(x0, y0, x1, y1, x1, height);
                g.fillTriangle(x0, y0, x1, height, x0, height);
            }
        }
        return background;
    }

    /** The world: backdrop, slingshot, bodies, the rope and aim dots, the trail. */
    final void drawWorld(Graphics g) {
        g.drawImage(background(), 0, 0, 0);
        Vec2 a = slingshot.anchor;
        g.setColor(0x804000);
        // The slingshot's post, 4 px wide, from the fork down to the ground.
        g.fillRect((int) a.x - 2, (int) a.y, 4, (int) (groundY(SLING_X) - a.y));
        board.paintAll(g);
        g.setColor(0x402000);
        int[][] p = slingshot.ropePoints;
        for (int i = 1; i < p.length; i++) {
            // Rope points are held in Ball.ropeScale units, divided back to px here.
            g.drawLine((int) (p[i - 1][0] / Ball.ropeScale), (int) (p[i - 1][1] / Ball.ropeScale), (int) (p[i][0] / Ball.ropeScale), (int) (p[i][1] / Ball.ropeScale));
        }
        // Dots show only while aiming.
        for (int i = 0; i < dots && GameState.mode == 2 && !slingshot.launched; i++) {
            Image dot = i < 3 ? slingshot.aimDotLarge : slingshot.aimDotSmall;
            g.drawImage(dot, dotsX[i], dotsY[i], Graphics.VCENTER | Graphics.HCENTER);
        }
        slingshot.paint(g);
    }

    /**
     * Works out the aim dots for a pull along the aim: three, or the whole flight path when
     * SaveData.trajectoryBought; showRope false (the shot is off) leaves none.
     */
    public final void drawTrajectory(float dirX, float dirY, int pull, boolean showRope) {
        dots = 0;
        if (!showRope || slingshot.ball == null) {
            return;
        }
        // Negative because the shot flies against the pull. Heavier animals go slower: a pull of
        // 20 at power 3 with mass 1.6 gives -37.5.
        float v = -pull * slingshot.maxLaunchPower / slingshot.ball.mass;
        float vx = v * dirX;
        float vy = v * dirY;
        float px = slingshot.ropeEnd.x;
        float py = slingshot.ropeEnd.y;
        int limit = SaveData.trajectoryBought ? dotsX.length : 3;
        // Stops at the limit, 20 px past either side, or below the bottom. Going up over the top
        // does not stop it.
        for (int k = 0; dots < limit && px > -20 && px < width + 20 && py < height; k++) {
            // Steps of 0.05, the world's time step outside bullet time. Velocity is updated before
            // y moves.
            px += vx * 0.05f;
            vy += Progress.gravityStrength * 0.05f;
            py += vy * 0.05f;
            // One dot every second step, so 40 dots cover 80 steps (4 s) of flight, and 3 dots
            // cover 0.3 s.
            if ((k & 1) == 1) {
                dotsX[dots] = (int) px;
                dotsY[dots++] = (int) py;
            }
        }
    }

    /** The shot is over: the animal is spent, and the next one comes or the level ends. */
    public final void onShotEnd() {
        // A burning animal that had not blasted blasts as its shot ends. An animal lost to the
        // time limit was never launched and does not blast.
        if (slingshot.launched && (kinds[next] & 8) != 0 && !blasted) {
            blast();
        }
        slingshot.reset();
        // Inactive, it is left out of later rebuilds.
        slingshot.ball.active = false;
        slingshot.launched = false;
        Progress.setTimeStep(0.05f);
        next++;
        shots++;
        // Checked before the animals run out, so a last shot that knocks out the last bear wins.
        if (bearsLeft() == 0) {
            won();
        } else if (next >= count) {
            lost();
        } else {
            load();
            GameState.mode = GameState.secondSetting;
            // In the tutorial, each shot brings the tutor's next step.
            tutorDone = tutorActive;
        }
    }

    /** The burning animal blasts where it is: Progress's blast. */
    private void blast() {
        blasted = true;
        // The blast flags are set only for this one call.
        Progress.forceBlast = true;
        Progress.blastSource = slingshot.ball;
        board.simulateDrop(slingshot.ball, new Body[] { slingshot.ball }, false, true, true);
        Progress.forceBlast = false;
        Progress.blastSource = null;
    }

    public final void playShot(float speed) {
        // The pitch falls with speed: 84 at rest, 74 at 200, and 60 from 480 on.
        tone(84 - Math.min(24, (int) speed / 20), 150);
    }

    /** Sounds: 1 a bear out, 2 won, 3 lost, 5 the shot; loops below 0 a longer sound. */
    public final void playSound(int sound, int loops) {
        // Sound 1 plays note 63, 2 plays 66, 3 plays 69 and 5 plays 75.
        tone(60 + 3 * sound, loops < 0 ? 400 : 200);
    }

    private static void tone(int note, int ms) {
        try {
            // Any failure to play is ignored; the game goes on silent.
            Manager.playTone(note, ms, 60);
        } catch (Throwable e) {
        }
    }

    /** Leaves the level for the main menu. */
    public final void returnToMenu() {
        SaveData.exitRequested = false;
        tutorActive = false;
        GameScreen.inputBlocked = false;
        M.instance.setMode(0);
    }

    /**
     * Adds count animals of kind: at the queue's end (atEnd) or right after the one on the
     * slingshot, or (now) on the slingshot itself.
     */
    public final void addAnimals(int kind, int count, boolean atEnd, boolean now) {
        // Holds M.screen's lock while the arrays and the world are replaced.
        synchronized (M.screen) {
            // When now is set and nothing is flying, the new ones go at next and the one on the
            // slingshot moves back into the row. Otherwise they go right after it. The clamp
            // covers next == count.
            int at = atEnd ? this.count : next + (now && !slingshot.launched ? 0 : 1);
            at = Math.min(at, this.count);
            int[] k = new int[this.count + count];
            Ball[] b = new Ball[this.count + count];
            System.arraycopy(kinds, 0, k, 0, at);
            System.arraycopy(animals, 0, b, 0, at);
            System.arraycopy(kinds, at, k, at + count, this.count - at);
            System.arraycopy(animals, at, b, at + count, this.count - at);
            // The new ones are not on fire, and their null bodies are made by build.
            for (int i = at; i < at + count; i++) {
                k[i] = kind;
            }
            kinds = k;
            animals = b;
            this.count += count;
            // Rebuilt with the bodies where they stand; the new first one goes on the slingshot.
            build(false, true);
        }
    }

    /**
     * Goes on with the level after the shop: the menu closes, and a level that was over goes on
     * with the animals bought, or asks again.
     */
    public final void resume() {
        synchronized (M.screen) {
            screen.setPaused(false);
            if (M.screen.currentLayer() != this) {
                M.screen.setLayer(this);
            }
            // Only a level over with bears left goes on. With no animals bought, the lost dialog
            // comes again.
            if (GameState.mode == 11 && bearsLeft() > 0) {
                if (next < count) {
                    GameState.mode = GameState.secondSetting;
                } else {
                    lost();
                }
            }
        }
    }

    /** Sets on fire the next animal of kind still to be shot. */
    public final void igniteAnimal(int kind) {
        for (int i = next; i < count; i++) {
            // Matches only an animal not yet on fire, so each call sets one more.
            if (kinds[i] == kind) {
                kinds[i] |= 8;
                return;
            }
        }
    }

    public final void igniteAllAnimals() {
        for (int i = next; i < count; i++) {
            kinds[i] |= 8;
        }
    }

    /** The animals fly at a slower time step. */
    public final void enableBulletTime() {
        bulletTime = true;
    }

    public final void applyBoost() {
        slingshot.setMaxLaunchPower();
    }

    public final void applyExtraBoost() {
        slingshot.setMaxLaunchPower();
        slingshot.maxLaunchPower += 2.0f;
    }

    /** Knocks out every bear: the level is won at the next tick. */
    public final void forceWin() {
        for (int i = 0; i < bearBalls.length; i++) {
            bearBalls[i].active = false;
        }
    }

    /** 500 points more for the level. */
    public final void applyLevelBonus() {
        board.score += 500;
    }

    final int bearsLeft() {
        int n = 0;
        for (int i = 0; i < bearBalls.length; i++) {
            Ball b = bearBalls[i];
            // A bear more than 20 px past the right or bottom edge counts as out, even if active.
            if (b.active && b.y < height + 20 && b.x < width + 20) {
                n++;
            }
        }
        return n;
    }

    /** The animals not yet shot, the one on the slingshot too. */
    final int animalsLeft() {
        return count - next - (slingshot.launched ? 1 : 0);
    }

    /**
     * Won: saves the medal (1 with two animals or more left, 2 with one, 3 with none; a better
     * one kept), the best score, the level's points (the bears knocked out, the animals left) and
     * reaches the next level (M.unlockIsland at an island's end); then the score screen in the
     * campaign, else the question of the next level.
     */
    private void won() {
        if (tutorActive) {
            GameState.mode = 11;
            tutorInfoIndex = 13;
            tutorDone = true;
            return;
        }
        int i = M.levelIndex - 1;
        int left = animalsLeft();
        // Lower is better: 3 animals left gives 1, none gives 3.
        int medal = left >= 2 ? 1 : left == 1 ? 2 : 3;
        int old = SaveData.levelStates[i];
        // 0 (closed) and 4 (open) hold no medal, so any medal replaces them.
        SaveData.levelStates[i] = old == 0 || old == 4 || medal < old ? medal : old;
        SaveData.levelResults[i] = Math.max(SaveData.levelResults[i], board.score);
        SaveData.levelPoints[2 * i] = Math.max(SaveData.levelPoints[2 * i], bearBalls.length);
        SaveData.levelPoints[2 * i + 1] = Math.max(SaveData.levelPoints[2 * i + 1], left);
        // Every tenth level ends an island. For example, level 20 gives i = 19, island 1.
        if (M.levelIndex % 10 != 0) {
            if (SaveData.levelStates[i + 1] == 0) {
                SaveData.levelStates[i + 1] = 4;
            }
        } else {
            M.unlockIsland(i / 10);
        }
        M.saveProgress();
        if (SaveData.campaignMode) {
            M.instance.nextScreen = new ScoreScreen();
        } else {
            M.instance.setMode(3001);
            M.screen.showDialog("Plansza zaliczona! Zagra\u0107 nast\u0119pn\u0105?", GameScreen.YES_NO_LABELS);
        }
        GameState.mode = 11;
        playSound(2, 1);
    }

    /** Lost: no animals left and bears standing; the tutorial starts its level again instead. */
    private void lost() {
        if (tutorActive) {
            clearBoard();
            GameState.mode = GameState.secondSetting;
            tutorDone = true;
            return;
        }
        M.instance.setMode(3000);
        M.screen.showDialog("Nie uda\u0142o si\u0119. Zagra\u0107 jeszcze raz?", GameScreen.YES_NO_LABELS);
        GameState.mode = 11;
        playSound(3, 1);
    }

    /** The answer to the level's dialogs: 3000 play again?, 3001 the next level? (0 yes). */
    public final void answer(int option) {
        if (option != 0) {
            returnToMenu();
        } else if (M.mode == 3000) {
            playAgain();
        } else if (M.levelIndex < 50 && SaveData.levelStates[M.levelIndex] != 0) {
            M.levelIndex++;
            M.instance.setMode(2061);
        } else {
            returnToMenu();
        }
    }

    /** Plays the level again: one of SaveData.attempts, or their purchase (4114) when none are left. */
    private void playAgain() {
        if (tutorActive) {
            // The tutorial uses no attempts.
            tutorRestart = true;
        } else if (SaveData.attempts <= 0) {
            M.instance.setMode(4114);
            M.screen.showDialog("Sko\u0144czy\u0142y si\u0119 pr\u00f3by. Kupi\u0107 nowe?", GameScreen.YES_NO_LABELS);
            return;
        } else {
            SaveData.attempts--;
        }
        changeState(10);
    }

    /** The level menu's entries: Dalej, Od nowa, Pomoc, Sklep, Menu. */
    final void menuChosen(int entry) {
        switch (entry) {
            case 0:
                screen.setPaused(false);
                break;
            case 1:
                playAgain();
                break;
            case 2:
                tutorEnabled = true;
                tutorActive = true;
                TutorialSprite.tutorText = "Pomoc";
                // The help shows texts 1, 2, 3 and 14.
                TutorialSprite.tutorTexts = new String[] { M.tutorTextList[1], M.tutorTextList[2], M.tutorTextList[3], M.tutorTextList[14] };
                TutorialSprite.textIndex = 0;
                showTutor();
                break;
            case 3:
                M.instance.openShop();
                break;
            case 4:
                returnToMenu();
                break;
        }
    }

    /** The tutor slides in over a picture of the level. */
    void showTutor() {
        tutorDone = false;
        if (M.mainImage == null) {
            // The picture of step 4's backdrop.
            M.mainImage = ByteUtil.loadImage("tutorPic");
        }
        Image back = M.tutorBackdrop != null ? M.tutorBackdrop : getBackground();
        tutor = new TutorialSprite(this, back);
        tutor.setBackdrop(back);
        // The tutor's picture of the level is drawn now, with the bar.
        tutor.overlayImage = Image.createImage(width, height);
        screen.drawTo(tutor.overlayImage.getGraphics(), true, false);
        tutor.setState(18);
    }

    public final void update() {
        long now = System.currentTimeMillis();
        boolean dialog = M.screen.isDialogOpen();
        if (!slingshot.launched && (dialog || tutor != null || screen.paused || GameState.mode != 2)) {
            // The player can't aim: the aiming time stands still.
            shotStart += now - lastUpdate;
        }
        lastUpdate = now;
        // Nothing moves while a dialog is open.
        if (dialog) {
            return;
        }
        if (tutor != null) {
            tutor.update();
            // Released once it has slid out: the tutorial's tutor comes back at once unless the
            // level was left to play.
            if (tutor != null && tutor.overlayImage == null) {
                tutor = null;
                tutorDone = tutorActive && GameState.mode != 2;
            }
            if (screen.running) {
                return;
            }
            // Skipped: the help goes back to the menu, the tutorial ends with the level playable.
            screen.running = true;
            tutor.release();
            tutor = null;
            tutorActive = false;
            GameScreen.inputBlocked = false;
            // tutorText is only set by the help (menuChosen); the tutorial ends with M.restart.
            if (TutorialSprite.tutorText != null) {
                TutorialSprite.tutorText = null;
                TutorialSprite.tutorTexts = null;
                screen.showMenu();
            } else {
                tutorDone = false;
                M.tutorBackdrop = null;
                M.restart();
            }
            return;
        }
        int mode = GameState.mode;
        if (mode == 10) {
            if (board.stepDropAnimation()) {
                GameState.mode = GameState.firstSetting;
                tutorDone = tutorActive;
                // Aiming time starts once the bodies have settled.
                shotStart = System.currentTimeMillis();
            }
        } else if (tutorActive && tutorDone) {
            showTutor();
            return;
        } else if (!screen.paused && mode != 11) {
            step(mode);
        }
        // Seconds left to aim. For example, 12.5 s spent gives (30000 - 12500) / 1000 = 17, and
        // past the limit it shows 0.
        int left = Math.max(0, (int) (TIME_LIMIT - System.currentTimeMillis() + shotStart) / 1000);
        // Level 23 reads "Plansza 3-3".
        info.setLine2("Plansza " + ((M.levelIndex - 1) / 10 + 1) + "-" + ((M.levelIndex - 1) % 10 + 1) + "  Punkty: " + board.score
                + (mode == 2 && !slingshot.launched && !SaveData.timeLimitDisabled ? "  Czas: " + left : ""));
        info.setLine1("Zwierzaki: " + animalsLeft() + "  Nied\u017awiedzie: " + bearsLeft());
    }

    /** A tick of play: the world moves, the shot flies or waits on the slingshot. */
    private void step(int mode) {
        board.simulate();
        slingshot.update();
        long age = System.currentTimeMillis() - shotStart;
        Ball ball = slingshot.ball;
        if (!slingshot.launched) {
            // Held on the rope at rest, so the world's step does not move it.
            ball.setPosition(slingshot.ropeEnd);
            ball.setVelocity(0.0f, 0.0f);
            // Bears can go out before any shot (forceWin, a fall).
            if (bearsLeft() == 0) {
                won();
            } else if (mode == 2 && !SaveData.timeLimitDisabled && age > TIME_LIMIT) {
                // Time is up: the animal is lost.
                onShotEnd();
            }
            return;
        }
        // A burning animal blasts once, on landing; blasted is cleared when it is fired.
        if ((kinds[next] & 8) != 0 && ball.landed && !blasted) {
            blast();
        }
        boolean out = ball.x < -20 || ball.x > width + 20 || ball.y > height + 20;
        // Ends after 10 s, or after 1 s once the world rests or the animal is out. The first
        // second lets the animal get away before either can end the shot.
        if (age > 10000 || age > 1000 && (Progress.resting || out)) {
            onShotEnd();
        }
    }

    public final void paint(Graphics g) {
        if (tutor != null) {
            tutor.paint(g);
            return;
        }
        screen.frames++;
        screen.drawTo(g, true, screen.screenMode == 12);
        screen.drawOverlay(g);
    }

    public final void keyPressed(int rawKey, int gameKey) {
        if (tutor != null) {
            tutor.keyPressed(rawKey, gameKey);
            return;
        }
        int mode = GameState.mode;
        if (mode == 4) {
            screen.keyPressed(gameKey);
        } else if (mode == 12) {
            changeState(2);
        } else if (mode == 2 && gameKey == -6) {
            screen.setLocked(false);
            screen.showMenu();
        } else if (mode == 2 && gameKey == -7) {
            changeState(12);
        } else if (mode == 2 && slingshot.launched) {
            slingshot.handleDirectionKey(gameKey, false);
        } else if (mode == 2) {
            // Checked before the key reaches the slingshot: a shot needs a pull already set.
            boolean fire = gameKey == -5 && slingshot.pullDistance != 0.0f;
            slingshot.handleKeyPress(gameKey);
            if (fire) {
                slingshot.launched = true;
                blasted = false;
                shotStart = System.currentTimeMillis();
                if (bulletTime) {
                    // Bullet time lasts one flight; onShotEnd sets 0.05 again.
                    Progress.setTimeStep(0.02f);
                }
            }
        }
    }

    /** A held key: select held in flight ends the shot, the aim keys go on aiming. */
    public final void keyRepeated(int rawKey, int gameKey) {
        if (tutor != null) {
            tutor.keyRepeated(rawKey, gameKey);
        } else if (GameState.mode == 2 && slingshot.launched) {
            slingshot.handleDirectionKey(gameKey, true);
        } else if (GameState.mode == 2 && gameKey <= -1 && gameKey >= -4) {
            slingshot.handleKeyPress(gameKey);
        }
    }
}
