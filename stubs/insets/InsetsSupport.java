/*
 * Stand-in for androidx.core's insets support level (not served here): the OS level it works at.
 */
package insets;

import android.os.Build;

public final class InsetsSupport {
    public static int level = Build.VERSION.SDK_INT;

    private InsetsSupport() {
    }
}
