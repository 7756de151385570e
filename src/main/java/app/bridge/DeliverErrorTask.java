/*
 * Carries a reply channel and an exception so that a failure can be reported as an error reply
 * when the task runs; mode picks the error code and message.
 */
package app.bridge;

import reply.PhotoReplyChannel;

public final class DeliverErrorTask implements Runnable {
    public final int mode;
    public final PhotoReplyChannel callback;
    public final Exception error;

    public DeliverErrorTask(PhotoReplyChannel callback, Exception error, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (mode) {
            // Mode 0 reports code DOCUMENT with fixed reopen guidance followed directly by the
            // exception's message, e.g. message "denied" gives "... Choose it again with Open.
            // denied".
            case 0: {
                callback.error("DOCUMENT", "Could not reopen the saved location. Choose it again with Open. " +
                        error.getMessage(), null);
                return;
            }
            default: {
                String message = error.getMessage();
                // A null message falls back to fixed photo import text, so the PHOTO_IMPORT reply
                // always carries readable text.
                if (message == null) {
                    message = "Photo import failed. Check free storage and memory; existing artwork is unchanged.";
                }
                callback.error("PHOTO_IMPORT", message, null);
                return;
            }
        }
    }
}
