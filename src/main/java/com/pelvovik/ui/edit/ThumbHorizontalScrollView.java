package com.pelvovik.ui.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import app.edit.callback.StatusCallback;

/**
 * The timeline's scroller: its content is the thumbnail line (lineWidth px for the whole
 * duration, ms) with half a screen before and after it, so the time under the middle of the view
 * is scrollX / lineWidth of the duration. Scrolls are told to the listener as the time under the
 * middle, whether the user's finger moves it, and, once it comes to rest, that it stopped.
 * Scrolls the program makes (appScrollTo) are not told.
 */
public class ThumbHorizontalScrollView extends HorizontalScrollView {

    private static final int STOP_CHECK_MS = 80;

    private StatusCallback listener;
    private GestureDetector gestureDetector;
    private int duration;
    private int lineWidth;
    private boolean touching;
    private boolean appScrolling;
    private int lastCheckX = -1;
    private int appLastX;

    private final Runnable appScrollEnd = new Runnable() {
        @Override
        public void run() {
            if (getScrollX() == appLastX) {
                appScrolling = false;
            } else {
                appLastX = getScrollX();
                postDelayed(this, STOP_CHECK_MS);
            }
        }
    };

    private final Runnable stopCheck = new Runnable() {
        @Override
        public void run() {
            if (touching) {
                return;
            }
            if (getScrollX() == lastCheckX) {
                lastCheckX = -1;
                if (listener != null) {
                    listener.onStatusChanged(getProgress(), false, true);
                }
            } else {
                lastCheckX = getScrollX();
                postDelayed(this, STOP_CHECK_MS);
            }
        }
    };

    public ThumbHorizontalScrollView(Context context) {
        this(context, null);
    }

    public ThumbHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }

    public void setScrollViewListener(StatusCallback listener) {
        this.listener = listener;
    }

    public void setGestureDetector(GestureDetector.SimpleOnGestureListener gestureListener) {
        gestureDetector = gestureListener == null ? null : new GestureDetector(getContext(), gestureListener);
    }

    /** The whole timeline, ms. */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    /** The thumbnail line's width for the whole duration, px. */
    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    /** The scroll that puts that time (ms) under the middle. */
    public int getScrollX(int time) {
        if (duration <= 0) {
            return 0;
        }
        return (int) ((long) time * lineWidth / duration);
    }

    /** The time (ms) under the middle. */
    public int getProgress() {
        if (lineWidth <= 0) {
            return 0;
        }
        int progress = (int) ((long) getScrollX() * duration / lineWidth);
        return Math.max(0, Math.min(duration, progress));
    }

    /** Scrolls to x without telling the listener; smooth animates it. */
    public void appScrollTo(int x, boolean smooth) {
        appScrolling = true;
        removeCallbacks(appScrollEnd);
        if (smooth) {
            smoothScrollTo(x, 0);
            appLastX = getScrollX();
            postDelayed(appScrollEnd, STOP_CHECK_MS);
        } else {
            scrollTo(x, 0);
            appScrolling = false;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (appScrolling || listener == null) {
            return;
        }
        listener.onStatusChanged(getProgress(), touching, false);
        if (!touching) {
            removeCallbacks(stopCheck);
            lastCheckX = getScrollX();
            postDelayed(stopCheck, STOP_CHECK_MS);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                removeCallbacks(stopCheck);
                removeCallbacks(appScrollEnd);
                appScrolling = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                removeCallbacks(stopCheck);
                lastCheckX = getScrollX();
                postDelayed(stopCheck, STOP_CHECK_MS);
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(stopCheck);
        removeCallbacks(appScrollEnd);
        appScrolling = false;
        super.onDetachedFromWindow();
    }
}
