/*
 * Stand-in for the transport runtime's clock (not served here).
 */
package app.transport;

public interface TimebaseProvider {
    long time();
}
