package unnamed;

public final class ContactSolver extends Constraint {

    private Body body;
    private Anchor manifold;
    private Vec2[] pointsA;
    private Vec2[] pointsB;

    public ContactSolver() {
        type = 7;
        pointsA = new Vec2[2];
        pointsB = new Vec2[2];
        for (int i = 0; i < pointsA.length; i++) {
            pointsA[i] = new Vec2();
            pointsB[i] = new Vec2();
        }
    }

    public final boolean solveContacts(Collider bodyA, Collider bodyB, Cell[] wPoint, Cell[] wc) {
        body = (Body) bodyA;
        manifold = (Anchor) bodyB;
        boolean touching = false;
        boolean isNew = false;

        if (!body.enabled || !body.dynamicBody) {
            checkCount++;
            isNew = false;
        } else {
            isNew = true;
        }

        if (isNew) {
            for (int p = 0; p < manifold.points.length; p++) {
                if (wPoint[p] != null) {
                    //set keep to false so we can later see which contacts
                    //really need to be dropped
                    wPoint[p].keep = false;
                    wPoint[p].touching = false;
                }
                if (isTouching(body, manifold, p)) {
                    
                    pointsA[0].setScaled(-body.radius, manifold.points[p]);
                    pointsB[0].setScaled(body.scale, pointsA[0]);
                    float separation = computeSeparation(body.scale, manifold.points[p], manifold.normals[p], pointsA[1], pointsB[1]);
                    separation = separation - body.radius;
                    if (separation <= 0) {
                        if (body.kind == 6) {
                            body.ignoreContact = true;
                        } else {
                            localPoint[0] = manifold.points[p].x;
                            localPoint[1] = manifold.points[p].y;
                            //set new cell
                            if (wPoint[p] == null) {
                                wPoint[p] = new Cell();
                            }
                            wPoint[p].init(body, manifold, pointsB[0], pointsB[1], pointsA[0], pointsA[1], localPoint, localPoint, -1, manifold.points[p], separation);
                            wc[ContactIndex.count] = wPoint[p];
                            ContactIndex.count++;
                        }
                    }
                    touching = true;
                }
            }
        } else {
            //see which previous contacts can be reused
            for (int p = 0; p < manifold.points.length; p++) {
                if (wPoint[p] != null && wPoint[p].keep) {
                    wPoint[p].touching = true;
                    wc[ContactIndex.count] = wPoint[p];
                    ContactIndex.count++;
                    activeCount++;
                } else if (wPoint[p] != null) {
                    wPoint[p].touching = false;
                    wPoint[p].release();
                    wPoint[p] = null;
                }
            }
        }

        if (!Progress.contacted && touching) {
            if (body.isMoving()) {
                Progress.contacted = true;
                Progress.sleeping = false;
            }
        }

        return false;
    }

    public final void run(Anchor2[] manifold, Cell[][] wPoint, Cell[] wc) {
        solveBatch(2, manifold, wPoint, wc);
    }
}
