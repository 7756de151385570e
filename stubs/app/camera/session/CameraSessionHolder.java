/*
 * Stand-in for the camera library's capture session holder (not served here): its state
 * callbacks and whether the session is open.
 */
package app.camera.session;

import app.camera.core.CaptureCallbacks;

public final class CameraSessionHolder {
    public final CaptureCallbacks stateCallbacks = new CaptureCallbacks();
    public boolean isOpen;
}
