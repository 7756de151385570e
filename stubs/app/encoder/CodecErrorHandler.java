/*
 * Stand-in for the video library's encoder error callback (not served here).
 */
package app.encoder;

public interface CodecErrorHandler {
    void handleError(CodecErrorEvent event);
}
