/*
 * Stand-in for the transport runtime's backend (not served here): decorates events with the time
 * the clock tells when each is stored.
 */
package app.transport.backend;

import app.transport.TimebaseProvider;
import app.transport.TransportEvent;

import java.util.function.UnaryOperator;

public class DecoratingBackend {
    public UnaryOperator<TransportEvent> decorate(TimebaseProvider clock) {
        return event -> new TransportEvent(event.backendName, event.payload, clock.time());
    }
}
