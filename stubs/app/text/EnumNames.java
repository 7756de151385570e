/*
 * Stand-in for the camera library's state-name lookup (not served here). States are Ints here,
 * so a state's name is its number.
 */
package app.text;

public final class EnumNames {
    private EnumNames() {
    }

    public static String stateName(int state) {
        return Integer.toString(state);
    }
}
