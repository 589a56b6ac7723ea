/*
 * Lets the user pick a camera filter from categories loaded over the network and set its strength.
 * Categories fetched with the type and data URLs fill a horizontal sort list that begins with a
 * fixed None entry. The same categories, without that entry, become ViewPager2 pages, so sort
 * index i maps to page i - 1. Tapping a downloaded item in a page builds a FilterInfo, takes its
 * strength from the seek bar and sends it to the FilterListener; a null FilterInfo means no
 * filter. The sort list, the page callbacks and the seek bar share currentPage, selectedId,
 * lookupIndex and lookupId, and restoreFilter reapplies the saved choice whenever the fragment is
 * shown again or the current page's data arrives.
 */
package com.pelvovik.fragment.recorder;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.models.VisualFilterConfig;
import com.dalrivio.camera.model.FilterItem;
import com.dalrivio.camera.utils.ApiClient;

import java.util.ArrayList;

import app.edit.callback.IndexedCallback;

import app.media.DialogUtils;

import filter.FilterConfigConverter;

import callback.EditCallback;

public class RecorderFilterFragment extends BaseFragment {

    private SortAdapter sortAdapter;
    /**
     * Entries shown in the sort list; when the list is non-empty, index 0 holds the None entry and
     * the fetched categories follow it.
     */
    private final ArrayList<ISortApi> sortItems = new ArrayList<>();
    /**
     * Fetched categories without the None entry, one per pager page, so page p corresponds to
     * sortItems entry p + 1.
     */
    private final ArrayList<ISortApi> pageItems = new ArrayList<>();
    private RecyclerView sortRecyclerView;
    private ViewPager2 viewPager;
    private CustomLoadingView loadingView;
    private EditDataPageAdapter pageAdapter;
    private String typeUrl;
    private String dataUrl;
    /**
     * Page the code treats as shown; onPageSelected and the selection methods update it, and it is
     * passed to the page adapter as the page being left when switching.
     */
    private int currentPage = 0;
    private String selectedId;
    private EditCallback sureListener;
    /**
     * Position and category id of the last item tapped in a page; they are used to fetch that item
     * and are stored in the resulting FilterInfo.
     */
    private int lookupIndex;
    private String lookupId;
    /**
     * Current filter choice; null means no filter, which disables the seek bar and is passed
     * unchanged to the listener.
     */
    private FilterInfo filterInfo;
    private ExtSeekBar2 seekBar;
    private SortModelEx sortModel;

    /**
     * Builds the horizontal category list with only the None entry, then requests the categories
     * when both URLs are set; without them it shows a URL error and never creates sortModel, so
     * reload has nothing to retry.
     */
    private void setupSortList() {
        WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(getContext());
        wrapContentLinearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        sortRecyclerView.setLayoutManager(wrapContentLinearLayoutManager);
        sortAdapter = new SortAdapter(Glide.with(this), getContext());
        sortRecyclerView.setAdapter(sortAdapter);

        sortItems.clear();
        pageItems.clear();
        // Add a "None" option at the beginning of the list
        sortItems.add(0, new ISortApi("0", Integer.toString(R.drawable.none_p), Integer.toString(R.drawable.none_n)));
        sortAdapter.setItems(sortItems, 1);
        sortAdapter.setFirstItemLocked(true);
        sortAdapter.setOnItemClickListener((IndexedCallback<String>) (index, id) -> onSortItemSelected(index, id));
        if (!TextUtils.isEmpty(typeUrl) && !TextUtils.isEmpty(dataUrl)) {
            // Each result rebuilds both lists from scratch, so a reload replaces the categories
            // rather than appending to them.
            sortModel = new SortModelEx(getContext(), typeUrl, dataUrl, ApiClient.getFilterCubeType(), new SortModel.SortResultCallback() {
                @Override
                public void onSortData(ArrayList<ISortApi> list) {
                    sortItems.clear();
                    pageItems.clear();

                    // A null or empty result leaves both lists empty, without even the None entry,
                    // and the size check below routes it to onFailed.
                    if (list != null && list.size() > 0) {
                        sortItems.add(0, new ISortApi("0", Integer.toString(R.drawable.none_p), Integer.toString(R.drawable.none_n)));
                        sortItems.addAll(list);
                        sortAdapter.setSelectedById(lookupId);
                        pageItems.addAll(list);
                    }

                    sortAdapter.setItems(sortItems, 1);
                    if (pageItems.size() <= 0) {
                        onFailed(getString(R.string.data_null));
                    } else {
                        initPager();
                    }
                }

                @Override
                public void onFailed(String msg) {
                    // Errors are shown on the loading view, whose reload action calls getApiSort
                    // again.
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.loadError(msg);
                }
            });
            sortModel.getApiSort();
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
        }
    }

