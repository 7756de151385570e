/*
 * Stand-in for androidx.core's insets controller for Android 11 to 14 (not served here): hands each
 * call to the window's platform insets controller, type bits passed through.
 */
package insets;

import android.view.Window;
import android.view.WindowInsetsController;

import bars.BarsController;

import reply.ViewHandle;

public class InsetsControllerApi30 implements BarsController {
    public final WindowInsetsController controller;

    public InsetsControllerApi30(Window window, ViewHandle handle) {
        this.controller = window.getInsetsController();
    }

    @Override
    public int getBehavior() {
        return controller.getSystemBarsBehavior();
    }

    @Override
    public void setBehavior(int behavior) {
        controller.setSystemBarsBehavior(behavior);
    }

    @Override
    public void hide(int types) {
        controller.hide(types);
    }

    @Override
    public void show(int types) {
        controller.show(types);
    }
}
