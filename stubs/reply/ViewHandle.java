/*
 * Stand-in for androidx.core's holder of the view an insets controller works on (not served here).
 */
package reply;

import android.view.View;

public final class ViewHandle {
    public final View view;

    public ViewHandle(View view) {
        this.view = view;
    }
}
