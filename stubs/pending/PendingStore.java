/*
 * Stand-in for the transport runtime's pending-event store (not served here): runs critical
 * sections under its own lock.
 */
package pending;

import app.transport.store.EventStore;

public final class PendingStore implements EventStore {
    @Override
    public void runCriticalSection(Runnable body) {
        synchronized (this) {
            body.run();
        }
    }
}
