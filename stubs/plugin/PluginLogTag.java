/*
 * Stand-in for the transport runtime's log tag class (not served here): its name names the logger.
 */
package plugin;

public final class PluginLogTag {
}
