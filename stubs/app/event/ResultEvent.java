/*
 * Stand-in for the camera library's result event (not served here): only its type is used.
 */
package app.event;

public class ResultEvent {
}
