/*
 * Stand-in for the camera library's timebase (not served here): the clock a video input's
 * timestamps come from.
 */
package app.media.task;

public enum Timebase {
    UPTIME,
    REALTIME
}
