/*
 * Posted to the decor view by MainActivity.onWindowFocusChanged when the window regains focus
 * during fullscreen preview; mode 15 hides the system bars again as enterPreviewFullscreen does,
 * since the system may have shown them while the window was not focused.
 */
package ui;

import android.os.Build;
import android.view.Window;
import android.view.WindowInsetsController;

import bars.BarsController;

import com.dravivik.studio.MainActivity;

import insets.InsetsControllerApi30;
import insets.InsetsControllerApi35;
import insets.InsetsControllerLegacy;

import reply.ViewHandle;

public final class FocusTask implements Runnable {
    public final MainActivity activity;
    public final int mode;

    public FocusTask(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void run() {
        Window window = activity.getWindow();
        ViewHandle handle = new ViewHandle(window.getDecorView());
        int sdk = Build.VERSION.SDK_INT;
        BarsController bars;
        // The same controller choice by OS level as BridgeCallHandler makes.
        if (sdk >= 35) {
            bars = new InsetsControllerApi35(window, handle);
        } else if (sdk >= 30) {
            bars = new InsetsControllerApi30(window, handle);
        } else {
            bars = new InsetsControllerLegacy(window, handle);
        }
        // A swipe shows the bars for a moment; 519 is status, navigation and caption bars plus
        // system overlays.
        bars.setBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        bars.hide(519);
    }
}
