/*
 * Stand-in for androidx.core's insets controller before Android 11 (not served here): sets and
 * clears the decor view's system-UI flags. Status bars map to FULLSCREEN, navigation bars to
 * HIDE_NAVIGATION; behavior 1 is IMMERSIVE and 2 IMMERSIVE_STICKY, 0 neither.
 */
package insets;

import android.view.View;
import android.view.Window;

import bars.BarsController;

import reply.ViewHandle;

@SuppressWarnings("deprecation")
public final class InsetsControllerLegacy implements BarsController {
    public final View view;

    public InsetsControllerLegacy(Window window, ViewHandle handle) {
        this.view = handle.view;
    }

    @Override
    public int getBehavior() {
        int flags = view.getSystemUiVisibility();
        if ((flags & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0) return 2;
        return (flags & View.SYSTEM_UI_FLAG_IMMERSIVE) != 0 ? 1 : 0;
    }

    @Override
    public void setBehavior(int behavior) {
        int flags = view.getSystemUiVisibility()
                & ~(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        if (behavior == 1) flags |= View.SYSTEM_UI_FLAG_IMMERSIVE;
        else if (behavior == 2) flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        view.setSystemUiVisibility(flags);
    }

    @Override
    public void hide(int types) {
        view.setSystemUiVisibility(view.getSystemUiVisibility() | flags(types));
    }

    @Override
    public void show(int types) {
        view.setSystemUiVisibility(view.getSystemUiVisibility() & ~flags(types));
    }

    private static int flags(int types) {
        int flags = 0;
        if ((types & 1) != 0) flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        if ((types & 2) != 0) flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        return flags;
    }
}
