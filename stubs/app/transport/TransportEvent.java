/*
 * Stand-in for the transport runtime's event (not served here): the backend it goes to, its
 * payload, and the time a backend stamped on it (0 before).
 */
package app.transport;

public final class TransportEvent {
    public final String backendName;
    public final Object payload;
    public final long time;

    public TransportEvent(String backendName, Object payload, long time) {
        this.backendName = backendName;
        this.payload = payload;
        this.time = time;
    }
}
