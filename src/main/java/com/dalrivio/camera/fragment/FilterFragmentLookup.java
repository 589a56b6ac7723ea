/*
 * Shows downloadable lookup filters as one horizontal list grouped by sort, with a tab strip of
 * sorts above it and a strength seek bar below. loadSorts fetches the sort list and then requests
 * each sort's filters one at a time. Each answer becomes a FilterGroup and posts refreshMessage,
 * which flattens all groups into allItems and refills the adapter. Clicking a filter applies it at
 * once if its file exists at the MD5-named cache path; otherwise it is downloaded and applied when
 * the download finishes. The hosting Context must implement FilterEffectHost, which receives every
 * config and strength change.
 */
package com.dalrivio.camera.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownFileListener;
import com.vecore.base.http.MD5;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.models.VisualFilterConfig;
import com.vecore.recorder.api.RecorderCore;
import com.dalrivio.camera.R;
import com.dalrivio.camera.adapter.FilterLookupAdapter;
import com.dalrivio.camera.adapter.SortAdapter;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;
import com.pelvovik.model.ISortApi;
import com.dalrivio.camera.model.SortLoader;
import com.dalrivio.camera.model.FilterItem;
import com.pelvovik.ui.ExtSeekBar2;
import com.dalrivio.publik.ui.ParallaxRecyclerView;
import com.dalrivio.camera.utils.RecyclerUtil;
import com.dalrivio.camera.utils.ApiClient;
import com.dalrivio.camera.utils.StoragePaths;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import effect.FilterEffectHost;

import filter.FilterConfigConverter;

/**
 * Lookup 滤镜列表碎片
 */
public class FilterFragmentLookup extends BaseFragment {

    /**
     * 排序 集合
     */
    private SortAdapter sortAdapter;
    /**
     * 特效适配器
     */
    private FilterLookupAdapter filterAdapter;
    /**
     * 滤镜列表
     */
    private RecyclerView filterRecyclerView;
    /**
     * 布局管理
     */
    private LinearLayoutManager filterLayoutManager;

    /**
     * Tab strip of sorts; it follows the filter list while scrolling, and clicking a tab scrolls
     * the filter list.
     */
    private RecyclerView sortRecyclerView;
    /**
     * seekbar
     */
    private ExtSeekBar2 strengthSeekBar;


    /**
     * Host activity, cast from the Context in onAttach; a Context that does not implement
     * FilterEffectHost makes that cast throw ClassCastException.
     */
    private FilterEffectHost filterHost;

    /**
     * Filters of all loaded groups, concatenated in arrival order; after each refresh its
     * positions match the adapter's, so scroll and tab callbacks index it by adapter position.
     */
    private ArrayList<FilterItem> allItems = new ArrayList<>();

    /**
     * Both URLs are read by loadSorts from onCreateView, so setUrls must be called before the view
     * is created.
     */
    private String typeUrl;
    private String appDataUrl;
    private SortLoader sortLoader;

    /**
     * Cleared while a tab click scrolls the filter list programmatically, so the items passed on
     * the way do not move the tab highlight; unlockMessage sets it again 800 ms later.
     */
    private boolean scrollSyncEnabled = true;

    private TextView seekBarText;
    private ImageView diffView;

    //当前选中项(该选中项的下载状态未知)
    private int selectedIndex = -1, configIndex = -1;

    /**
     * Config built by the last applyFilterAt; applyMessage reapplies it at the current strength,
     * and releasing the diff button restores it. It stays null until a filter is applied.
     */
    private VisualFilterConfig currentConfig = null;

    /**
     * 已经应用的特效对应的下标
     */
    private int appliedIndex = -1;

    /**
     * Strength in the range 0..1, taken as progress / max; for example, progress 65 of 100 gives
     * 0.65.
     */
    private float strength = 1;

    /**
     * 刷新ui
     */
    private final int refreshMessage = 53, unlockMessage = 54;

    /**
     * Created in initHandler; it handles refreshMessage and unlockMessage, and callbacks post to
     * it only while isRunning is set and it is non-null.
     */
    @SuppressLint("HandlerLeak")
    private Handler refreshHandler = null;


