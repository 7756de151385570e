/*
 * Stand-in for the camera library's surface-update handle (not served here): the registry's
 * cancel listeners and the listeners still waiting to be registered.
 */
package app.media.task;

import app.recorder.SurfaceCancelListener;

import java.util.ArrayList;
import java.util.List;

public final class SurfaceUpdateHandle {
    public final Registry registry = new Registry();
    public final ArrayList<SurfaceCancelListener> pendingListeners = new ArrayList<>();

    public static final class Registry {
        public final List<Object> listeners = new ArrayList<>();
    }
}
