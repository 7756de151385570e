/*
 * Stand-in for the concurrent library's future completer (not served here): completes its
 * future with a value or an error.
 */
package app.concurrent;

import java.util.concurrent.CompletableFuture;

public final class CompletionCompleter {
    public final CompletableFuture<Object> future = new CompletableFuture<>();

    public boolean set(Object value) {
        return future.complete(value);
    }

    public boolean setException(Throwable error) {
        return future.completeExceptionally(error);
    }
}