    /**
     * applyMessage reapplies currentConfig and the strength to the host; progressMessage sets the
     * seek bar from msg.obj, which must be an Integer.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case applyMessage:
                    if (currentConfig != null) {
                        currentConfig.setDefaultValue(strength);
                        filterHost.applyConfig(currentConfig, configIndex, selectedSortId);
                    }

                    filterHost.setEffectStrength(strength);
                    break;
                case progressMessage:
                    strengthSeekBar.setProgress((Integer) msg.obj);
            }
        }
    };
    /**
     * These constants are handled by messageHandler, separately from the 53/54 messages on
     * refreshHandler.
     */
    private final int applyMessage = 601, progressMessage = 602;

    private void setStrengthProgress(int progress) {
        strengthSeekBar.setProgress(progress);
    }

    /**
     * The strength row is hidden with INVISIBLE, not GONE, so it keeps its space and the list
     * above does not shift when a filter is cleared or chosen.
     */
    private void setControlsEnabled(boolean enabled) {
        if (strengthSeekBar != null) {
            strengthSeekBar.setEnabled(enabled);
        }
        if (diffView != null) {
            diffView.setEnabled(enabled);
        }
        if (sortNoneView != null) {
            sortNoneView.setEnabled(enabled);
        }
        findViewById(R.id.ll_sbar).setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The Bundle is empty; URLs are supplied afterwards through setUrls.
     */
    public static FilterFragmentLookup newInstance() {

        FilterFragmentLookup fragment = new FilterFragmentLookup();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        filterHost = (FilterEffectHost) context;

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // rootView is inflated before any findViewById call below.
        rootView = inflater.inflate(R.layout.vecamera_fragment_lookup_base_layout, container, false);

        sortNoneView = (ImageView) findViewById(R.id.sort_none);
        sortNoneView.setOnClickListener(this::onSortNoneClick);

        // initViews creates the adapters and the seek bar that the loader callbacks and handlers
        // write to, and initHandler creates refreshHandler before loading starts.
        initViews();
        initHandler();
        loadSorts();
        return rootView;
    }


    /**
     * Always re-selects the tab for selectedSortId first. A non-negative index does nothing if it
     * is already applied or has no item. A cached file is applied directly. With no network, the
     * highlight reverts and a toast is shown. Otherwise a download starts, and its Finished
     * callback calls this method again. A negative index clears the filter.
     */
    public void applyFilterIndex(int index) {

        sortAdapter.selectById(selectedSortId);
        if (index >= 0) {
            FilterItem item = filterAdapter.getItemAt(index);
            if (appliedIndex != index && item != null) {
                //文件已存在则直接应用
                if (FileUtils.isExist(item.getLocalPath())) {
                    //设置选中的特效效果
                    applyFilterAt(index);
                    appliedIndex = index;
                    filterAdapter.setSelectedPosition(index);
                } else if (CoreUtils.checkNetworkInfo(context) == 0) {
                    // Moves the adapter highlight back to the filter that is really applied, since
                    // the clicked one cannot be fetched.
                    filterAdapter.setSelectedPosition(appliedIndex);
                    onToast(getString(R.string.please_open_wifi));
                    return;
                } else {
                    // Reset so that when Finished calls back with the same index, the appliedIndex
                    // != index check passes and the downloaded file gets applied.
                    appliedIndex = -1;
                    startDownload(index, item);
                }
            }
        } else {
            // A negative index reaches applyFilterAt(-1), which applies an empty config and leaves
            // nothing highlighted.
            appliedIndex = index;
            applyFilterAt(index);
            filterAdapter.setSelectedPosition(appliedIndex);
        }

    }

    public void setUrls(String typeUrl, String appDataUrl) {
        this.typeUrl = typeUrl;
        this.appDataUrl = appDataUrl;
    }


    private void initHandler() {
        // The callback returns false from handleRefreshMessage, so the Handler reports the message
        // as not fully handled.
        refreshHandler = new Handler(this::handleRefreshMessage);
    }

    private void initViews() {

        sortRecyclerView = (RecyclerView) findViewById(R.id.filter_sort);
        filterRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewFilter);
        strengthSeekBar = (ExtSeekBar2) findViewById(R.id.sbarStrength);
        seekBarText = (TextView) findViewById(R.id.seekbatText);
        diffView = (ImageView) findViewById(R.id.diff);

        sortRecyclerView.setLayoutManager(new CenterLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false, true));
        sortAdapter = new SortAdapter(getContext(), Glide.with(this));
        sortRecyclerView.setAdapter(sortAdapter);
        filterRecyclerView.setLayoutManager(filterLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        filterRecyclerView.setAdapter(filterAdapter = new FilterLookupAdapter(getContext(), Glide.with(this)));
        filterAdapter.setShowTitle(true);
        filterAdapter.setOnItemClickListener(this::onFilterItemClick);
        
        // 滑动滤镜列表时同步选中对应的分类
        ((ParallaxRecyclerView) filterRecyclerView).setListener(new ParallaxRecyclerView.ScrollStateListener() {

                    @Override
                    public void onScrollStart() {

                    }

                    @Override
                    public void onItemSelected(int position) {

                        if (scrollSyncEnabled) {

                            // A filter item's id is compared with the sort ids, so it names the
                            // sort the item belongs to; the first matching tab is highlighted and
                            // scrolled into view.
                            String sortId = allItems.get(position).getId();
                            for (int i = 0; i < sortAdapter.getItems().size(); i++) {
                                if (TextUtils.equals(sortId, sortAdapter.getItems().get(i).getId())) {
                                    sortAdapter.setSelectedPosition(i);
                                    sortRecyclerView.smoothScrollToPosition(i);
                                    return;
                                }
                            }

                        }

                    }

                    @Override
                    public void onScrollEnd() {

                    }
                });

        // Starts with no tabs and no selection until onSortLoaded fills the strip.
        sortAdapter.setItems(new ArrayList<>(), -1);
        sortAdapter.setOnItemClickListener(this::scrollToFilterItem);
        strengthSeekBar.setMinValue(0);
        strengthSeekBar.setMax(100);
        // On first creation currentConfig is null, so progress defaults to the max (100). If the
        // view is recreated after a config with default value 0.4, progress becomes 40.
        float defaultV = currentConfig != null ? currentConfig.getDefaultValue() : Float.NaN;
        final int defaultProgress = Float.isNaN(defaultV) ? strengthSeekBar.getMax() : (int) (defaultV * strengthSeekBar.getMax());
        // The same progress is set twice: once after layout through post, and again 300 ms later
        // through progressMessage.
        strengthSeekBar.post(() -> setStrengthProgress(defaultProgress));
        final Message message = new Message();
        message.what = progressMessage;
        message.obj = defaultProgress;
        messageHandler.sendMessageDelayed(message, 300);
        seekBarText.setText(String.format(Locale.getDefault(), "%d", defaultProgress));
        strengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Progress at which the last immediate apply was sent; it is used to measure jumps.
            int lastProgress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (fromUser) {

                    strength = progress / (strengthSeekBar.getMax() + 0.0f);
                    seekBarText.setText("" + progress);
                    // Drops any pending apply. A move of more than 8 points from lastProgress
                    // applies at once; smaller moves wait 100 ms. For example, with last at 50, a
                    // move to 55 is delayed, while a move to 60 applies now and sets last to 60.
                    messageHandler.removeMessages(applyMessage);
                    if (Math.abs(lastProgress - progress) > 8) {
                        messageHandler.sendEmptyMessage(applyMessage);
                        lastProgress = progress;
                    } else {
                        messageHandler.sendEmptyMessageDelayed(applyMessage, 100);
                    }

                    // Strength goes straight to the host and the recorder on every user change,
                    // apart from the throttled config reapply.
                    filterHost.setEffectStrength(progress * 1.0f / strengthSeekBar.getMax());
                    RecorderCore.setFilterValue(progress * 1.0f / strengthSeekBar.getMax());

                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, pending applies are replaced by one immediate apply, so the final
                // position is always applied.
                messageHandler.removeMessages(applyMessage);
                messageHandler.sendEmptyMessage(applyMessage);

            }
        });
        diffView.setOnTouchListener(this::onDiffTouch);
        // On first creation selectedIndex is -1, so the strength controls start disabled and
        // hidden.
        setControlsEnabled(selectedIndex >= 0);
    }

    /**
     * Highlights the first tab whose id matches and records it in selectedSortId; an unknown id
     * changes nothing.
     */
    private void selectSortById(String sortId) {

        if (sortAdapter != null && sortAdapter.getItems() != null) {

            for (int i = 0; i < sortAdapter.getItems().size(); i++) {

                if (TextUtils.equals(sortId, sortAdapter.getItems().get(i).getId())) {
                    sortAdapter.setSelectedPosition(i);
                    selectedSortId = sortId;
                    sortRecyclerView.smoothScrollToPosition(i);
                    return;
                }

            }
        }

    }

    /**
     * refreshMessage rebuilds allItems from all groups, assigns cache paths, sets appliedIndex to
     * selectedIndex, takes the title color from the current tab and refills the adapter.
     * unlockMessage re-enables scroll sync.
     */
    private boolean handleRefreshMessage(Message message) {

        switch (message.what) {

            case refreshMessage:
                ArrayList<FilterItem> list = new ArrayList<>();
                for (int i = 0; i < groups.size(); i++) {

                    list.addAll(groups.get(i).items);
                }
                for (FilterItem item : list) {
                    // Each item's local path is the same file that startDownload writes, so the
                    // FileUtils.isExist check in applyFilterIndex tells whether it is already
                    // downloaded.
                    item.setLocalPath(buildCachePath(item));
                }
                this.allItems = list;
                appliedIndex = selectedIndex;

                // The position is at least 1, so current tab 0 takes its color from tab 1;
                // getItemOrNull returns null for a missing position, which skips the color.
                final int currentPosition = Math.max(1, sortAdapter.getCurrentPosition());
                ISortApi sortItem = sortAdapter.getItemOrNull(currentPosition);
                if (sortItem != null) {
                    String newColor = sortItem.getBgColor();
                    if (!TextUtils.isEmpty(newColor)) {
                        // The sort's color is stored without '#', so the '#' is prefixed before
                        // parsing.
                        filterAdapter.setTitleBgColor(Color.parseColor('#' + newColor));
                    }
                }
                filterAdapter.setItems(list, selectedIndex);
                // A selection at 5 or beyond scrolls to selectedIndex + 3 (for example, 7 scrolls
                // to 10); otherwise the list scrolls to the start.
                if (selectedIndex >= 5) {
                    RecyclerUtil.scrollToPosition(selectedIndex + 3, filterLayoutManager, getContext(), false);
                } else
                    RecyclerUtil.scrollToPosition(0, filterLayoutManager, getContext(), false);
                break;
            case unlockMessage:
                scrollSyncEnabled = true;
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * selectedSortId is set before applyFilterIndex because that method first selects the tab by
     * selectedSortId.
     */
    private void onFilterItemClick(int index, FilterItem item) {
        selectedSortId = item.getId();
        selectedIndex = index;

        applyFilterIndex(index);
        setControlsEnabled(index >= 0);
        selectSortById(item.getId());
    }

    /**
     * Scrolls the tab strip, then jumps the filter list to the first ready item of that sort with
     * scroll sync off. Earlier unlock messages are removed, so repeated clicks restart the 800 ms
     * window. If no ready item matches, the filter list stays put.
     */
    private void scrollToFilterItem(int position, Object sortId) {

        sortRecyclerView.smoothScrollToPosition(position);
        for (int i = 0; i < allItems.size(); i++) {
            FilterItem item = allItems.get(i);
            if (item.getId().equals(sortId) && item.isReady()) {
                scrollSyncEnabled = false;
                RecyclerUtil.smoothScrollToPosition(i, filterLayoutManager, getContext());
                refreshHandler.removeMessages(unlockMessage);
                refreshHandler.sendEmptyMessageDelayed(unlockMessage, 800);
                break;
            }
        }
    }

    /**
     * Press-and-hold comparison: a press applies an empty config, and release or cancel reapplies
     * currentConfig. Returning true consumes the press so the matching UP or CANCEL event arrives
     * here.
     */
    private boolean onDiffTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {


            // The returned config is not stored, so currentConfig still holds the real filter to
            // restore on release.
            buildEmptyConfig();

        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

            if (currentConfig != null)
                filterHost.applyConfig(currentConfig, selectedIndex, selectedSortId);

        }

        return true;
    }

    private void onSortNoneClick(View v) {
        clearSelection();
    }

    /**
     * The path is the filter directory plus the MD5 of the URL, so the same URL always maps to the
     * same file.
     */
    private String buildCachePath(FilterItem item) {
        return StoragePaths.getFilterDir() + "/" + MD5.getMD5(item.getUrl());
    }

    /**
     * Returns the first matching position, or 0 when no sort matches, including a null id on first
     * load.
     */
    private int findSortPosition(List<ISortApi> sorts, String sortId) {

        int select = 0;
        for (int i = 0, size = sorts.size(); i < size; i++) {
            if (TextUtils.equals(sortId, sorts.get(i).getId())) {
                select = i;
                break;
            }
        }
        return select;
    }

    /**
     * Forgets the applied index and the sort, applies an empty config and hides the strength
     * controls.
     */
    private void clearSelection() {
        appliedIndex = -1;
        filterAdapter.setSelectedPosition(-1);
        selectedSortId = "";
        applyFilterAt(-1);
        setControlsEnabled(false);
    }

    /**
     * Loads in sequence: onSortLoaded requests sort 0, and each onDataLoaded or onFailed requests
     * the sort at index, then increments it. Requests stop once index reaches the tab count.
     */
    private void loadSorts() {
        sortLoader = new SortLoader(new SortLoader.SortLoadCallback() {
            // index is the position of the next sort to request; failedIndex is the position last
            // requested and starts at 0, which matches the first request.
            private int index;
            private int failedIndex;

            @Override
            public void onSortLoaded(ArrayList<ISortApi> sorts) {

                if (sorts != null && sorts.size() > 0) {
                    ISortApi item = sorts.get(0);
                    sortLoader.selectSort(item.getId(), item.getName());
                    // The first sort is asked for: its answer asks for the next one.
                    index = 1;
                    sortAdapter.setItems(sorts, findSortPosition(sorts, selectedSortId));

                } else {

                    sortAdapter.setItems(new ArrayList<>(), -1);
                }

            }

            @Override
            public void onDataLoaded(List modelList, String sortId) {

                ArrayList<FilterItem> list = (ArrayList<FilterItem>) modelList;
                if (list != null)
                    addSortGroup(list, sortId);
                // With 3 sorts: after the sort list loads, sort 0 is requested and index is 1.
                // Data for 0 requests 1 and index becomes 2. Data for 1 requests 2 and index
                // becomes 3. Data for 2 makes no request.
                if (index < sortAdapter.getItemCount()) {
                    ISortApi item = sortAdapter.getItemOrNull(index);
                    failedIndex = index;
                    sortLoader.selectSort(item.getId(), item.getName());
                }
                index++;


            }

            @Override
            public void onFailed() {

                // The failed sort's tab is removed and index steps back. For example, if sort 1
                // fails with index 2, the tab is removed, index becomes 1, and the sort that
                // shifted into position 1 is requested next.
                if (sortAdapter != null && sortAdapter.getItems().size() > failedIndex && failedIndex >= 0) {
                    sortAdapter.getItems().remove(failedIndex);
                    sortAdapter.notifyDataSetChanged();
                    index--;
                }

                if (index < sortAdapter.getItemCount()) {
                    ISortApi item = sortAdapter.getItemOrNull(index);
                    failedIndex = index;
                    sortLoader.selectSort(item.getId(), item.getName());

                }
                index++;
                // After a failure the list is refreshed too, using the groups loaded so far.
                if (isRunning && refreshHandler != null) refreshHandler.obtainMessage(refreshMessage).sendToTarget();

            }

            @Override
            public void onListLoaded(List list) {

            }
        }, typeUrl, appDataUrl, ApiClient.getFilterCubeType());
        sortLoader.load();
    }

    /**
     * Groups accumulate even when no refresh can be posted; they appear with the next refresh that
     * runs.
     */
    private void addSortGroup(ArrayList<FilterItem> set, String sortId) {
        FilterGroup group = new FilterGroup(set);
        groups.add(group);
        if (isRunning && refreshHandler != null) {
            refreshHandler.obtainMessage(refreshMessage).sendToTarget();
        }
    }

    private String selectedSortId;

    private ArrayList<FilterGroup> groups = new ArrayList<>();

    /**
     * Applies a config built with 0, at index -1 and sort "0", and returns it to the caller.
     */
    private VisualFilterConfig buildEmptyConfig() {
        VisualFilterConfig config = new VisualFilterConfig(0);
        filterHost.applyConfig(config, -1, "0");
        return config;
    }

    /**
     * Records the index in both selectedIndex and configIndex. It converts the item to a config,
     * applies it at the current strength and sends that strength to the recorder. A missing item
     * applies a zero config at index 0, and a negative index makes the empty config current.
     */
    private void applyFilterAt(int index) {
        this.selectedIndex = index;
        this.configIndex = index;
        if (index >= 0) {
            FilterItem item = filterAdapter.getItemAt(index);

            if (item != null) {
                currentConfig = FilterConfigConverter.convert(item);
                if (currentConfig != null) {
                    currentConfig.setDefaultValue(strength);
                    filterHost.applyConfig(currentConfig, index, selectedSortId);
                    RecorderCore.setFilterValue(strength);
                }

            } else {
                configIndex = 0;
                currentConfig = new VisualFilterConfig(0);
                filterHost.applyConfig(currentConfig, configIndex, selectedSortId);
            }
        } else {
            currentConfig = buildEmptyConfig();
        }
    }

    /**
     * One sort's filters, kept in arrival order; refreshMessage concatenates all groups.
     */
    static class FilterGroup {
        ArrayList<FilterItem> items;

        public FilterGroup(ArrayList<FilterItem> items) {
            this.items = items;
        }
    }

    public FilterFragmentLookup() {
    }


    /**
     * Only one download runs at a time: while any task is pending, a new request just redraws the
     * adapter. Tasks are keyed by filter position, which is also the id given to DownLoadUtils, so
     * each callback casts its id back to an adapter position.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void startDownload(int index, FilterItem item) {
        if (downloadTasks == null) {
            downloadTasks = new SparseArray<>();
        }
        if (downloadTasks.size() > 0) {
            filterAdapter.notifyDataSetChanged();
            return;
        }

        if (downloadTasks.get(index) == null) {
            DownLoadUtils downLoadUtils = new DownLoadUtils(getContext(), index, item.getUrl(), buildCachePath(item));
            downLoadUtils.DownFile(new IDownFileListener() {
                @Override
                public void Canceled(long id) {
                    int intId = (int) id;
                    if (downloadTasks != null) {
                        downloadTasks.remove(intId);
                    }
                    if (isRunning && refreshHandler != null && filterAdapter != null) {
                        filterAdapter.refreshSelection(intId);
                    }
                }

                @Override
                public void Finished(long id, String path) {
                    int intId = (int) id;
                    if (downloadTasks != null) {
                        downloadTasks.remove(intId);
                    }
                    // Only while running: the item gets the downloaded path, the adapter selects
                    // it, and applyFilterIndex then finds the file and applies it.
                    if (isRunning && refreshHandler != null) {
                        // 保存本地文件路径
                        item.setLocalPath(path);
                        // 切换选中项为当前完成下载的项
                        if (filterAdapter != null) {
                            filterAdapter.selectAndResetDownload(intId);
                            filterRecyclerView.smoothScrollToPosition(intId);
                            applyFilterIndex(intId);
                        }
                    }
                }

                @Override
                public void onProgress(long id, int progress) {
                    int intId = (int) id;
                    if (isRunning && refreshHandler != null && filterAdapter != null) {
                        filterAdapter.setDownloadProgress(intId, progress);
                    }
                }
            });

            // The task is recorded, and the adapter shows progress, only while the fragment is
            // running.
            if (isRunning && refreshHandler != null) {
                downloadTasks.put(index, downLoadUtils);
                if (filterAdapter != null) {
                    filterAdapter.startDownload(index);
                }
            }
        }
    }

    private ImageView sortNoneView;
    /**
     * Created lazily in startDownload; entries are removed on Canceled or Finished.
     */
    private SparseArray<DownLoadUtils> downloadTasks = null;
}
