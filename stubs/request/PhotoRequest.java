/*
 * Stand-in for the Flutter embedding's method call (not served here): a method name and its
 * argument map, as the Dart side sends them over a method channel.
 */
package request;

import java.util.Map;

public final class PhotoRequest {
    public final String method;
    public final Map<String, Object> arguments;

    public PhotoRequest(String method, Map<String, Object> arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The named argument, or null when it or the whole map is absent. */
    public Object argument(String key) {
        return arguments == null ? null : arguments.get(key);
    }
}
