/*
 * Stand-in for the transport runtime's event store (not served here): holds the stored events.
 */
package documents;

import app.transport.TransportEvent;

import java.util.ArrayList;
import java.util.List;

public final class DocumentStore {
    public final List<TransportEvent> events = new ArrayList<>();
}
