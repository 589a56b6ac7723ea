/*
 * Lets the user browse effect categories and apply one effect to the video timeline through the
 * host editor, then tune it or remove it. onAttach reads the arguments and the host, onCreateView
 * builds the views, and setupSortList loads the categories through SortModelEx. When the
 * categories arrive, initPager builds one ViewPager2 page per category and keeps the horizontal
 * sort strip in step with the pager. A click on an item goes to applySelectedEffect, which works
 * out a time range and adds or updates the effect in the editor; a second click on an adjustable
 * effect opens an AdjustFragment panel instead. Back or the confirm button runs onBackPressed2,
 * which reports the effect, exits editing and clears the state that all these methods share: page
 * index, sort id, category, item index, filter and effect.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.AdjustFragment;
import com.pelvovik.manager.EffectManager;
import com.pelvovik.model.AdjustMenu;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.vecore.models.EffectInfo;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.util.ArrayList;

import app.edit.callback.EditorView;

import app.media.TimeUtils;

import app.editor.KeyFrameAdjuster;
import app.editor.EffectTagUtils;

public class EffectsFragment extends BaseFragment {
    // Id of the synthetic "collect" sort entry shown first
    private static final String COLLECT_ID = "_collect_id";

    private RecyclerView sortRecyclerView;
    protected ImageView sortNoneButton;
    private ViewPager2 viewPager;
    private FrameLayout panelContainer;
    private CustomLoadingView loadingView;
    private SortAdapter sortAdapter;
    private SortModelEx sortModel;
    private EditDataPageAdapter editDataAdapter;

    /**
     * Set in onAttach by casting the attaching Context, so the host activity must implement
     * EditorView; every playback, timeline and effect-list call goes through it.
     */
    private EditorView editorHost;
    private String typeUrl;
    private String dataUrl;
    /**
     * Passed to getApiSort on the first load and on every reload from the loading view.
     */
    private int paramMinVer;

    /**
     * sortList feeds the sort strip and pageList feeds the pager; both get the same entries in the
     * same order, so a position in one names the same category in the other.
     */
    private final ArrayList<ISortApi> sortList = new ArrayList<>();
    private final ArrayList<ISortApi> pageList = new ArrayList<>();

    /**
     * Starts at 1, the first real category, because position 0 is taken by the collect entry.
     */
    private int currentPageIndex = 1;
    /**
     * Index of the applied item within its page's data, or -1 when nothing is applied.
     */
    private int selectedItemIndex = -1;
    /**
     * Filter id the effect had when restoreSelection last ran on it; commitEffectEdit compares
     * against it to tell whether the filter changed.
     */
    private int selectedFilterId = -1;
    private String currentSortId;
    /**
     * True only after setEffectInfo is given a non-null effect; it makes applySelectedEffect keep
     * that effect's own time range.
     */
    private boolean editingExisting = false;
    /**
     * Sort id of the category the applied effect came from; together with selectedItemIndex it
     * detects a second click on the same item.
     */
    private String currentCategory;
    private EffectFilterInfo selectedFilter;
    private ExtEffectInfo selectedEffect;
    /**
     * Read from the UI config in onCreateView; it picks the layout and the layout manager mode,
     * and it makes onBackPressed2 exit without reporting the effect.
     */
    private boolean isPad = false;

    /**
     * Puts the given panel into the R.id.fragment container and shows it. commitAllowingStateLoss
     * lets the replace go through even after state has been saved, but then the change is not kept
     * if the activity is restored.
     */
    private void showFragment(BaseFragment fragment) {
        if (fragment == null) {
            return;
        }
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment, fragment)
                .commitAllowingStateLoss();
        panelContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The adapter gets the still-empty sortList first, so the strip exists before any data
     * arrives. If either URL is missing, the error is shown and sortModel stays null, which makes
     * reloadLoading return false.
     */
    private void setupSortList() {
        sortAdapter = new SortAdapter(Glide.with(this), getContext());
        sortRecyclerView.setLayoutManager(new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false, isPad));
        sortRecyclerView.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener(this::onSortSelected);
        sortAdapter.setItems(sortList, 1);
        if (TextUtils.isEmpty(typeUrl) || TextUtils.isEmpty(dataUrl)) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
            return;
        }
        sortModel = new SortModelEx(getContext(), typeUrl, dataUrl, "specialeffects", new SortModel.SortResultCallback() {
            @Override
            public void onSortData(ArrayList<ISortApi> list) {
                sortList.clear();
                pageList.clear();

                if (list != null && list.size() > 0) {
                    ISortApi sortApi = new ISortApi();
                    sortApi.setName(getResources().getString(R.string.vemultitrack_collect));
                    sortApi.setId(COLLECT_ID);
                    pageList.add(sortApi);
                    sortList.add(sortApi);
                    for (int i = 0; i < list.size(); i++) {
                        ISortApi api = list.get(i);
                        // Freeze-frame sorts are not offered as effects
                        if ("Freeze-Frame".equals(api.getName().trim()) || "定格".equals(api.getName().trim())) {
                            continue;
                        }
                        pageList.add(api);
                        sortList.add(api);
                    }
                }
                sortAdapter.setItems(sortList, 1);
                // An empty pageList takes the failure path and shows the no-data message instead
                // of building pages.
                if (pageList.size() <= 0) {
                    onFailed(getString(R.string.data_null));
                } else {
                    initPager();
                }
            }

            @Override
            public void onFailed(String message) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.loadError(message);
            }
        });
        sortModel.getApiSort(paramMinVer);
    }

    private void bindViews() {
        sortRecyclerView = (RecyclerView) findView(R.id.rv_sort);
        viewPager = (ViewPager2) findView(R.id.viewpager);
        panelContainer = (FrameLayout) findView(R.id.fragment);
        loadingView = (CustomLoadingView) findView(R.id.loading);
        // Cancel behaves like the back button. Reload retries only when a model exists, meaning
        // both URLs were present.
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {

            @Override
            public void onCancel() {
                onBackPressed2();
            }

            @Override
            public boolean reloadLoading() {
                if (sortModel != null) {
                    sortModel.getApiSort(paramMinVer);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Called when a sort strip entry is tapped. It moves the pager, switches the adapter's page
     * from the old index to the new one, and resets the new page's value to 0.
     */
    private void onSortSelected(int position, String sortId) {
        sortRecyclerView.smoothScrollToPosition(position);

        currentSortId = sortId;
        int previousPageIndex = currentPageIndex;
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, true);
        }
        if (editDataAdapter != null) {
            // switchFragment needs the old page index, so it is captured before the pager moves.
            editDataAdapter.switchFragment(previousPageIndex, position);
            editDataAdapter.setFragmentValue(position, 0);
        }
        currentPageIndex = position;

        // The collect page shows the current filter's file as its text, or null when no filter is
        // selected.
        if (COLLECT_ID.equals(sortAdapter.getSelectedItem().getId())) {
            editDataAdapter.setFragmentText(currentPageIndex, selectedFilter != null ? selectedFilter.getFile() + "" : null);
        }
    }

    private void onNoneClicked(View view) {
        clearSelectedEffect();
    }

    /**
     * Drops any old pages and picks the start page. If the effect being edited carries a category
     * tag that the strip can find, that category's position is used; otherwise the start page is
     * 1.
     */
    private void initPager() {
        if (editDataAdapter != null) {
            editDataAdapter.clearFragments();
        }
        currentPageIndex = 1;
        if (selectedEffect != null && selectedEffect.getTag() != null) {
            EffectsTag effectsTag = (EffectsTag) selectedEffect.getTag();
            if (effectsTag != null && !TextUtils.isEmpty(effectsTag.getCategory())) {
                currentCategory = effectsTag.getCategory();
                sortAdapter.setSelectedById(currentCategory);
                if (sortAdapter.getCurrentPosition2() >= 0) {
                    currentPageIndex = sortAdapter.getCurrentPosition2();
                    sortRecyclerView.scrollToPosition(currentPageIndex);
                }
            }
        }

        if (currentPageIndex < 0) {
            currentPageIndex = 1;
        }

        (editDataAdapter = new EditDataPageAdapter(this, pageList, dataUrl, "specialeffects", false, 4, new DataSelectionFragment.DataSelectionListener() {
            @Override
            public void onDataChanged(int index, ArrayList data) {
                // Only the page that is currently shown hides the loading view and updates the
                // current sort id.
                if (index == currentPageIndex) {
                    loadingView.setVisibility(View.GONE);
                    currentSortId = pageList.get(index).getId();
                }
            }

            @Override
            public void onItemClick(int index, Object itemModel, ISortApi sortApi) {
                // A negative index together with a null model is treated as a refresh signal: only
                // the collect page text is updated.
                if (index < 0 && itemModel == null) {
                    if (COLLECT_ID.equals(sortAdapter.getSelectedItem().getId())) {
                        editDataAdapter.setFragmentText(currentPageIndex, selectedFilter != null ? selectedFilter.getFile() + "" : null);
                    }
                    return;
                }
                // When the scene at the playhead is not valid, nothing is applied and the adapter
                // only reselects the clicked item's sort.
                if (editorHost.isSceneValid(editorHost.getCurrentPosition())) {
                    // A second click on the applied adjustable effect opens its adjust panel
                    boolean showAdjust = sortApi.getId().equals(currentCategory) && selectedItemIndex == index &&
                            selectedEffect != null && selectedEffect.isAdjust();

                    if (showAdjust) {
                        editorHost.onVideoPause();
                        // The panel is built only while it is hidden, so repeated clicks do not
                        // stack new panels.
                        if (panelContainer.getVisibility() == View.GONE) {
                            AdjustFragment fragment = AdjustFragment.newInstance(false);
                            fragment.setListener(new AdjustFragment.AdjustListener() {

                                @Override
                                public ArrayList<AdjustMenu> getMenus() {
                                    ArrayList<AdjustMenu> menuList = new ArrayList<>();
                                    if (selectedEffect != null) {
                                        menuList.addAll(EffectManager.getAdjustMenuList(hostContext, selectedEffect));
                                    }
                                    return menuList;
                                }

                                @Override
                                public void onMenuChanged(AdjustMenu menu, boolean canShowPoint) {
                                    editorHost.onVideoPause();
                                    if (selectedEffect != null) {
                                        KeyFrameAdjuster.applyMenuToEffect(menu, selectedEffect);
                                        editorHost.getEditorVideo().updatePip(selectedEffect);
                                    }
                                }

                                @Override
                                public void onSure() {
                                    removeFragment();
                                }

                                @Override
                                public void onReset() {
                                    if (selectedEffect != null) {
                                        KeyFrameAdjuster.resetEffect(selectedEffect);
                                        editorHost.getEditorVideo().updatePip(selectedEffect);
                                    }
                                }
                            });
                            showFragment(fragment);
                        }
                    } else {
                        // Applying a new item first closes any open adjust panel. If the category
                        // changes, the adapter is told about the previous category before the
                        // fields are moved to the clicked sort and index.
                        removeFragment();
                        if (currentCategory != null && !TextUtils.equals(currentCategory, sortApi.getId())) {
                            editDataAdapter.selectFragment(currentCategory);
                        }
                        currentSortId = sortApi.getId();
                        currentCategory = currentSortId;
                        selectedItemIndex = index;
                        applySelectedEffect();
                    }
                } else {
                    editDataAdapter.selectFragment(sortApi.getId());
                }
            }

        })).attachPlayer(editorHost.getEditor(), editorHost.getEditorVideo());

        viewPager.setAdapter(editDataAdapter);
        viewPager.setCurrentItem(currentPageIndex, false);
        // A limit equal to the page count keeps every category page created, so switching between
        // pages does not rebuild them.
        viewPager.setOffscreenPageLimit(pageList.size());
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageSelected(int position) {
                currentPageIndex = position;
                currentSortId = pageList.get(position).getId();
                sortAdapter.setSelectedById(currentSortId);
                sortRecyclerView.smoothScrollToPosition(position);

                if (COLLECT_ID.equals(sortAdapter.getSelectedItem().getId())) {
                    editDataAdapter.setFragmentText(currentPageIndex, selectedFilter != null ? selectedFilter.getFile() + "" : null);
                }
            }
        });
    }

    private void onSureClicked(View view) {
        onBackPressed2();
    }

    /**
     * Only hides the container; the child fragment stays in place until showFragment replaces it.
     */
    private void removeFragment() {
        panelContainer.setVisibility(View.GONE);
    }

    /**
     * The argument keys here must match the ones read back in onAttach.
     */
    public static EffectsFragment newInstance(String typeUrl, String dataUrl, int paramMinVer) {
        EffectsFragment fragment = new EffectsFragment();
        Bundle args = new Bundle();
        args.putString("type_url", typeUrl);
        args.putString("data_url", dataUrl);
        args.putInt("param_min_ver", paramMinVer);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Clears the selection marks on the current sort page, removes the effect from the editor's
     * effect list and drops the object, so the next apply builds a new ExtEffectInfo. The none
     * button stays disabled until an effect is applied again.
     */
    private void clearSelectedEffect() {
        if (editDataAdapter != null) {
            editDataAdapter.findSelected(currentSortId, -1);
        }
        selectedFilter = null;
        if (selectedEffect != null) {
            editorHost.getParamHandler().removeEffect(selectedEffect, false);
            selectedEffect = null;
        }
        editingExisting = false;
        sortNoneButton.setEnabled(false);
    }

    /**
     * Reads the clicked item from the current page and stops when there is no item or the fragment
     * is not active. The playable end excludes the tail. Example: if the timeline comes to 9 s and
     * the playhead to 9.5 s, begin drops to 8.8; a filter with duration 0 then gets 8.8 plus the
     * 3000 ms default, clipped to 9.
     */
    private void applySelectedEffect() {
        editorHost.onVideoPause();
        sortAdapter.setSelectedById(currentSortId);
        selectedFilter = (EffectFilterInfo) editDataAdapter.getFragmentItem(currentPageIndex, selectedItemIndex);
        if (selectedFilter == null || !active) {
            return;
        }
        // A registered id of 0 means the filter file is not ready, so a downloading message is
        // shown and nothing is applied.
        int effectFilterId = EffectManager.getInstance().getRegistered(selectedFilter.getFile());
        if (effectFilterId == 0) {
            showMessage(getString(R.string.dialog_download_ing));
            return;
        }
        float begin;
        float end;
        if (editingExisting) {
            begin = selectedEffect.getStartTime();
            end = selectedEffect.getEndTime();
        } else {
            begin = (selectedEffect != null
                    ? selectedEffect.getStartTime()
                    : TimeUtils.msToSeconds(editorHost.getCurrentPosition())
            );
            float timelineDuration = TimeUtils.msToSeconds(editorHost.getDuration() - editorHost.getParamHandler().getTailDuration());
            if (begin >= timelineDuration) {
                begin = timelineDuration - .2f;
            }
            end = begin + selectedFilter.getDuration();
            // Effects without a duration of their own last three seconds
            if (selectedFilter.getDuration() <= 0) {
                end = end + TimeUtils.msToSeconds(3000);
            }
            end = Math.min(end, timelineDuration);
        }
        // An existing effect object is reused, so picking another filter updates the same effect
        // instead of adding a second one.
        if (selectedEffect == null) {
            selectedEffect = new ExtEffectInfo(effectFilterId);
        } else {
            selectedEffect.setFilterId(effectFilterId);
        }
        selectedEffect.setDuration(selectedFilter.getDuration());
        // The range after the effect's own duration, which (0 for most) would leave it 0 long.
        selectedEffect.setTimelineRange(begin, end);
        selectedEffect.setUniformParamList(selectedFilter.getAllParamList());
        selectedEffect.setEffectRepeats(selectedFilter.getEffectRepeats());
        EffectTagUtils.applyFilterInfoWithCategory(selectedEffect, currentCategory, selectedFilter);
        // An effect already in the list only has its pip refreshed; otherwise it is added, and
        // addEffect may return null, in which case the player gets a null pip.
        if (editorHost.getParamHandler().getEffectList().contains(selectedEffect)) {
            editorHost.getEditorVideo().updatePip(selectedEffect, false);
        } else {
            IPip pip = editorHost.getParamHandler().addEffect(selectedEffect, true);
            editorHost.getEditorVideo().addPip(selectedEffect, pip != null ? pip.getPip() : null);
        }
        // Previews from begin to the effect's end, with playback starting at begin.
        editorHost.previewRange(
                TimeUtils.secondsToMs(begin),
                TimeUtils.secondsToMs(begin),
                TimeUtils.secondsToMs(selectedEffect.getEndTime())
        );
        sortNoneButton.setEnabled(true);
    }

    /**
     * Runs each time the fragment is shown again and brings the strip, the pager and the item
     * selection in line with selectedEffect. An effect without a category tag only disables the
     * none button. With no effect, the view returns to page 1 with nothing selected.
     */
    private void restoreSelection() {
        selectedFilterId = -1;
        currentCategory = null;
        if (selectedEffect != null) {
            EffectsTag tag = (EffectsTag) selectedEffect.getTag();
            if (tag == null || TextUtils.isEmpty(tag.getCategory())) {
                sortNoneButton.setEnabled(false);
                return;
            }

            selectedFilterId = selectedEffect.getFilterId();
            currentCategory = tag.getCategory();
            sortAdapter.setSelectedById(currentCategory);
            currentPageIndex = -1;

            if (sortAdapter.getCurrentPosition2() >= 0) {
                currentPageIndex = sortAdapter.getCurrentPosition2();
                if (currentPageIndex < 0) {
                    currentPageIndex = 1;
                }
                editDataAdapter.switchFragment(currentPageIndex, sortAdapter.getCurrentPosition2());
                sortRecyclerView.scrollToPosition(currentPageIndex);
            }
            viewPager.setCurrentItem(currentPageIndex, false);

            // The item is found by the tag's resource id within the restored page, and that index
            // is marked selected.
            selectedItemIndex = editDataAdapter.indexOfItem(currentPageIndex, tag.getResourceId());
            editDataAdapter.findSelected(tag.getCategory(), selectedItemIndex);
            sortNoneButton.setEnabled(true);
        } else {
            sortNoneButton.setEnabled(false);

            sortAdapter.setSelectedPosition(1);
            sortRecyclerView.scrollToPosition(1);
            // The old index is captured before the pager moves, as in onSortSelected.
            int previousPageIndex = currentPageIndex;
            viewPager.setCurrentItem(1, true);
            editDataAdapter.switchFragment(previousPageIndex, 1);

            currentSortId = sortAdapter.getSelectedId();
            editDataAdapter.findSelected(currentSortId, -1);
            editDataAdapter.setFragmentValue(1, 0);
            currentPageIndex = 1;
        }
    }

    @Override
    public int onBackPressed2() {
        if (panelContainer.getVisibility() == View.VISIBLE) {
            removeFragment();
            return -1;
        }
        int currentPosition = editorHost.getCurrentPosition();
        if (selectedFilter == null || isPad) {
            editorHost.exitEdit(false);
        } else {
            float position = TimeUtils.msToSeconds(currentPosition);
            float total = TimeUtils.msToSeconds(editorHost.getDuration() - editorHost.getParamHandler().getTailDuration());
            // Too little timeline left after the current position to hold the effect
            if (total - position < .2f) {
                showMessage(getString(R.string.add_failed));
                editorHost.exitEdit(false);
                return -1;
            }
            if (selectedEffect != null) {
                editorHost.onEffectApplied(selectedEffect.getFilterId(), selectedFilter.getName());
            }
            editorHost.exitEdit(false);

            if (selectedEffect != null) {
                EffectsTag tag = (EffectsTag) selectedEffect.getTag();
                if (tag != null && !isPad) {
                    editorHost.onResourceUsed(tag.getNId());
                }
            }
        }
        // Seeks back to the position read before editing ended.
        if (selectedEffect != null) {
            editorHost.onSeekTo(currentPosition, true);
        }
        // Resets the shared state so the next opening starts fresh; every path returns -1.
        editingExisting = false;
        selectedEffect = null;
        selectedFilter = null;
        return -1;
    }

    /**
     * Does anything only when an existing effect is being edited, and then selectedEffect is
     * expected to be non-null. If the filter id still matches the one stored by restoreSelection,
     * the editor is told the effect is unchanged; the filter info is then written back onto the
     * effect's tag.
     */
    public void commitEffectEdit() {
        if (!editingExisting) {
            return;
        }
        if (selectedEffect.getFilterId() == selectedFilterId) {
            editorHost.getParamHandler().onEffectUnchanged();
        }
        EffectTagUtils.applyFilterInfo(selectedEffect, selectedFilter);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast fails at attach time if the host does not implement EditorView.
        editorHost = (EditorView) activity;
        if (getArguments() != null) {
            typeUrl = getArguments().getString("type_url");
            dataUrl = getArguments().getString("data_url");
            paramMinVer = getArguments().getInt("param_min_ver");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // isPad must be known before inflating, since it picks the layout. bindViews must run
        // before setupSortList, which uses the loading view and the strip.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_effects, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_effects, container, false);
        }
        sortNoneButton = (ImageView) findView(R.id.sort_none);
        sortNoneButton.setOnClickListener(this::onNoneClicked);
        findView(R.id.btnSure).setOnClickListener(this::onSureClicked);
        findView(R.id.fragment).setOnClickListener(EffectsFragment::ignoreClick);
        TextView titleView = (TextView) findView(R.id.tvTitle);
        titleView.setText(R.string.edit_menu_picture_effects);

        bindViews();
        setupSortList();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles the model only if setupSortList created it, that is, when both URLs were
        // present.
        if (sortModel != null) {
            sortModel.recycle();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Posted to the pager's queue so restoring runs after the view is shown again; it is
        // skipped until pages exist.
        if (!hidden && editDataAdapter != null) {
            viewPager.post(this::restoreSelection);
        }
    }

    // Consumes clicks so they do not reach the views below the panel
    private static void ignoreClick(View view) {
    }

    /**
     * Pass an effect before showing the fragment to edit that effect, or null to add a new one.
     */
    public void setEffectInfo(ExtEffectInfo effect) {
        selectedEffect = effect;
        editingExisting = effect != null;
    }
}
