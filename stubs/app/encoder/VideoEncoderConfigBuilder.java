/*
 * Stand-in for the video library's encoder config builder (not served here): the ten settings,
 * then build().
 */
package app.encoder;

import android.util.Size;

import app.media.task.Timebase;

public final class VideoEncoderConfigBuilder {
    public String mimeType;
    public int profile;
    public Timebase inputTimebase;
    public Size resolution;
    public int colorFormat;
    public int dataSpace;
    public int frameRate;
    public int captureFrameRate;
    public int iFrameInterval;
    public int bitrate;

    public VideoEncoderConfig build() {
        return new VideoEncoderConfig(this);
    }
}
