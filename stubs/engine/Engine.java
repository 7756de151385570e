/*
 * Stand-in for the Flutter engine (not served here): it keeps one call handler per method-channel
 * name and delivers the Dart side's calls to them. The example and the tests play the Dart side
 * through send.
 */
package engine;

import java.util.HashMap;
import java.util.Map;

import reply.PhotoReplyChannel;

import request.CallHandler;
import request.PhotoRequest;

public final class Engine {
    public final Map<String, CallHandler> handlers = new HashMap<>();

    public void register(String channel, CallHandler handler) {
        handlers.put(channel, handler);
    }

    /** A channel with no handler answers as Flutter does for a missing one: not implemented. */
    public void send(String channel, PhotoRequest call, PhotoReplyChannel result) {
        CallHandler handler = handlers.get(channel);
        if (handler == null) result.notImplemented();
        else handler.handle(call, result);
    }
}
