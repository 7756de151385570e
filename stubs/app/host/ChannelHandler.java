/*
 * Stand-in for the transport runtime's channel handler type (not served here): only its type is used.
 */
package app.host;

public interface ChannelHandler {
}
