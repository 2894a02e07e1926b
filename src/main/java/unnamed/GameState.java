package unnamed;

/** The state of the level being played. */
public final class GameState {
    public static int mode;
    public static int firstSetting;
    public static int secondSetting;
}
