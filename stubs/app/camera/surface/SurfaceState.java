/*
 * Stand-in for the camera library's surface state (not served here): holds the state, an Int.
 */
package app.camera.surface;

public final class SurfaceState {
    public final int state;

    public SurfaceState(int state) {
        this.state = state;
    }
}
