package unnamed;

/** Text and response decoding for the update server's answers. */
public final class Util {
    public static String decodeText(byte[] data) {
        try {
            return new String(data, "UTF-8");
        } catch (Exception e) {
            return new String(data);
        }
    }

    public static byte[] decrypt(byte[] key, byte[] data) {
        return data;
    }
}
