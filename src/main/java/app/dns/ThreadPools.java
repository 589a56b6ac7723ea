/*
 * Provides one process-wide executor that grows without bound and releases idle threads.
 */
package app.dns;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {

    private static final ExecutorService EXECUTOR;

    private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            // Non-daemon threads keep the JVM running until their task ends.
            thread.setDaemon(false);
            return thread;
        }
    };

    static {
        SynchronousQueue synchronousQueue = new SynchronousQueue();
        // With zero core threads and a SynchronousQueue, each task goes to an idle thread or
        // starts a new one, so tasks never wait in a queue; idle threads exit after one second.
        ExecutorService executorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 1L, KEEP_ALIVE_UNIT, synchronousQueue, THREAD_FACTORY);
        EXECUTOR = executorService;
    }

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
