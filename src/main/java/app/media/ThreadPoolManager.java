/*
 * Keeps one process-wide ThreadPoolExecutor, created lazily on first execute or start. It has 1
 * core thread, at most 3 threads, a 20-second keep-alive and a queue of 10. Extra threads start
 * only when the queue is full. With three busy threads and ten queued tasks, a new task evicts the
 * oldest queued one. For example, with 14 long tasks: task 1 runs on the core thread and tasks 2
 * to 11 queue. Tasks 12 and 13 get new threads, and task 14 replaces task 2. After shutdown,
 * execute drops tasks until start is called again.
 */
package app.media;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {

    /**
     * volatile lets the unsynchronized first null check in getInstance see a fully built instance.
     */
    private volatile static ThreadPoolManager instance = null;
    private ThreadPoolExecutor executor;
    private int corePoolSize = 1;//核心线程池数量，表示能够同时执行的任务数量。

    private int maxPoolSize = 3;//最大线程池数量

    private int keepAliveSeconds = 20;//存活时间

    private BlockingQueue<Runnable> workQueue;//堵塞队列
    private boolean isShutdown;//是否关闭

    private ThreadPoolManager() {
        workQueue = new ArrayBlockingQueue<Runnable>(10);
    }

    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    /**
     * While isShutdown is set the task is dropped silently; only an explicit start clears the
     * flag.
     */
    public synchronized void execute(Runnable r) {
        if (isShutdown) return;
        start();

        executor.execute(r);
    }

    public synchronized void start() {
        isShutdown = false;
        if (workQueue == null) {
            workQueue = new ArrayBlockingQueue<Runnable>(10);
        }
        if (executor == null) {
            executor = new ThreadPoolExecutor(corePoolSize,
                    maxPoolSize,
                    keepAliveSeconds,
                    TimeUnit.SECONDS,
                    workQueue,
                    new ThreadPoolExecutor.DiscardOldestPolicy());
        }
    }

    /**
     * 关闭线程池
     */
    public synchronized void shutdown() {
        // Clears queued tasks and interrupts running ones. Nulling both fields makes the next
        // start build a fresh queue and executor.
        isShutdown = true;
        if (workQueue != null) {
            workQueue.clear();
            workQueue = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
