/*
 * Stand-in for the camera library's device quirk registry (not served here): the quirks this
 * device has, by class.
 */
package app.quirk;

import java.util.HashMap;
import java.util.Map;

public final class DeviceQuirks {
    public static final Map<Class<?>, Object> quirks = new HashMap<>();

    private DeviceQuirks() {
    }
}
