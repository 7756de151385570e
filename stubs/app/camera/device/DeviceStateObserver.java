/*
 * Stand-in for the camera library's device state observer (not served here): told a camera's
 * state, as a registry entry's key and value.
 */
package app.camera.device;

public interface DeviceStateObserver {
    void onStateChanged(Object camera, Object state);
}
