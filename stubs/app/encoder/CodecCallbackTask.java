/*
 * Stand-in for the video library's error callback task (not served here): reports the encoder
 * error with the code it was made with to the handler.
 */
package app.encoder;

public final class CodecCallbackTask implements Runnable {
    private final CodecErrorHandler handler;
    private final int errorCode;

    public CodecCallbackTask(CodecErrorHandler handler, int errorCode) {
        this.handler = handler;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        handler.handleError(new CodecErrorEvent("Encoder error " + errorCode, null));
    }
}
