/*
 * Holds two process-wide statics: a Handler bound to the main looper and a FIFO
 * PriorityThreadPool, which DefaultTaskExecutor uses to run every submitted runnable.
 */
package app.concurrent;

import android.os.Handler;
import android.os.Looper;

/**
 * @param <ResultType> Task运行结束后的数值返回类型
 */
public class MainTask<ResultType> extends TaskBase<ResultType> {
    static final MainHandler mainHandler = new MainHandler();
    static final PriorityThreadPool executor = new PriorityThreadPool(true);
    private static final String tag = MainTask.class.getSimpleName();

    static final class MainHandler extends Handler {
        private MainHandler() {
            super(Looper.getMainLooper());
        }
    }
}
