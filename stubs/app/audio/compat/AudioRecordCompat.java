/*
 * Stand-in for the video library's AudioRecord compat calls (not served here): the platform's
 * recording-callback registration.
 */
package app.audio.compat;

import android.media.AudioManager;
import android.media.AudioRecord;

import java.util.concurrent.Executor;

public final class AudioRecordCompat {
    private AudioRecordCompat() {
    }

    public static void registerRecordingCallback(
            AudioRecord audioRecord, Executor executor, AudioManager.AudioRecordingCallback callback
    ) {
        audioRecord.registerAudioRecordingCallback(executor, callback);
    }

    public static void unregisterRecordingCallback(AudioRecord audioRecord, AudioManager.AudioRecordingCallback callback) {
        audioRecord.unregisterAudioRecordingCallback(callback);
    }
}
