/*
 * Small language helpers the app keeps under this package: character equality, optionally
 * ignoring case, and closing a resource while a failure is already on its way out.
 */
package com.google.android.gms.internal.play_billing;

import java.io.Closeable;

public final class j_2 {
    private j_2() {
    }

    public static boolean g(char a, char b, boolean ignoreCase) {
        if (a == b) return true;
        if (!ignoreCase) return false;
        char upperA = Character.toUpperCase(a);
        char upperB = Character.toUpperCase(b);
        return upperA == upperB || Character.toLowerCase(upperA) == Character.toLowerCase(upperB);
    }

    /** Closes the resource; a failure to close is added to the pending failure as suppressed. */
    public static void f(Closeable closeable, Throwable cause) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }
}
