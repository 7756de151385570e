/*
 * Stand-in for the camera library's state-callback set (not served here): the callbacks a camera
 * device or session holds; adding one that is already there is refused.
 */
package app.camera.core;

import java.util.LinkedHashSet;
import java.util.Set;

public final class CaptureCallbacks {
    public final Set<CameraCaptureCallback> callbacks = new LinkedHashSet<>();

    public void addCallback(CameraCaptureCallback callback) {
        if (!callbacks.add(callback)) {
            throw new IllegalArgumentException("Callback is already registered");
        }
    }
}
