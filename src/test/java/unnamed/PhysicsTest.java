package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class PhysicsTest {
    private Progress world;

    // A level on flat ground at y 300 from x 0 to 600, built and dropped in.
    private Progress level(boolean clusters, Ball[] bodies) {
        // Progress keeps static state across worlds, so it is reset before each one is built.
        Progress.reset();
        Progress.useClusters = clusters;
        world = new Progress();
        world.setGravity(300.0f);
        world.addBody(new Anchor(new float[] { 0, 300, 600 }, new float[] { 300, 300, 300 }));
        for (int i = 0; i < bodies.length; i++) world.addBody(bodies[i]);
        world.build();
        // Runs the drop-in to its end so every body starts at its built position.
        while (!world.stepDropAnimation()) {}
        return world;
    }

    private void run(int steps) {
        for (int i = 0; i < steps; i++) world.simulate();
    }

    private static BallA bear(float x, float y) {
        BallA b = new BallA(x, y, 12, 2);
        b.target = true;
        return b;
    }

    /**
     * Puts back the statics the tests change, to the values the other tests expect.
     */
    @After
    public void restore() {
        Progress.useClusters = false;
        Progress.altIntegration = false;
        Progress.setTimeStep(0.05f);
        ContactIndex.iterations = 10;
    }

    @Test
    public void bodiesFallStackAndRestWithEitherIndex() throws Exception {
        for (int m = 0; m < 2; m++) {
            BallC low = new BallC(100, 250, 15, 15, 3), high = new BallC(100, 180, 15, 15, 3);
            BallA ball = new BallA(300, 100, 12, 2);
            level(m == 1, new Ball[] { low, high, ball });
            world.simulate();
            // First step: gravity 300 times the 0.05 s step gives 15.
            assertEquals(15.0f, ball.velocity.y, 0.01f);
            run(80);
            // With the ground at 300, the box of half height 15 rests at 285, the box on it at
            // 255, and the radius-12 ball at 288.
            assertEquals(285.0f, low.y, 1.0f);
            assertEquals(255.0f, high.y, 1.5f);
            assertEquals(288.0f, ball.y, 1.0f);
            assertTrue(Progress.resting);
            long rest = Progress.restDuration;
            // Rest time grows with the clock, so a few ms must pass.
            Thread.sleep(5);
            world.simulate();
            assertTrue(Progress.restDuration > rest);
        }
    }

    @Test
    public void timeStepAndGravitySetTheFall() {
        BallA ball = new BallA(300, 100, 12, 2);
        level(false, new Ball[] { ball });
        Progress.setTimeStep(0.025f);
        world.setGravity(200.0f);
        world.simulate();
        // Velocity 200 * 0.025 = 5 is applied before the move: 100 + 5 * 0.025 = 100.125.
        assertEquals(5.0f, ball.velocity.y, 0.01f);
        assertEquals(100.125f, ball.y, 0.01f);
    }

    @Test
    public void bodiesDropInLowestFirstAndSettleInOrder() {
        // Built without level() so the drop-in can be checked step by step.
        Progress.reset();
        world = new Progress();
        world.addBody(new Anchor(new float[] { 0, 600 }, new float[] { 300, 300 }));
        world.addBody(new BallC(300, 200, 15, 15, 3));
        world.addBody(new BallC(100, 285, 15, 15, 3));
        world.addBody(new BallC(200, 250, 15, 15, 3));
        world.build();
        float[] base = new float[4];
        for (int i = 1; i < 4; i++) base[i] = world.getBody(i).y;
        // build orders bodies lowest first: added at y 200, 285, 250, they come out as 285, 250,
        // 200.
        assertArrayEquals(new float[] { 0, 285, 250, 200 }, base, 0.0f);
        world.applyDropOffsets();
        // Each body is raised more than the one under it.
        for (int i = 1; i < 3; i++) assertTrue(base[i] - world.getBody(i).y < base[i + 1] - world.getBody(i + 1).y);
        boolean done;
        do {
            done = world.stepDropAnimation();
            // A body lands only after the one under it has.
            for (int i = 2; i < 4; i++) assertTrue(world.getBody(i).y < base[i] || world.getBody(i - 1).y == base[i - 1]);
        } while (!done);
        for (int i = 1; i < 4; i++) assertEquals(base[i], world.getBody(i).y, 0.0f);
    }

    @Test
    public void theLaunchScanFindsALaunchableBody() {
        BallA animal = new BallA(50, 200, 10, 1);
        animal.launchable = true;
        level(false, new Ball[] { new BallC(300, 285, 15, 15, 3), animal });
        run(5);
        // simulate leaves a launchable body where it is, still at y 200 after 5 steps.
        assertEquals(200.0f, animal.y, 0.0f);
    }

    @Test
    public void aHitMovesABodyAndHardImpactsKnockBearsOut() {
        BallA animal = new BallA(260, 290, 10, 1);
        animal.launchable = true;
        BallC block = new BallC(300, 285, 15, 15, 3);
        BallA bear = bear(450, 288);
        level(false, new Ball[] { block, bear, animal });
        run(5);
        animal.applyImpulse(140, 0);
        run(10);
        assertTrue(animal.landed);
        assertTrue(block.x > 300.5f);
        // Pushing a block scores nothing.
        assertEquals(0, world.score);
        // A 20 px drop does not knock the bear out until weakenBears. After that it does and
        // scores 1000.
        bear.setPosition(450, 268);
        run(10);
        assertTrue(bear.active);
        assertEquals(1, Progress.remainingTargets);
        world.weakenBears();
        bear.setPosition(450, 268);
        run(10);
        assertFalse(bear.active);
        assertEquals(1000, world.score);
        assertEquals(0, Progress.remainingTargets);
        // Dropping the block 60 px scores 10.
        block.setPosition(350, 225);
        run(20);
        assertEquals(1010, world.score);
    }

    @Test
    public void aTargetPastTheDropLimitIsKnockedOut() {
        BallA bear = bear(450, 288);
        level(true, new Ball[] { bear });
        run(3);
        assertTrue(bear.active);
        // Lowering the threshold to 400 knocks out the resting bear.
        world.setImpactThreshold(400);
        world.simulate();
        assertFalse(bear.active);
        assertEquals(0, Progress.remainingTargets);
        assertEquals(1000, world.score);
    }

    @Test
    public void aDropOnSomethingBlastsBodiesAwayWithEitherIndex() {
        for (int m = 0; m < 2; m++) {
            BallA bomb = new BallA(300, 290, 10, 1), left = new BallA(250, 288, 12, 2);
            BallC right = new BallC(340, 285, 15, 15, 3), far = new BallC(560, 285, 15, 15, 3);
            level(m == 1, new Ball[] { bomb, left, right, far });
            run(10);
            // Returns 0 when the dropped body sits on something and blasts: neighbours 50 and 40
            // away fly apart, the body 260 away stays. Returns 1 when it is in the air.
            assertEquals(0, world.simulateDrop(bomb, new Ball[] { bomb }, true, false, false));
            assertTrue(left.velocity.x < -50.0f);
            assertTrue(right.velocity.x > 50.0f);
            assertEquals(0.0f, far.velocity.x, 0.01f);
            bomb.setPosition(300, 100);
            assertEquals(1, world.simulateDrop(bomb, new Ball[] { bomb }, true, false, false));
        }
    }

    @Test
    public void aLaunchStepsOnlyItsTargetsAndTellsWhenTheBallTouches() {
        BallA animal = new BallA(100, 200, 10, 1);
        BallC block = new BallC(300, 100, 15, 15, 3);
        level(false, new Ball[] { block, animal });
        Ball[] flying = { animal };
        // Returns 1 while the ball touches nothing, and one step moves it 15 * 0.05 = 0.75. The
        // block, not in the list, stays.
        assertEquals(1, world.simulateLaunch(animal, flying));
        assertEquals(200.75f, animal.y, 0.01f);
        assertEquals(100.0f, block.y, 0.0f);
        animal.setPosition(100, 291);
        // Placed 1 px into the ground, it returns 0 and the fall is stopped.
        assertEquals(0, world.simulateLaunch(animal, flying));
        assertEquals(0.0f, animal.velocity.y, 0.5f);
    }

    @Test
    public void countBallHitsStepsTheActiveTargets() {
        BallA a = bear(100, 100), b = bear(200, 100);
        level(false, new Ball[] { a, b });
        // A knocked-out target is not stepped.
        b.knockOut();
        assertEquals(1, world.countBallHits(a, new Ball[] { a, b }));
        assertEquals(100.75f, a.y, 0.01f);
        assertEquals(100.0f, b.y, 0.0f);
    }

    @Test
    public void aDraggedBodyStepsWithEitherIntegration() {
        BallA ball = new BallA(100, 100, 10, 1);
        level(false, new Ball[] { ball });
        world.simulateDrag(ball);
        assertEquals(100.75f, ball.y, 0.001f);
        // The alternative integration moves by the mean of old and new velocity: 0.5 * 15 * 0.05 =
        // 0.375.
        Progress.altIntegration = true;
        ball.setPosition(100, 100);
        ball.setVelocity(0, 0);
        world.simulateDrag(ball);
        assertEquals(100.375f, ball.y, 0.001f);
        // Overlapping the ground by 5 px, the body is pushed out.
        ball.setPosition(100, 295);
        world.simulateDrag(ball);
        assertTrue(ball.y < 295.0f);
        assertEquals(0.0f, ball.velocity.y, 0.5f);
    }

    @Test
    public void heldBodiesMoveWithTheHandAndGoBack() {
        BallC box = new BallC(100, 285, 15, 15, 3);
        level(false, new Ball[] { box });
        box.held = true;
        world.storeHeldPositions();
        // Position moves by the hand's offset. The next step moves x by the third value times 0.05
        // = 1, and a held body does not fall.
        world.moveHeldBodies(10, -50, 20, 0);
        assertEquals(110.0f, box.x, 0.0f);
        assertEquals(235.0f, box.y, 0.0f);
        world.simulate();
        assertEquals(111.0f, box.x, 0.001f);
        assertEquals(235.0f, box.y, 0.001f);
        // The body returns to its stored position with its x velocity zeroed.
        world.releaseHeldBodies();
        assertEquals(100.0f, box.x, 0.0f);
        assertEquals(285.0f, box.y, 0.0f);
        assertEquals(0.0f, box.velocity.x, 0.0f);
    }

    @Test
    public void replaceBodyAppendsPartsAndKeepsTheFixedEntriesLast() {
        level(false, new Ball[] { new BallC(100, 285, 15, 15, 3) });
        Cluster[] parts = { new Cluster(new BallB(90, 295, 5, 1)), new Cluster(new BallB(110, 295, 5, 1)) };
        // Without clusters, the parts replace body 1 and follow it in order.
        world.replaceBody(parts, 1);
        assertArrayEquals(new Ball[] { world.getBody(0), parts[0], parts[1] }, world.getBodies());
        BallC wall = new BallC(500, 250, 15, 50, 0);
        level(true, new Ball[] { new BallC(100, 285, 15, 15, 3), wall, new BallA(200, 288, 12, 2) });
        // With clusters, the fixed wall is kept last, at index 3.
        assertSame(wall, world.getBody(3).part(0));
        Cluster[] more = { new Cluster(new BallB(90, 295, 5, 1)), new Cluster(new BallB(100, 295, 5, 1)), new Cluster(new BallB(110, 295, 5, 1)) };
        // With three parts for body 1, the first takes its place and the others go after the bear,
        // before the wall. getLastBody is the last entry that is not fixed.
        world.replaceBody(more, 1);
        assertEquals(6, world.getBodies().length);
        assertSame(more[0], world.getBody(1));
        assertSame(more[1], world.getBody(3));
        assertSame(more[2], world.getBody(4));
        assertSame(wall, world.getBody(5).part(0));
        assertSame(world.getBody(4), world.getLastBody());
    }

    @Test
    public void drawBodiesTintsTheBodiesOnScreen() {
        BallC off = new BallC(900, 285, 15, 15, 3);
        level(false, new Ball[] { new BallC(100, 285, 15, 15, 3), off });
        world.drawBodies(0xff336699, 0xff112233, 0);
        assertEquals(0xff2d5a87, world.getBody(0).fill);
        assertEquals(0xff336699, world.getBody(1).fill);
        // Off screen at x 900, its fill is left at 0.
        assertEquals(0, off.fill);
    }

    @Test
    public void theIndexModesAndDisposeDoTheirWork() {
        BallC box = new BallC(100, 285, 15, 15, 3);
        level(false, new Ball[] { box });
        world.setIndexMode(4);
        // setIndexMode sets the iteration count.
        assertEquals(4, ContactIndex.iterations);
        world.resetIndex();
        assertEquals(0, ContactIndex.count);
        world.refreshIndex();
        // reset empties the index, refresh finds the one box-ground contact, and rebuild finds it
        // again.
        assertEquals(1, ContactIndex.count);
        world.rebuildIndex();
        assertEquals(1, ContactIndex.count);
        world.dispose();
        assertNull(world.getBodies());
        level(true, new Ball[] { box });
        world.simulate();
        Cell ground = box.slots[0];
        assertSame(box, ground.a);
        // dispose also unlinks the cluster cells from both sides.
        world.dispose();
        assertNull(box.slots[0]);
        assertNull(ground.a);
    }

    private static boolean found(ContactIndex index, Ball a, Ball b) {
        for (int i = 0; i < ContactIndex.count; i++) {
            Cell c = index.cellPool[i];
            // The pair matches in either order.
            if (c.a == a && c.b == b || c.a == b && c.b == a) return true;
        }
        return false;
    }

    @Test
    public void eachStageFindsTheContactsOfItsKinds() {
        Anchor ground = new Anchor(new float[] { 0, 600 }, new float[] { 300, 300 });
        BallA a1 = new BallA(30, 288, 12, 2), a2 = new BallA(54, 288, 12, 2), a3 = new BallA(240, 288, 12, 2), a4 = new BallA(457, 288, 12, 2);
        BallB b1 = new BallB(120, 295, 5, 1), b2 = new BallB(130, 295, 5, 1), b3 = new BallB(257, 288, 5, 1), b4 = new BallB(380, 295, 5, 1);
        BallC c1 = new BallC(400, 285, 15, 15, 3), c2 = new BallC(430, 285, 15, 15, 3);
        // One pair per kind combination and with the ground. a1 and a2 just touch, 24 apart with
        // radius 12 each.
        Ball[][] pairs = { { a1, a2 }, { b1, b2 }, { c1, c2 }, { a3, b3 }, { a4, c2 }, { b4, c1 }, { a1, ground }, { b1, ground }, { c1, ground } };
        Ball[] all = { ground, a1, a2, a3, a4, b1, b2, b3, b4, c1, c2 };
        Cluster[] wrapped = new Cluster[all.length];
        for (int i = 0; i < all.length; i++) wrapped[i] = new Cluster(all[i]);
        ContactIndex[] indexes = { new ClusterRunner(all), new CompactRunner(wrapped) };
        for (int k = 0; k < 2; k++) {
            indexes[k].computeAll();
            for (int i = 0; i < pairs.length; i++) assertTrue(k + " " + i, found(indexes[k], pairs[i][0], pairs[i][1]));
            // a1 and b1 are 90 apart. b3's bottom at 293 is off the ground at 300.
            assertFalse(found(indexes[k], a1, b1));
            assertFalse(found(indexes[k], b3, ground));
        }
    }

    @Test
    public void bodiesMovingAlongOneAxisHaveRoomForTheirContacts() {
        Anchor ground = new Anchor(new float[] { 0, 600 }, new float[] { 300, 300 });
        BallA a = new BallA(30, 288, 12, 2), b = new BallA(54, 288, 12, 2);
        // With no vertical motion, the contacts must still fit in the index.
        a.dy = b.dy = 0;
        CompactRunner index = new CompactRunner(new Cluster[] { new Cluster(ground), new Cluster(a), new Cluster(b) });
        index.computeAll();
        assertTrue(found(index, a, b));
        assertTrue(found(index, a, ground));
    }
}
