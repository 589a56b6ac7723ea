/*
 * Shows a paged, staggered grid of templates for one category or one search query, fetched through
 * a SortModel. The factory methods store the settings as arguments, and onAttach reads them back.
 * onCreateView builds the views and a PageScrollLoader that asks requestPage for later pages as
 * the list scrolls, then loadFirstPage creates the loader and requests page 1. Each page response
 * replaces or extends the adapter's items, updates the pager and stops the refresh spinner.
 * Pull-to-refresh reloads page 1 at most once per 5000 ms, and tapping a template opens a detail
 * screen with the loaded list and the current paging position.
 */
package com.pelvovik.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.activity.TemplateDetailActivity;
import com.pelvovik.adapter.BasePageAdapter;
import com.pelvovik.adapter.TemplateAdapter;
import com.pelvovik.base.BaseV4Fragment;
import com.pelvovik.manager.TemplateManager;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.template.TemplateShowInfo;
import com.pelvovik.mvp.model.SortModel;

import java.util.ArrayList;
import java.util.List;

import app.editor.PageScrollLoader;

public class TemplateWebFragment extends BaseV4Fragment {
    private ISortApi sortApi;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TemplateAdapter adapter;
    private boolean deluxe, bookMode;
    private PageScrollLoader pager;

    private String dataUrl;
    private String searchText;
    private SortModel templateLoader;
    private long lastRequestTime;
    private TemplateActionListener listener;

    public TemplateWebFragment() {
    }

