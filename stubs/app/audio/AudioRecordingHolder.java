/*
 * Stand-in for the video library's audio source (not served here): its state (an Int, 0 before
 * it starts) and the recording callback with its executor.
 */
package app.audio;

import app.recorder.callback.VideoSessionCallback;

import java.util.concurrent.Executor;

public final class AudioRecordingHolder {
    public int state;
    public Executor callbackExecutor;
    public VideoSessionCallback recordingCallback;
}
