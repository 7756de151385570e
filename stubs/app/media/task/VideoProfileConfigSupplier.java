/*
 * Stand-in for the video library's encoder-profile config supplier (not served here): the default
 * config, but following the encoder profile the device validated for the MIME type.
 */
package app.media.task;

import android.util.Range;
import android.util.Size;

import app.encoder.VideoEncoderConfig;
import app.encoder.config.DefaultConfigSupplier;

import java.util.function.Supplier;

public final class VideoProfileConfigSupplier implements Supplier<VideoEncoderConfig> {
    private final String mimeType;
    private final Timebase inputTimebase;
    private final int videoSpec;
    private final Size surfaceSize;
    private final int profile;
    private final int dynamicRange;
    private final Range<Integer> frameRates;

    public VideoProfileConfigSupplier(
            String mimeType, Timebase inputTimebase, int videoSpec, Size surfaceSize, int profile,
            int dynamicRange, Range<Integer> frameRates
    ) {
        this.mimeType = mimeType;
        this.inputTimebase = inputTimebase;
        this.videoSpec = videoSpec;
        this.surfaceSize = surfaceSize;
        this.profile = profile;
        this.dynamicRange = dynamicRange;
        this.frameRates = frameRates;
    }

    @Override
    public VideoEncoderConfig get() {
        return DefaultConfigSupplier.build(
                mimeType, profile, inputTimebase, videoSpec, surfaceSize, dynamicRange, frameRates);
    }
}
