/*
 * Stand-in for the video encoder's state listener (the camera/video-encoder library is not served
 * here): it is told the encoder's state, an Int, on the executor it registered with.
 */
package app.media.task;

public interface ExecutorListener {
    void onStateChanged(Object state);
}
