/*
 * Stand-in for the camera library's surface request (not served here): the size, dynamic range
 * and frame rates the camera asks for, and the future the surface is handed over through.
 * A dynamic range is an Int: 0 is SDR; an HDR range is the android.hardware.DataSpace it needs.
 */
package app.camera.core;

import android.util.Range;
import android.util.Size;
import android.view.Surface;

import java.util.concurrent.CompletableFuture;

public final class SurfaceRequest {
    public final Holder surfaceHolder = new Holder();
    public final Size resolution;
    public final int dynamicRange;
    public final Range<Integer> expectedFrameRate;

    public SurfaceRequest(Size resolution, int dynamicRange, Range<Integer> expectedFrameRate) {
        this.resolution = resolution;
        this.dynamicRange = dynamicRange;
        this.expectedFrameRate = expectedFrameRate;
    }

    /** A request whose future is done has been serviced. */
    public static final class Holder {
        public final CompletableFuture<Surface> future = new CompletableFuture<>();
    }
}
