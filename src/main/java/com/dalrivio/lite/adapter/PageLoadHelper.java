package com.dalrivio.lite.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Pages a server list into a {@link BasePageAdapter}: knows the page shown last and the last page
 * there is, and when the list is scrolled to its end asks for the next page (once at a time, the
 * footer showing that it loads). onPause stops listening to the list's scrolling, onResume starts
 * again.
 */
public class PageLoadHelper {

    /** Asked to load a page (numbered from 1). */
    public interface PageListener {
        void onLoadPage(int page);
    }

    private final BasePageAdapter<?> adapter;
    private final PageListener listener;
    private int currentPage = 0;
    private int lastPage = 1;
    private boolean loading = false;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            if (!recyclerView.canScrollVertically(1) && !recyclerView.canScrollHorizontally(1)) {
                loadNextPage();
            }
        }
    };

    public PageLoadHelper(BasePageAdapter<?> adapter, PageListener listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    /** The page now shown and the last one the server has. */
    public void setPage(int currentPage, int lastPage) {
        this.currentPage = currentPage;
        this.lastPage = lastPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getLastPage() {
        return lastPage;
    }

    public boolean hasMore() {
        return currentPage < lastPage;
    }

    public boolean isLoading() {
        return loading;
    }

    /** The page asked for has come, or failed: the next one may be asked for. */
    public void finishLoading() {
        loading = false;
    }

    /** Asks for the page after the current one, unless one is loading or there is none. */
    public void loadNextPage() {
        if (loading || !hasMore()) {
            return;
        }
        loading = true;
        adapter.setState(BasePageAdapter.LoadState.LOADING_ING);
        listener.onLoadPage(currentPage + 1);
    }

    public void onResume(RecyclerView recyclerView) {
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void onPause(RecyclerView recyclerView) {
        recyclerView.removeOnScrollListener(scrollListener);
    }
}
