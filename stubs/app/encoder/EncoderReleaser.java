/*
 * Stand-in for the video library's encoder release task (not served here): the encoder it works on.
 */
package app.encoder;

public final class EncoderReleaser {
    public final EncoderCore encoder;

    public EncoderReleaser(EncoderCore encoder) {
        this.encoder = encoder;
    }
}
