// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * The clock of a stand-in player: it prepares, moves its position with the wall clock while playing, and tells
 * its listener prepared, the position, and completion, on the main thread. Without an initialised engine (VECore)
 * it does not play.
 */
class Playback {
    interface Listener {
        void onPrepared();

        void onPosition(float seconds);

        void onCompletion();
    }

    private static final long TICK_MS = 40;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private float duration;
    private float position;
    private long startedAt;
    private float startedFrom;
    private boolean playing;
    private boolean prepared;
    private boolean repeat;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            position = Math.min(duration, startedFrom + (SystemClock.uptimeMillis() - startedAt) / 1000f);
            if (listener != null) {
                listener.onPosition(position);
            }
            if (position >= duration) {
                if (repeat && duration > 0) {
                    startedFrom = 0;
                    startedAt = SystemClock.uptimeMillis();
                    handler.postDelayed(this, TICK_MS);
                    return;
                }
                playing = false;
                if (listener != null) {
                    listener.onCompletion();
                }
                return;
            }
            handler.postDelayed(this, TICK_MS);
        }
    };

    void setListener(Listener listener) { this.listener = listener; }
    void setRepeat(boolean repeat) { this.repeat = repeat; }

    /** Takes a new duration without telling the listener again. */
    void setDuration(float duration) {
        this.duration = Math.max(0, duration);
        position = Math.min(getPosition(), this.duration);
        if (playing) {
            startedFrom = position;
            startedAt = SystemClock.uptimeMillis();
        }
    }

    void prepare(float duration) {
        handler.removeCallbacks(tick);
        playing = false;
        this.duration = Math.max(0, duration);
        position = Math.min(position, this.duration);
        prepared = true;
        handler.post(() -> {
            if (listener != null && prepared) {
                listener.onPrepared();
            }
        });
    }

    boolean isPrepared() { return prepared; }

    void start() {
        if (!prepared || playing || !VECore.isInitialized()) {
            return;
        }
        if (position >= duration) {
            position = 0;
        }
        playing = true;
        startedFrom = position;
        startedAt = SystemClock.uptimeMillis();
        handler.post(tick);
    }

    void pause() {
        if (playing) {
            position = Math.min(duration, startedFrom + (SystemClock.uptimeMillis() - startedAt) / 1000f);
        }
        playing = false;
        handler.removeCallbacks(tick);
    }

    void stop() {
        pause();
        position = 0;
    }

    void reset() {
        stop();
        prepared = false;
        duration = 0;
    }

    void seekTo(float seconds) {
        position = Math.max(0, Math.min(duration, seconds));
        if (playing) {
            startedFrom = position;
            startedAt = SystemClock.uptimeMillis();
        }
    }

    float getPosition() {
        if (playing) {
            return Math.min(duration, startedFrom + (SystemClock.uptimeMillis() - startedAt) / 1000f);
        }
        return position;
    }

    float getDuration() { return duration; }
    boolean isPlaying() { return playing; }
}
