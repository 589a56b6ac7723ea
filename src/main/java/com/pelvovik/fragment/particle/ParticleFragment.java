/*
 * Lets the user paint particle effects onto the editor's video by dragging on a touch layer placed
 * over the preview. Categories are fetched from the configured URLs through SortModelEx; if the
 * fetch fails or returns nothing, one default category is used instead. initPager builds a
 * ViewPager2 of item pages and keeps a horizontal sort bar in step with it. Choosing an item runs
 * applyParticle, which unzips the resource and parses its config into currentParticleInfo. Each
 * touch stroke emits a copy of that template, and a delayed handler message then keeps or discards
 * it; kept strokes can be undone one at a time and are handed to the editor on back press.
 */
package com.pelvovik.fragment.particle;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.manager.ParticleManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.ParticleConfigInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.edit.ParticleView;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.vecore.base.lib.utils.FileUtils;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.edit.callback.EditorView;
import app.edit.callback.IndexedCallback;

import app.media.TimeUtils;
import app.media.PathUtils2;

public class ParticleFragment extends BaseFragment {

    private ParticleSettingFragment settingFragment;
    private String typeUrl, dataUrl;
    private TextView hintView;
    private CustomLoadingView loadingView;
    private RecyclerView sortRecycler;
    private ViewPager2 viewPager;
    private final ArrayList<ISortApi> sortList = new ArrayList<>();
    private SortAdapter sortAdapter;
    private EditDataPageAdapter particleAdapter;
    /**
     * Index of the chosen item within the current page; applyParticle uses it with currentPage to
     * look up the category.
     */
    private int selectedItemIndex;
    private SortModelEx sortModel;
    /**
     * Set in onCreateView: true with span 1 on phones, false with span 4 on pads, and passed on to
     * the page adapter.
     */
    private boolean isPhoneLayout;
    private int spanCount;
    // Finishes the particle that was just emitted
    private final int MSG_EMIT_TICK = 200;
    // Turns the editor's trim mode back on after emitting
    private final int MSG_RESUME_VIDEO = 201;
    /**
     * Bound to the looper of the thread that creates the fragment; handleMessage returns false for
     * both message kinds.
     */
    private final Handler handler = new Handler(Looper.myLooper(), this::handleMessage);
    private LinearLayout settingLayout;
    /**
     * Index into sortList of the page shown; clamped to 0 whenever the sort adapter reports a
     * negative position.
     */
    private int currentPage = 0;
    /**
     * Makes restoreSelection act only once per loadSortData call.
     */
    private boolean selectionRestored = false;
    /**
     * Slider values as fractions of the bar maximum, written by the inline bars or the setting
     * panel and applied to the particle on each touch down.
     */
    private float sizeValue = 0.5f;
    private float speedValue = 0.5f;
    private float densityValue = 0.5f;
    /**
     * The particle being emitted by the current stroke; null between strokes and after the emit
     * tick is handled.
     */
    private ParticleInfo emittingInfo;
    private EditorView editorHost;
    private ExtSeekBar2 sizeBar;
    private ExtSeekBar2 densityBar;
    private TextView tipView;
    /**
     * Particles kept from finished strokes, in emit order, so undo removes the newest one.
     */
    private List<ParticleInfo> addedParticles = new ArrayList<>();
    private RelativeLayout sortLayout;
    private RelativeLayout bottomMenuLayout;
    private BaseFragment currentChildFragment;
    private View fragmentContainer;
    private String lastSortId;
    private String selectedSortId;
    /**
     * Template for new strokes; null until an item is applied, or after the "-1" item is chosen.
     */
    private ParticleInfo currentParticleInfo;

    public ParticleFragment() {
    }

    public static ParticleFragment newInstance() {
        return new ParticleFragment();
    }

