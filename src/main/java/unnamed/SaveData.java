package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import pl.ctsms.zwierzaki.M;

/** The player's saved progress and settings, kept in two record stores of one record each. */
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

    static {
        // The first level is always reached.
        levelStates[0] = 4;
    }

    /** Writes the progress, or the settings (M.instance.messageDeadline, lowDetail). */
    public static void save(boolean settings) {
        // The record layout is simply the write order. load must read the same fields in the same
        // order and sizes, or records saved earlier will read wrongly.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            if (settings) {
                // Settings are an 8-byte deadline plus one flag, 9 bytes in all.
                out.writeLong(M.instance.messageDeadline);
                out.writeBoolean(lowDetail);
            } else {
                // Progress is 201 ints, then attempts, then five flags: 813 bytes. animalsBought,
                // campaignMode and the other flags are not saved.
                int[][] arrays = { levelStates, levelResults, levelPoints };
                for (int a = 0; a < arrays.length; a++) {
                    for (int i = 0; i < arrays[a].length; i++) {
                        out.writeInt(arrays[a][i]);
                    }
                }
                out.writeInt(attempts);
                out.writeBoolean(tutorialDone);
                out.writeBoolean(timeLimitDisabled);
                out.writeBoolean(rememberLauncher);
                out.writeBoolean(steeringBought);
                out.writeBoolean(trajectoryBought);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(settings ? "settings" : "progress", true);
            // Each store holds a single record, 1, the first id a new store hands out. It is added
            // on the first save and overwritten after that.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            // Any failure ends the save silently, and the caller cannot tell.
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /** Reads back what save wrote; what was never saved stays as it is. */
    public static void load() {
        // Progress is read first. If reading fails partway, the fields already read keep their new
        // values and settings are not read at all.
        try {
            DataInputStream in = read("progress");
            if (in != null) {
                int[][] arrays = { levelStates, levelResults, levelPoints };
                for (int a = 0; a < arrays.length; a++) {
                    for (int i = 0; i < arrays[a].length; i++) {
                        arrays[a][i] = in.readInt();
                    }
                }
                attempts = in.readInt();
                tutorialDone = in.readBoolean();
                timeLimitDisabled = in.readBoolean();
                rememberLauncher = in.readBoolean();
                steeringBought = in.readBoolean();
                trajectoryBought = in.readBoolean();
            }
            in = read("settings");
            if (in != null) {
                M.instance.messageDeadline = in.readLong();
                lowDetail = in.readBoolean();
            }
        } catch (Exception e) {
        }
    }

    private static DataInputStream read(String name) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        // Opening with create set to true makes an empty store if there was none, and an empty
        // store reads as never saved.
        byte[] data = store.getNumRecords() == 0 ? null : store.getRecord(1);
        store.closeRecordStore();
        return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
    }
}
