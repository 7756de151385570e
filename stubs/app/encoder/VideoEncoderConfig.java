/*
 * Stand-in for the video library's encoder config (not served here): the ten settings a video
 * encoder is configured with.
 */
package app.encoder;

import android.util.Size;

import app.media.task.Timebase;

public final class VideoEncoderConfig {
    public final String mimeType;
    public final int profile;
    public final Timebase inputTimebase;
    public final Size resolution;
    public final int colorFormat;
    public final int dataSpace;
    public final int frameRate;
    public final int captureFrameRate;
    public final int iFrameInterval;
    public final int bitrate;

    VideoEncoderConfig(VideoEncoderConfigBuilder builder) {
        mimeType = builder.mimeType;
        profile = builder.profile;
        inputTimebase = builder.inputTimebase;
        resolution = builder.resolution;
        colorFormat = builder.colorFormat;
        dataSpace = builder.dataSpace;
        frameRate = builder.frameRate;
        captureFrameRate = builder.captureFrameRate;
        iFrameInterval = builder.iFrameInterval;
        bitrate = builder.bitrate;
    }
}
