/*
 * Stand-in for the video library's encoder (not served here): its codec, input and flags. States
 * are Ints: 1 configured, 5 started, 6 paused, 7 pending release, 8 released.
 */
package app.encoder;

import android.media.MediaCodec;

public class EncoderCore {
    public final String tag;
    public final MediaCodec mediaCodec;
    public final Object input;
    public int state = 1;
    public boolean codecStopPending;
    public boolean stopInsteadOfFlush;
    public boolean codecFlushed;

    public EncoderCore(String tag, MediaCodec mediaCodec, Object input) {
        this.tag = tag;
        this.mediaCodec = mediaCodec;
        this.input = input;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void start() {
        setState(5);
    }

    public void pause() {
        setState(6);
    }

    /** Resets the codec; no stop is pending on a reset codec. */
    public void reset() {
        mediaCodec.reset();
        codecStopPending = false;
        codecFlushed = false;
    }

    public void releaseInternal() {
        mediaCodec.release();
        setState(8);
    }
}
