package com.pelvovik.demo.text.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A scroll view over the subtitle timeline that reports each scroll, and, while the user scrolls
 * it, the time (s) that the scroll offset stands for on the timeline it holds.
 */
public class ObservableScrollView extends ScrollView {

    public interface ScrollListener {
        void onScrollTime(float time);

        void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY);
    }

    private ScrollListener listener;
    private SubtitleListView subtitleListView;
    private boolean userScrolling;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollListener listener) {
        this.listener = listener;
    }

    public void setSubtitleListView(SubtitleListView view) {
        subtitleListView = view;
    }

    /**
     * The timeline time at scroll offset y: the offset's share of the scroll range times the
     * timeline's duration; 0 when nothing can scroll.
     */
    public float scrollToTime(int y) {
        if (subtitleListView == null) {
            return 0;
        }
        int range = subtitleListView.getHeight() - getHeight();
        if (range <= 0) {
            return 0;
        }
        return Math.max(0, Math.min(1, y * 1f / range)) * subtitleListView.getDuration();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            userScrolling = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            userScrolling = false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(this, l, t, oldl, oldt);
            if (userScrolling) {
                listener.onScrollTime(scrollToTime(t));
            }
        }
    }
}
