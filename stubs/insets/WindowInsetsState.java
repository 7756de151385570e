/*
 * Stand-in for androidx.core's window insets wrapper (not served here): holds the platform insets,
 * whose isVisible(type bits) answers which bars show.
 */
package insets;

import android.view.WindowInsets;

public final class WindowInsetsState {
    public final WindowInsets impl;

    public WindowInsetsState(WindowInsets impl) {
        this.impl = impl;
    }
}
