/*
 * Stand-in for the video library's audio stream (not served here): the platform AudioRecord, the
 * stream's callback and executor, and the recording callback registered on the AudioRecord.
 */
package app.audio;

import android.media.AudioRecord;

import app.recorder.AudioCallbackHolder;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AudioStreamHolder {
    public final AudioStream audioStream;

    public AudioStreamHolder(AudioStream audioStream) {
        this.audioStream = audioStream;
    }

    public static final class AudioStream {
        public final AudioRecord audioRecord;
        public final AtomicBoolean started = new AtomicBoolean();
        public final AtomicBoolean released = new AtomicBoolean();
        public AudioCallbackHolder callback;
        public Executor callbackExecutor;
        public AudioStreamCallback recordingCallback;

        public AudioStream(AudioRecord audioRecord) {
            this.audioRecord = audioRecord;
        }

        public void ensureNotReleased() {
            if (released.get()) {
                throw new IllegalStateException("AudioStream has been released.");
            }
        }
    }
}