    /**
     * Builds a category instance whose argument keys must match the reads in onAttach; it stores
     * no search text, so searchText stays null and every request uses the category id.
     */
    public static TemplateWebFragment newInstance(String sort, ISortApi sortApi, boolean bookMode, boolean deluxe) {
        TemplateWebFragment fragment = new TemplateWebFragment();
        Bundle args = new Bundle();
        args.putString("data_url", sort);
        args.putBoolean("deluxe", deluxe);
        args.putParcelable("ISortApi", sortApi);
        args.putBoolean("book", bookMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a search instance with no ISortApi, so getCategoryId yields "" and loadFirstPage
     * proceeds only because searchText is non-empty.
     */
    public static TemplateWebFragment newSearchInstance(String sort, boolean bookMode, boolean deluxe, String searchText) {
        TemplateWebFragment fragment = new TemplateWebFragment();
        Bundle args = new Bundle();
        args.putString("data_url", sort);
        args.putBoolean("deluxe", deluxe);
        args.putBoolean("book", bookMode);
        args.putString("search_text", searchText);
        fragment.setArguments(args);
        return fragment;
    }

    private void requestPage(final int page) {
        // A non-empty search text wins over the category: searchText "cat" sends "cat" with
        // isSearch true, while null or "" sends the sortApi id with isSearch false.
        boolean isSearch = !TextUtils.isEmpty(searchText);
        String params = isSearch ? searchText : getCategoryId();

        templateLoader.getTemplate(params, bookMode ? "templateapi_books" : "templateapi", isSearch, page);
        adapter.setLoadState(BasePageAdapter.LoadState.LOADING_ING);
    }

    /**
     * Needs the adapter, pager and refresh layout from onCreateView, since the callbacks use them.
     * With no context, or with neither a category nor a search text, no loader is made and the
     * mask is shown; onRefreshRequested then ignores every pull because templateLoader stays null.
     */
    private void loadFirstPage() {
        Context context = getContext();
        if (context != null && (sortApi != null || !TextUtils.isEmpty(searchText))) {
            templateLoader = new SortModel(context, null, dataUrl, "videoae", new SortModel.PagedResultCallback<TemplateShowInfo>() {
                @Override
                public void onPageData(List<TemplateShowInfo> models, String message, int currentPage, int
                        pageCount) {
                    // The pager's in-flight state and page totals are updated before the items, so
                    // the load state passed to the adapter already reflects this page.
                    pager.resetLoading();
                    pager.setPages(currentPage, pageCount);

                    // An empty page leaves the current items and the mask unchanged, but still
                    // reaches onComplete and stops the spinner below.
                    if (models.size() > 0) {
                        if (bookMode) {
                            if (sortApi != null && !TextUtils.isEmpty(sortApi.getId())) {
                            }
                        }

                        findView(R.id.mask).setVisibility(View.GONE);
                        // Page 1 replaces the items, so a pull refresh does not duplicate them;
                        // any later page is appended.
                        if (currentPage == 1) {
                            adapter.resetItems(models, pager.getLoadState());
                        } else {
                            adapter.appendItems(models, pager.getLoadState());
                        }
                    }

                    if (null != listener)
                        listener.onComplete();
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void onFailed(String message) {
                    List<TemplateShowInfo> shown = adapter.getTemplates();
                    if (shown == null || shown.isEmpty())
                        findView(R.id.mask).setVisibility(View.VISIBLE);
                    pager.resetLoading();
                    if (null != listener)
                        listener.onComplete();
                    pager.resetLoading();
                    refreshLayout.setRefreshing(false);
                    // The mask is shown only when no items are listed; a pull still reloads page 1.
                    adapter.setLoadState(BasePageAdapter.LoadState.LOADING);
                }
            });
            // Stamped here so that a pull within 5000 ms of this first request is ignored.
            lastRequestTime = System.currentTimeMillis();
            requestPage(1);
        } else {
            findView(R.id.mask).setVisibility(View.VISIBLE);
        }
    }

    /**
     * onComplete is called after every page response, whether it succeeds or fails; onEdit is
     * called when the item with id "-1" is tapped.
     */
    public interface TemplateActionListener {
        void onComplete();

        void onEdit();
    }

    public void setActionListener(TemplateActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Without arguments, sortApi and searchText stay null, and loadFirstPage shows the mask.
        if (null != getArguments()) {
            sortApi = getArguments().getParcelable("ISortApi");
            dataUrl = getArguments().getString("data_url");
            deluxe = getArguments().getBoolean("deluxe");
            bookMode = getArguments().getBoolean("book");
            searchText = getArguments().getString("search_text", null);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_template_web, container, false);
        initViews();
        // Created after initViews because it takes the adapter built there, and before
        // loadFirstPage because the page callbacks call into it; each requested page number goes
        // straight to requestPage.
        pager = new PageScrollLoader(adapter, new PageScrollLoader.PageLoadListener() {
            @Override
            public void onPageRequested(int targetPage) {
                requestPage(targetPage);
            }

            @Override
            public void onLoadMoreState(boolean hasMoreData) {

            }
        });
        loadFirstPage();
        return rootView;
    }

    /**
     * Pulls are ignored within 5000 ms of the last request or while there is no loader. For
     * example, a request at t=0 ignores a pull at t=3000 and reloads page 1 at t=6000. The spinner
     * must be stopped by hand on the ignored path.
     */
    private void onRefreshRequested() {
        long current = System.currentTimeMillis();
        //相差太小不允许刷新
        if ((current - lastRequestTime) < 5000 || templateLoader == null) {
            refreshLayout.setRefreshing(false);
            return;
        }
        lastRequestTime = current;
        if (templateLoader != null) {
            requestPage(1);
        }
    }

    @Override
    public void onDestroy() {
        // Released before super so the loader is let go while the fragment is still whole.
        if (templateLoader != null) templateLoader.recycle();
        super.onDestroy();
        System.runFinalization();
        System.gc();
        rootView = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scroll listener is attached only while the fragment is resumed, so scrolling can
        // request more pages only in that state.
        if (null != pager)
            pager.detachScrollListener(recyclerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != pager)
            pager.attachScrollListener(recyclerView);
    }

    private void initViews() {
        recyclerView = (RecyclerView) findView(R.id.rv_ae);
        RecyclerView.LayoutManager layoutManager;
        // Large and extra-large screens get 3 columns; all others get 2.
        if (isLargeScreen(hostContext)) {
            layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        } else {
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        }
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TemplateAdapter(getContext(), Glide.with(this));
        adapter.setHideText(bookMode);
        recyclerView.setAdapter(adapter);

        adapter.setListener(new TemplateAdapter.TemplateListener() {
            @Override
            public void onItemClick(int position, TemplateShowInfo item) {
                // The item with id "-1" goes to the action listener, so setActionListener must
                // have been called before such an item can be tapped.
                if ("-1".equals(item.getId())) {
                    listener.onEdit();
                } else {
                    TemplateManager.getInstance().setBook(bookMode);
                    List<TemplateShowInfo> templates = adapter.getTemplates();
                    // The loaded items are copied into a new ArrayList before being handed to the
                    // detail activity.
                    ArrayList<TemplateShowInfo> newTemplates = new ArrayList<>();
                    if (bookMode && sortApi != null && TextUtils.isEmpty(sortApi.getId())) {
                        newTemplates.addAll(templates);
                    } else {
                        newTemplates.addAll(templates);
                    }

                    // The current page and the page count are passed so the detail screen knows
                    // where paging stands; 200 is the request code.
                    TemplateDetailActivity.startWithSearch(hostContext, newTemplates, position, deluxe, pager.getCurrentPage(), pager.getPageCount(), searchText, getCategoryId(), dataUrl, bookMode, 200);
                }
            }

            @Override
            public void onDelete(int position) {

            }
        });

        refreshLayout = (SwipeRefreshLayout) findView(R.id.swipe_ae);
        refreshLayout.setOnRefreshListener(() -> onRefreshRequested());
    }


    /**
     * Yields "" when there is no category, as in search instances.
     */
    private String getCategoryId() {
        return sortApi != null ? sortApi.getId() : "";
    }

    /**
     * Masks out the screen-size bits of screenLayout, so both LARGE and XLARGE sizes count as
     * large.
     */
    public static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public int getRequestType() {
        return -1;
    }
}
