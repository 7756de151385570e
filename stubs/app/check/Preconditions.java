/*
 * Stand-in for the camera library's preconditions (not served here).
 */
package app.check;

public final class Preconditions {
    private Preconditions() {
    }

    public static void checkState(String message, boolean state) {
        if (!state) {
            throw new IllegalStateException(message);
        }
    }
}
