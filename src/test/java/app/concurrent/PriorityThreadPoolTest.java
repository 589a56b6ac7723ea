/*
 * Runs three prioritised tasks on a pool with one worker thread. The first task blocks the only
 * worker on a latch, so the other two have to wait in the queue. Once the latch is released, the
 * UI_TOP task is expected to run before the BG_LOW one, even though it was submitted later.
 */
package app.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/** The pool runs prioritised tasks, the more urgent first. */
public class PriorityThreadPoolTest {

    @Test
    public void queuedTasksRunInPriorityOrder() throws InterruptedException {
        PriorityThreadPool pool = new PriorityThreadPool(1, true);
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(2);
        // A copy-on-write list, because the tasks add to it on the worker thread while the test
        // thread reads it.
        List<TaskPriority> ran = new CopyOnWriteArrayList<>();
        // Holds the single worker for up to 5 s, until release counts down, so that the next two
        // tasks are queued and ordered rather than run at once.
        pool.execute(new PriorityRunnable(TaskPriority.DEFAULT, () -> {
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        }));
        pool.execute(new PriorityRunnable(TaskPriority.BG_LOW, () -> {
            ran.add(TaskPriority.BG_LOW);
            done.countDown();
        }));
        pool.execute(new PriorityRunnable(TaskPriority.UI_TOP, () -> {
            ran.add(TaskPriority.UI_TOP);
            done.countDown();
        }));
        release.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of(TaskPriority.UI_TOP, TaskPriority.BG_LOW), ran);
    }
}
