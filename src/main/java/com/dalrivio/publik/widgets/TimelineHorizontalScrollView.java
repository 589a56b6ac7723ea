package com.dalrivio.publik.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import timeline.TimelineScrollListener;
import timeline.TimelineTouchListener;

/**
 * The horizontal timeline under an editing panel. Its scroll position stands for a time: the line
 * (lineWidth pixels, by default the scroll range) covers the duration. Listeners hear when a scroll
 * begins, progresses and ends; the last argument tells whether the app scrolled (appScrollTo,
 * scrollToX, setPreScrollX) rather than the user. The touch listener hears the user's finger.
 */
public class TimelineHorizontalScrollView extends HorizontalScrollView {

    private static final int END_DELAY = 100;

    private final List<TimelineScrollListener> scrollListeners = new ArrayList<>();
    private TimelineTouchListener touchListener;
    private boolean canTouch = true;
    private boolean userScrollEnabled = true;
    private boolean excludeTimelineView = false;
    private boolean touching = false;
    private boolean scrolling = false;
    private boolean appScroll = false;
    private int halfParentWidth;
    private int lineWidth;
    private int duration;
    private int preScrollX = -1;

    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            if (touching) {
                return;
            }
            finishScroll();
        }
    };

    public TimelineHorizontalScrollView(Context context) {
        this(context, null);
    }

    public TimelineHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        halfParentWidth = context.getResources().getDisplayMetrics().widthPixels / 2;
    }

    public void addScrollListener(TimelineScrollListener listener) {
        if (listener != null && !scrollListeners.contains(listener)) {
            scrollListeners.add(listener);
        }
    }

    public void removeScrollListener(TimelineScrollListener listener) {
        scrollListeners.remove(listener);
    }

    public void setViewTouchListener(TimelineTouchListener listener) {
        touchListener = listener;
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    public void enableUserScroll(boolean enable) {
        userScrollEnabled = enable;
    }

    /** The timeline's own thumbnails do not take part in the scroll range (cover picking). */
    public void setExcludeTimelineView(boolean exclude) {
        excludeTimelineView = exclude;
    }

    public boolean isExcludeTimelineView() {
        return excludeTimelineView;
    }

    public int getHalfParentWidth() {
        return halfParentWidth;
    }

    public void setHalfParentWidth(int halfParentWidth) {
        this.halfParentWidth = halfParentWidth;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** The pixels that the whole duration spans: the line width, else the scroll range. */
    public int getLineWidth() {
        if (lineWidth > 0) {
            return lineWidth;
        }
        if (getChildCount() == 0) {
            return 0;
        }
        return Math.max(0, getChildAt(0).getWidth() - getWidth());
    }

    /** The time (ms) at the current scroll position; 0 before the duration is known. */
    public int getProgress() {
        int width = getLineWidth();
        if (width <= 0 || duration <= 0) {
            return 0;
        }
        long progress = Math.round(getScrollX() * (double) duration / width);
        return (int) Math.max(0, Math.min(duration, progress));
    }

    /** Keeps the scroll inside the line and reports the position once more. */
    public void checkProgress() {
        int width = getLineWidth();
        if (width > 0 && getScrollX() > width) {
            scrollTo(width, 0);
        }
        for (TimelineScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrollProgress(this, getScrollX(), getScrollY(), appScroll);
        }
    }

    /** Scrolls to x once the view is laid out (now, if it is). */
    public void setPreScrollX(int x) {
        if (isLaidOut()) {
            preScrollX = -1;
            appScrollTo(x, false);
        } else {
            preScrollX = x;
        }
    }

    public void appScrollTo(int x, boolean smooth) {
        appScroll = true;
        if (smooth) {
            smoothScrollTo(x, 0);
        } else {
            scrollTo(x, 0);
        }
    }

    public void scrollToX(int x, boolean smooth) {
        appScrollTo(x, smooth);
    }

    /** Scrolls to the pixel of a time (ms). */
    public void scrollToProgress(int progress, boolean smooth) {
        int width = getLineWidth();
        if (duration <= 0 || width <= 0) {
            return;
        }
        appScrollTo((int) Math.round(progress * (double) width / duration), smooth);
    }

    /** The finger is up: the next scrolls are the app's. */
    public void onTouchUp() {
        touching = false;
        appScroll = true;
    }

    public void resetTouchState() {
        touching = false;
        removeCallbacks(endCheck);
        postDelayed(endCheck, END_DELAY);
    }

    public void resetScrollState() {
        resetTouchState();
    }

    /** Stops a fling where it is. */
    public void stopScroll() {
        fling(0);
        smoothScrollTo(getScrollX(), getScrollY());
    }

    /** Ends the current scroll now: listeners hear onScrollEnd once. */
    public void finishScroll() {
        removeCallbacks(endCheck);
        if (!scrolling) {
            return;
        }
        scrolling = false;
        boolean byApp = appScroll;
        appScroll = false;
        for (TimelineScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrollEnd(this, getScrollX(), getScrollY(), byApp);
        }
    }

    public boolean isScrolling() {
        return scrolling;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (preScrollX >= 0) {
            int x = preScrollX;
            preScrollX = -1;
            appScrollTo(x, false);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        List<TimelineScrollListener> listeners = new ArrayList<>(scrollListeners);
        if (!scrolling) {
            scrolling = true;
            for (TimelineScrollListener listener : listeners) {
                listener.onScrollBegin(this, l, t, appScroll);
            }
        }
        for (TimelineScrollListener listener : listeners) {
            listener.onScrollProgress(this, l, t, appScroll);
        }
        removeCallbacks(endCheck);
        postDelayed(endCheck, END_DELAY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canTouch || !userScrollEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canTouch || !userScrollEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                appScroll = false;
                if (touchListener != null) {
                    touchListener.onActionDown();
                    touchListener.onTouchStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                appScroll = false;
                if (touchListener != null) {
                    touchListener.onActionMove();
                    touchListener.onTouchMove();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (touchListener != null) {
                    touchListener.onActionUp();
                }
                removeCallbacks(endCheck);
                postDelayed(endCheck, END_DELAY);
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
