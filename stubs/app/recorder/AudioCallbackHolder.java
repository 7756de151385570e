/*
 * Stand-in for the video library's audio stream callback (not served here): only its type is
 * used, as what an audio stream is given.
 */
package app.recorder;

public class AudioCallbackHolder {
}
