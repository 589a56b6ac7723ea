/*
 * Shows filter categories in a horizontal list and all their filters in a second list, loading the
 * categories one at a time through a SortLoader and downloading any filter whose file is not yet
 * on disk. onViewCreated calls setupSortList, which starts the loader. The loader's callback keeps
 * a leading "original" entry in sortItems, requests each category in turn, and stores each result
 * as a FilterGroup. Each group added while running posts loadFiltersWhat, whose handler flattens
 * every group into filterList and refreshes the adapter. selectFilter applies a filter whose file
 * exists, or downloads it and calls selectFilter again when the download finishes. The handler is
 * created in onCreateView and dropped in onDestroyView, which stops further posts and UI updates.
 */
package com.dalrivio.publik.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownFileListener;
import com.vecore.base.http.MD5;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.dalrivio.camera.model.FilterItem;
import com.dalrivio.camera.utils.ApiClient;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.SortAdapter;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ISortApi;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.dalrivio.camera.utils.RecyclerUtil;
import com.dalrivio.publik.utils.FileUtils2;
import com.dalrivio.publik.utils.DialogUtils;

import com.dalrivio.camera.model.SortLoader;

import check.QuaFlagCheck;

import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜二级界面
 */
public abstract class AbstractFilterFragmentLookup extends FilterFragmentLookupBase {

    /**
     * Fetches the category list and then each category's filters; its callbacks are defined in
     * setupSortList and drive the whole load sequence.
     */
    private SortLoader filterLoader;

    /**
     * Message codes for the handler: one rebuilds the filter list from filterGroups, the other
     * turns scroll sync back on after a category jump.
     */
    private final int loadFiltersWhat = 53;
    private final int resetScrollWhat = 54;

    private Handler handler = null;
    /**
     * One group per category that loaded, kept in load order so the flattened list follows the
     * category order.
     */
    private ArrayList<FilterGroup> filterGroups = new ArrayList<>();
    private ArrayList<ISortApi> sortItems = new ArrayList<>();
    /**
     * Becomes true once the loader has nothing left to request, so the next list refresh dismisses
     * the loading dialog.
     */
    private boolean allLoaded = false;

    /**
     * Active downloads keyed by the filter's adapter position, which is also the id passed back to
     * the download callbacks; created on first download.
     */
    private SparseArray<DownLoadUtils> downloaders = null;

    private void createHandler() {
        // The callback returns false, so the Handler's own handleMessage still runs after each
        // case.
        handler = new Handler(msg -> {
            switch (msg.what) {
                case loadFiltersWhat:	//加载滤镜
                    if (allLoaded) {
                        DialogUtils.dismissDialog();
                    }
                    filterLayout.setVisibility(View.VISIBLE);
                    // The full list is rebuilt from every group on each message, so a late group
                    // is appended after those already shown rather than replacing them.
                    ArrayList<FilterItem> fitems = new ArrayList<>();
                    for (int i = 0; i < filterGroups.size(); i++) {
                        fitems.addAll(filterGroups.get(i).items);
                    }
                    filterList = fitems;
                    checkedIndex = filterIndex;
                    // Position 0 is the "original" entry, which has no colour, so at least index 1
                    // is used; a checked value of -1 also resolves to 1.
                    int currentPosition = Math.max(1, sortAdapter.getChecked());
                    ISortApi item = sortAdapter.getItem(currentPosition);
                    if (item != null) {
                        String bgColor = item.getBgColor();
                        if (!TextUtils.isEmpty(bgColor)) {
                            // Colours are stored without '#'; Color.parseColor throws
                            // IllegalArgumentException if the string is not a valid hex colour.
                            filterAdapter.setTitleBgColor(Color.parseColor("#" + bgColor));
                        }
                    }
                    filterAdapter.setItems(fitems, filterIndex);

                    int position = filterIndex;
                    // Indexes below 5 scroll to the top; larger ones scroll 3 further on, e.g.
                    // filterIndex 7 scrolls to position 10.
                    if (position >= 5) {
                        position += 3;
                        RecyclerUtil.scrollToPosition(position, filterLayoutManager, getContext(), false);
                    } else {
                        RecyclerUtil.scrollToPosition(0, filterLayoutManager, getContext(), false);
                    }
                    break;
                case resetScrollWhat:
                    scrollSyncEnabled = true;
                    break;
            }
            return false;
        });
    }

