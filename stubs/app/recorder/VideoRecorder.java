/*
 * Stand-in for the video library's recorder (not served here): its encoder session, the factory
 * and executors new sessions are made with, its media spec, the encoder profiles the device
 * validated (MIME type -> profile), the data-space quirk flag, and what the last setup gave.
 */
package app.recorder;

import app.encoder.EncoderCore;
import app.encoder.VideoEncoderConfig;
import app.encoder.factory.EncoderFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

public final class VideoRecorder {
    public final EncoderFactory encoderFactory;
    public final Executor sequentialExecutor;
    public final Executor executor;
    public final AtomicReference<MediaSpec> mediaSpec = new AtomicReference<>();
    public final Map<String, Integer> encoderProfiles = new HashMap<>();
    public boolean dataSpaceQuirkEnabled;
    public boolean persistentRecordingInProgress;
    public VideoEncoderSession videoEncoderSession;
    public VideoEncoderConfig videoEncoderConfig;
    /** The encoder the last configured session delivered. */
    public EncoderCore videoEncoder;

    public VideoRecorder(EncoderFactory encoderFactory, Executor sequentialExecutor, Executor executor) {
        this.encoderFactory = encoderFactory;
        this.sequentialExecutor = sequentialExecutor;
        this.executor = executor;
        videoEncoderSession = new VideoEncoderSession(encoderFactory, sequentialExecutor, executor);
    }

    public boolean isPersistentRecordingInProgress() {
        return persistentRecordingInProgress;
    }

    public static Object observedValue(AtomicReference<?> observable) {
        return observable.get();
    }
}
