/*
 * Stand-in for the video library's default encoder config supplier (not served here): a surface
 * input config from the video spec (bitrate), size, dynamic range (its data space) and the top of
 * the frame-rate range, following no encoder profile.
 */
package app.encoder.config;

import android.media.MediaCodecInfo;
import android.util.Range;
import android.util.Size;

import app.encoder.VideoEncoderConfig;
import app.encoder.VideoEncoderConfigBuilder;
import app.media.task.Timebase;

import java.util.function.Supplier;

public final class DefaultConfigSupplier implements Supplier<VideoEncoderConfig> {
    public static final int NO_PROFILE = -1;

    private final String mimeType;
    private final Timebase inputTimebase;
    private final int videoSpec;
    private final Size surfaceSize;
    private final int dynamicRange;
    private final Range<Integer> frameRates;

    public DefaultConfigSupplier(
            String mimeType, Timebase inputTimebase, int videoSpec, Size surfaceSize, int dynamicRange,
            Range<Integer> frameRates
    ) {
        this.mimeType = mimeType;
        this.inputTimebase = inputTimebase;
        this.videoSpec = videoSpec;
        this.surfaceSize = surfaceSize;
        this.dynamicRange = dynamicRange;
        this.frameRates = frameRates;
    }

    @Override
    public VideoEncoderConfig get() {
        return build(mimeType, NO_PROFILE, inputTimebase, videoSpec, surfaceSize, dynamicRange, frameRates);
    }

    public static VideoEncoderConfig build(
            String mimeType, int profile, Timebase inputTimebase, int bitrate, Size resolution,
            int dynamicRange, Range<Integer> frameRates
    ) {
        VideoEncoderConfigBuilder builder = new VideoEncoderConfigBuilder();
        builder.mimeType = mimeType;
        builder.profile = profile;
        builder.inputTimebase = inputTimebase;
        builder.resolution = resolution;
        builder.colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
        // An HDR range names the data space it needs; SDR (0) leaves it unspecified.
        builder.dataSpace = dynamicRange;
        builder.frameRate = frameRates.getUpper();
        builder.captureFrameRate = builder.frameRate;
        builder.iFrameInterval = 1;
        builder.bitrate = bitrate;
        return builder.build();
    }
}
