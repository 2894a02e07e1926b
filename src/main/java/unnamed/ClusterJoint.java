package unnamed;

/** Holds the balls of a cluster where they were around its first ball, moving with it. */
public final class ClusterJoint {
    private final Ball[] balls;
    private final float[] offsets;

    public ClusterJoint(Cluster cluster) {
        balls = cluster.getBalls();
        offsets = new float[balls.length * 2];
        for (int i = 0; i < balls.length; i++) {
            // Offsets are taken at construction; entry 0 is always (0, 0).
            offsets[2 * i] = balls[i].position.x - balls[0].position.x;
            offsets[2 * i + 1] = balls[i].position.y - balls[0].position.y;
        }
    }

    // Puts the other balls back at their places, with the first ball's velocity.
    final void hold() {
        // The loop starts at 1 because the first ball is the reference and moves freely.
        for (int i = 1; i < balls.length; i++) {
            balls[i].setPosition(balls[0].position.x + offsets[2 * i], balls[0].position.y + offsets[2 * i + 1]);
            // The balls share the first ball's velocity so they move together until the next hold.
            balls[i].velocity.set(balls[0].velocity);
        }
    }
}
