/*
 * Stand-in for the concurrent library's immediate future (not served here): already complete,
 * failed with the throwable in mode 1, else holding the value.
 */
package app.future.util;

import java.util.concurrent.CompletableFuture;

public final class ImmediateFuture extends CompletableFuture<Object> {
    public ImmediateFuture(Object value, int mode) {
        if (mode == 1) {
            completeExceptionally((Throwable) value);
        } else {
            complete(value);
        }
    }
}
