/*
 * Stand-in for the concurrent library's future helpers (not served here).
 */
package app.future.util;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;

public final class FutureUtils {
    private FutureUtils() {
    }

    /** Hands the future's value, or its failure, to the callback on the executor. */
    public static void addCallback(CompletableFuture<?> future, BiConsumer<Object, Throwable> callback, Executor executor) {
        future.whenCompleteAsync(callback, executor);
    }

    /** A future with the same outcome, whose cancellation leaves the original running. */
    public static <T> CompletableFuture<T> nonCancellable(CompletableFuture<T> future) {
        CompletableFuture<T> copy = new CompletableFuture<>();
        future.whenComplete((value, error) -> {
            if (error == null) {
                copy.complete(value);
            } else {
                copy.completeExceptionally(error);
            }
        });
        return copy;
    }
}
