package com.dalrivio.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull down to refresh; once {@link #onUpPromat()} has turned it on, a pull up asks the load
 * listener for more, one load at a time until {@link #noLoad()} ends it.
 */
public class MyRefreshLayout extends SwipeRefreshLayout {

    public interface OnLoadListener {
        void onLoad();
    }

    private OnLoadListener loadListener;
    private boolean loadEnabled;
    private boolean loading;
    private float downY;
    private final int touchSlop;

    public MyRefreshLayout(Context context) {
        this(context, null);
    }

    public MyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnLoadListener(OnLoadListener listener) {
        loadListener = listener;
    }

    public void onUpPromat() {
        loadEnabled = true;
    }

    public void noLoad() {
        loading = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && loadEnabled && !loading
                && loadListener != null && downY - ev.getY() > touchSlop && !isRefreshing()) {
            loading = true;
            loadListener.onLoad();
        }
        return super.dispatchTouchEvent(ev);
    }
}
