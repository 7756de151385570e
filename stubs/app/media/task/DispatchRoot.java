/*
 * Stand-in for the camera library's state dispatch root (not served here): receives a camera
 * state (an Int) with a result event or a state event.
 */
package app.media.task;

import app.event.ResultEvent;
import app.state.StateEvent;

public interface DispatchRoot {
    void onResult(int state, ResultEvent event);

    void onStateEvent(int state, StateEvent event);
}
