/*
 * Runs one small job on up to two captured values; mode picks the job. Mode 3 reads the device's
 * hardware facts off the main thread and posts them to the activity's main handler, mode 4 replies
 * a prepared photo, and mode 13 tells an encoder state listener the state it was registered in.
 */
package tasks;

import android.app.ActivityManager;
import android.os.Build;

import app.bridge.DeliverValueTask;
import app.media.task.ExecutorListener;

import com.dravivik.studio.MainActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import reply.PhotoReplyChannel;

public final class ActivityTask implements Runnable {
    public final Object first;
    public final int mode;
    public final Object second;

    public ActivityTask(Object first, int mode, Object second) {
        this.first = first;
        this.mode = mode;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 3: {
                MainActivity activity = (MainActivity) first;
                ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
                activity.getSystemService(ActivityManager.class).getMemoryInfo(memory);
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("manufacturer", Build.MANUFACTURER);
                info.put("model", Build.MODEL);
                info.put("sdk", Build.VERSION.SDK_INT);
                info.put("totalMemory", memory.totalMem);
                info.put("processors", Runtime.getRuntime().availableProcessors());
                activity.mainHandler.post(new DeliverValueTask((PhotoReplyChannel) second, info, 0));
                return;
            }
            case 4:
                ((PhotoReplyChannel) first).success(second);
                return;
            default:
                ((ExecutorListener) first).onStateChanged(second);
        }
    }
}
