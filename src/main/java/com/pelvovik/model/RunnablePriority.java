package com.pelvovik.model;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A task for the priority queues of the draft and thumbnail pools: a lower priority value runs
 * sooner, and equal priorities run in the order they were made. A thumbnail task carries the time
 * (ms) it loads and hands it to its job.
 */
public class RunnablePriority implements Runnable, Comparable<RunnablePriority> {

    /** A job that works on one time, ms. */
    public interface TimeRunnable {
        void run(int time);
    }

    private static final AtomicLong SEQUENCE = new AtomicLong();

    private final int priority;
    private final int time;
    private final long sequence = SEQUENCE.getAndIncrement();
    private final Runnable runnable;
    private final TimeRunnable timeRunnable;

    public RunnablePriority(int priority, Runnable runnable) {
        this.priority = priority;
        this.time = 0;
        this.runnable = runnable;
        this.timeRunnable = null;
    }

    public RunnablePriority(int priority, int time, TimeRunnable timeRunnable) {
        this.priority = priority;
        this.time = time;
        this.runnable = null;
        this.timeRunnable = timeRunnable;
    }

    public int getPriority() {
        return priority;
    }

    public int getTime() {
        return time;
    }

    @Override
    public void run() {
        if (runnable != null) {
            runnable.run();
        } else if (timeRunnable != null) {
            timeRunnable.run(time);
        }
    }

    @Override
    public int compareTo(RunnablePriority other) {
        if (priority != other.priority) {
            return Integer.compare(priority, other.priority);
        }
        return Long.compare(sequence, other.sequence);
    }
}
