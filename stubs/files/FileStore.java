/*
 * Stand-in for the transport runtime's file store (not served here): only its type is used.
 */
package files;

public final class FileStore {
}
