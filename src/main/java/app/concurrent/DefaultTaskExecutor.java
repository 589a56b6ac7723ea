/*
 * Lazily creates one process-wide TaskExecutor, using double-checked locking on a volatile field,
 * and passes every runnable to MainTask's shared FIFO PriorityThreadPool.
 */
package app.concurrent;

/**
 * Task Executor Runner in BG Threads.
 *
 */
public class DefaultTaskExecutor implements TaskExecutor {
    private static volatile TaskExecutor sInstance;

    private DefaultTaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        if (sInstance == null) {
            synchronized (TaskExecutor.class) {
                if (sInstance == null) {
                    sInstance = new DefaultTaskExecutor();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void execute(Runnable command) {
        MainTask.executor.execute(command);
    }
}
