/*
 * Stand-in for the camera library's surface-cancel listener (not served here): only its type is
 * used, as what a surface update handle lists.
 */
package app.recorder;

public interface SurfaceCancelListener {
}
