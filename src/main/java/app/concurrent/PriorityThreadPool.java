/*
 * Runs tasks on a ThreadPoolExecutor whose waiting queue is a PriorityBlockingQueue, sorted first
 * by TaskPriority and then by submission sequence. execute stamps each PriorityRunnable with the
 * next number from a counter shared by all pools before handing it on. The comparator chosen at
 * construction makes equal-priority tasks leave in FIFO or LIFO order. The ordering only affects
 * tasks that have to wait: while fewer than the core number of threads exist, a submitted task
 * gets a new thread at once.
 */
package app.concurrent;

import java.util.Comparator;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PriorityThreadPool implements Executor {
    private final ThreadPoolExecutor executor;

    /**
     * With 4 processors this gives 8, so the core size is 9 and the maximum is 17.
     */
    private static final int cpuBoundThreads = Runtime.getRuntime().availableProcessors() * 2;
    private static final int corePoolSize = cpuBoundThreads + 1;               //Must > 0
    private static final int maxPoolSize = cpuBoundThreads * 2 + 1;            //Max Pool Size
    /**
     * Static, so sequence numbers keep rising across every pool instance.
     */
    private static final AtomicInteger taskSequence = new AtomicInteger(0);

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger nextId = new AtomicInteger(1);

        @Override
        public Thread newThread(final Runnable runnable) {
            return new Thread(runnable, "xTID#" + nextId.getAndIncrement());
        }
    };

    //FIFO First In First Out.
    //LIFO Last In First Out.
    private static final Comparator<Runnable> fifoComparator = new Comparator<Runnable>() {
        @Override
        public int compare(Runnable lhs, Runnable rhs) {
            if (lhs instanceof PriorityRunnable && rhs instanceof PriorityRunnable) {
                PriorityRunnable lhsRunnable = (PriorityRunnable) lhs;
                PriorityRunnable rhsRunnable = (PriorityRunnable) rhs;
                // The queue hands out its least element first, so a lower ordinal runs earlier:
                // UI_TOP (0) against BG_LOW (6) gives -6, and UI_TOP goes first.
                int priorityDelta = lhsRunnable.priority.ordinal() - rhsRunnable.priority.ordinal();
                // Equal priorities fall back to sequence, so task 3 against task 5 gives -2 and
                // the earlier one runs first.
                return priorityDelta == 0 ? (int) (lhsRunnable.sequence - rhsRunnable.sequence) : priorityDelta;
            } else {
                // Plain Runnables compare equal to everything, so their submission order is not
                // kept.
                return 0;
            }
        }
    };

    private static final Comparator<Runnable> lifoComparator = new Comparator<Runnable>() {
        @Override
        public int compare(Runnable lhs, Runnable rhs) {
            if (lhs instanceof PriorityRunnable && rhs instanceof PriorityRunnable) {
                PriorityRunnable lhsRunnable = (PriorityRunnable) lhs;
                PriorityRunnable rhsRunnable = (PriorityRunnable) rhs;
                int priorityDelta = lhsRunnable.priority.ordinal() - rhsRunnable.priority.ordinal();
                // The operands are swapped, so task 5 now sorts before task 3.
                return priorityDelta == 0 ? (int) (rhsRunnable.sequence - lhsRunnable.sequence) : priorityDelta;
            } else {
                return 0;
            }
        }
    };

    /**
     * @param fifo true: tasks of equal priority run first-in-first-out, false: last-in-first-out
     */
    public PriorityThreadPool(boolean fifo) {
        this(corePoolSize, fifo);
    }

    @Override
    public void execute(Runnable command) {
        if (command instanceof PriorityRunnable) {
            PriorityRunnable priorityRunnable = (PriorityRunnable) command;
            // Stamping must happen before the task reaches the queue, where the comparator reads
            // it.
            priorityRunnable.sequence = taskSequence.getAndIncrement();
        }
        executor.execute(command);
    }

    public PriorityThreadPool(int poolSize, boolean fifo) {
        final Comparator<Runnable> comparator = fifo ? fifoComparator : lifoComparator;
        // 160 is only the initial capacity; a PriorityBlockingQueue grows without bound.
        PriorityBlockingQueue<Runnable> blockingQueue = new PriorityBlockingQueue<Runnable>(160, comparator);
        // Keep-alive is 0 seconds. On rejection, DiscardOldestPolicy polls the queue head, which
        // here is the waiting task that sorts first, then retries.
        executor = new ThreadPoolExecutor(poolSize, maxPoolSize, 0, TimeUnit.SECONDS,
                blockingQueue, threadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());
    }
}
