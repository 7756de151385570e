/*
 * Stand-in for the video library's encoder data spaces (not served here): android.hardware.DataSpace
 * values; codecs with the default-data-space quirk get BT.709 where none is specified.
 */
package app.encoder;

public final class DataSpace {
    public static final int UNSPECIFIED = android.hardware.DataSpace.DATASPACE_UNKNOWN;
    public static final int QUIRK_FALLBACK = android.hardware.DataSpace.DATASPACE_BT709;

    private DataSpace() {
    }
}