    /**
     * The setting fragment is created once and reused; its listener writes into the same fields as
     * the inline bars, so whichever control moved last wins.
     */
    private void showSettingPanel() {
        if (settingFragment == null) {
            settingFragment = ParticleSettingFragment.newInstance();
            settingFragment.setListener(new ParticleSettingFragment.ParticleSettingListener() {
                @Override
                public void onSpeedChanged(float value) {
                    speedValue = value;
                }

                @Override
                public void onSizeChanged(float value) {
                    sizeValue = value;
                }

                @Override
                public void onDensityChanged(float value) {
                    densityValue = value;
                }
            });
        }
        showChildFragment(settingFragment);
        hintView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs after the shown page first gets data. With an earlier particle chosen, it reselects
     * that particle's sort, page and item; otherwise it selects the first sort and resets page 0
     * to item 0.
     */
    private void restoreSelection() {
        if (!selectionRestored) {
            if (particleAdapter != null) {
                selectionRestored = true;
                if (currentParticleInfo != null) {
                    lastSortId = currentParticleInfo.getSortApi().getId();
                    sortAdapter.setSelectedById(lastSortId);
                    // A negative position means the sort id was not found, so the page is left as
                    // it was.
                    if (sortAdapter.getCurrentPosition2() >= 0) {
                        particleAdapter.switchFragment(currentPage, sortAdapter.getCurrentPosition2());
                        currentPage = sortAdapter.getCurrentPosition2();
                        sortRecycler.scrollToPosition(currentPage);

                    }

                    viewPager.setCurrentItem(currentPage, false);
                    particleAdapter.setFragmentSelection(currentPage, currentParticleInfo.getCategoryApi().getId());

                    // Stores the item's index so a later applyParticle finds the same category.
                    selectedItemIndex = particleAdapter.indexOfItem(currentPage, currentParticleInfo.getCategoryApi().getId());
                    return;
                }

                sortAdapter.setSelectedPosition(0);
                sortRecycler.scrollToPosition(0);
                viewPager.setCurrentItem(0, true);
                particleAdapter.switchFragment(currentPage, 0);
                selectedSortId = sortAdapter.getSelectedId();
                particleAdapter.findSelected( selectedSortId, -1);
                particleAdapter.setFragmentValue(0, 0);
                currentPage = 0;
            }
        }
    }

    /**
     * Deletes the newest kept particle from the editor, seeks to its start so the user sees where
     * it was, and disables the revoke button once the list is empty.
     */
    private void undoLastParticle() {
        if (addedParticles != null && addedParticles.size() > 0) {
            ParticleInfo remove = addedParticles.remove(addedParticles.size() - 1);
            editorHost.getEditorVideo().deletePIP(remove.getParticle(), false);
            editorHost.onSeekTo(remove.getStart(), true);
            editorHost.getEditor().refresh();
            findView(R.id.btnRevoke).setEnabled(addedParticles.size() > 0);
        }
    }

    private void applyParticle(ISortApi mSortApi) {
        // The chosen item comes from the shown page at selectedItemIndex, not from the sort passed
        // in.
        ICategoryApi mCategoryApi = (ICategoryApi) particleAdapter.getFragmentItem(currentPage, selectedItemIndex);
        // The "-1" item clears the template, so later touches emit nothing.
        if ("-1".equals(mCategoryApi.getId())) {
            currentParticleInfo = null;
            return;
        }
        if (!FileUtils.isExist(mCategoryApi.getLocalPath())) {
            return;
        }
        // Choosing the same item again while the bottom menu is hidden (the multi-category layout)
        // opens the setting panel instead of reloading it.
        if (currentParticleInfo != null && currentParticleInfo.getCategoryApi().getId().equals(mCategoryApi.getId()) && bottomMenuLayout.getVisibility() == View.GONE) {
            showSettingPanel();
            return;
        }

        // The unzip target comes from the file and local path, and an existing directory is
        // reused, so each resource is unzipped only once.
        String unzipPath = PathUtils2.getUnzipPath(mCategoryApi.getFile() + mCategoryApi.getLocalPath());
        if (!FileUtils.isExist(unzipPath)) {
            try {
                FileUtils.unzip(mCategoryApi.getLocalPath(), unzipPath);
            } catch (IOException e) {
                showMessage(e.toString());
                return;
            }
        }

        ParticleConfigInfo particleConfigInfo = ParticleManager.getInstance().parsingConfig(unzipPath);
        if (particleConfigInfo == null) {
            showMessage(getString(R.string.unknown_mistake));
            return;
        }

        // The existing template is updated in place instead of being replaced with a new object.
        if (currentParticleInfo == null) {
            currentParticleInfo = new ParticleInfo(mSortApi, mCategoryApi);
        } else {
            currentParticleInfo.setParticle(mSortApi, mCategoryApi);
        }

        currentParticleInfo.setLocalPath(unzipPath);
        currentParticleInfo.setConfig(particleConfigInfo.getConfig(null));

    }

    /**
     * One category or none gives a horizontal list with the inline sliders, bottom menu and tip
     * shown; more than one shows the sort bar instead and hides those.
     */
    private void initPager() {
        CategoryConfig categoryConfig = new CategoryConfig();
        categoryConfig.typeUrl = typeUrl;
        categoryConfig.dataUrl = dataUrl;
        categoryConfig.type = "particle";
        if (sortList.size() <= 1) {
            sortLayout.setVisibility(View.GONE);
            settingLayout.setVisibility(View.VISIBLE);
            bottomMenuLayout.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.VISIBLE);
            categoryConfig.isHorizontal = true;
            categoryConfig.isNone = false;
        } else {
            sortLayout.setVisibility(View.VISIBLE);
            settingLayout.setVisibility(View.GONE);
            bottomMenuLayout.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
            categoryConfig.spanCount = 4;
        }


        // Fragments of the old adapter are cleared before a new adapter replaces it.
        if (particleAdapter != null) {
            particleAdapter.clearFragments();
        }

        // Reopens the page of the category the current particle came from.
        if (currentParticleInfo != null) {
            sortAdapter.setSelectedById(currentParticleInfo.getSortApi().getId());
            currentPage = sortAdapter.getCurrentPosition2();
        }

        if (currentPage < 0) {
            currentPage = 0;
        }

        particleAdapter = new EditDataPageAdapter(this, sortList, dataUrl, "particle", isPhoneLayout, spanCount, new DataSelectionFragment.DataSelectionListener() {
            boolean initialized = false;

            @Override
            public void onDataChanged(int position, ArrayList mDataBeans) {
                // Data for pages other than the one shown is ignored.
                if (position == currentPage) {
                    loadingView.setVisibility(View.GONE);
                    selectedSortId = sortList.get(position).getId();
                    restoreSelection();
                    // Only the first data load selects item 0 of sort "0" and applies the first
                    // category as the starting template.
                    if (!initialized) {
                        initialized = true;
                        particleAdapter.findSelected("0", 0);
                        applyParticle(sortList.get(0));
                    }
                }
            }

            @Override
            public void onItemClick(int position, Object mObj, ISortApi sortApi) {
                // Checks the current particle's timeline start, or the playhead when there is
                // none, and ignores the click if the editor rejects that point.
                int currentPoint = currentParticleInfo == null ? editorHost.getCurrentPosition() : TimeUtils.secondsToMs(currentParticleInfo.getTimelineStart());
                if (!editorHost.isSceneValid(currentPoint)) return;
                selectedSortId = sortApi.getId();
                lastSortId = selectedSortId;
                selectedItemIndex = position;
                applyParticle(sortApi);
                particleAdapter.findSelected(selectedSortId, selectedItemIndex);
            }
        });
        viewPager.setAdapter(particleAdapter);
        viewPager.setCurrentItem(currentPage, false);

        // Swiping the pager moves the sort bar's selection and scroll to the same index.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                selectedSortId = sortList.get(position).getId();
                sortAdapter.setSelectedById(selectedSortId);
                sortRecycler.smoothScrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The child is hidden, not removed, so the setting panel keeps its state and can be shown
     * again.
     */
    private void removeFragment() {
        if (currentChildFragment != null) {
            getChildFragmentManager().beginTransaction().hide(currentChildFragment).commitAllowingStateLoss();
        }
        currentChildFragment = null;
        hintView.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.GONE);
    }

