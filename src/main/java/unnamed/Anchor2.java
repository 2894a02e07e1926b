package unnamed;

import java.util.Vector;

/** One group of ClusterRunner: the balls of one class. */
public final class Anchor2 {
    public final Class type;
    public Vector pending = new Vector();
    public Ball[] balls;
    public int count;
    public int boundary;

    public Anchor2(Class type) {
        this.type = type;
    }

    public final void add(Ball ball) {
        pending.addElement(ball);
        count++;
    }
}