    /**
     * The group is always kept, but the refresh is posted only while running with a live handler;
     * a later refresh still picks up every stored group.
     */
    private void addFilterGroup(ArrayList<FilterItem> list, String name) {
        FilterGroup filterGroup = new FilterGroup(list);
        filterGroups.add(filterGroup);
        if (isRunning) {
            if (handler != null) {
                handler.obtainMessage(loadFiltersWhat).sendToTarget();
            }
        }
    }

    static class FilterGroup {
        ArrayList<FilterItem> items;

        public FilterGroup(ArrayList<FilterItem> items) {
            this.items = items;
        }
    }

    /**
     * Click handler for the category list: position 0 clears any applied filter, any other
     * position scrolls the filter list to that category's first item.
     */
    private void selectSortItem(int position, Object o) {

        if (position != 0) {
            //根据分类选中条目跳转
            for (int i = 0; i < filterList.size(); i++) {
                FilterItem item = filterList.get(i);
                // Matches the first filter whose sort id equals the clicked object and that is
                // flagged as the first item of its category.
                if (item.getSortId().equals(o) && item.isFirstInSort()) {//定位
                    // Scroll sync stays off for 800 ms after the jump; removing the pending
                    // message first makes repeated taps restart that delay instead of ending it
                    // early.
                    scrollSyncEnabled = false;
                    filterLayoutManager.scrollToPositionWithOffset(i, 0);
                    filterLayoutManager.setStackFromEnd(true);
                    handler.removeMessages(resetScrollWhat);
                    handler.sendEmptyMessageDelayed(resetScrollWhat, 800);
                    break;
                }

            }

        } else {
            // Clears every selection field and applies -1, so no filter is active, then tells the
            // listener to cancel and confirm.
            lastIndex = -1;
            checkedIndex = -1;
            filterAdapter.setSelectedPosition(checkedIndex);
            sortId = "";
            //选择滤镜
            applyFilter(-1);
            setFilterChecked(false);
            if (filterListener != null) {
                filterListener.cancel();
                filterListener.onSure();
            }

            sortAdapter.setChecked(-1);
        }

    }

    private void downloadFilter(final int index, final FilterItem item) {
        if (downloaders == null) {
            downloaders = new SparseArray<>();
        }
        // Any download in progress blocks a new one, so only one filter downloads at a time; the
        // adapter is just refreshed.
        if (downloaders.size() > 0 || downloaders.get(index) != null) {
            //已经在下载
            filterAdapter.notifyDataSetChanged();
            Log.e(logTag, "download " + item.getUrl() + "  is mDownloading");
            return;
        }
        final DownLoadUtils downLoadUtils = new DownLoadUtils(getContext(), index, item.getUrl(), getDownloadPath(item));

        downLoadUtils.DownFile(new IDownFileListener() {
            @Override
            public void Canceled(long obj) {

                Log.e(logTag, "Canceled: xxx" + obj);
                if (downloaders != null) {
                    // The long id is the index passed to the DownLoadUtils constructor, so casting
                    // it back gives the adapter position.
                    downloaders.remove((int) obj);
                }
                if (isRunning && handler != null) {
                    if (filterAdapter != null) {
                        filterAdapter.refreshSelection((int) obj);
                    }
                }
            }

            @Override
            public void Finished(long obj, String localPath) {

                if (downloaders != null) {
                    downloaders.remove((int) obj);
                }
                if (isRunning && handler != null) {

                    // With the path saved, the selectFilter call below finds the file and applies
                    // it; checkedIndex was set to -1 before the download, so the "already checked"
                    // test passes.
                    item.setLocalPath(localPath);
                    QuaFlagCheck.getInstance().addFilter(item);

                    if (filterAdapter != null) {
                        filterAdapter.selectAndResetDownload((int) obj);
                        filterRecyclerView.smoothScrollToPosition((int) obj);
                        selectFilter((int) obj);
                    }
                }

            }

            @Override
            public void onProgress(long obj, int progress) {
                if (isRunning && handler != null) {
                    if (filterAdapter != null) {
                        filterAdapter.setDownloadProgress((int) obj, progress);
                    }
                }
            }

        });
        // The download is recorded and shown as started only while running with a handler;
        // otherwise it runs without an entry in downloaders.
        if (isRunning && handler != null) {
            downloaders.put(index, downLoadUtils);
            if (filterAdapter != null) {
                filterAdapter.startDownload(index);
            }
        }

    }