    /**
     * Hides any panel already shown, adds the fragment into the fragment container the first time
     * it is needed or just shows it, then records it as current.
     */
    private void showChildFragment(BaseFragment fragment) {
        if (fragment == null) return;
        FragmentManager fragmentManager = getChildFragmentManager();
        if (currentChildFragment != null) {
            fragmentManager.beginTransaction().hide(currentChildFragment).commitAllowingStateLoss();
        }
        if (!fragment.isAdded()) {
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            // commitAllowingStateLoss lets these commits run even after the host has saved its
            // state.
            fragmentManager.beginTransaction().add(R.id.fragment, fragment).show(fragment).commitAllowingStateLoss();
        } else {
            fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
        }
        fragmentContainer.setVisibility(View.VISIBLE);
        currentChildFragment = fragment;
    }

    /**
     * Removing any pending message first means repeated calls give one resume, 500 ms after the
     * last call.
     */
    private void scheduleVideoResume() {
        handler.removeMessages(MSG_RESUME_VIDEO);
        handler.sendEmptyMessageDelayed(MSG_RESUME_VIDEO, 500);
    }

    /**
     * Adds a new ParticleView to the editor's container; called on create and each time the
     * fragment is shown again, since back press empties the container.
     */
    private void addTouchLayer() {
        ParticleView touchLayer = new ParticleView(getContext());
        touchLayer.setListener(new ParticleView.ParticleTouchListener() {
            // Guards stopEmitting so endEmit and the tick message run once per stroke, as both
            // reaching the end of the video and touch up call it.
            boolean emitEnded = false;

            private void stopEmitting() {
                // Trim mode off and pause happen on every call, even when nothing is being
                // emitted.
                editorHost.setTrimMode(false);
                editorHost.onVideoPause();
                if (!emitEnded && emittingInfo != null) {
                    emitEnded = true;
                    emittingInfo.endEmit();
                    handler.removeMessages(MSG_EMIT_TICK);
                    // The 300 ms delay runs before MSG_EMIT_TICK measures and keeps or discards
                    // the stroke.
                    handler.sendEmptyMessageDelayed(MSG_EMIT_TICK, 300);
                }
            }

            @Override
            public void onTouchDown(float x, float y) {
                // Each stroke starts fresh: the guard is reset, the video paused and any open
                // panel closed.
                emitEnded = false;
                editorHost.onVideoPause();
                if (currentChildFragment != null) {
                    removeFragment();
                }
                emittingInfo = null;
                if (currentParticleInfo != null) {
                    // Slider values go into the template before copying, so the copy carries them.
                    currentParticleInfo.getParticle().setSize(sizeValue);
                    currentParticleInfo.getParticle().setSpeed(speedValue);
                    currentParticleInfo.getParticle().setDensity(densityValue);
                    // Each stroke gets its own id and its own copy of the config, so it is a
                    // separate particle from the template and from earlier strokes.
                    emittingInfo = currentParticleInfo.copy();
                    emittingInfo.setId(TimeUtils.generateId());
                    emittingInfo.setConfig(currentParticleInfo.getConfig().copy());
                    // The stroke starts at the current playhead, converted from milliseconds to
                    // seconds.
                    float delay = TimeUtils.msToSeconds(editorHost.getCurrentPosition());
                    PointF position = new PointF(x, y);
                    emittingInfo.preEmit(position, delay);
                    // The pip is registered with the editor before emission begins and playback
                    // starts.
                    editorHost.getEditorVideo().updatePip(emittingInfo.getPip(), true);
                    emittingInfo.doEmit(position);
                    editorHost.onVideoStart();
                }

            }

            @Override
            public void onTouchMove(float x, float y) {
                if (emittingInfo != null) {
                    // Reaching the video's duration ends the stroke with a message, the same as
                    // lifting the finger.
                    if (editorHost.getCurrentPosition() >= editorHost.getDuration()) {
                        showMessage("已达最大时间");
                        stopEmitting();
                        return;
                    }
                    emittingInfo.emitPosition(new PointF(x, y));
                }
            }

            @Override
            public void onTouchUp() {
                stopEmitting();
            }
        });
        editorHost.getContainer().addView(touchLayer);
    }

