package unnamed;

/** Text and response decoding for the update server's answers. */
public final class Util {
    public static String decodeText(byte[] data) {
        try {
            // Falls back to the platform's default charset if UTF-8 is not supported.
            return new String(data, "UTF-8");
        } catch (Exception e) {
            return new String(data);
        }
    }

    /** XOR with the key, repeated over the data; the update server ciphers its answers the same way. */
    public static byte[] decrypt(byte[] key, byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The key repeats over the data: a 3-byte key XORs bytes 0, 3 and 6 with its first
            // byte. XOR undoes itself. An empty key with data throws ArithmeticException.
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }
}