    private String getDownloadPath(FilterItem item) {
        // The file name is the MD5 of the URL, so the same URL always maps to the same path, which
        // selectFilter checks for existence.
        return FileUtils2.getFilterPath() + "/" + MD5.getMD5(item.getUrl());
    }

    /**
     * Returns 0 when no id matches, which is also the original entry's index; callers apply
     * Math.max(1, ...) so a miss selects index 1.
     */
    private int findSortIndex(List<ISortApi> items, String id) {
        int ret = 0;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            String id1 = items.get(i).getId();
            if (TextUtils.equals(id, id1)) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    @Override
    public void selectFilter(int position) {
        sortAdapter.setCurrentId(sortId);
        if (position >= 0) {
            //滤镜
            FilterItem filter = filterAdapter.getItemAt(position);
            // Tapping the position that is already checked does nothing.
            if (checkedIndex != position && filter != null) {
                //选择滤镜
                if (FileUtils.isExist(filter.getLocalPath())) {
                    applyFilter(position);
                    checkedIndex = position;
                    filterAdapter.setSelectedPosition(checkedIndex);
                    QuaFlagCheck.getInstance().checkUrl(filter.getUrl());
                } else {
                    //本地滤镜没有下载，下载滤镜
                    if (CoreUtils.checkNetworkInfo(context) == 0) {
                        filterAdapter.setSelectedPosition(checkedIndex);
                        showToast(getString(R.string.please_open_wifi));

                    } else {
                        //下载滤镜，并选中
                        checkedIndex = -1;
                        downloadFilter(position, filter);
                    }
                }
            }
        } else {
            //选中无效位置
            checkedIndex = position;
            applyFilter(position);
            filterAdapter.setSelectedPosition(checkedIndex);
        }

    }

    /**
     * 更改选中位置和分类id
     */
    @Override
    public void onSortChanged(int position, String id) {
        filterIndex = position;
        sortId = id;
        selectSort(id);
        if (filterAdapter != null) {
            filterAdapter.setSelectedPosition(filterIndex);
        }
    }

    /**
     * 初始化分类
     */
    private void setupSortList() {

        sortLayoutManager = new WrapContentLinearLayoutManager(getContext());
        sortLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        sortRecyclerView.setLayoutManager(sortLayoutManager);

        sortAdapter = new SortAdapter(getContext(), Glide.with(this));
        sortRecyclerView.setAdapter(sortAdapter);

        //加入一个默认原图
        sortItems.clear();
        // The fixed first entry "0" carries two drawable resource ids as strings; every later
        // category sits after it.
        sortItems.add(0, new ISortApi("0",
                Integer.toString(R.drawable.vepub_ve_edit_none_p),
                Integer.toString(R.drawable.vepub_ve_edit_none_n)));
        // -1 leaves no category checked until the real list arrives.
        sortAdapter.setData(sortItems, -1);

        sortAdapter.setOnItemClickListener(this::selectSortItem);
        // currentIndex is the sortItems index of the category being fetched, loadIndex the next to
        // fetch. For categories A and B, sortItems is [original, A, B]; A is fetched with
        // loadIndex 2, its result requests B and sets loadIndex 3, and B's result finds 3 not
        // below 3 and sets allLoaded.
        filterLoader = new SortLoader(new SortLoader.SortLoadCallback() {
            private int currentIndex;
            private int loadIndex;

            @Override
            public void onListLoaded(List items) {
            }

            @Override
            public void onSortLoaded(ArrayList<ISortApi> items) {
                sortItems.clear();
                if (items != null && items.size() > 0) {
                    sortItems.add(0, new ISortApi("0",
                            Integer.toString(R.drawable.vepub_ve_edit_none_p),
                            Integer.toString(R.drawable.vepub_ve_edit_none_n)));
                    sortItems.addAll(items);
                    // 加载第二个
                    ISortApi item = items.get(0);
                    currentIndex = 1;
                    filterLoader.selectSort(item.getId(), item.getName());
                    loadIndex = 2;
                    // Checks the category matching sortId, or index 1 when none matches.
                    sortAdapter.setData(sortItems, Math.max(1, findSortIndex(sortItems, sortId)));
                } else {
                    sortAdapter.setData(sortItems, 0);
                }
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onDataLoaded(List result, String name) {

                if (result != null) {
                    addFilterGroup((ArrayList<FilterItem>) result, name);
                }

                if (loadIndex < sortItems.size()) {
                    ISortApi apiItem = sortItems.get(loadIndex);
                    currentIndex = loadIndex;
                    filterLoader.selectSort(apiItem.getId(), apiItem.getName());
                } else {
                    allLoaded = true;
                }
                loadIndex++;
            }

            @Override
            public void onFailed() {
                if (!isRunning) {
                    return;
                }
                // The failed category is removed from the adapter and from sortItems; loadIndex
                // drops by one because later entries shift left. For [original, A, B] with A
                // failing, B moves to index 1 and is fetched next.
                if (sortAdapter != null && sortAdapter.getList().size() > currentIndex && currentIndex >= 0) {
                    sortAdapter.getList().remove(currentIndex);
                    sortAdapter.notifyDataSetChanged();
                }
                if (sortItems.size() > currentIndex && currentIndex >= 0) {
                    sortItems.remove(currentIndex);
                    loadIndex--;
                }
                if (loadIndex < sortItems.size()) {
                    ISortApi apiItem = sortItems.get(loadIndex);
                    currentIndex = loadIndex;
                    filterLoader.selectSort(apiItem.getId(), apiItem.getName());
                } else {
                    allLoaded = true;
                    if (sortItems.size() == 0 && getContext() != null) {
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.loadError(getString(R.string.vepub_data_null));
                    }
                }
                loadIndex++;

                // Refreshes even on failure so groups loaded so far, and a dismissed dialog once
                // allLoaded is set, still appear.
                if (isRunning && handler != null) {
                    handler.obtainMessage(loadFiltersWhat).sendToTarget();
                }
            }
        }, sortUrl, dataUrl, ApiClient.getFilterCubeType());

        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                if (filterLoader != null) {
                    filterLoader.load();
                    return true;
                }
                return false;
            }

            @Override
            public void onCancel() {

            }
        });

