package unnamed;

/** Small integer and float helpers of the physics. */
public final class Rand {

    /** Index of the unordered pair (a, b), a < b, among the n * (n - 1) / 2 pairs of n items. */
    public static int bucket(int a, int b, int n) {
        // The product is always even. With n = 4, (0,1) gives 0, (0,3) gives 2, (1,2) gives 3, and
        // (2,3) gives 5, the last of the 6 pairs.
        return a * (2 * n - a - 1) / 2 + (b - a - 1);
    }

    public static int clamp(int value, int low, int high) {
        return value < low ? low : value > high ? high : value;
    }

    public static float square(float value) {
        return value * value;
    }
}
