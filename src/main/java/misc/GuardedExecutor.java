/*
 * Wraps another executor with a one-way stop switch. After shutdown, new tasks are dropped before
 * they reach the delegate. Tasks already queued there are checked again when they run and are
 * skipped.
 */
package misc;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 可取消的 Executor 封装：关闭后不再执行任何任务。
 */
public class GuardedExecutor implements Executor {

    private final AtomicBoolean shutdownFlag = new AtomicBoolean();

    private final Executor delegate;

    public GuardedExecutor(@NonNull Executor delegate) {
        this.delegate = delegate;
    }

    private void runIfActive(Runnable runnable) {
        if (shutdownFlag.get()) {
            return;
        }
        runnable.run();
    }

    @Override
    public void execute(@NonNull Runnable runnable) {
        if (shutdownFlag.get()) {
            return;
        }
        delegate.execute(() -> runIfActive(runnable));
    }

    /**
     * Turns off the executor and prevents any future {@link Runnable} to execute.
     */
    public void shutdown() {
        // The flag is never cleared, so an instance cannot be restarted.
        shutdownFlag.set(true);
    }
}