    /**
     * Handles a tap in the sort list. Index 0 clears the filter and unmarks the page item. Any
     * other index moves the pager to page index - 1 and resets that page's value to 0; for
     * example, tapping sort entry 3 shows page 2.
     */
    private void onSortItemSelected(int index, String id) {
        if (index == 0) {
            if (pageAdapter != null) {
                pageAdapter.findSelected(selectedId, -1);
            }
            filterInfo = null;
            notifyFilterChanged();
        } else {
            selectedId = id;
            int targetPage = index - 1;
            int oldPage = currentPage;
            // The pager is moved only when needed, so a tap matching the shown page does not start
            // a scroll.
            if (viewPager.getCurrentItem() != targetPage) {
                viewPager.setCurrentItem(targetPage, true);
            }
            if (pageAdapter != null) {
                // The adapter gets the page being left, taken before the pager's page callback
                // moved currentPage.
                pageAdapter.switchFragment(oldPage, targetPage);
                pageAdapter.setFragmentValue(targetPage, 0);
            }
            currentPage = targetPage;
        }
    }

    private void onSureClick(View view) {
        onConfirm();
    }

    private void onAdjustClick(View view) {
        filterListener.onAdjust();
    }

    /**
     * Arguments use the keys type_url and data_url, which onAttach reads back into the URL fields.
     */
    public static RecorderFilterFragment newInstance(String typeUrl, String dataUrl) {
        RecorderFilterFragment filterFragment = new RecorderFilterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type_url", typeUrl);
        bundle.putString("data_url", dataUrl);
        filterFragment.setArguments(bundle);
        return filterFragment;
    }

    /**
     * Applies the item at lookupIndex on the current page. The cast expects filter pages to hold
     * FilterItem objects; a null item ends the call with no change.
     */
    private void applyFilterFromPage() {
        sortAdapter.setSelectedById(selectedId);
        FilterItem filterItem = (FilterItem) pageAdapter.getFragmentItem(currentPage, lookupIndex);
        if (filterItem == null) return;

        // Only a file already on disk becomes a filter. Otherwise the item is handed back to the
        // page adapter, or a message asks the user to open Wi-Fi when the network check returns 0.
        if (FileUtils.isExist(filterItem.getLocalPath())) {
            VisualFilterConfig filterConfig = FilterConfigConverter.convert(filterItem);
            // Strength is the seek bar's fraction of its maximum; for example, progress 40 of 100
            // gives 0.4.
            filterConfig.setDefaultValue(seekBar.getProgress() * 1.0f / seekBar.getMax());
            seekBar.setEnabled(true);
            sortAdapter.setFirstItemSpecial(false);
            filterInfo = new FilterInfo(filterConfig, lookupIndex, lookupId);
            // A converted config with id 0 is recorded with lookup id "0" and index -1, which
            // restoreFilter and initPager treat as the None choice.
            if (filterConfig.getId() != 0) {
                filterInfo.setLookupID(lookupId);
                filterInfo.setLookupIndex(lookupIndex);
            } else {
                filterInfo.setLookupID("0");
                filterInfo.setLookupIndex(-1);
            }
            notifyFilterChanged();
        } else {
            if (CoreUtils.checkNetworkInfo(getActivity()) == 0) {
                DialogUtils.showMessage(getContext(), "", getString(R.string.please_open_wifi), 0);
            } else {
                pageAdapter.setFragmentOption(currentPage, lookupIndex);
            }
        }
    }

