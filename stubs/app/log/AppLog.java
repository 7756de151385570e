/*
 * Stand-in for the camera library's logger (not served here): writes to android.util.Log.
 */
package app.log;

import android.util.Log;

public final class AppLog {
    private AppLog() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
