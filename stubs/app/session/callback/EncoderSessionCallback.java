/*
 * Stand-in for the video library's encoder session callback (not served here). Kind 19 keeps the
 * encoder the session's setup made on the session.
 */
package app.session.callback;

import app.encoder.EncoderCore;
import app.recorder.VideoEncoderSession;

import java.util.function.BiConsumer;

public final class EncoderSessionCallback implements BiConsumer<Object, Throwable> {
    private final VideoEncoderSession session;

    public EncoderSessionCallback(VideoEncoderSession session, int kind) {
        this.session = session;
    }

    @Override
    public void accept(Object encoder, Throwable error) {
        if (error == null) {
            session.encoder = (EncoderCore) encoder;
        }
    }
}
