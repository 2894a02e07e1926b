package unnamed;

import java.util.Random;

/** Trigonometry and the shared random source. */
public final class Index {
    /**
     * One shared instance, so every caller draws from the same sequence.
     */
    public static final Random random = new Random();

    /**
     * Angles are in radians, as Math.cos and Math.sin take them.
     */
    public static float cos(float angle) {
        return (float) Math.cos(angle);
    }

    public static float sin(float angle) {
        return (float) Math.sin(angle);
    }
}
