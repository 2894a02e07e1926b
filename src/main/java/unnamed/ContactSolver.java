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

    public final boolean solveContacts(Collider bodyA, Collider bodyB, Cell[] cells, Cell[] pool) {
        body = (Body) bodyA;
        manifold = (Anchor) bodyB;
        boolean touching = false;
        boolean findNew = false;

        if (!body.enabled || !body.dynamicBody) {
            checkCount++;
            findNew = false;
        } else {
            findNew = true;
        }

        if (findNew) {
            for (int p = 0; p < manifold.points.length; p++) {
                if (cells[p] != null) {
                    //set keep to false so we can later see which contacts
                    //really need to be dropped
                    cells[p].keep = false;
                    cells[p].touching = false;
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
                            if (cells[p] == null) {
                                cells[p] = new Cell();
                            }
                            cells[p].init(body, manifold, pointsB[0], pointsB[1], pointsA[0], pointsA[1], localPoint, localPoint, -1, manifold.points[p], separation);
                            pool[ContactIndex.count] = cells[p];
                            ContactIndex.count++;
                        }
                    }
                    touching = true;
                }
            }
        } else {
            //see which previous contacts can be reused
            for (int p = 0; p < manifold.points.length; p++) {
                if (cells[p] != null && cells[p].keep) {
                    cells[p].touching = true;
                    pool[ContactIndex.count] = cells[p];
                    ContactIndex.count++;
                    activeCount++;
                } else if (cells[p] != null) {
                    cells[p].touching = false;
                    cells[p].release();
                    cells[p] = null;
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

    public final void run(Anchor2[] buckets, Cell[][] cells, Cell[] pool) {
        solveBatch(2, buckets, cells, pool);
    }
}
