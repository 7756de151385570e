/*
 * Stand-in for the transport runtime's backend registry (not served here): backends by name.
 */
package resources;

import java.util.HashMap;
import java.util.Map;

public final class ResourceStore {
    public final Map<String, Object> backends = new HashMap<>();

    /** The backend registered under name, or null. */
    public Object get(String name) {
        return backends.get(name);
    }
}
