/*
 * Stand-in for androidx.lifecycle's Observer (the camera library's live-data observer; not in the
 * served lifecycle jars): only its type is used here, to add and remove observers.
 */
package androidx.lifecycle;

public interface Observer<T> {
}