    private void initSortList() {
        sortRecycler = (RecyclerView) findView(R.id.rv_sort);
        viewPager = (ViewPager2) findView(R.id.viewpager);
        // Horizontal sort bar whose layout manager centres the chosen item when scrolled to.
        sortRecycler.setLayoutManager(new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        sortAdapter = new SortAdapter(Glide.with(this), hostContext);
        sortRecycler.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener((IndexedCallback<String>) this::onSortSelected);
    }

    private void initViews() {
        // Both btnSure and ivSure go through onBackPressed2.
        findView(R.id.btnSure).setOnClickListener(this::onSureClicked);
        ((TextView) findView(R.id.tvTitle)).setText(R.string.edit_menu_particle);
        loadingView = (CustomLoadingView) findView(R.id.loading);
        // Cancel leaves the screen; reload reruns the sort request and returns true only when a
        // sort model exists.
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed2();

            }

            @Override
            public boolean reloadLoading() {
                if (sortModel != null) {
                    sortModel.getApiSort();
                    return true;
                }
                return false;
            }
        });
        hintView = (TextView) findView(R.id.tvHint);
        fragmentContainer = findView(R.id.fragment);
        initSortList();
        settingLayout = (LinearLayout) findView(R.id.llSetting);
        sizeBar = (ExtSeekBar2) findView(R.id.bar_size);
        densityBar = (ExtSeekBar2) findView(R.id.bar_density);
        sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Stores the fraction of the bar, e.g. progress 30 of max 100 gives 0.3;
                    // programmatic changes are ignored.
                    sizeValue = progress * 1f / seekBar.getMax();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        densityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    densityValue = progress * 1f / seekBar.getMax();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sortLayout = (RelativeLayout) findView(R.id.rlSort);
        bottomMenuLayout = (RelativeLayout) findView(R.id.rlBottomMenu);
        tipView = (TextView) findView(R.id.tvTip);
        findView(R.id.btnRevoke).setOnClickListener(this::onRevokeClicked);
        findView(R.id.ivSure).setOnClickListener(this::onConfirmClicked);
    }

    /**
     * switchFragment needs the old page, taken before the pager's page callback moves currentPage.
     * The new page's value is reset to item 0.
     */
    private void onSortSelected(int position, String id) {
        sortRecycler.smoothScrollToPosition(position);
        this.selectedSortId = id;
        int oldPage = currentPage;
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, true);
        }

        if (particleAdapter != null) {
            particleAdapter.switchFragment(oldPage, position);
            particleAdapter.setFragmentValue(position, 0);
        }
        // Also set here because onPageSelected does not fire when the pager already shows this
        // page.
        this.currentPage = position;
    }

    private void onSureClicked(View view) {
        onBackPressed2();
    }

    private void onRevokeClicked(View view) {
        undoLastParticle();
    }

    private void onConfirmClicked(View view) {
        onBackPressed2();
    }


    /**
     * The emit tick clamps the end time to the video duration and refreshes the particle. Strokes
     * shorter than 0.1 s are deleted with a toast; longer ones are named, kept and enable revoke.
     * In both cases trim mode is scheduled to come back on and emittingInfo is cleared. The resume
     * message just turns trim mode back on.
     */
    private boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_EMIT_TICK:
                if (emittingInfo != null) {
                    float end = TimeUtils.msToSeconds(Math.min(editorHost.getDuration(), editorHost.getCurrentPosition()));
                    emittingInfo.freshTime(end);
                    emittingInfo.getParticle().refresh();
                    if (emittingInfo.getDuration() < 0.1f) {
                        showToast(R.string.vemultitrack_partcle_duration_alert);
                        editorHost.getEditorVideo().deletePIP(emittingInfo.getParticle(), true);
                    } else {
                        emittingInfo.setName(getResources().getString(R.string.edit_menu_particle));
                        addedParticles.add(emittingInfo);
                        findView(R.id.btnRevoke).setEnabled(true);
                    }
                }

                scheduleVideoResume();
                emittingInfo = null;
                break;
            case MSG_RESUME_VIDEO:
                editorHost.setTrimMode(true);
                break;
        }
        return false;
    }

    /**
     * The first back press only closes an open panel. The next one hands kept particles to the
     * editor, cancels pending messages, removes the touch layer, locks the editor and clears
     * state. It returns -1 in both cases.
     */
    @Override
    public int onBackPressed2() {
        if (currentChildFragment != null) {
            removeFragment();
        } else {
            if (addedParticles.size() > 0) {
                editorHost.getParamHandler().addParticleList(addedParticles, true);
            }
            // Dropping pending ticks stops a stroke still in flight from being added after the
            // list was handed over.
            handler.removeCallbacksAndMessages(null);
            editorHost.getContainer().removeAllViews();
            editorHost.setLocked(true);
            emittingInfo = null;
            addedParticles.clear();
        }
        return -1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement EditorView, or this cast throws ClassCastException.
        editorHost = (EditorView) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_particle, container, false);
            isPhoneLayout = false;
            spanCount = 4;
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_particle, container, false);
            isPhoneLayout = true;
            spanCount = 1;
        }
        // A recreated view starts with no kept particles.
        addedParticles.clear();
        // active lets sort results that arrive after onDestroyView be dropped.
        active = true;
        initViews();
        loadSortData();
        addTouchLayer();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        active = false;
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Re-adds the touch layer whenever the fragment is shown again.
            addTouchLayer();
        }
    }

    /**
     * Resets restoreSelection and starts the category request; both URLs must be non-empty,
     * otherwise the loading view shows an error.
     */
    public void loadSortData() {
        selectionRestored = false;
        UIConfiguration uiConfig = SdkEntry.getSdkService().getUIConfig();
        typeUrl = uiConfig.mResTypeUrl;
        dataUrl = uiConfig.getEffectUrl();
        if (!TextUtils.isEmpty(typeUrl) && !TextUtils.isEmpty(dataUrl)) {
            sortModel = new SortModelEx(getContext(), typeUrl, dataUrl, "particle", new SortModel.SortResultCallback() {
                @Override
                public void onSortData(ArrayList<ISortApi> sortApis) {

                    sortList.clear();
                    if (sortApis != null && sortApis.size() > 0) {
                        sortList.addAll(sortApis);
                    }

                    sortAdapter.setItems(sortList, 0);
                    // The sort bar is filled and reselected even when the view is gone; only the
                    // pager setup is skipped.
                    sortAdapter.setSelectedById(lastSortId);
                    if (!active) {
                        return;
                    }

                    // An empty result goes through onFailed, which feeds one default category back
                    // here, so the second pass is non-empty and builds the single-category layout.
                    if (sortList.size() <= 0) {
                        onFailed(getString(R.string.data_null));
                    } else {
                        initPager();
                    }
                }

                @Override
                public void onFailed(String error) {
                    // Fall back to a single default category
                    ArrayList<ISortApi> sortInfos = new ArrayList<>();
                    ISortApi sortApi = new ISortApi("0", "new");
                    sortInfos.add(sortApi);
                    onSortData(sortInfos);
                }
            });
            sortModel.getApiSort();
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
        }
    }
}
