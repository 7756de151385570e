/*
 * Stand-in for the camera video library's quirk (not served here): present in DeviceQuirks.quirks
 * on devices whose media server crashes when a surface-input codec is flushed, so it is stopped.
 */
package androidx.camera.video.internal.compat.quirk;

public class StopCodecAfterSurfaceRemovalCrashMediaServerQuirk {
}
