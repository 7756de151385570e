/*
 * Stand-in for the concurrent library's sequential executor (not served here): runs its tasks one
 * at a time, in order, on the delegate executor.
 */
package app.executor;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public final class SequentialExecutor implements Executor {
    private final Executor delegate;
    private final ArrayDeque<Runnable> queue = new ArrayDeque<>();
    private boolean draining;

    public SequentialExecutor(Executor delegate) {
        this.delegate = delegate;
    }

    @Override
    public void execute(Runnable task) {
        synchronized (queue) {
            queue.add(task);
            if (draining) return;
            draining = true;
        }
        delegate.execute(this::drain);
    }

    private void drain() {
        while (true) {
            Runnable next;
            synchronized (queue) {
                next = queue.poll();
                if (next == null) {
                    draining = false;
                    return;
                }
            }
            try {
                next.run();
            } catch (RuntimeException e) {
                app.log.AppLog.error("SequentialExecutor", "Task failed", e);
            }
        }
    }
}
