/*
 * Wraps a Runnable with a TaskPriority and a sequence number that PriorityThreadPool.execute
 * assigns to order equal-priority tasks.
 */
package app.concurrent;

public class PriorityRunnable implements Runnable {
    public TaskPriority priority;
    long sequence;
    private Runnable task;

    public PriorityRunnable(TaskPriority priority, Runnable task) {
        this.priority = priority;
        this.task = task;
    }

    @Override
    public void run() {
        this.task.run();
    }
}
