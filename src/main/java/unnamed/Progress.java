/*
 * Keeps the level's bodies and drives every kind of physics step over them, holding the shared
 * step length, gravity, rest timing and per-step counters in static fields. Bodies are queued with
 * addBody, and build turns the queue into the body array, picks a contact runner, hands both to
 * the Simulator and sorts everything after index 0. Bodies from index 1 on then start raised above
 * their stored heights, and stepDropAnimation or applyDropOffsets lower them. After that, each
 * frame runs one of simulate, simulateDrop, simulateLaunch, countBallHits or simulateDrag, and
 * each of them resets the impact, unpredictable and remaining-target counters first. Drawing and
 * held-body moves work on the same array, and slot 0 is left out of the sort, the drop and the
 * held-body loops.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Progress
{
        // Альтернативная схема интегрирования при перетаскивании тела
        public static boolean altIntegration;

        public static boolean debugMode = false;

        // Разрешает принудительный взрыв при сбросе
        public static boolean forceBlast = false;

        /**
         * Only reset() writes this field in this class.
         */
        public static boolean blastTriggered = false;

        /**
         * Only its null state is read here: when it is non-null, simulateDrop may take the blast
         * branch even though the simulator did not return 0. reset() clears it.
         */
        public static Ball blastSource = null;

        // Тела объединяются в кластеры
        public static boolean useClusters;

        public static boolean auxFlag;

        public static boolean spareFlag;

        public static boolean reserveFlag;

        // Все тела находятся в покое
        public static boolean resting;

        // Сколько времени тела находятся в покое
        public static long restDuration;

        // Момент, когда тела пришли в покой
        public static long restStartTime;

        // Количество подсвеченных тел при последней отрисовке
        public static int highlightedCount;

        // Количество непредсказуемых тел
        public static int unpredictableCount;

        // Количество ударных тел
        public static int impactCount;

        // Количество статичных тел
        private static int staticCount;

        // Количество тел-целей в уровне
        public static int targetCount;

        // Количество оставшихся целей
        public static int remainingTargets;

        // Количество закреплённых тел
        private int pinnedCount;

        // Индекс поиска первого тела, готового к запуску
        private int scanIndex = 1;

        // Гравитация, умноженная на длину шага
        public static float gravityStep;

        // Величина гравитации
        public static float gravityStrength;

        // Длина шага
        public static float timeStep;

        // Обратная длина шага
        private static float invTimeStep;

        // Временный список при сборке кластеров
        private Vector clusterBuffer;

        // Тела, ожидающие обработки
        private Vector pendingBodies;

        // Тела уровня
        private Ball[] bodies;

        /**
         * Has room for 20 entries and is made in build. Each simulate* call resets impactCount
         * without clearing the slots, and a 21st addImpactBall in one step throws
         * ArrayIndexOutOfBoundsException.
         */
        private static Ball[] impactBalls;

        /**
         * Has room for 20 entries and is filled by addUnpredictableBody. Its counter follows the
         * same per-step reset and the same limit as impactBalls.
         */
        private static Body[] unpredictableBodies;

        /**
         * Made in the constructor and set up by build through init. Every simulate* method uses
         * its world, broad phase and solver.
         */
        private Simulator simulator;

        /**
         * Stays null until build, which makes a CompactRunner when useClusters is set and a
         * ClusterRunner otherwise. step, the index methods, dispose, getLastBody and replaceBody
         * all use it, so build has to run before them.
         */
        private ContactIndex contactIndex;

        /**
         * Made once in the constructor and only passed on to the Simulator in build.
         */
        private Contacts contacts;

        public static int auxValue;

        // Шаг построения индекса контактов
        public static int step;

        // Тела коснулись друг друга на этом шаге
        public static boolean contacted;

        // Все тела уснули
        public static boolean sleeping;

        // Очки уровня
        public int score;

        // Количество тел, завершивших опускание
        private int settledCount = 0;

        // Оставшиеся смещения тел при опускании
        private int[] dropOffsets;

        // Конечные высоты тел при опускании
        private int[] baseHeights;

        /**
         * setGravity runs after timeStep is set, so gravityStep is worked out from the 0.05 step;
         * with gravity 0 it comes to 0. The preset invTimeStep of 20 matches 1 / 0.05.
         */
        public Progress()
        {
            pendingBodies = new Vector();
            timeStep = 0.05F;
            invTimeStep = 20.0F;
            contacts = new Contacts();
            simulator = new Simulator();
            Ball.unitScale = 100.0F;
            setGravity(0.0F);

        }

        // Задаёт глобальную длину шага
        public static void setTimeStep(float step)
        {
            // Keeps the inverse step and gravityStep in line with the new step. For step 0.02 and
            // gravity 10, invTimeStep is 50 and gravityStep is 0.2. A step of 0 gives an infinite
            // inverse.
            timeStep = step;
            invTimeStep = 1.0F / timeStep;
            gravityStep = timeStep * gravityStrength;

        }

        // Отрисовка тел
        public final void drawBodies(int normal, int pinned, int free)
        {
            // Counts only the non-cluster bodies that are drawn on screen, starting at 1, so the
            // tint pattern follows visible order and not array slots.
            int index = 1;
            // For free 0 or 4, shade is 2, which shifts the tint darker; any other value gives 1.
            int shade = free != 0 && free != 4 ? 1 : 2;
            for (int i1 = 0; i1 < bodies.length; i1++)
            {
                if (!bodies[i1].isOffScreen())
                {
                    if (bodies[i1] instanceof Cluster)
                    {
                        Cluster cluster = (Cluster) bodies[i1];
                        // Each ball of a cluster is tinted by its own position inside the cluster,
                        // k2. The shared index still goes up only once per cluster.
                        for (int k2 = 0; k2 < cluster.getBalls().length; k2++)
                        {
                            drawBody(normal, pinned, cluster.getBall(k2), k2, shade, true);

                        }

                    }
                    else
                    {
                        // Bodies with movableState 2 keep their palette colours with no tint.
                        // Every other body is tinted.
                        if (bodies[i1].movableState == 2)
                        {
                            drawBody(normal, pinned, bodies[i1], index, shade, false);

                        }
                        else
                        {
                            drawBody(normal, pinned, bodies[i1], index, shade, true);

                        }
                    }
                    index++;

                }
                // Runs for off-screen bodies too, so these movableState and effectType pairs are
                // cleared after each draw pass whether or not the body was drawn.
                if ((bodies[i1].movableState == 0 && (bodies[i1].effectType == 5 || bodies[i1].effectType == 6)) || (bodies[i1].movableState == 2 && bodies[i1].effectType == 1))
                {
                    bodies[i1].clearEffect();

                }

            }

        }

        // Отрисовывает тела
        private static void drawBody(int normal, int pinned, Ball ball, int index, int shade, boolean tinted)
        {
            // Style 0 keeps the colours the caller passed, styles 1 to 3 replace them with fixed
            // palettes, and any other style sets both colours to 0.
            switch (ball.colorStyle)
            {
                case 0:
                    break;

                case 1:
                    normal = 0xff666666;
                    pinned = 0xff888888;
                    break;

                case 2:
                    normal = 0xff009999;
                    pinned = 0xff006b6b;
                    break;

                case 3:
                    normal = 0xff00b366;
                    pinned = 0xff007d47;
                    break;

                default:
                    normal = 0;
                    pinned = 0;
                    break;

            }
            if (tinted)
            {
                // The tint steps through three levels by index. With shade 1, index 4 gives
                // (1-1)*30 = 0 and index 5 gives +30; with shade 2, index 3 gives -60.
                int offset = (index % 3 - shade) * 30;
                int red = (normal & 0xff0000) >> 16;
                int green = (normal & 0xff00) >> 8;
                int blue = normal & 0xff;
                int pinnedRed = (pinned & 0xff0000) >> 16;
                int pinnedGreen = (pinned & 0xff00) >> 8;
                int pinnedBlue = pinned & 0xff;
                // Each channel moves by channel*offset/255 and is clamped to 0..255, with alpha
                // forced opaque. For red 200 and offset 30, 200 + 6000/255 = 200 + 23 = 223.
                ball.setColors(0xff000000 | Rand.clamp(red + (red * offset) / 255, 0, 255) << 16 | Rand.clamp(green + (green * offset) / 255, 0, 255) << 8 | Rand.clamp(blue + (blue * offset) / 255, 0, 255), 0xff000000 | Rand.clamp(pinnedRed + (pinnedRed * offset) / 255, 0, 255) << 16 | Rand.clamp(pinnedGreen + (pinnedGreen * offset) / 255, 0, 255) << 8 | Rand.clamp(pinnedBlue + (pinnedBlue * offset) / 255, 0, 255));
                return;

            }
            ball.setColors(normal, pinned);

        }

        // Задаёт силу гравитации
        public final void setGravity(float strength)
        {
            // Gravity always points along y with the given signed value, but gravityStrength is
            // its length, so -9.8 and 9.8 both give 9.8 and gravityStep loses the sign.
            Simulator.gravity.set(0.0F, strength);
            gravityStrength = Simulator.gravity.length();
            gravityStep = timeStep * gravityStrength;

        }

        public final void step()
        {
            // Only passes the call to the runner that build made.
            contactIndex.computeAll();

        }

        public static Body getUnpredictableBody(int index)
        {
            // Valid only below unpredictableCount. Higher slots may still hold bodies from an
            // earlier step, because the count is reset without clearing them.
            return unpredictableBodies[index];

        }

        public static Ball getImpactBall(int index)
        {
            // Valid only below impactCount, for the same reason as getUnpredictableBody.
            return impactBalls[index];

        }

        // Добавляет ударное тело
        public static void addImpactBall(Ball ball)
        {
            impactBalls[impactCount] = ball;
            impactCount++;

        }

        // Добавляет непредсказуемое тело
        public static void addUnpredictableBody(Body body)
        {
            unpredictableBodies[unpredictableCount] = body;
            unpredictableCount++;

        }

        // Добавляет тело
        public final void addBody(Ball ball)
        {
            // A cluster gets its ClusterJoint when it is queued, before build wraps other bodies
            // into clusters.
            if (ball instanceof Cluster)
            {
                Cluster cluster = (Cluster) ball;
                cluster.setJoint(new ClusterJoint(cluster));

            }
            // Bodies wait in the queue in the order they were added, and build keeps that order.
            // The queue is dropped after build, so addBody only works before build.
            pendingBodies.addElement(ball);

        }

        // Собирает тела уровня и подготавливает симуляцию
        public final void build()
        {
            // All counters start again from zero, so a second build counts afresh. The impact and
            // unpredictable arrays are replaced, which drops their old entries.
            staticCount = 0;
            targetCount = 0;
            remainingTargets = 0;
            pinnedCount = 0;
            scanIndex = 1;
            bodies = new Ball[pendingBodies.size()];
            impactBalls = new Ball[20];
            unpredictableBodies = new Body[20];
            for (int k = 0; k < bodies.length; k++)
            {
                bodies[k] = (Ball) pendingBodies.elementAt(k);
                if (bodies[k].isTarget())
                {
                    targetCount++;

                }
                // A static body is never counted as pinned, even if isPinned would return true for
                // it.
                if (bodies[k].isStatic)
                {
                    staticCount++;

                }
                else if (bodies[k].isPinned())
                {
                    pinnedCount++;

                }

            }

            // simulate and the other step methods reset remainingTargets to this total at their
            // start.
            remainingTargets = targetCount;
            pendingBodies.removeAllElements();
            pendingBodies = null;
            // In cluster mode every plain body is wrapped in a new Cluster, and the array becomes
            // a Cluster[]. From then on, any Ball stored in it has to be a Cluster, or Java throws
            // ArrayStoreException.
            if (useClusters)
            {
                clusterBuffer = new Vector();
                for (int k = 0; k < bodies.length; k++)
                {
                    Cluster cluster;
                    if (bodies[k] instanceof Cluster)
                    {
                        cluster = (Cluster) bodies[k];

                    }
                    else
                    {
                        cluster = new Cluster(bodies[k]);

                    }
                    clusterBuffer.addElement(cluster);

                }

                bodies = new Cluster[clusterBuffer.size()];
                for (int k = 0; k < bodies.length; k++)
                {
                    bodies[k] = (Cluster) clusterBuffer.elementAt(k);

                }

                clusterBuffer.removeAllElements();
                contactIndex = new CompactRunner(bodies);

            }
            else
            {
                contactIndex = new ClusterRunner(bodies);

            }
            // The simulator gets the final array, so later swaps of the bodies field (replaceBody)
            // do not change sim.world.bodies through this call.
            simulator.init(bodies, this, contactIndex, contacts);

            // Searches from index 1 for the first launchable body and calls markLaunchReady at
            // most once. The search stops at the last slot, and it is skipped when there are fewer
            // than two bodies.
            if (bodies.length > 1)
            {
                while (true)
                {
                    if (bodies[scanIndex].launchable)
                    {
                        Ball.markLaunchReady();
                        break;

                    }
                    if (scanIndex >= bodies.length - 1)
                    {
                        break;

                    }
                    scanIndex++;

                }

            }
            // The array needs at least one body, since the arrays below have length bodies.length
            // - 1 and getLastBody reads the final sorted entry.
            if (contactIndex instanceof CompactRunner)
            {
                // The trailing fixedCount entries of a CompactRunner are left out of the sort, and
                // getLastBody skips them as well.
                sortBodies(bodies, bodies.length - ((CompactRunner) contactIndex).fixedCount);

            }
            else
            {
                sortBodies(bodies, bodies.length);

            }
            dropOffsets = new int[bodies.length - 1];
            baseHeights = new int[bodies.length - 1];
            // The drop height depends on whether the lowest-ranked sorted body sits below y = 0.
            // With a positive y, body i starts 2*worldSize.y + 10*i*i above its height; otherwise
            // the start is 5*worldSize.y + 10*i*i*i. For i = 3 the extras are 90 and 270.
            if (getLastBody().position.y > 0.0F)
            {
                for (int i2 = 1; i2 < dropOffsets.length + 1; i2++)
                {
                    // Slot i-1 belongs to bodies[i], so body 0 never drops. The offsets grow with
                    // i, so later bodies start higher.
                    dropOffsets[i2 - 1] = (int) (2.0F * Ball.worldSize.y) + i2 * i2 * 10;
                    baseHeights[i2 - 1] = (int) bodies[i2].position.y;

                }

            }
            else
            {
                for (int j2 = 1; j2 < dropOffsets.length + 1; j2++)
                {
                    dropOffsets[j2 - 1] = (int) (5.0F * Ball.worldSize.y) + j2 * j2 * j2 * 10;
                    baseHeights[j2 - 1] = (int) bodies[j2].position.y;

                }

            }

        }

        // Расставляет тела по текущим смещениям опускания
        public final void applyDropOffsets()
        {
            // Places the bodies at their current offset without shrinking it. Offsets already at
            // or below 0 are snapped to 0 and counted as settled, and the scan starts past the
            // settled prefix.
            for (int i1 = settledCount; i1 < dropOffsets.length; i1++)
            {
                if (dropOffsets[i1] <= 0)
                {
                    dropOffsets[i1] = 0;
                    settledCount++;

                }
                // y = base height minus offset, so a body reaches its stored height once its
                // offset is 0.
                bodies[i1 + 1].setPosition(bodies[i1 + 1].position.x, baseHeights[i1] - dropOffsets[i1]);

            }

        }

        // Возвращает последнее тело
        public final Ball getLastBody()
        {
            // With a CompactRunner the trailing fixedCount entries are skipped, so this returns
            // the last sorted body.
            if (contactIndex instanceof CompactRunner)
            {
                return bodies[bodies.length - ((CompactRunner) contactIndex).fixedCount - 1];

            }
            return bodies[bodies.length - 1];

        }

        // Сортировка
        private static void sortBodies(Ball[] list, int count)
        {
            // Index 0 gets no key and never moves. Keys are worked out for slots 1 to count-1
            // only.
            for (int j1 = 1; j1 < count; j1++)
            {
                list[j1].sortKey = list[j1].computeSortKey();

            }

            // Insertion sort over slots 1 to count-1 in descending key order. An element moves
            // left only past a strictly smaller key, so equal keys keep their order. Keys 3, 7, 5
            // in slots 1 to 3 become 7, 5, 3.
            for (int k1 = 2; k1 < count; k1++)
            {
                int l1 = k1;
                Ball ball = list[k1];
                float key = ball.sortKey;
                for (; l1 > 1 && list[l1 - 1].sortKey < key; l1--)
                {
                    list[l1] = list[l1 - 1];

                }

                list[l1] = ball;

            }

        }

        // Шаг анимации опускания тел; возвращает true, когда все тела опустились
        public final boolean stepDropAnimation()
        {
            for (int i1 = settledCount; i1 < dropOffsets.length; i1++)
            {
                // Each call takes the offset to floor(4*offset/5), for example 100, 80, 64, 51,
                // 40, and an offset of 1 goes to 0. The order between offsets stays the same, so
                // bodies settle in index order and settledCount is a settled prefix.
                dropOffsets[i1] = (dropOffsets[i1] << 2) / 5;
                if (dropOffsets[i1] <= 0)
                {
                    dropOffsets[i1] = 0;
                    settledCount++;

                }
                bodies[i1 + 1].setPosition(bodies[i1 + 1].position.x, baseHeights[i1] - dropOffsets[i1]);

            }

            // Once every body from index 1 on is settled, the offset arrays are dropped and
            // finishDrop runs on each of them. Only the call that finishes returns true.
            if (settledCount == bodies.length - 1)
            {
                dropOffsets = null;
                baseHeights = null;
                for (int k = 1; k < bodies.length; k++)
                {
                    bodies[k].finishDrop();

                }

                return true;

            }
            return false;

        }

        public final void updateBodies()
        {
            // Syncs the current array, which replaceBody may have swapped after build.
            Simulator.syncAll(bodies);

        }

        // Делает шаг симуляции всех тел
        public final void simulate()
        {
            // The per-step counters start again, so impacts and unpredictable bodies gathered
            // earlier are forgotten and the remaining targets go back to the level total.
            impactCount = 0;
            unpredictableCount = 0;
            remainingTargets = targetCount;
            Simulator sim = simulator;
            float dt = timeStep;
            float invDt = invTimeStep;
            // Works on the array the simulator got in build, not on the bodies field.
            Ball[] list = sim.world.bodies;
            sim.broadPhase.update();
            for (int k = 0; k < list.length; k++)
            {
                // Only active bodies move. Zero mass skips gravity and position, and zero inertia
                // skips torque and rotation, so such bodies keep their place or angle.
                if (list[k].active)
                {
                    if (list[k].mass != 0.0F)
                    {
                        list[k].applyGravity(dt, Simulator.gravity);

                    }
                    if (list[k].inertia != 0.0F)
                    {
                        list[k].applyTorque(dt);

                    }

                }

            }

            int iterations = ContactIndex.iterations;
            sim.solver.prepare(sim.broadPhase.getPairs(), iterations, invDt);
            // The loop has no body; solve is called up to ten times and stops early as soon as it
            // returns the full iterations count.
            for (int k = 0; k < 10 && sim.solver.solve(sim.broadPhase.getPairs(), iterations) != iterations; k++) {}
            for (int k1 = 0; k1 < list.length; k1++)
            {
                if (list[k1].active)
                {
                    if (list[k1].inertia != 0.0F)
                    {
                        list[k1].integrateAngle(dt);
                        list[k1].updateAngle();

                    }
                    if (list[k1].mass != 0.0F)
                    {
                        list[k1].integratePosition(dt);
                        list[k1].updateBounds();
                        Ball ball = list[k1];
                        // A target whose x passes the simulator's dropLimit, set by
                        // setImpactThreshold, is detached and hit along +x with strength 51 and
                        // source -1. The check runs on every step in which the body is still past
                        // the limit and active.
                        if (ball.isTarget() && ball.position.x > sim.dropLimit)
                        {
                            System.out.println("checkIfBodyDroppedOut " + k1 + " " + ball);
                            float[] direction = {1.0F, 0.0F};
                            ball.detach();
                            ball.applyHit(direction, 51.0F, -1);

                        }

                    }
                    // Forces are cleared for every active body, including those with zero mass and
                    // inertia, so nothing carries over to the next step.
                    list[k1].clearForces();

                }

            }

            // Held bodies, pinned bodies and inactive bodies do not count, so a scene is resting
            // when no other body reports isMoving.
            boolean allResting = true;
            for (int l1 = 0; l1 < list.length; l1++)
            {
                if (list[l1].active && !list[l1].held && !list[l1].isPinned() && list[l1].isMoving())
                {
                    allResting = false;
                    break;

                }

            }

            if (allResting)
            {
                // On the first resting step only the start time is recorded, and the duration
                // grows on the steps after it. A single moving step sets the duration back to 0.
                if (!resting)
                {
                    restStartTime = System.currentTimeMillis();

                }
                else
                {
                    restDuration = System.currentTimeMillis() - restStartTime;

                }

            }
            else
            {
                restDuration = 0L;

            }
            resting = allResting;
            sim.postStep();
            Simulator.syncAll(sim.world.bodies);
        }

        // Делает обработку сброса тела
        public final int simulateDrop(Ball ball, Body[] targets, boolean detailed, boolean strong, boolean allowForcedBlast)
        {
            impactCount = 0;
            unpredictableCount = 0;
            remainingTargets = targetCount;
            Simulator sim = simulator;
            float dt = timeStep;
            float invDt = invTimeStep;

            // A result of 0 from the simulator, or a forced blast, leads into the blast below, and
            // the method then returns 0.
            int result = sim.simulate(ball, targets, dt, invDt, detailed);
            boolean blasted = false;
            // A forced blast needs the caller's flag, forceBlast and a non-null blastSource all at
            // once.
            if (result == 0 || allowForcedBlast && forceBlast && blastSource != null)
            {
                Ball[] list = sim.world.bodies;
                // The blast centre is targets[0], so targets must not be empty when the branch
                // runs.
                Body source = targets[0];
                Vec2 delta = new Vec2();
                float power = strong ? 2.5F : 2.0F;
                // power 2.0 gives blastPower = 1.0 and kick = 50; power 2.5 gives 1.25 and 62.5.
                float blastPower = (power * 50.0F) / 100.0F;
                float kick = (power - blastPower) * 50.0F;
                // Starts at 1, so body 0 is never pushed. Pinned and inactive bodies are skipped
                // too.
                for (int l = 1; l < list.length; l++)
                {
                    if (list[l].active && !list[l].isPinned())
                    {
                        delta.setDifference(list[l].position, source.position);
                        // Compares squared lengths. The reach is (size/sizeUnit)^2 when that is
                        // over 40000 and 40000 otherwise, so the radius is never below 200. With
                        // size/sizeUnit = 150 the reach is 40000.
                        float distance = delta.lengthSquared();
                        float range = Rand.square(list[l].size / Ball.sizeUnit);
                        if (!(range > 40000.0F && distance > range) && !(range <= 40000.0F && distance > 40000.0F))
                        {
                            if (!list[l].held && list[l].mass != 0.0F)
                            {
                                // Pushes away from the centre by 5500*delta/max(100, d²). For
                                // delta (30, 40), d² = 2500, so the velocity gains (66, 88). The
                                // max keeps bodies closer than 10 from getting a larger kick.
                                list[l].setVelocity(list[l].velocity.x + (5500.0F * delta.x) / Math.max(100.0F, distance), list[l].velocity.y + (5500.0F * delta.y) / Math.max(100.0F, distance));

                            }
                            // A cluster's own velocity is kicked once, while applyBlast runs on
                            // each of its balls. Held or massless bodies skip the velocity kick
                            // but still get applyBlast.
                            if (list[l] instanceof Cluster)
                            {
                                Cluster cluster = (Cluster) list[l];
                                for (int i1 = 0; i1 < cluster.getBalls().length; i1++)
                                {
                                    Simulator.applyBlast(source, cluster.getBall(i1), blastPower, kick);

                                }

                            }
                            else
                            {
                                Simulator.applyBlast(source, list[l], blastPower, kick);

                            }

                        }

                    }

                }

                result = 0;
                blasted = true;

            }
            // Targets are synced before postStep. The whole world is synced only after a blast,
            // since only then may bodies outside the targets have moved.
            Simulator.syncTargets(targets);

            sim.postStep();
            // An active dropped ball finishes its step by one of two routes, depending on whether
            // it is still held.
            if (ball.active)
            {
                if (!ball.held)
                {
                    ball.finishStep();

                }
                else
                {
                    ball.finishHeldStep();

                }

            }
            if (blasted)
            {
                Simulator.syncAll(sim.world.bodies);

            }

            return result;

        }

        // Делает обработку тела
        public final int simulateLaunch(Ball ball, Body[] targets)
        {
            impactCount = 0;
            unpredictableCount = 0;
            remainingTargets = targetCount;
            Simulator sim = simulator;
            // Always asks for the detailed simulation and syncs the whole world afterwards. It
            // returns whatever the simulator returns.
            int result = sim.simulate(ball, targets, timeStep, invTimeStep, true);

            Simulator.syncTargets(targets);

            sim.postStep();
            Simulator.syncAll(sim.world.bodies);
            return result;

        }

        // Считает активные тела-цели и обрабатывает их
        public final int countBallHits(Ball ball, Body[] targets)
        {
            impactCount = 0;
            unpredictableCount = 0;
            remainingTargets = targetCount;
            Simulator sim = simulator;
            float dt = timeStep;
            float invDt = invTimeStep;
            int count = 0;
            // Only the targets are integrated here. The world bodies take part only through the
            // pairs that prepareTargets builds.
            sim.broadPhase.prepareTargets(targets, ball, sim.world.bodies, true);
            for (int k = 0; k < targets.length; k++)
            {
                if (targets[k].active)
                {
                    targets[k].applyGravity(dt, Simulator.gravity);
                    // Counts the targets that were active before solving, and that count is the
                    // return value.
                    count++;

                }

            }

            int iterations = ContactIndex.iterations;
            sim.solver.prepare(sim.broadPhase.getPairs(), iterations, invDt);
            for (int j1 = 0; j1 < 10 && sim.solver.solve(sim.broadPhase.getPairs(), iterations) != iterations; j1++) {}
            for (int i1 = 0; i1 < targets.length; i1++)
            {
                if (targets[i1].active)
                {
                    targets[i1].integratePosition(dt);
                    targets[i1].updateBounds();
                    targets[i1].clearForces();

                }

            }

            Simulator.syncTargets(targets);

            sim.postStep();
            // The targets array must really be a Ball array, or this cast throws
            // ClassCastException.
            Simulator.syncAll((Ball[]) targets);

            Simulator.syncAll(sim.world.bodies);
            return count;

        }

        // Делает обработку перетаскиваемого тела
        public final void simulateDrag(Ball ball)
        {
            impactCount = 0;
            unpredictableCount = 0;
            remainingTargets = targetCount;
            Simulator sim = simulator;
            float dt = timeStep;
            float invDt = invTimeStep;

            // Only the dragged body gets forces and integration. The rest of the world joins only
            // through contact pairs with it.
            sim.broadPhase.prepareBody(ball, sim.world.bodies);

            // The other scheme predicts velocity and spin, corrects them before solving, and then
            // predicts the angle and corrects the position. The default scheme applies gravity and
            // torque and then integrates directly.
            if (altIntegration)
            {
                ball.predictVelocity(dt, Simulator.gravity);
                ball.predictSpin(dt);
                ball.correctVelocity(dt, Simulator.gravity);
                ball.correctSpin(dt);

            }
            else
            {
                ball.applyGravity(dt, Simulator.gravity);
                ball.applyTorque(dt);
            }
            int iterations = ContactIndex.iterations;
            sim.solver.prepare(sim.broadPhase.getPairs(), iterations, invDt);
            for (int k = 0; k < 10 && sim.solver.solve(sim.broadPhase.getPairs(), iterations) != iterations; k++) {}
            if (altIntegration)
            {
                ball.predictAngle(dt);
                ball.updateAngle();
                ball.correctPosition(dt);
                ball.updateBounds();

            }
            else
            {
                ball.integrateAngle(dt);
                ball.updateAngle();
                ball.integratePosition(dt);
                ball.updateBounds();

            }
            ball.clearForces();

            sim.postStep();
            Simulator.syncAll(sim.world.bodies);
        }

        // Сбрасывает настройки
        public static void reset()
        {
            // Clears the blast switches and the rest timing. restStartTime is left as it is,
            // because the next resting step sets it again.
            forceBlast = false;
            blastTriggered = false;
            blastSource = null;
            resting = false;
            restDuration = 0L;

        }

        // Отрисовка тел
        public final void paintBodies(Graphics graphics)
        {
            // Draws only active bodies and leaves their modified flags untouched, unlike paintAll.
            for (int i1 = 0; i1 < bodies.length; i1++)
            {
                if (bodies[i1].active)
                {
                    bodies[i1].paint(graphics);

                }

            }

        }

        // Отрисовывает тела вместе с подсветкой
        public final void paintAll(Graphics graphics)
        {
            // Every body has its modified flag cleared, active or not. Highlights are drawn in a
            // second pass, so they appear above every body, and highlightedCount ends up as the
            // number drawn.
            highlightedCount = 0;
            for (int i1 = 0; i1 < bodies.length; i1++)
            {
                if (bodies[i1].active)
                {
                    bodies[i1].paint(graphics);
                    bodies[i1].paintDetails(graphics);

                }
                bodies[i1].clearModified();

            }

            for (int j1 = 0; j1 < bodies.length; j1++)
            {
                if (bodies[j1].highlighted)
                {
                    highlightedCount++;
                    bodies[j1].paintHighlight(graphics);

                }

            }

        }

        public final void setIndexMode(int i1)
        {
            contactIndex.setMode(i1);

        }

        public final void refreshIndex()
        {
            contactIndex.refresh();

        }

        public final void rebuildIndex()
        {
            contactIndex.rebuild();

        }

        public final void resetIndex()
        {
            contactIndex.reset();

        }

        // Освобождает ссылки на тела
        public final void dispose()
        {
            // Each body is released and then dropped. Only the counted slots of the two static
            // arrays are cleared before those arrays are dropped, and contactIndex must already
            // exist from build.
            if (bodies != null)
            {
                for (int k = 0; k < bodies.length; k++)
                {
                    bodies[k].release();
                    bodies[k] = null;

                }

            }
            bodies = null;
            for (int i1 = 0; i1 < unpredictableCount; i1++)
            {
                unpredictableBodies[i1] = null;

            }

            unpredictableBodies = null;
            for (int l1 = 0; l1 < impactCount; l1++)
            {
                impactBalls[l1] = null;

            }

            impactBalls = null;
            contactIndex.release();

        }

        // Запоминает положение удерживаемых тел
        public final void storeHeldPositions()
        {
            // Skips slot 0 like the other held-body loops. The stored spot is what moveHeldBodies
            // and releaseHeldBodies measure from.
            for (int i1 = 1; i1 < bodies.length; i1++)
            {
                if (bodies[i1].active && bodies[i1].held)
                {
                    bodies[i1].heldPosition.copyFrom(bodies[i1].position);

                }

            }

        }

        // Производит передвижение удерживаемых тел
        public final void moveHeldBodies(float dx, float dy, float vx, float vy)
        {
            for (int i1 = 1; i1 < bodies.length; i1++)
            {
                if (bodies[i1].active && bodies[i1].held)
                {
                    // The position is the stored spot plus the whole drag offset, not the previous
                    // position plus a step, so storeHeldPositions has to run first.
                    bodies[i1].setPosition(bodies[i1].heldPosition.x + dx, bodies[i1].heldPosition.y + dy);
                    bodies[i1].setVelocity(vx, vy);

                }

            }

        }

        // Возвращает удерживаемые тела на запомненное место
        public final void releaseHeldBodies()
        {
            for (int i1 = 1; i1 < bodies.length; i1++)
            {
                if (bodies[i1].active && bodies[i1].held)
                {
                    // Puts held bodies back at the stored spot and stops them.
                    bodies[i1].placeAt(bodies[i1].heldPosition);
                    bodies[i1].setVelocity(0.0F, 0.0F);

                }

            }

        }

        /**
         * Hands the current array back to a CompactRunner and does nothing for a ClusterRunner.
         */
        public final void refreshCompactRunner()
        {
            if (contactIndex instanceof CompactRunner)
            {
                ((CompactRunner) contactIndex).setItems(bodies, true);

            }

        }

        // Перезаписывание тела в массиве
        public final void replaceBody(Cluster[] parts, int index)
        {
            // parts[0] takes the replaced slot, so parts needs at least one entry. The array grows
            // by parts.length - 1.
            boolean held = bodies[index].held;
            bodies[index] = parts[0];
            if (contactIndex instanceof ClusterRunner)
            {
                // The ClusterRunner is not told about the new array here. Extra parts are added at
                // the end: with 5 bodies and 3 parts, parts[1] and parts[2] go into slots 5 and 6.
                Ball[] list = new Ball[bodies.length + parts.length - 1];
                for (int l = 0; l < bodies.length; l++)
                {
                    list[l] = bodies[l];

                }

                for (int k1 = bodies.length; k1 < list.length; k1++)
                {
                    list[k1] = parts[k1 - bodies.length + 1];

                }

                bodies = list;
                return;
            }
            if (contactIndex instanceof CompactRunner)
            {
                int extra = ((CompactRunner) contactIndex).fixedCount;
                // Keeps the Cluster[] type that build uses in cluster mode. With 6 bodies,
                // fixedCount 2 and 3 parts, slots 0 to 3 are copied, the parts go into 4 and 5,
                // and old slots 4 and 5 move to 6 and 7.
                Ball[] list = new Cluster[bodies.length + parts.length - 1];
                for (int j = 0; j < bodies.length - extra; j++)
                {
                    list[j] = bodies[j];

                }

                for (int i2 = 1; i2 < parts.length; i2++)
                {
                    // Remaining parts go in before the trailing fixedCount entries, which stay at
                    // the end as sortBodies and getLastBody expect.
                    list[bodies.length - extra + i2 - 1] = parts[i2];

                }

                for (int k2 = bodies.length - extra; k2 < bodies.length; k2++)
                {
                    list[k2 + parts.length - 1] = bodies[k2];

                }

                // The runner gets the new array along with the held flag of the body that was
                // replaced.
                bodies = list;
                ((CompactRunner) contactIndex).setItems(bodies, held);

            }

        }

        // Возвращает массив тел
        public final Ball[] getBodies()
        {
            // Returns the live array, so changes made by callers affect the simulation.
            // replaceBody may later swap in a new array.
            return bodies;

        }

        // Возвращает тело в массиве
        public final Ball getBody(int i1)
        {
            return bodies[i1];

        }

        // Задаёт границу, за которой тело считается выпавшим
        public final void setImpactThreshold(int threshold)
        {
            // The simulate loop compares each target's x with this value.
            simulator.dropLimit = threshold;

        }

        // Ослабляет медведей
        public final void weakenBears()
        {
            // Halves the impact speed that knocks a bear out.
            Ball.toughness /= 2.0F;

        }
}
