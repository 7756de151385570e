/*
 * Stand-in for the camera video library's quirk (not served here): present in DeviceQuirks.quirks
 * on devices whose codec needs an explicit data space where the config leaves it unspecified.
 */
package androidx.camera.video.internal.compat.quirk;

public class MediaCodecDefaultDataSpaceQuirk {
}
