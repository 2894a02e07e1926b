package unnamed;

/**
 * The state of the level being played. mode is one of:
 * 1 waiting: the world runs, the keys do nothing (the tutorial waits for its tutor here);
 * 2 play: the keys aim the animal on the slingshot, and steer it once it flies (Slingshot.launched);
 * 4 the level menu: the world stands still;
 * 10 drop-in: the bodies drop in, then the level goes to firstSetting;
 * 11 over: the level is won or lost, its dialog or the score screen follows;
 * 12 the status: the level's figures over the world, any key goes back to play.
 */
public final class GameState {
    /**
     * Starts at 0, a value not in the list above, until something sets it.
     */
    public static int mode;
    /** The state the level goes to once its bodies have dropped in: 2, or 1 in the tutorial. */
    public static int firstSetting = 2;
    /** The state after a shot with animals left: 2, or 1 in the tutorial. */
    public static int secondSetting = 2;
}
