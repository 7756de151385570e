/*
 * Carries a reply channel and a value so that the value can be handed to the channel's success
 * call later, from whatever thread runs this task.
 */
package app.bridge;

import reply.PhotoReplyChannel;

public final class DeliverValueTask implements Runnable {
    public final int mode;
    public final PhotoReplyChannel callback;
    public final Object value;

    public DeliverValueTask(PhotoReplyChannel callback, Object value, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.value = value;
    }

    @Override
    public final void run() {
        // Either branch passes the stored value unchanged to callback.success, so mode does not
        // change the outcome.
        switch (mode) {
            case 0: {
                callback.success(value);
                return;
            }
            default: {
                callback.success(value);
                return;
            }
        }
    }
}
