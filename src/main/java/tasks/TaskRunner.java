package tasks;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Runs work on the main thread after a delay, under a tag, so that a screen can cancel everything
 * it posted under its tag when it closes.
 */
public class TaskRunner {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void post(String tag, Runnable task, long delayMillis) {
        HANDLER.postAtTime(task, tag, SystemClock.uptimeMillis() + Math.max(0, delayMillis));
    }

    /** Runs the task on the main thread: at once when called there without delay, else posted. */
    public static void runOnUiThread(String tag, Runnable task, long delayMillis) {
        if (delayMillis <= 0 && Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            post(tag, task, delayMillis);
        }
    }

    /** Drops every task posted under the tag that hasn't run yet. */
    public static void cancel(String tag) {
        HANDLER.removeCallbacksAndMessages(tag);
    }

    private TaskRunner() {
    }
}
