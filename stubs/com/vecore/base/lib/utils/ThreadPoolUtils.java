// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.base.lib.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread: execute on a small fixed pool, executeEx on a pool that grows. A ThreadPoolRunnable
 * runs onBackground on the pool, then onEnd on the main thread.
 */
public class ThreadPoolUtils {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
    private static final ExecutorService POOL_EX = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public abstract static class ThreadPoolRunnable implements Runnable {
        public abstract void onBackground();

        /** Runs on the main thread once onBackground is done. */
        public void onEnd() {
        }

        @Override
        public final void run() {
            onBackground();
            MAIN.post(this::onEnd);
        }
    }

    private ThreadPoolUtils() {
    }

    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }

    public static void executeEx(Runnable runnable) {
        POOL_EX.execute(runnable);
    }
}
