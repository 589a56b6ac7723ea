package app.concurrent;

/**
 * A Executor Runner for Task.
 */
public interface TaskExecutor {
    /**
     * Implementations decide which thread runs the runnable.
     */
    void execute(Runnable runnable);
}
