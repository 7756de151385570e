/*
 * Stand-in for the video library's encoder factory (not served here): makes an encoder from a
 * config, running on the executor given.
 */
package app.encoder.factory;

import app.encoder.EncoderCore;
import app.encoder.VideoEncoderConfig;

import java.util.concurrent.Executor;

public interface EncoderFactory {
    EncoderCore createEncoder(Executor executor, VideoEncoderConfig config);
}
