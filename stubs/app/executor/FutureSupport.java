/*
 * Stand-in for the concurrent library's callback-to-future adapter and thread check (not served
 * here): a resolver receives the completer of a new future.
 */
package app.executor;

import android.os.Looper;

import app.concurrent.CompletionCompleter;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

public final class FutureSupport {
    private FutureSupport() {
    }

    public static CompletableFuture<Object> future(Consumer<CompletionCompleter> resolver) {
        CompletionCompleter completer = new CompletionCompleter();
        try {
            resolver.accept(completer);
        } catch (RuntimeException e) {
            completer.setException(e);
        }
        return completer.future;
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
