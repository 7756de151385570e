/*
 * Stand-in for the video library's encoder state observable (not served here): the listeners and
 * the executors they are told on, and the current state (an Int).
 */
package app.encoder;

import app.media.task.ExecutorListener;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public final class ExecutorRegistry {
    public final Map<ExecutorListener, Executor> listeners = new LinkedHashMap<>();
    public int currentState;
}