        // Loading needs both URLs; without either, an error is shown in the loading view and
        // nothing is fetched.
        if (!TextUtils.isEmpty(sortUrl) && !TextUtils.isEmpty(dataUrl)) {
            filterLoader.load();//加载列表
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.vepub_url_null), false);
        }

        if (selectedFilter != null) {
            //已经选择了滤镜
            setFilterChecked(filterIndex >= 0);
        }

    }

    /**
     * getArguments must be non-null, as it is read without a check; "param_url" supplies dataUrl.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageTitle = getString(R.string.filter);
        Bundle b = getArguments();
        dataUrl = b.getString("param_url");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The fragment's fields outlive its view, so old groups are cleared before setupSortList
        // loads them again and adds duplicates.
        if (filterGroups != null && filterGroups.size() > 0) {
            //平复时，重置列表
            filterGroups.clear();
        }
        // Must run before onViewCreated starts the loader, whose callbacks post to this handler.
        createHandler();
        sortRecyclerView = (RecyclerView) findView(R.id.filter_sort);
        // Stays hidden until the first loadFiltersWhat message makes it visible.
        filterLayout.setVisibility(View.INVISIBLE);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // forceCancelAll is static and cancels every download, and nulling the handler makes the
        // download and loader callbacks skip their UI work.
        super.onDestroyView();
        if (downloaders != null) {
            DownLoadUtils.forceCancelAll();
            downloaders.clear();
        }
        if (handler != null) {
            handler.removeMessages(loadFiltersWhat);
            handler = null;
        }
        if (filterAdapter != null) {
            filterAdapter.setOnItemClickListener(null);
            filterAdapter = null;
        }
        rootView = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupSortList();
    }

}
