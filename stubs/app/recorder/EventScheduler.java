/*
 * Stand-in for the video library's encoder resolver and the transport runtime's scheduling body
 * (neither is served here). Mode 0 (session, request, config) is a resolver: it completes the
 * completer with an encoder the session's factory makes from the config. Mode 1 (host, event,
 * decorator) is a critical-section body: it stores the decorated event in the host's DocumentStore.
 */
package app.recorder;

import app.concurrent.CompletionCompleter;
import app.encoder.VideoEncoderConfig;
import app.host.PluginHost;
import app.transport.TransportEvent;

import java.util.function.Consumer;
import java.util.function.UnaryOperator;

public final class EventScheduler implements Consumer<CompletionCompleter>, Runnable {
    private final Object target;
    private final Object event;
    private final Object config;
    private final int mode;

    public EventScheduler(Object target, Object event, Object config, int mode) {
        this.target = target;
        this.event = event;
        this.config = config;
        this.mode = mode;
    }

    @Override
    public void accept(CompletionCompleter completer) {
        VideoEncoderSession session = (VideoEncoderSession) target;
        completer.set(session.factory.createEncoder(session.executor, (VideoEncoderConfig) config));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        TransportEvent decorated = ((UnaryOperator<TransportEvent>) config).apply((TransportEvent) event);
        ((PluginHost) target).documentStore.events.add(decorated);
    }
}
