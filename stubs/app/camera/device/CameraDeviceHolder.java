/*
 * Stand-in for the camera library's camera device holder (not served here): its state callbacks
 * and whether the device is open.
 */
package app.camera.device;

import app.camera.core.CaptureCallbacks;

public final class CameraDeviceHolder {
    public final CaptureCallbacks stateCallbacks = new CaptureCallbacks();
    public boolean isOpen;
}
