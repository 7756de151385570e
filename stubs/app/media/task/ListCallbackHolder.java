/*
 * Stand-in for the camera library's list-future callback holder (not served here): the callback
 * that receives a list or the error that replaced it.
 */
package app.media.task;

import java.util.List;

public final class ListCallbackHolder {
    public final Callback callback;

    public ListCallbackHolder(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onSuccess(List<?> value);

        void onError(Throwable error);
    }
}
