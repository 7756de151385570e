/*
 * Stand-in for the camera library's state event (not served here): only its type is used.
 */
package app.state;

public class StateEvent {
}
