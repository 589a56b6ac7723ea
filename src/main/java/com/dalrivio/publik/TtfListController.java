/*
 * Binds a font RecyclerView to a TTFViewModel. The constructor builds the adapter, wires item
 * clicks, observes the model's data and then loads it if needed. Every list shown starts with a
 * default font entry at position 0, and received lists are appended after it. When there is no
 * network, a list cached in EventTracker is shown instead of calling the view model.
 */
package com.dalrivio.publik;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.vecore.base.lib.utils.CoreUtils;
import com.dalrivio.publik.adapter.TTFAdapter;
import com.dalrivio.publik.model.FontItem;
import com.dalrivio.publik.utils.TimeUtils;
import com.dalrivio.publik.vm.TTFViewModel;

import callback.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import tracker.EventTracker;

public class TtfListController {
    public interface OnTtfSelectedListener {
        void onSelected(String name, int position);
    }

    private Context context;
    private boolean hasFilter;
    private String filterKey;
    private RecyclerView recyclerView;
    private TTFViewModel viewModel;
    public TTFAdapter adapter;

    public TtfListController(RecyclerView rcvList, Lifecycle lifecycle, ViewModelStore viewModelStore,
                             ViewModelProvider.Factory factory, LifecycleOwner owner,
                             OnTtfSelectedListener listener, String filterKey,
                             RequestManager requestManager, boolean isWord) {
        this.viewModel = new ViewModelProvider(viewModelStore, factory).get(TTFViewModel.class);
        this.context = rcvList.getContext();
        this.recyclerView = rcvList;
        this.filterKey = filterKey;
        // True for any non-null, non-empty key. The flag is given to the adapter and picks which
        // cached list EventTracker returns when offline.
        this.hasFilter = !TextUtils.isEmpty(filterKey);
        recyclerView.setAdapter(adapter = new TTFAdapter(context, hasFilter, requestManager, isWord));
        adapter.setOnItemClickListener((OnItemClickListener<FontItem>) (position, item) -> onItemClick(lifecycle, listener, position, item));
        // Observed once the adapter is set: a started owner gets a loaded list at once.
        viewModel.getData().observe(owner, list -> onListChanged(list));
        loadDataIfNeeded();
    }

    /**
     * Clicks that arrive while the lifecycle is not STARTED or RESUMED are dropped: the listener
     * is not called and the check mark does not move. position counts the default entry at 0.
     */
    private void onItemClick(Lifecycle lifecycle, OnTtfSelectedListener l, int position, FontItem item) {
        if (lifecycle.getCurrentState() == Lifecycle.State.STARTED ||
                lifecycle.getCurrentState() == Lifecycle.State.RESUMED) {
            l.onSelected(item.name, position);
            adapter.setChecked(position);
        }
    }

    /**
     * A non-null list is stored in EventTracker as the offline cache. A null list still reaches
     * the adapter, which then holds only the default entry.
     */
    private void onListChanged(ArrayList<FontItem> list) {
        if (list != null)
            EventTracker.getInstance().setList(list);
        populateAdapter(list);
    }

    private void loadDataIfNeeded() {
        // A count of 0 or 1 means at most the default entry is shown. A list delivered by the
        // observer pushes the count past 1 and skips the load.
        if (adapter.getItemCount() <= 1) {
            EventTracker.getInstance().init(context);
            // A result of 0 is treated as offline: a message is shown and the list comes from the
            // cache.
            if (CoreUtils.checkNetworkInfo(context) == 0) {
                TimeUtils.showMessage(recyclerView.getContext(), R.string.please_check_network);
                populateAdapter(EventTracker.getInstance().getList(hasFilter));
            } else
                viewModel.load(filterKey);
        }

    }

    /**
     * Builds a new list each time. For example, three fonts give four items, with the fonts at
     * positions 1 to 3.
     */
    private void populateAdapter(List<FontItem> list) {
        ArrayList<FontItem> arrayList = new ArrayList<>();
        FontItem defaultTTf = new FontItem();
        defaultTTf.name = context.getString(R.string.default_ttf);
        defaultTTf.code = "defaultttf";
        arrayList.add(defaultTTf);
        if (list != null && list.size() > 0)
            arrayList.addAll(list);
        adapter.setData(arrayList);
    }

    public void refresh() {
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        adapter.refresh();
    }

    public void selectItem(int position) {
        adapter.setChecked(position);
    }
}
