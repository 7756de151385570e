/*
 * Stand-in for androidx.core's insets controller for Android 15 and up (not served here): the
 * window's platform insets controller, as for Android 11 to 14.
 */
package insets;

import android.view.Window;

import reply.ViewHandle;

public final class InsetsControllerApi35 extends InsetsControllerApi30 {
    public InsetsControllerApi35(Window window, ViewHandle handle) {
        super(window, handle);
    }
}
