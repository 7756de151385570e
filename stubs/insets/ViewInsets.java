/*
 * Stand-in for androidx.core's view insets helper (not served here): a view's root window insets.
 */
package insets;

import android.view.View;
import android.view.WindowInsets;

public final class ViewInsets {
    private ViewInsets() {
    }

    /** Null while the view is not attached to a window. */
    public static WindowInsetsState rootInsets(View view) {
        WindowInsets insets = view.getRootWindowInsets();
        return insets == null ? null : new WindowInsetsState(insets);
    }
}
