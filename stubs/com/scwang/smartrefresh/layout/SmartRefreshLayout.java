// Stand-in for com.scwang.smartrefresh.layout.SmartRefreshLayout (SmartRefreshLayout 1.x, not served under
// this package): pull-to-refresh through AndroidX's SwipeRefreshLayout, and load-more when the content is
// scrolled to its end.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

/**
 * Maps the RefreshLayout calls onto SwipeRefreshLayout: refresh goes through the base class, while
 * load-more fires from a scroll watcher, added on attach, once the first visible non-indicator
 * child can scroll up but not down, and then waits for finishLoadMore.
 */
public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {
    private OnLoadMoreListener loadMoreListener;
    private boolean enableLoadMore = true;
    private boolean loadingMore;
    private final ViewTreeObserver.OnScrollChangedListener scrollWatcher = this::checkLoadMore;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollWatcher);
        super.onDetachedFromWindow();
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE && child.getClass().getName().indexOf("CircleImageView") < 0) {
                return child;
            }
        }
        return null;
    }

    private void checkLoadMore() {
        View content = content();
        if (loadMoreListener == null || !enableLoadMore || loadingMore || isRefreshing() || content == null) {
            return;
        }
        if (content.canScrollVertically(-1) && !content.canScrollVertically(1)) {
            loadingMore = true;
            loadMoreListener.onLoadMore(this);
        }
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        setProgressBackgroundColorSchemeColor(header.getPrimaryColor());
        setColorSchemeColors(header.getAccentColor());
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(RefreshFooter footer) {
        // The footer is dropped, so unlike the library no load-more footer is ever shown.
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(
            final com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        SwipeRefreshLayout.OnRefreshListener swipe = listener == null ? null : () -> listener.onRefresh(this);
        super.setOnRefreshListener(swipe);
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        setEnabled(enabled);
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        setRefreshing(false);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loadingMore = false;
        return this;
    }
}
