/*
 * The request to the launcher to pin a home-screen shortcut that opens MainActivity.
 */
package com.dravivik.studio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;

public final class HomeShortcut {
    private HomeShortcut() {
    }

    /** False where the launcher cannot pin shortcuts, else what the launcher's request returns. */
    public static Boolean pin(Activity activity) {
        ShortcutManager manager = activity.getSystemService(ShortcutManager.class);
        if (manager == null || !manager.isRequestPinShortcutSupported()) return false;
        ApplicationInfo app = activity.getApplicationInfo();
        Intent open = new Intent(activity, MainActivity.class).setAction(Intent.ACTION_MAIN);
        ShortcutInfo shortcut = new ShortcutInfo.Builder(activity, "home")
                .setShortLabel(app.loadLabel(activity.getPackageManager()))
                .setIcon(Icon.createWithResource(activity, app.icon))
                .setIntent(open)
                .build();
        return manager.requestPinShortcut(shortcut, null);
    }
}
