/*
 * Stand-in for the transport runtime's event store guard (not served here).
 */
package app.transport.store;

public interface EventStore {
    /** Runs body under the store's lock. */
    void runCriticalSection(Runnable body);
}
