package unnamed;

import org.junit.Assert;
import org.microemu.app.Headless;

import pl.ctsms.zwierzaki.M;

/** Boots the game once per JVM in MicroEmulator's headless host and drives it with keys. */
public final class Emulator {
    public interface Condition {
        boolean holds();
    }

    private static boolean started;

    /**
     * Only the first call boots the host. Being synchronized, a later caller blocks until the
     * screen is shown.
     */
    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        Thread host = new Thread() {
            public void run() {
                Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "pl.ctsms.zwierzaki.M",
                        "--propertiesjad", "src/test/resources/test.jad" });
            }
        };
        // A daemon thread, so the emulator never keeps the JVM alive after the tests.
        host.setDaemon(true);
        host.start();
        waitUntil("the MIDlet started", new Condition() {
            public boolean holds() {
                return M.instance != null && M.screen != null && M.screen.isShown();
            }
        });
    }

    /** A key press and release on the game screen. */
    public static void press(int rawKey) {
        M.screen.keyPressed(rawKey);
        M.screen.keyReleased(rawKey);
    }

    public static void waitUntil(String what, Condition condition) {
        // Polls every 20 ms and fails the test after 5 s. An interrupt returns even if the
        // condition does not hold.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                Assert.fail("timed out waiting until " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
