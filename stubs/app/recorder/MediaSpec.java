/*
 * Stand-in for the video library's media spec (not served here): its video spec, the target
 * bitrate in bits per second.
 */
package app.recorder;

public final class MediaSpec {
    public final int videoSpec;

    public MediaSpec(int videoSpec) {
        this.videoSpec = videoSpec;
    }
}
