package tasks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on background threads, each under an id, so that a screen can cancel its own tasks.
 * A task with a serial name runs after the earlier tasks of the same serial.
 */
public class BackgroundTasks {
    private static final ScheduledExecutorService EXECUTOR =
            Executors.newScheduledThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor();
    private static final List<FrameTask> TASKS = new ArrayList<>();

    public abstract static class FrameTask implements Runnable {
        private final String id;
        private final long delayMillis;
        private final String serial;
        Future<?> future;

        public FrameTask(String id, long delayMillis, String serial) {
            this.id = id == null ? "" : id;
            this.delayMillis = delayMillis;
            this.serial = serial == null || serial.length() == 0 ? null : serial;
        }

        public abstract void execute();

        @Override
        public void run() {
            try {
                execute();
            } finally {
                synchronized (TASKS) {
                    TASKS.remove(this);
                }
            }
        }
    }

    public static void submit(FrameTask task) {
        synchronized (TASKS) {
            TASKS.add(task);
            if (task.serial != null && task.delayMillis > 0) {
                final FrameTask delayed = task;
                task.future = EXECUTOR.schedule(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (TASKS) {
                            if (TASKS.contains(delayed)) delayed.future = SERIAL.submit(delayed);
                        }
                    }
                }, task.delayMillis, TimeUnit.MILLISECONDS);
            } else if (task.serial != null) {
                task.future = SERIAL.submit(task);
            } else if (task.delayMillis > 0) {
                task.future = EXECUTOR.schedule(task, task.delayMillis, TimeUnit.MILLISECONDS);
            } else {
                task.future = EXECUTOR.submit(task);
            }
        }
    }

    /** Cancels the tasks under the id; a running one is interrupted when mayInterrupt. */
    public static void cancel(String id, boolean mayInterrupt) {
        synchronized (TASKS) {
            for (Iterator<FrameTask> it = TASKS.iterator(); it.hasNext(); ) {
                FrameTask t = it.next();
                if (t.id.equals(id)) {
                    if (t.future != null) t.future.cancel(mayInterrupt);
                    it.remove();
                }
            }
        }
    }

    private BackgroundTasks() {
    }
}
