/*
 * Stand-in for the camera library's per-camera info entry (not served here): a camera id and the
 * observable camera state whose observers can be removed.
 */
package app.media.task;

import androidx.lifecycle.Observer;

import java.util.ArrayList;

public final class CameraInfoEntry {
    private final String cameraId;
    private final CameraState cameraState;

    /** cameraState may be null: a camera that has no state yet. */
    public CameraInfoEntry(String cameraId, CameraState cameraState) {
        this.cameraId = cameraId;
        this.cameraState = cameraState;
    }

    public String cameraId() {
        return cameraId;
    }

    public CameraState cameraState() {
        return cameraState;
    }

    /** The camera's observable state: the observers watching it. */
    public static final class CameraState {
        public final ArrayList<Observer<?>> observers = new ArrayList<>();

        public void removeObserver(Observer<?> observer) {
            observers.remove(observer);
        }
    }
}
