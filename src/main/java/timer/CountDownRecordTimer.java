package timer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A count-down of a recording that can be paused and resumed: it ticks every interval (ms) with
 * the time left, and reports the end once. Callbacks run on the main thread.
 */
public class CountDownRecordTimer {
    private final long totalMs;
    private final long intervalMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CountDownListener listener;
    private long remainingMs;
    /** Uptime at which the running count reaches zero; 0 while not running. */
    private long endAt;
    private boolean finished;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = endAt - SystemClock.uptimeMillis();
            if (left <= 0) {
                remainingMs = 0;
                endAt = 0;
                finished = true;
                if (listener != null) {
                    listener.onFinish();
                }
                return;
            }
            remainingMs = left;
            if (listener != null) {
                listener.onTick(left);
            }
            handler.postDelayed(this, Math.min(intervalMs, left));
        }
    };

    public CountDownRecordTimer(long totalMs, long intervalMs) {
        this.totalMs = totalMs;
        this.intervalMs = Math.max(1, intervalMs);
        this.remainingMs = totalMs;
    }

    public void setOnCountDownTimerListener(CountDownListener listener) {
        this.listener = listener;
    }

    /** Starts, or goes on from where it was paused; does nothing while running or once finished. */
    public void start() {
        if (endAt != 0 || finished) {
            return;
        }
        endAt = SystemClock.uptimeMillis() + remainingMs;
        handler.post(tick);
    }

    public void pause() {
        if (endAt == 0) {
            return;
        }
        handler.removeCallbacks(tick);
        remainingMs = Math.max(0, endAt - SystemClock.uptimeMillis());
        endAt = 0;
    }

    public void resume() {
        start();
    }

    /** Stops counting and keeps the time left. */
    public void stop() {
        pause();
    }

    /** Stops and sets the full time again. */
    public void reset() {
        handler.removeCallbacks(tick);
        endAt = 0;
        finished = false;
        remainingMs = totalMs;
    }

    public long getRemainingTime() {
        if (endAt != 0) {
            return Math.max(0, endAt - SystemClock.uptimeMillis());
        }
        return remainingMs;
    }

    public boolean isFinished() {
        return finished;
    }
}
