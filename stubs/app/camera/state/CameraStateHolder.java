/*
 * Stand-in for the camera library's camera state holder (not served here): converts a surface
 * state to the camera state (an Int) the dispatch root receives.
 */
package app.camera.state;

import app.camera.surface.SurfaceState;

public class CameraStateHolder {
    public static int toState(SurfaceState surfaceState) {
        return surfaceState.state;
    }
}
