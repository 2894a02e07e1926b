/*
 * Stand-in for the phone's backlight control (Nokia UI API), a device API that no registry serves.
 * It keeps the last level asked for, so the game's calls do what they would on a phone without one.
 */
package com.nokia.mid.ui;

public final class DeviceControl {
    /** The last backlight level set, 0 to 100. */
    public static int lights;

    /**
     * Which light num names is ignored here; Nokia's applies level to light num.
     */
    public static void setLights(int num, int level) {
        lights = level;
    }
}
