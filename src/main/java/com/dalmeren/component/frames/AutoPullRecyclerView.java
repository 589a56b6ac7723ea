package com.dalmeren.component.frames;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A frame strip that follows playback: over durationMs it scrolls through totalWidth pixels at an
 * even pace, and setProgress puts it at a point of the clip.
 */
public class AutoPullRecyclerView extends RecyclerView {
    private static final long STEP_MS = 40;
    private int totalWidth;
    private long durationMs;
    private float progress;
    private boolean running;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (!running || durationMs <= 0) {
                return;
            }
            setProgress(Math.min(1f, progress + STEP_MS * 1f / durationMs));
            if (progress < 1f) {
                postDelayed(this, STEP_MS);
            } else {
                running = false;
            }
        }
    };

    public AutoPullRecyclerView(Context context) {
        super(context);
    }

    public AutoPullRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /** The strip's scrollable width in pixels and the clip's length in milliseconds. */
    public void setScrollRange(int totalWidth, long durationMs) {
        this.totalWidth = totalWidth;
        this.durationMs = durationMs;
        progress = 0;
        scrollToPosition(0);
    }

    /** Scrolls to progress (0 to 1) of the clip. */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        int target = (int) (totalWidth * this.progress);
        scrollBy(target - computeHorizontalScrollOffset(), 0);
    }

    public void startAutoScroll() {
        removeCallbacks(step);
        if (progress >= 1f) {
            setProgress(0);
        }
        running = true;
        postDelayed(step, STEP_MS);
    }

    public void stopAutoScroll() {
        running = false;
        removeCallbacks(step);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }
}
