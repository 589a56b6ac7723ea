/*
 * Reports a horizontal scroll's state to a listener as IDLE, TOUCH_SCROLL or FLING. Moves report
 * TOUCH_SCROLL and cancel any pending check. Lifting or cancelling the touch starts scrollChecker,
 * which samples scrollX every 100 ms: it reports FLING while the offset keeps changing and IDLE
 * once it stays the same between two samples.
 */
package com.dalmeren.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView extends HorizontalScrollView {
    private ScrollState scrollState = ScrollState.IDLE;
    /**
     * Last scrollX sampled by scrollChecker. It keeps its value between gestures and is updated
     * only while the offset is still changing.
     */
    private int lastScrollX = -9999999;
    /**
     * Created with the thread's looper when the view is constructed, so the checks run on that
     * thread.
     */
    private Handler handler = new Handler();
    private int checkIntervalMs = 100;

    private ScrollStateListener scrollStateListener;

    public enum ScrollState {
        IDLE, TOUCH_SCROLL, FLING
    }

    public interface ScrollStateListener {
        void onScrollStateChanged(ScrollState newState);
    }

    public boolean isIdle(){
        return scrollState == ScrollState.IDLE;
    }

    public CustomHorizontalScrollView(Context context) {
        super(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setOnScrollStateChangedListener(ScrollStateListener listener) {
        this.scrollStateListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE://首先监听滑动事件
                // Reported on every move event, so the listener can receive TOUCH_SCROLL many
                // times in one drag.
                scrollState = ScrollState.TOUCH_SCROLL;
                if (scrollStateListener != null) {
                    scrollStateListener.onScrollStateChanged(scrollState);
                }
                handler.removeCallbacks(scrollChecker);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP://当手指离开屏幕的时候监听滑动事件，运用定时器监听
                handler.post(scrollChecker);
                break;
        }
        return super.onTouchEvent(ev);
    }

    private Runnable scrollChecker = new Runnable() {
        @Override
        public void run() {
            // For example, lifting at scrollX 500 with a stored 300 reports FLING and stores 500.
            // If the offset is still 500 after 100 ms, IDLE is reported and polling stops.
            if (lastScrollX == getScrollX()) {//如果相等则说明已经停止滑动
                scrollState = ScrollState.IDLE;
                if (scrollStateListener != null) {
                    scrollStateListener.onScrollStateChanged(scrollState);
                }

            } else {
                scrollState = ScrollState.FLING;
                if(scrollStateListener !=null ){
                    scrollStateListener.onScrollStateChanged(scrollState);
                }

                lastScrollX = CustomHorizontalScrollView.this.getScrollX();
                // Removing the callback first leaves only one check pending before the next one is
                // posted.
                handler.removeCallbacks(this);
                handler.postDelayed(this, checkIntervalMs);//100毫秒后执行定时任务
            }

        }
    };
}
