package com.dalrivio.publik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.vecore.models.VisualFilterConfig;
import com.dalrivio.camera.adapter.FilterLookupAdapter;
import com.dalrivio.camera.model.FilterItem;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.SortAdapter;
import com.pelvovik.ui.loading.CustomLoadingView;

import java.util.ArrayList;

/**
 * Base of the filter lookup panels: the list of filters under the sort bar, the loading view, the
 * filter and sort chosen, and the listener told of the choice. A tap on a filter goes to
 * {@link #selectFilter(int)}; scrolling the list checks the sort of the first filter shown.
 */
public abstract class FilterFragmentLookupBase extends BaseFragment {

    /** Told of the filter chosen: applied, dropped ("none"), confirmed. */
    public interface FilterListener {
        void onFilterChanged(VisualFilterConfig config, int index, String sortId);

        void cancel();

        void onSure();
    }

    protected String logTag = getClass().getSimpleName();
    protected FilterLookupAdapter filterAdapter;
    protected SortAdapter sortAdapter;
    protected RecyclerView filterRecyclerView;
    protected RecyclerView sortRecyclerView;
    protected LinearLayoutManager filterLayoutManager;
    protected LinearLayoutManager sortLayoutManager;
    protected View filterLayout;
    protected CustomLoadingView loadingView;
    protected ArrayList<FilterItem> filterList = new ArrayList<>();
    /** Applied filter, checked in the list (-1: none). */
    protected int checkedIndex = -1;
    /** Filter to check once the list is loaded (-1: none). */
    protected int filterIndex = -1;
    protected int lastIndex = -1;
    protected String sortId = "";
    protected String sortUrl;
    protected String dataUrl;
    /** While true, scrolling the filter list moves the sort bar's check along. */
    protected boolean scrollSyncEnabled = true;
    protected VisualFilterConfig selectedFilter;
    protected FilterListener filterListener;

    /** Applies the filter at that index of the list (-1: none). */
    protected abstract void applyFilter(int index);

    /** A tap on the filter at that position. */
    public abstract void selectFilter(int position);

    /** The filter at that position of the sort of that id is the one chosen. */
    public abstract void onSortChanged(int position, String id);

    public void setUrls(String sortUrl, String dataUrl) {
        this.sortUrl = sortUrl;
        this.dataUrl = dataUrl;
    }

    public void setFilterListener(FilterListener listener) {
        filterListener = listener;
    }

    /** Shows the applied filter checked in the list, or none. */
    protected void setFilterChecked(boolean checked) {
        if (filterAdapter != null) {
            filterAdapter.setSelectedPosition(checked ? checkedIndex : -1);
        }
    }

    /** Checks the sort of that id in the sort bar and scrolls the bar to it. */
    protected void selectSort(String id) {
        if (sortAdapter == null) {
            return;
        }
        sortAdapter.setCurrentId(id);
        if (sortRecyclerView != null && sortAdapter.getChecked() >= 0) {
            sortRecyclerView.smoothScrollToPosition(sortAdapter.getChecked());
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_filter_lookup, container, false);
        filterLayout = findView(R.id.filterLayout);
        loadingView = findView(R.id.loadingView);
        filterRecyclerView = findView(R.id.recyclerViewFilter);
        filterLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        filterRecyclerView.setLayoutManager(filterLayoutManager);
        filterAdapter = new FilterLookupAdapter(getContext(), Glide.with(this));
        filterAdapter.setOnItemClickListener((position, item) -> selectFilter(position));
        filterRecyclerView.setAdapter(filterAdapter);
        filterRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int first = filterLayoutManager.findFirstVisibleItemPosition();
                if (scrollSyncEnabled && first >= 0 && first < filterList.size()) {
                    selectSort(filterList.get(first).getSortId());
                }
            }
        });
        return rootView;
    }
}
