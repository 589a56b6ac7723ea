/*
 * Drives paging for a RecyclerView list. The scroll listener tracks the last visible item
 * position, taking the maximum across spans for staggered grids. When scrolling goes idle within
 * two items of the adapter's end, it advances the current page and asks the listener to load it,
 * unless a load is pending or no pages remain. Callers report totals through setPages and must
 * call resetLoading after each load, or no further page is requested.
 */
package app.editor;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.pelvovik.adapter.BasePageAdapter;

/**
 * scroll to load
 */
public class PageScrollLoader {
    private PageLoadListener pageListener;
    private final BasePageAdapter adapter;
    /**
     * Pages are 1-based; requests happen only while pageCount exceeds currentPage.
     */
    private int currentPage = 1;
    private int pageCount = 1;
    /**
     * Set when a page is requested and cleared only by resetLoading, so at most one request is
     * outstanding.
     */
    private boolean loading = false;

    public PageScrollLoader(BasePageAdapter adapter, PageLoadListener pageListener) {
        this.adapter = adapter;
        this.pageListener = pageListener;
    }

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        int lastVisiblePosition;
        private int[] spanPositions;

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // E.g. 20 items: last visible index 18 gives 18 + 2 >= 20, so the next page is
                // requested; index 17 does not.
                if (lastVisiblePosition + 2 >= adapter.getItemCount()) {
                    if (pageCount > currentPage && !loading) {
                        currentPage++;
                        loading = true;
                        pageListener.onPageRequested(currentPage);
                    }
                }
                // Reported on every idle state, whether or not a page was requested, using the
                // same two-item window as the request check.
                pageListener.onLoadMoreState(lastVisiblePosition >= adapter.getItemCount() - 2);
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Layout managers of other types leave lastVisiblePosition at its previous value.
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();

            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                // The span array is sized once from the first staggered layout seen and then
                // reused.
                if (spanPositions == null) {
                    spanPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                }
                staggeredGridLayoutManager.findLastVisibleItemPositions(spanPositions);
                lastVisiblePosition = findMaxValue(spanPositions);
            }


        }
    };

    /**
     * Expects a non-empty array; the first element seeds the maximum.
     */
    private int findMaxValue(int[] arr) {
        int maxValue = arr[0];
        for (int value : arr) {
            if (value > maxValue) {
                maxValue = value;
            }
        }
        return maxValue;
    }

    /**
     * 添加滚动监听器
     *
     * @param recyclerView recyclerView
     */
    public void attachScrollListener(RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    /**
     * @return 当前显示的页数
     */
    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * @return 总页数
     */
    public int getPageCount() {
        return pageCount;
    }

    /**
     * 获取当前加载状态
     *
     * @return LoadState
     */
    public BasePageAdapter.LoadState getLoadState() {
        // Reports LOADING whenever pages remain, whatever the loading flag holds.
        if (pageCount > currentPage) {
            return BasePageAdapter.LoadState.LOADING;
        }
        return BasePageAdapter.LoadState.LOADING_NO;
    }

    /**
     * 重置加载状态
     */
    public void resetLoading() {
        this.loading = false;
    }

    /**
     * 移除滚动监听
     *
     * @param recyclerView recyclerView
     */
    public void detachScrollListener(RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
    }

    /**
     * 设置当前页和总页数
     *
     * @param currentPageNum 当前页
     * @param pageCountNum   总页数
     */
    public void setPages(@IntRange(from = 1) int currentPageNum, @IntRange(from = 1) int pageCountNum) {
        // Setting the current page equal to the page count stops further requests; the annotation
        // only flags values below 1 and does not check them at run time.
        this.currentPage = currentPageNum;
        this.pageCount = pageCountNum;
    }


    /**
     * 加载监听
     */
    public interface PageLoadListener {
        void onPageRequested(int requestedPage);//need request

        void onLoadMoreState(boolean loading);//load more state
    }


}
