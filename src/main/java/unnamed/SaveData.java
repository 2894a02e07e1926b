package unnamed;

/** The player's saved progress and settings. */
public final class SaveData {
    /** Per level: 0 closed, 1 to 3 the medal (1 the best), 4 reached or passed without a medal. */
    public static int[] levelStates = new int[51];
    public static int[] levelResults = new int[50];
    public static int[] levelPoints = new int[100];
    public static int attempts;
    public static boolean animalsBought;
    public static boolean autoWin;
    public static boolean helpUsed;
    public static boolean rememberLauncher;
    public static boolean steeringBought;
    public static boolean timeLimitDisabled;
    public static boolean trajectoryBought;
    public static boolean campaignMode;
    public static boolean tutorialDone;
    public static boolean exitRequested;
    public static boolean lowDetail;
}
