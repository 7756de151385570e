/*
 * Stand-in for the video library's encoder session (not served here). state is an Int, 0 until
 * configure; the completers and the encoder are filled in by the session's resolvers and callback.
 */
package app.recorder;

import app.camera.core.SurfaceRequest;
import app.concurrent.CompletionCompleter;
import app.encoder.EncoderCore;
import app.encoder.factory.EncoderFactory;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public final class VideoEncoderSession {
    public final EncoderFactory factory;
    public final Executor sequentialExecutor;
    public final Executor executor;
    public int state;
    public SurfaceRequest surfaceRequest;
    public CompletableFuture<Object> readyFuture;
    public CompletableFuture<Object> releasedFuture;
    public CompletionCompleter readyCompleter;
    public CompletionCompleter releasedCompleter;
    public EncoderCore encoder;

    public VideoEncoderSession(EncoderFactory factory, Executor sequentialExecutor, Executor executor) {
        this.factory = factory;
        this.sequentialExecutor = sequentialExecutor;
        this.executor = executor;
    }
}
