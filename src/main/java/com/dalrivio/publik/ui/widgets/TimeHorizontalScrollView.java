package com.dalrivio.publik.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.dalrivio.publik.widgets.TimelineHorizontalScrollView;

/**
 * The timeline scroller of the capture screen: a timeline scroller whose running scroll is read
 * from its field, and which turns a time into the pixel that it scrolls to.
 */
public class TimeHorizontalScrollView extends TimelineHorizontalScrollView {

    /** Whether a scroll is running (from its first move until it ends). */
    public boolean scrolling;
    private int duration;

    public TimeHorizontalScrollView(Context context) {
        super(context);
    }

    public TimeHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setDuration(int duration) {
        super.setDuration(duration);
        this.duration = duration;
    }

    /** The scroll x of a time (ms) on the line; 0 before the duration is known. */
    public int progressToPx(int progress) {
        return duration <= 0 ? 0 : (int) Math.round(progress * (double) getLineWidth() / duration);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        scrolling = isScrolling();
    }

    @Override
    public void finishScroll() {
        super.finishScroll();
        scrolling = false;
    }
}
