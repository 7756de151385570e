/*
 * Stand-in for the video library's recorder callback (not served here). Kind 28 is the encoder
 * setup callback: success hands the encoder to the recorder, a failure is logged.
 */
package app.recorder.callback;

import app.encoder.EncoderCore;
import app.log.AppLog;
import app.recorder.VideoEncoderSession;
import app.recorder.VideoSessionHolder;

import java.util.function.BiConsumer;

public final class VideoSessionCallback implements BiConsumer<Object, Throwable> {
    private final VideoSessionHolder holder;
    private final VideoEncoderSession session;

    public VideoSessionCallback(VideoSessionHolder holder, VideoEncoderSession session, int kind, boolean retry) {
        this.holder = holder;
        this.session = session;
    }

    @Override
    public void accept(Object encoder, Throwable error) {
        if (error == null) {
            holder.recorder.videoEncoder = (EncoderCore) encoder;
        } else {
            AppLog.error("Recorder", "VideoEncoder setup failed for " + session, error);
        }
    }
}