    /**
     * Brings the views back in line with filterInfo. A null choice or lookup id "0" falls back to
     * resetToNone. Otherwise it selects the saved category, switches to its page, reselects the
     * saved resource and refreshes lookupIndex so seek bar changes keep applying to that item.
     */
    private void restoreFilter() {
        if (filterInfo != null) {
            if ("0".equals(filterInfo.getLookupID())) {
                resetToNone();
            } else {
                sortAdapter.setSelectedById(filterInfo.getCategory());
                sortAdapter.setFirstItemSpecial(false);
                if (sortAdapter.getSelectedIndex() >= 0) {
                    // The page is the sort index minus the None entry, kept at least 0; for
                    // example, sort index 3 gives page 2. When the category is not found, the
                    // current page is kept.
                    int page = Math.max(sortAdapter.getSelectedIndex() - 1, 0);
                    pageAdapter.switchFragment(currentPage, page);
                    currentPage = page;
                    sortRecyclerView.scrollToPosition(currentPage);
                }
                viewPager.setCurrentItem(currentPage, false);
                pageAdapter.setFragmentSelection(currentPage, filterInfo.getResourceId());
                lookupIndex = pageAdapter.indexOfItem(currentPage, filterInfo.getResourceId());
                seekBar.setEnabled(true);
            }
        } else {
            resetToNone();
        }
    }

    /**
     * Sends the current choice, possibly null, to the listener; the seek bar is only disabled
     * here, never enabled.
     */
    private void notifyFilterChanged() {
        if (filterInfo == null) {
            seekBar.setEnabled(false);
        }
        if (filterListener != null) {
            filterListener.onFilterApplied(filterInfo);
        }
    }

    private void resetToNone() {
        // Returns early when the seek bar or sort adapter has not been created yet.
        if (sortAdapter == null || seekBar == null) return;
        seekBar.setEnabled(false);
        // Moves the sort list and the pager back to their first entries, resets page 0's value to
        // 0 and unmarks any selected page item.
        sortAdapter.setFirstItemSpecial(true);
        sortAdapter.setSelectedPosition(1);
        sortRecyclerView.scrollToPosition(0);
        viewPager.setCurrentItem(0, true);
        if (pageAdapter != null) {
            pageAdapter.switchFragment(currentPage, 0);
        }
        selectedId = sortAdapter.getSelectedId();
        if (pageAdapter != null) {
            pageAdapter.findSelected(selectedId, -1);
            pageAdapter.setFragmentValue(0, 0);
        }
        // Set last because switchFragment above needs the page being left.
        currentPage = 0;
    }

