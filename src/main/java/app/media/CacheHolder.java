package app.media;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The thumbnail tasks of the trim screens: a small pool whose queued tasks run in their priority
 * order. init() opens it, clear() drops what is still queued, release() stops it.
 */
public final class CacheHolder {

    private static final CacheHolder INSTANCE = new CacheHolder();

    private ThreadPoolExecutor executor;

    private CacheHolder() {
    }

    public static CacheHolder getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Runnable a, Runnable b) {
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return 0;
    }

    public synchronized void init() {
        if (executor == null || executor.isShutdown()) {
            executor = new ThreadPoolExecutor(3, 3, 20, TimeUnit.SECONDS,
                    new PriorityBlockingQueue<>(16, CacheHolder::compare));
        }
    }

    public synchronized void execute(Runnable task) {
        init();
        executor.execute(task);
    }

    public synchronized void clear() {
        if (executor != null) {
            executor.getQueue().clear();
        }
    }

    public synchronized void release() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
