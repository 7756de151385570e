/*
 * Stand-in for the camera library's state-ordinal lookup (not served here). States are Ints here,
 * so a state is its own ordinal.
 */
package app.camera.core;

public final class EnumOrdinals {
    private EnumOrdinals() {
    }

    public static int ordinal(int state) {
        return state;
    }
}
