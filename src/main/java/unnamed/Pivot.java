package unnamed;

/** The aim of the slingshot: a direction and its perpendicular. */
public final class Pivot {
    public float dirX;
    public float dirY;
    public float perpX;
    public float perpY;

    public Pivot() {
        reset();
    }

    public final void reset() {
        rotate(0.0f);
    }

    /**
     * y is negated because screen y grows downward, so a positive angle aims upward. At 0, dir is
     * (1, 0) and perp is (0, 1).
     */
    public final void rotate(float angle) {
        dirX = Index.cos(angle);
        dirY = -Index.sin(angle);
        perpX = -dirY;
        perpY = dirX;
    }
}
