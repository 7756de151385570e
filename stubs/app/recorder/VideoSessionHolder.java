/*
 * Stand-in for the video library's recorder holder (not served here): the recorder a session
 * setup task works on.
 */
package app.recorder;

public final class VideoSessionHolder {
    public final VideoRecorder recorder;

    public VideoSessionHolder(VideoRecorder recorder) {
        this.recorder = recorder;
    }
}
