/*
 * Stand-in for the camera library's capture callback (not served here): only its type is used,
 * as what a device or session holder's state callbacks hold.
 */
package app.camera.core;

public abstract class CameraCaptureCallback {
}
