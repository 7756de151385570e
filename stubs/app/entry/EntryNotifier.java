/*
 * Stand-in for the camera library's state-registry notifier (not served here): tells an observer
 * the camera and state of one registry entry.
 */
package app.entry;

import app.camera.device.DeviceStateObserver;

import java.util.Map;

public class EntryNotifier {
    public void notifyEntry(DeviceStateObserver observer, Map.Entry<?, ?> entry) {
        observer.onStateChanged(entry.getKey(), entry.getValue());
    }
}