    /**
     * Rebuilds the pager for the current pageItems, starting on the saved category's page when a
     * real filter is set.
     */
    private void initPager() {
        if (pageAdapter != null) {
            pageAdapter.clearFragments();
        }
        currentPage = 0;

        if (filterInfo != null && !"0".equals(filterInfo.getLookupID())) {
            sortAdapter.setSelectedById(filterInfo.getCategory());
            // The sort index minus one for the None entry can come out negative when no category
            // matches; the check below clamps it to 0.
            currentPage = sortAdapter.getSelectedIndex() - 1;
        }

        if (currentPage < 0) currentPage = 0;
        pageAdapter = new EditDataPageAdapter(this, pageItems, dataUrl, ApiClient.getFilterCubeType(), true, 1, new DataSelectionFragment.DataSelectionListener() {
            @Override
            public void onDataChanged(int index, ArrayList url) {
                // Only data for the shown page hides the loader and restores the selection; other
                // pages loading in the background are ignored.
                if (index == currentPage) {
                    loadingView.setVisibility(View.GONE);
                    selectedId = pageItems.get(index).getId();
                    restoreFilter();
                }
            }

            @Override
            public void onItemClick(int index, Object data, ISortApi sortInfo) {
                // Records the tapped item as the lookup target before applying it.
                pageAdapter.findSelected(sortInfo.getId(), index);
                selectedId = sortInfo.getId();
                lookupId = selectedId;
                lookupIndex = index;
                applyFilterFromPage();
            }
        });
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentPage, false);
        // Keeps every page alive, so switching categories does not recreate them.
        viewPager.setOffscreenPageLimit(pageItems.size());
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // Page p maps to sort entry p + 1 because of the None entry; selecting by id keeps
                // the two in step.
                selectedId = pageItems.get(position).getId();
                sortAdapter.setSelectedById(selectedId);
                // For pages above 1 the scroll target is the entry itself, e.g. page 3 scrolls to
                // sort index 4; for pages 0 and 1 it is the entry before it.
                if (position <= 1) {
                    sortRecyclerView.scrollToPosition(position);
                } else {
                    sortRecyclerView.scrollToPosition(position + 1);
                }
                // Neighbours on both sides are refreshed and reset; at the edges these indexes
                // fall outside the page range.
                pageAdapter.refreshFragment(position - 1);
                pageAdapter.resetFragment(position + 1);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.vemultitrack_live_fragment_recorder_filter;
    }

    @Override
    public void initView(View view) {
        // Giving the root a no-op click listener makes it consume clicks instead of passing them
        // to views behind it.
        findView(R.id.rl_root).setOnClickListener(v -> ignoreClick(v));
        findView(R.id.iv_sure).setOnClickListener(v -> onSureClick(v));
        seekBar = (ExtSeekBar2) findView(R.id.seekbar);
        seekBar.setVisibility(View.VISIBLE);
        sortRecyclerView = (RecyclerView) findView(R.id.filter_sort);
        viewPager = (ViewPager2) findView(R.id.viewpager);
        loadingView = (CustomLoadingView) findView(R.id.loading);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only an active filter reacts. The stored strength changes only when it differs
                // from the new fraction by more than 0.1, so 0.5 to 0.55 keeps 0.5 but 0.5 to 0.65
                // stores 0.65. The listener is notified on every change either way.
                if (filterInfo != null) {
                    VisualFilterConfig config = filterInfo.getLookupConfig();
                    if (Math.abs(config.getDefaultValue() - progress * 1.0f / seekBar.getMax()) > 0.1) {
                        config.setDefaultValue(progress * 1.0f / seekBar.getMax());
                    }
                    notifyFilterChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (filterListener != null) {
                    filterListener.onSeekStart();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (filterListener != null) {
                    filterListener.onSeekStop();
                }
            }
        });
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onConfirm();
            }

            @Override
            public boolean reloadLoading() {
                // Reload works only after a category request has been created.
                if (sortModel != null) {
                    sortModel.getApiSort();
                    return true;
                }
                return false;
            }
        });

        findView(R.id.tv_adjust).setOnClickListener(v -> onAdjustClick(v));
        setupSortList();
    }

    @Override
    public int onConfirm() {
        if (sureListener != null) {
            sureListener.onSure();
        }
        return 0;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host becomes the confirm callback only if it implements EditCallback; setListener
        // can set or replace it later.
        if (context instanceof EditCallback) {
            sureListener = (EditCallback) context;
        }
        if (getArguments() != null) {
            typeUrl = getArguments().getString("type_url");
            dataUrl = getArguments().getString("data_url");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, the saved filter is reapplied to the views.
        if (!hidden) {
            restoreFilter();
        }
    }

    /**
     * Host hooks for the applied filter or null, the adjust button, and the start and end of a
     * seek bar drag.
     */
    public interface FilterListener {
        void onFilterApplied(FilterInfo filterInfo);

        void onAdjust();

        void onSeekStart();

        void onSeekStop();
    }

    private FilterListener filterListener;

    public void setFilterListener(FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    private static void ignoreClick(View view) {}

    public void setListener(EditCallback listener) {
        this.sureListener = listener;
    }
}
