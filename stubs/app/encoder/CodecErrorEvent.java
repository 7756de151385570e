/*
 * Stand-in for the video library's encode exception (not served here): a message and its cause.
 */
package app.encoder;

public final class CodecErrorEvent {
    public final String message;
    public final Throwable error;

    public CodecErrorEvent(String message, Throwable error) {
        this.message = message;
        this.error = error;
    }
}
