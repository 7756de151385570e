/*
 * Stand-in for the video library's surface encoder input (not served here): only its type is used.
 */
package app.encoder;

public class SurfaceInput {
}
