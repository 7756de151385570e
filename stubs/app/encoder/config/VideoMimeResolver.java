/*
 * Stand-in for the video library's MIME resolver (not served here): SDR video is AVC and HDR
 * video HEVC; the compatible profile is the one the device validated for that type, if any.
 */
package app.encoder.config;

import android.media.MediaFormat;

import app.recorder.MediaSpec;

import java.util.Map;

public final class VideoMimeResolver {
    private VideoMimeResolver() {
    }

    public static MimeInfo resolve(MediaSpec mediaSpec, Map<String, Integer> encoderProfiles, int dynamicRange) {
        String mimeType = dynamicRange == 0 ? MediaFormat.MIMETYPE_VIDEO_AVC : MediaFormat.MIMETYPE_VIDEO_HEVC;
        return new MimeInfo(mimeType, encoderProfiles == null ? null : encoderProfiles.get(mimeType));
    }

    public static final class MimeInfo {
        public final String mimeType;
        public final Integer compatibleProfile;

        public MimeInfo(String mimeType, Integer compatibleProfile) {
            this.mimeType = mimeType;
            this.compatibleProfile = compatibleProfile;
        }
    }
}
