package unnamed;

/** Bodies joined as one. */
public class Cluster extends Ball {
    private Ball[] balls;
    public boolean linked;
    public boolean ready = true;

    public Cluster(Ball ball) {
        balls = new Ball[] { ball };
    }

    public final Ball[] getBalls() {
        return balls;
    }

    public final Ball getBall(int k) {
        return balls[k];
    }

    public final void setJoint(ClusterJoint joint) {
    }
}
