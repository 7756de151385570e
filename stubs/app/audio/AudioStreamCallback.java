/*
 * Stand-in for the video library's audio recording callback (not served here): the platform
 * recording callback an audio stream registers on its AudioRecord.
 */
package app.audio;

import android.media.AudioManager;

public final class AudioStreamCallback extends AudioManager.AudioRecordingCallback {
    public final AudioStreamHolder.AudioStream audioStream;

    public AudioStreamCallback(AudioStreamHolder.AudioStream audioStream) {
        this.audioStream = audioStream;
    }
}
