package com.xs.prompter.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The teleprompter's text pane: while auto scroll is on and not pausing, scrollTask moves the
 * text up by speed pixels every SCROLL_INTERVAL_MS and posts itself again; at the bottom it stops
 * and tells the listener. While scrolling is not allowed, the user can't drag it.
 */
public class AutoScrollView extends ScrollView {

    public static final long SCROLL_INTERVAL_MS = 16;

    /** Called once when auto scroll reaches the bottom. */
    public interface OnScrolledBottomListener {
        void onScrolledBottom();
    }

    public final Handler scrollHandler = new Handler(Looper.getMainLooper());
    public boolean pausing = false;
    private boolean autoToScroll = false;
    private boolean scrollAble = true;
    private int speed = 1;
    private OnScrolledBottomListener onScrolledBottomListener;

    public final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (!autoToScroll) {
                return;
            }
            if (pausing) {
                // The jump to the top has been asked for; scrolling goes on from there.
                pausing = false;
                scrollTo(0, 0);
            }
            int bottom = getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getHeight() - getHeight());
            if (getScrollY() >= bottom) {
                autoToScroll = false;
                if (onScrolledBottomListener != null) {
                    onScrolledBottomListener.onScrolledBottom();
                }
                return;
            }
            scrollBy(0, speed);
            scrollHandler.postDelayed(this, SCROLL_INTERVAL_MS);
        }
    };

    public AutoScrollView(Context context) {
        super(context);
    }

    public AutoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isAutoToScroll() {
        return autoToScroll;
    }

    public void setAutoToScroll(boolean autoToScroll) {
        this.autoToScroll = autoToScroll;
        if (!autoToScroll) {
            scrollHandler.removeCallbacks(scrollTask);
        }
    }

    public void setScrollAble(boolean scrollAble) {
        this.scrollAble = scrollAble;
    }

    /** Pixels moved each step (at least 1). */
    public void setSpeed(int speed) {
        this.speed = Math.max(1, speed);
    }

    public void setOnScrolledBottomListener(OnScrolledBottomListener listener) {
        onScrolledBottomListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollAble && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollAble && super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        scrollHandler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
