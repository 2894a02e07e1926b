/*
 * Aims and fires the ball from a slingshot, and draws a particle trail while the launched ball is
 * steered. The arrow keys change the static spin and pull step counters. The pivot direction,
 * updateRope and relaxRope turn these into the ball's rest position and the rope's points, and
 * each change redraws the trajectory through game. The fire key gives the ball an impulse along
 * the pivot direction. After launch, update adds steering velocity to the ball and feeds a
 * ten-slot trail, which paint draws as sprite frames.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import pl.ctsms.zwierzaki.M;

public final class Slingshot {

    public Game game;
    /**
     * Five frames side by side; it must be loaded before any Slingshot is built, since the
     * constructor divides its width by five.
     */
    public static Image spriteSheet;
    public Ball ball;
    public boolean movingUp;
    public boolean movingDown;
    public boolean movingLeft;
    public boolean movingRight;
    public float moveSpeed = 100.0f;
    private boolean active;
    /**
     * Zero while the trail grows or cycles; any other value makes update shrink the trail and then
     * stop it.
     */
    public static int trailPhase;
    private int tick = 0;
    public Vec2[] trail;
    public Vec2[] trailVelocities;
    /**
     * Next ring slot overwritten once the trail is full; it can reach 10 and wraps to 0 just
     * before the next write.
     */
    private int trailHead;
    /**
     * Highest trail index in use, so trailCount + 1 particles are moved and drawn.
     */
    private int trailCount;
    private int frameWidth;
    private int frameHeight;
    public Pivot pivot;
    /**
     * Static, so the aim outlives any one Slingshot; the pull keys keep twice its value within
     * maxPull, which is -20..0 with maxPull 40.
     */
    public static int pullSteps;
    /**
     * The spin keys stop this counter at 13 and at -15.
     */
    public static int spinSteps;
    public static float spinAngle;
    /**
     * Zero or negative; updateRope places the ball this far along the pivot direction from aimTip,
     * which means behind it.
     */
    public float pullDistance;
    public float launchPower;
    public int offsetY;
    public Vec2 aimTip;
    public int maxPull;
    public Vec2 ropeEnd;
    public Vec2 anchor;
    public float maxLaunchPower;
    public int anchorRadius;
    public Image aimDotLarge;
    public Image aimDotSmall;
    public int[][] ropePoints;
    public boolean launched;

    public static void drawPixelsUntranslated(Graphics g, int[] rgbData, int scanlength, int x,
            int y, int width, int height) {
        // The translation is removed for the call and added to the coordinates, so pixels land
        // where a translated call would put them; finally restores it even if drawRGB throws.
        int originalTranslateX = g.getTranslateX();
        int originalTranslateY = g.getTranslateY();
        g.translate(-originalTranslateX, -originalTranslateY);
        try {
            g.drawRGB(rgbData, 0, scanlength, x + originalTranslateX, y + originalTranslateY,
                    width, height, true);
        } finally {
            g.translate(originalTranslateX, originalTranslateY);
        }
    }

    public final void resetShot(boolean playSound) {
        launched = false;
        spinAngle = 0.0f;
        spinSteps = 0;
        // The step count truncates toward zero: anchorRadius 5 gives pullDistance -5 but pullSteps
        // -2, so the next pull key snaps to an even distance.
        pullDistance = -anchorRadius;
        pullSteps = (int) (pullDistance / 2.0f);
        pivot.reset();
        aimTip.set(anchor.x + anchorRadius, anchor.y + offsetY);
        ropeEnd.set(aimTip);
        game.drawTrajectory(1.0f, 0.0f, (int) pullDistance, playSound);
        // Collapses every rope point onto the tip until relaxRope spreads them.
        setRopeStart(aimTip.x, aimTip.y);
    }

    public Slingshot(Game game) {
        pivot = new Pivot();
        launchPower = 0.0f;
        this.game = game;
        frameWidth = spriteSheet.getWidth() / 5;
        frameHeight = spriteSheet.getHeight();
        trail = new Vec2[10];
        trailVelocities = new Vec2[10];
        tick = 0;
        for (int i = 0; i < 10; ++i) {
            trail[i] = new Vec2();
            trailVelocities[i] = new Vec2();
        }
        trailHead = 0;
        trailCount = 0;
        anchor = new Vec2();
        pullDistance = 0.0f;
        maxPull = 40;
        maxLaunchPower = 11.0f;
        // Levels 1 to 10 give group 0, levels 11 to 20 give group 1, and so on; any group outside
        // 0..4 leaves targetColor at 0.
        final int colorGroup = (M.levelIndex - 1) / 10;
        int targetColor = 0;
        switch (colorGroup) {
        case 0: {
            targetColor = -1783445;
            break;
        }
        case 1: {
            targetColor = -3407719;
            break;
        }
        case 2: {
            targetColor = -10175538;
            break;
        }
        case 3: {
            targetColor = -13369600;
            break;
        }
        case 4: {
            targetColor = -3355444;
            break;
        }
        }
        aimDotLarge = ByteUtil.recolorSprite(3, targetColor);
        aimDotSmall = ByteUtil.recolorSprite(1, targetColor);
        // The statics keep the previous aim across instances; until the tutorial is done, each new
        // slingshot starts from zero spin and pull.
        if (!SaveData.tutorialDone) {
            Slingshot.spinAngle = 0.0f;
            Slingshot.pullSteps = 0;
        }
    }

    public final void setMaxLaunchPower() {
        maxLaunchPower = 12.0f;
    }

    private void setRopeStart(final float x, final float y) {
        // Rope coordinates are stored as integers scaled by Ball.ropeScale.
        ropePoints[0][0] = (int) (Ball.ropeScale * x);
        ropePoints[0][1] = (int) (Ball.ropeScale * y);
        for (int i = 1; i < ropePoints.length; ++i) {
            ropePoints[i][0] = ropePoints[0][0];
            ropePoints[i][1] = ropePoints[0][1];
        }
    }

    public final void relaxRope() {
        ropePoints[0][0] = (int) (aimTip.x * Ball.ropeScale);
        ropePoints[0][1] = (int) (aimTip.y * Ball.ropeScale);
        ropePoints[ropePoints.length - 1][0] = (int) (ropeEnd.x * Ball.ropeScale);
        ropePoints[ropePoints.length - 1][1] = (int) (ropeEnd.y * Ball.ropeScale);
        // fill the inner points by repeated midpoint subdivision between the two ends
        int stride = ropePoints.length - 1;
        // With nine points the three passes fill index 4, then 2 and 6, then 1, 3, 5 and 7, each
        // the integer average of the points stride away on either side, giving a straight line
        // from tip to end.
        for (int step = 0; step < 3; ++step) {
            stride >>= 1;
            for (int i = 0; i < 1 << step; ++i) {
                final int mid = stride + i * (stride << 1);
                ropePoints[mid][0] = (ropePoints[mid - stride][0] + ropePoints[mid + stride][0]) >> 1;
                ropePoints[mid][1] = (ropePoints[mid - stride][1] + ropePoints[mid + stride][1]) >> 1;
            }
        }
    }

    public final void updatePull(final boolean showRope) {
        // Rebuilds the distance from the step counter, e.g. pullSteps -7 gives -14.
        pullDistance = pullSteps << 1;
        game.drawTrajectory(pivot.dirX, pivot.dirY, (int) pullDistance, showRope);
    }

    public final void handleKeyPress(final int key) {
        switch (key) {
        case -5:
            if (pullDistance == 0.0f) {
                return;
            }
            // pullDistance is negative, so the power is positive: -40 with maxLaunchPower 11 gives
            // 440.
            launchPower = -pullDistance * maxLaunchPower;
            game.playShot(ball.speed);
            ball.applyImpulse(launchPower * pivot.dirX, launchPower * pivot.dirY);
            game.playSound(5, -1);
            active = true;
            Slingshot.trailPhase = 0;
            // Recomputes the pull from pullSteps and redraws the trajectory with false as its last
            // flag.
            updatePull(false);
            setRopeStart(aimTip.x, aimTip.y);
            break;
        case -1:
            // The check runs before the increment, so the counter can still reach 13.
            if (Slingshot.spinSteps > 12) {
                return;
            }
            // Each step is 0.07853982 radians, so 13 steps reach about 1.02 radians.
            spinAngle = ++Slingshot.spinSteps * 0.07853982f;
            pivot.rotate(spinAngle);
            // The rope is rebuilt after rotating so the ball and tip follow the new direction.
            updateRope();
            relaxRope();
            game.drawTrajectory(pivot.dirX, pivot.dirY, (int) pullDistance, true);
            // Checked after each aim change so that a pending exit leaves the shot at once.
            if (SaveData.exitRequested) {
                game.returnToMenu();
                break;
            }
            break;
        case -2:
            if (Slingshot.spinSteps < -14) {
                return;
            }
            spinAngle = --Slingshot.spinSteps * 0.07853982f;
            pivot.rotate(spinAngle);
            updateRope();
            relaxRope();
            game.drawTrajectory(pivot.dirX, pivot.dirY, (int) pullDistance, true);
            if (SaveData.exitRequested) {
                game.returnToMenu();
                break;
            }
            break;
        case -4: {
            // Pull can only shorten while it is below zero.
            if (Slingshot.pullSteps >= 0) {
                return;
            }
            // The increment happens before the shift: from -5 the counter becomes -4, giving -8.
            final float absPull = ++Slingshot.pullSteps << 1;
            if (Math.abs(absPull) <= maxPull) {
                pullDistance = absPull;
                updateRope();
                relaxRope();
            } else {
                // Undoes the step so the counter stays in line with pullDistance.
                --Slingshot.pullSteps;
            }
            game.drawTrajectory(pivot.dirX, pivot.dirY, (int) pullDistance, true);
            if (SaveData.exitRequested) {
                game.returnToMenu();
                break;
            }
            break;
        }
        case -3: {
            // Lengthens the pull; past maxPull the step is undone, so with maxPull 40 the counter
            // stops at -20.
            final float absPull = --Slingshot.pullSteps << 1;
            if (Math.abs(absPull) <= maxPull) {
                pullDistance = absPull;
                updateRope();
                relaxRope();
            } else {
                ++Slingshot.pullSteps;
            }
            game.drawTrajectory(pivot.dirX, pivot.dirY, (int) pullDistance, true);
            if (SaveData.exitRequested) {
                game.returnToMenu();
                break;
            }
            break;
        }
        }
    }

    final void updateRope() {
        ropeEnd.set(anchor.x, anchor.y);
        // Moves sideways from the anchor by offsetY, then along the pivot direction by
        // anchorRadius, to reach the rope tip.
        ropeEnd.add(pivot.perpX * offsetY, pivot.perpY * offsetY);
        ropeEnd.add(pivot.dirX * anchorRadius, pivot.dirY * anchorRadius);
        aimTip.set(ropeEnd);
        // Adding the negative pull puts the ball behind aimTip on the same line.
        ropeEnd.add(pullDistance * pivot.dirX, pullDistance * pivot.dirY);
        ball.setPosition(ropeEnd);
    }

    public final void handleDirectionKey(final int key, final boolean isLongPress) {
        // Steering keys act only when steering is owned, while the long fire press below works
        // either way.
        if (SaveData.steeringBought) {
            switch (key) {
            case -4: {
                if (!movingRight) {
                    // The trail restarts only on the first press of a direction; its first
                    // particle drifts opposite to the push.
                    startTrail(-100.0f, 0.0f);
                }
                movingRight = true;
                movingLeft = false;
                active = true;
                Slingshot.trailPhase = 0;
                break;
            }
            case -3: {
                if (!movingLeft) {
                    startTrail(100.0f, 0.0f);
                }
                movingLeft = true;
                movingRight = false;
                active = true;
                Slingshot.trailPhase = 0;
                break;
            }
            case -2: {
                if (!movingDown) {
                    startTrail(0.0f, -100.0f);
                }
                movingDown = true;
                movingUp = false;
                active = true;
                Slingshot.trailPhase = 0;
                break;
            }
            case -1: {
                if (!movingUp) {
                    startTrail(0.0f, 100.0f);
                }
                movingUp = true;
                movingDown = false;
                active = true;
                Slingshot.trailPhase = 0;
                break;
            }
            }
        }
        // A long fire press during flight ends the shot.
        if (key == -5 && isLongPress) {
            game.onShotEnd();
        }
    }

    public final void update() {
        if (ball != null) {
            if (SaveData.steeringBought) {
                if (movingUp) {
                    // With the default moveSpeed each update adds 5 to the velocity; one vertical
                    // and one horizontal push can act together.
                    ball.velocity.add(0.0f, -moveSpeed * 0.05f);
                } else if (movingDown) {
                    ball.velocity.add(0.0f, moveSpeed * 0.05f);
                }
                if (movingLeft) {
                    ball.velocity.add(-moveSpeed * 0.05f, 0.0f);
                } else if (movingRight) {
                    ball.velocity.add(moveSpeed * 0.05f, 0.0f);
                }
            }
            if (active) {
                ++tick;
                if (Slingshot.trailPhase == 0) {
                    // Grows the trail one slot per update until index 9 is filled, then switches
                    // to overwriting the oldest slot in ring order.
                    if (trailCount < trail.length - 1) {
                        // In low detail only every third tick adds a particle.
                        if (!SaveData.lowDetail
                                || (SaveData.lowDetail && tick % 3 == 0)) {
                            ++trailCount;
                            trail[trailCount].set(ball.x, ball.y);
                            randomizeTrailVelocity(trailCount);
                        }
                    } else {
                        if (trailHead == trail.length) {
                            trailHead = 0;
                        }
                        if (!SaveData.lowDetail
                                || (SaveData.lowDetail && tick % 3 == 0)) {
                            trail[trailHead].set(ball.x, ball.y);
                            randomizeTrailVelocity(trailHead);
                            ++trailHead;
                        }
                    }
                } else if (trailCount > 0) {
                    // Once trailPhase is nonzero, one particle is dropped per update, and then the
                    // trail stops and resets.
                    --trailCount;
                } else {
                    active = false;
                    clearTrail();
                }
                // Every live particle drifts by a twentieth of its velocity per update.
                for (int i = 0; i < trailCount + 1; ++i) {
                    trail[i].x += trailVelocities[i].x * 0.05f;
                    trail[i].y += trailVelocities[i].y * 0.05f;
                }
            }
        }
    }

    private void randomizeTrailVelocity(final int index) {
        // The spread is uniform within about ±pi/16 radians around the base direction.
        final float angle = (ByteUtil.random.nextFloat() - 0.5f) * 3.1415927f / 8.0f;
        final float cos = Index.cos(angle);
        final float sin = Index.sin(angle);
        if (movingUp) {
            trailVelocities[index].set(sin * 100.0f, 100.0f * cos);
        } else if (movingDown) {
            trailVelocities[index].set(sin * 100.0f, -100.0f * cos);
        }
        // When both axes are held, the horizontal branch overwrites the vertical velocity; with no
        // direction held, the slot keeps its old velocity.
        if (movingLeft) {
            trailVelocities[index].set(cos * 100.0f, sin * 100.0f);
        } else if (movingRight) {
            trailVelocities[index].set(-cos * 100.0f, sin * 100.0f);
        }
    }

    private void startTrail(final float vx, final float vy) {
        tick = 0;
        // Slot 0 seeds the trail at the ball and is the first slot filled before trailCount grows.
        trail[0].set(ball.x, ball.y);
        trailVelocities[0].set(vx, vy);
    }

    public final void reset() {
        movingUp = false;
        movingDown = false;
        movingLeft = false;
        movingRight = false;
        active = false;
        clearTrail();
    }

    /**
     * Every slot moves onto the ball with zero velocity, so a restarted trail shows no stale
     * particles.
     */
    private void clearTrail() {
        for (int i = 0; i < trail.length; ++i) {
            trail[i].set(ball.x, ball.y);
            trailVelocities[i].set(0.0f, 0.0f);
        }
        trailHead = 0;
        trailCount = 0;
        tick = 0;
        Slingshot.trailPhase = 0;
    }

    public final void paint(final Graphics g) {
        if (active) {
            for (int i = 0; i < trailCount + 1; ++i) {
                // Frame 4 marks the newest particle and frame 0 the oldest. While the trail grows,
                // age is trailCount - i. Once it is full, the age comes from the ring: with
                // trailHead 3, slot 2 gives (9 + 1) % 10 = 0, frame 4, and slot 3 gives 9, frame
                // 0.
                final int phase = (trailCount < trail.length - 1) ? (4 - Math.min(4, trailCount - i))
                        : (4 - Math.min(4, ((9 - (i - trailHead)) % 10)));
                // Each particle is drawn centred on its position.
                g.drawRegion(spriteSheet, phase * frameWidth, 0, frameWidth, frameHeight, 0,
                        (int) trail[i].x - frameWidth / 2, (int) trail[i].y - frameHeight / 2, 0);
            }
        }
    }
}
