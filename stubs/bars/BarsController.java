/*
 * Stand-in for androidx.core's insets controller (not served here): the system bars' behavior and
 * visibility, with the window-insets type bits (1 status, 2 navigation, 4 caption, ...).
 */
package bars;

public interface BarsController {
    int getBehavior();

    void setBehavior(int behavior);

    void hide(int types);

    void show(int types);
}
