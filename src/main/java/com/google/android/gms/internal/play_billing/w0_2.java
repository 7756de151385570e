/*
 * Small helpers the app keeps under this package: a null-first comparison, and the request to the
 * launcher to pin a home-screen shortcut that opens MainActivity.
 */
package com.google.android.gms.internal.play_billing;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;

import com.dravivik.studio.MainActivity;

public final class w0_2 {
    private w0_2() {
    }

    /** Compares two values in their natural order, a null coming before any value. */
    public static int c(Comparable a, Comparable b) {
        if (a == b) return 0;
        if (a == null) return -1;
        if (b == null) return 1;
        return a.compareTo(b);
    }

    /** False where the launcher cannot pin shortcuts, else what the launcher's request returns. */
    public static Boolean u(Activity activity) {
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
