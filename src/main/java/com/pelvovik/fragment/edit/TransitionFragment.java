/*
 * Lets the user pick a video transition from category pages, set its duration, and push it to the
 * editor host for the current scene, for all scenes, or as random picks. onAttach reads the
 * arguments and casts the host into TimelineCallback and EditorView. onCreateView then binds the
 * views, the category strip and the data model. When categories arrive, SortModelEx's callback
 * fills the lists and builds the pager. A page item click runs applyTransition,
 * getSelectedTransition, fixTransition and applyToScenes, which sends the result through
 * editorHost.setTransitions. The members share currentTransition, duration, currentPage and the
 * selected sort ids as their state.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.TransitionManager;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.TransitionInfo;
import com.pelvovik.model.TransitionTagInfo;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.models.Scene;
import com.vecore.models.Transition;
import com.vecore.models.TransitionType;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.edit.callback.EditorView;
import app.edit.callback.IndexedCallback;
import app.edit.callback.TimelineCallback;

import app.media.TimeUtils;

import effect.random.TransitionRandomizer;

/**
 * 转场界面
 */
public class TransitionFragment extends BaseFragment {
    /**
     * Enabled only after a transition carrying a TransitionTagInfo or a picked page item is
     * applied; clearSelection and the untagged path of refreshSelection disable it.
     */
    protected ImageView noneButton; //无
    private SortAdapter sortAdapter; //分类适配器
    private RecyclerView sortRecycler;
    private EditDataPageAdapter pageAdapter; //分页适配器
    private TimelineCallback callback;
    private EditorView editorHost; //VE接口
    private Transition currentTransition; //特效对象
    /**
     * Index of the clicked item inside the current page; getSelectedTransition uses it with
     * currentPage to read the item back.
     */
    private int selectedIndex; //选中的转场
    private int currentPage = 0; //当前页
    private CheckBox applyAllCheck; //是否应用到全部
    private ExtSeekBar2 durationSeekBar; //调整时长

    /**
     * Both lists are filled with the same categories in onSortData. sortItems feeds the category
     * strip, while filteredSortItems feeds the pager and the page-to-id lookups.
     */
    private final ArrayList<ISortApi> sortItems = new ArrayList<>();
    private final ArrayList<ISortApi> filteredSortItems = new ArrayList<>();
    private SortModelEx sortModel;
    private String dataUrl, typeUrl;
    private int minVersion;
    private CustomLoadingView loadingView; //加载提示
    private ViewPager2 viewPager;
    /**
     * selectedSortId follows the visible or clicked category, and lastSortId keeps the category of
     * the last applied item so refreshSelection can clear its highlight.
     */
    private String lastSortId, selectedSortId;
    private TextView randomButton;
    private TransitionRandomizer transitionPicker;
    private TextView durationText; //调整时长
    /**
     * Duration in seconds, written into every transition applyToScenes sends. It is changed by the
     * seek bar and by setTransitionData.
     */
    private float duration = 1.0f;//配置的特效默认时长
    private final float minDuration = 0.1f; //最小时长
    /**
     * Not an upper bound but the span added to minDuration. The full seek bar is minDuration +
     * maxDuration, which is 2.0 s by default, and setTransitionData resets it so that the sum
     * equals its maxTime.
     */
    private float maxDuration = 1.9f; //最大时长
    private final DecimalFormat durationFormat = new DecimalFormat("##0.00");
    private View maskBar; //禁用按钮的遮罩
    private View fragmentContainer;//碎片视图，需要隐藏
    private TextView globalButton;
    /**
     * Set by a random request; the next page item click clears it and leaves the random button
     * selected, and any later click deselects the button.
     */
    private boolean randomPending;
    /**
     * Reset each time the fragment is shown, so applyToScenes adds the step entry at most once per
     * visible session.
     */
    private boolean titleSent = false; //首次修改时只通知一次
    /**
     * The pad layout uses a five-column grid and the phone layout uses one column; both values go
     * to EditDataPageAdapter.
     */
    private boolean isPhone = true; //手机布局
    private int spanCount = 1;
    /**
     * Stops onHiddenChanged from starting a second category request while one is in flight.
     */
    private boolean sortLoading = false; //正在加载分类

    /**
     * The argument keys here must match the ones onAttach reads back.
     */
    public static TransitionFragment newInstance(String dataUrl, String typeUrl, int minVersion) {
        TransitionFragment fragment = new TransitionFragment();
        Bundle args = new Bundle();
        args.putString("data_url", dataUrl);
        args.putString("type_url", typeUrl);
        args.putInt("param_min_ver", minVersion);
        fragment.setArguments(args);
        return fragment;
    }


    public TransitionFragment() {

    }

    /**
     * The order matters: initViews binds sortRecycler and loadingView, initSortList creates
     * sortAdapter, and initData uses both.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            isPhone = false;
            spanCount = 5;
            rootView = inflater.inflate(R.layout.fragment_edit_pad_transition, container, false);
        } else {
            isPhone = true;
            spanCount = 1;
            rootView = inflater.inflate(R.layout.fragment_edit_transition, container, false);
        }
        sortLoading = false;
        findView(R.id.btnSure).setOnClickListener(this::onConfirmClicked);
        initViews();
        initSortList();
        initData();
        return rootView;
    }

    /**
     * The host Context must implement both TimelineCallback and EditorView, or the casts throw
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callback = (TimelineCallback) context;
        editorHost = (EditorView) context;
        Bundle arguments = getArguments();
        if (arguments != null) {
            dataUrl = arguments.getString("data_url");
            typeUrl = arguments.getString("type_url");
            minVersion = arguments.getInt("param_min_ver");
        }
    }

    /**
     * If setTransitionData was not called first, it starts from a NULL-type transition of 1 s. The
     * transition picker is created even when the URLs are missing and only the error is shown.
     */
    private void initData() {
        fragmentTag = getString(R.string.transition);
        if (currentTransition == null) {
            currentTransition = new Transition(TransitionType.TRANSITION_NULL);
            currentTransition.setDuration(1);
        }
        if (TextUtils.isEmpty(currentTransition.getTitle())) {
            currentTransition.setTitle(getString(R.string.vemultitrack_none));
        }

        noneButton = (ImageView) findView(R.id.sort_none);
        noneButton.setOnClickListener(this::onNoneClicked);
        sortAdapter.setItems(sortItems, 0);

        if (TextUtils.isEmpty(typeUrl) || TextUtils.isEmpty(dataUrl)) {
            loadingView.setVisibility(View.VISIBLE);
            // The false argument is passed with this missing-URL error; the model-failure path
            // below calls the one-argument form.
            loadingView.loadError(getString(R.string.url_null), false);
        } else {
            sortModel = new SortModelEx(getContext(), typeUrl, dataUrl, "transition", new SortModel.SortResultCallback() {
                @Override
                public void onSortData(ArrayList<ISortApi> list) {
                    // Both lists are cleared before refilling, so a reload replaces the categories
                    // instead of appending duplicates.
                    sortItems.clear();
                    filteredSortItems.clear();
                    //获取到分类
                    if (null != list) {
                        sortItems.addAll(list);
                        filteredSortItems.addAll(list);
                    }
                    sortAdapter.setItems(sortItems, 0);
                    sortAdapter.setSelectedById(lastSortId);
                    sortLoading = false;
                    //无数据
                    if (filteredSortItems.size() <= 0) {
                        // An empty or null result is turned into a failure, so the loading view
                        // shows the no-data message and no pager is built.
                        onFailed(getString(R.string.data_null));
                        return;
                    }
                    initPager();
                }

                @Override
                public void onFailed(String msg) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.loadError(msg);
                    sortLoading = false;
                }
            });
            loadData();
        }
        // Results from the randomizer, one or many, arrive in applyPickedTransitions.
        transitionPicker = new TransitionRandomizer(getContext(), this::applyPickedTransitions);
    }

    /**
     * With several picks, each scene gets its own transition, capped at a third of its duration
     * and of the next scene's. For scenes of 6 s and 3 s the first cap is min(2, 1) = 1 s, and the
     * last scene uses only its own third. With a single pick, the transition becomes the current
     * one and is applied with the seek bar duration. An empty list does nothing.
     */
    private void applyPickedTransitions(ArrayList<Transition> list) {
        if (list.size() > 1) {
            List<Scene> sceneList = editorHost.getSceneList();
            int count = Math.min(list.size(), sceneList.size());
            for (int i = 0; i < count; i++) {
                Scene scene = sceneList.get(i);
                Transition transition = list.get(i);
                if (transition != null) {
                    float max = scene.getDuration() / 3.0f;
                    if (i < count - 1) {
                        max = Math.min(sceneList.get(i + 1).getDuration() / 3.0f, max);
                    }
                    transition.setDuration(max);
                    scene.setTransition(transition);
                    editorHost.getEditorVideo().updateScene(scene);
                }
            }
            editorHost.setLoopEnabled(true);
        } else if (list.size() == 1) {
            currentTransition = list.get(0);
            applyToScenes(false);
            refreshSelection();
        }
    }

    /**
     * Clicks in the horizontal, centering category strip switch the pager through
     * onSortItemSelected.
     */
    private void initSortList() {
        sortRecycler.setLayoutManager(new CenterLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false, true));
        sortAdapter = new SortAdapter(Glide.with(this), hostContext);
        sortRecycler.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener((IndexedCallback<String>) this::onSortItemSelected);
    }

    /**
     * oldPage is saved before currentPage changes so switchFragment receives both the previous and
     * the new page.
     */
    private void onSortItemSelected(int position, String id) {
        //选中的分类
        selectedSortId = id;
        int oldPage = currentPage;
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, true);
        }
        if (null != pageAdapter) {
            pageAdapter.switchFragment(oldPage, position);
            pageAdapter.setFragmentValue(position, 0);
        }
        currentPage = position;
    }

    /**
     * The retry in the loading view reissues the category request only when sortModel exists; it
     * returns false when the URLs were missing.
     */
    private void initViews() {
        loadingView = (CustomLoadingView) findView(R.id.loading);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed2();
            }

            @Override
            public boolean reloadLoading() {
                if (null != sortModel) {
                    sortModel.getApiSort(minVersion);
                    return true;
                }
                return false;
            }
        });
        sortRecycler = (RecyclerView) findView(R.id.sort_transition);
        viewPager = (ViewPager2) findView(R.id.viewpager);
        randomButton = (TextView) findView(R.id.btn_random);
        durationText = (TextView) findView(R.id.tvTransitionDuration);
        randomButton.setOnClickListener(this::onRandomClicked);
        applyAllCheck = (CheckBox) findView(R.id.btnApplyAll);
        durationSeekBar = (ExtSeekBar2) findView(R.id.sbTransitionTime);
        durationSeekBar.setHidePrompt();
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Maps progress linearly onto minDuration..minDuration+maxDuration. With a max
                    // of 100, progress 50 and a span of 1.9 this gives 0.95 + 0.1 = 1.05 s. Only
                    // user drags count, and the value is applied when the drag stops.
                    double currentDuration = progress / (seekBar.getMax() + 0.0f) * maxDuration + minDuration;
                    durationText.setText(getString(R.string.long_s, durationFormat.format(currentDuration)));
                    duration = (float) currentDuration;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                applyToScenes(false);
            }
        });
        durationText.setText(getString(R.string.long_s, durationFormat.format(duration)));
        // Inverse of the drag mapping: the default 1.0 s gives 100 × 0.9 / 1.9 = 47 when the max
        // is 100.
        durationSeekBar.setProgress((int) (durationSeekBar.getMax() * (duration - minDuration) / maxDuration));

        maskBar = findView(R.id.maskBar);
        fragmentContainer = rootView.findViewById(R.id.fragment);
        globalButton = (TextView) findView(R.id.btnGlobal);
        globalButton.setOnClickListener(this::showRolePanel);
        refreshGlobalButton();
    }

    /**
     * Toggles the random button. Selecting it asks for one random transition, which
     * applyPickedTransitions applies to the current scene, and deselecting it falls back to no
     * transition.
     */
    private void onRandomClicked(View view) {
        if (randomButton.isSelected()) {
            randomButton.setSelected(false);
            clearSelection();
        } else {
            randomPending = true;
            randomButton.setSelected(true);
            transitionPicker.getRandomTransitions(1);
        }
    }

    /**
     * The mask is shown whenever there is no real transition, meaning null or NULL type, and
     * hidden otherwise.
     */
    private void updateMaskVisibility() {
        if (maskBar == null) {
            return;
        }
        if (currentTransition != null && currentTransition.getType() != TransitionType.TRANSITION_NULL) {
            maskBar.setVisibility(View.GONE);
        } else {
            maskBar.setVisibility(View.VISIBLE);
        }
    }

    private void loadData() {
        if (null != sortModel) {
            sortLoading = true;
            sortModel.getApiSort(minVersion);
        }
    }

    /**
     * Reads the tag's category into the strip, but the pager itself starts on page 0. When that
     * page's data arrives, onDataChanged calls refreshSelection, which moves to the tag's page.
     */
    private void initPager() {
        if (null != pageAdapter) {
            pageAdapter.clearFragments();
        }
        if (null != currentTransition) {
            Object tag = currentTransition.getTag();
            if (tag instanceof TransitionTagInfo) {
                selectedSortId = ((TransitionTagInfo) tag).getSortId();
                sortAdapter.setSelectedById(selectedSortId);
                currentPage = sortAdapter.getCurrentPosition2();
            }
        }
        if (currentPage < 0) {
            currentPage = 0;
        }

        pageAdapter = new EditDataPageAdapter(this, filteredSortItems, dataUrl, "transition", isPhone, spanCount, new DataSelectionFragment.DataSelectionListener() {
            @Override
            public void onDataChanged(int position, ArrayList list) {
                // Only data for the visible page hides the loader and restores the selection, so
                // loading of offscreen pages is ignored.
                if (position == currentPage) {
                    loadingView.setVisibility(View.GONE);
                    selectedSortId = filteredSortItems.get(position).getId();
                    refreshSelection();
                }
            }

            @Override
            public void onItemClick(int position, Object itemObj, ISortApi sortApi) {
                // The clicked item is highlighted and its category and index recorded before
                // applyTransition reads them back.
                pageAdapter.findSelected(sortApi.getId(), position);
                selectedSortId = sortApi.getId();
                lastSortId = selectedSortId;
                selectedIndex = position;
                applyTransition();
                if (randomPending) {
                    randomPending = false;
                } else {
                    randomButton.setSelected(false);
                }
            }
        });

        currentPage = 0;
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentPage, true);
        // Keeps up to three pages on each side alive, so switching between nearby categories does
        // not rebuild them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe updates the page, then moves and scrolls the category strip to match.
                currentPage = position;
                selectedSortId = filteredSortItems.get(position).getId();
                sortAdapter.setSelectedById(selectedSortId);
                sortRecycler.smoothScrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * When the current transition has a TransitionTagInfo, the strip, pager page and highlighted
     * resource are aligned with it and the none button is enabled. Otherwise the none button is
     * disabled and the highlight is cleared. Before the pager exists, only the mask is updated.
     */
    private void refreshSelection() {
        updateMaskVisibility();
        if (null != sortRecycler && null != pageAdapter) {
            if (null != currentTransition) {
                Object tag = currentTransition.getTag();
                if (tag instanceof TransitionTagInfo) {
                    TransitionTagInfo effectTagInfo = (TransitionTagInfo) tag;
                    selectedSortId = effectTagInfo.getSortId();
                    lastSortId = selectedSortId;
                    sortAdapter.setSelectedById(selectedSortId);
                    currentPage = sortAdapter.getCurrentPosition2();
                    viewPager.setCurrentItem(currentPage, true);
                    pageAdapter.switchFragment(currentPage, currentPage);
                    pageAdapter.setFragmentSelection(currentPage, effectTagInfo.getResourceId());
                    noneButton.setEnabled(true);
                    return;
                }
            }
            noneButton.setEnabled(false);
            pageAdapter.findSelected(lastSortId, -1);
        }
    }

    /**
     * Only hides the container; the child fragment stays attached until it is replaced.
     */
    private void removeFragment() {
        fragmentContainer.setVisibility(View.GONE);
    }

    /**
     * commitAllowingStateLoss lets the panel open even after the state is saved, without throwing.
     */
    private void showChildFragment(BaseFragment fragment) {
        getChildFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commitAllowingStateLoss();
        fragmentContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The preview range is centred on the pause time and extends 0.6 of the transition duration,
     * converted to milliseconds, on each side. For 1000 ms and a pause at 5000 this gives
     * 4400..5600, with the start clamped at 0. A negative pause time means no preview.
     */
    private void showRolePanel(View view) {
        TransitionRoleFragment fragment = TransitionRoleFragment.newInstance();
        fragment.setListener(new TransitionRoleFragment.TransitionRoleListener() {
            @Override
            public void onPreview(int animationType, int currentPauseTime) {
                if (currentPauseTime < 0) {
                    return;
                }
                int effectStart = (int) (currentPauseTime - TimeUtils.secondsToMillis(duration) * 0.6f);
                int effectEnd = (int) (currentPauseTime + TimeUtils.secondsToMillis(duration) * 0.6f);
                editorHost.updateRange(animationType, Math.max(0, effectStart), effectEnd);
            }

            @Override
            public EditorView getEditorView() {
                return editorHost;
            }

            @Override
            public TimelineCallback getTimelineCallback() {
                return callback;
            }

            @Override
            public void onSure() {
                removeFragment();
            }
        });
        showChildFragment(fragment);
    }

    private void onNoneClicked(View view) {
        clearSelection();
    }

    private void onConfirmClicked(View view) {
        onBackPressed2();
    }

    /**
     * Removes the highlight, deselects random, and applies a NULL transition to the current scene.
     */
    private void clearSelection() {
        if (null != pageAdapter) {
            pageAdapter.findSelected(selectedSortId, -1);
        }
        randomButton.setSelected(false);
        setNoneTransition();
        applyToScenes(false);
        noneButton.setEnabled(false);
    }

    /**
     * Returns early until the base class marks the fragment active, so item callbacks during setup
     * do not apply anything.
     */
    private void applyTransition() {
        if (!active) { //没有完全初始化，不主动获取
            return;
        }
        sortAdapter.setSelectedById(selectedSortId);
        Transition transition = getSelectedTransition();
        if (null != transition) {
            currentTransition = transition;
            applyToScenes(false);
            noneButton.setEnabled(true);
        }
    }

    /**
     * applyAll repeats the same Transition object once for each of getSceneNum() scenes, so every
     * scene shares one instance and one duration. Zero scenes leaves the list empty and returns
     * before the editor is touched.
     */
    private void applyToScenes(boolean applyAll) {
        ArrayList<Transition> sceneTransitions = new ArrayList<>();
        if (null == currentTransition) {
            setNoneTransition();
        }
        if (applyAll) {
            for (int i = 0; i < editorHost.getSceneNum(); i++) {
                sceneTransitions.add(currentTransition);
            }
        } else {
            sceneTransitions.add(currentTransition);
        }
        if (sceneTransitions.size() <= 0) {
            return;
        }
        for (Transition transition : sceneTransitions) {
            if (null != transition) {
                transition.setDuration(duration);
            }
        }

        if (!titleSent) {
            titleSent = true;
            editorHost.getParamHandler().addStep(getString(R.string.transition));
        }
        updateMaskVisibility();
        editorHost.setTransitions(sceneTransitions);
    }

    /**
     * The none transition also gets a TransitionTagInfo whose path is its title.
     */
    private void setNoneTransition() {
        Transition transition = new Transition(TransitionType.TRANSITION_NULL);
        transition.setTitle(getString(R.string.vemultitrack_none));
        TransitionTagInfo effectTagInfo = new TransitionTagInfo();
        effectTagInfo.setPath(transition.getTitle());
        transition.setTag(effectTagInfo);
        currentTransition = transition;
    }

    /**
     * INVISIBLE keeps the button's layout space when there are no roles. Each refresh also resets
     * apply-all and random.
     */
    public void refreshGlobalButton() {
        if (editorHost.getParamHandler().getRoleList().size() < 1) {
            findView(R.id.btnGlobal).setVisibility(View.INVISIBLE);
        } else {
            findView(R.id.btnGlobal).setVisibility(View.VISIBLE);
        }
        applyAllCheck.setChecked(false);
        randomButton.setSelected(false);
    }

    /**
     * maxTime is the largest duration allowed. For maxTime 3.0 the span is 2.9, a 4.0 s transition
     * is clamped to 3.0, and the seek bar goes to full. A null transition keeps the previous
     * duration. If called before the views exist, initViews later shows these values.
     */
    public void setTransitionData(float maxTime, Transition transition) {
        maxDuration = maxTime - minDuration;
        currentTransition = transition;
        if (null != transition) {
            duration = transition.getDuration();
        }
        duration = Math.min(duration, maxTime);
        if (null != durationText) {
            durationText.setText(getString(R.string.long_s, durationFormat.format(duration)));
        }
        if (null != durationSeekBar) {
            durationSeekBar.setProgress((int) (durationSeekBar.getMax() * (duration - minDuration) / maxDuration));
        }
        refreshSelection();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != sortModel) {
            sortModel.recycle();
        }
    }

    /**
     * 界面可见
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            titleSent = false;
            refreshGlobalButton();
            if (!sortLoading && filteredSortItems.size() == 0) {
                loadData();
            }
        }
    }

    /**
     * Returns null after showing a format error when the manager reports one, so callers apply
     * nothing.
     */
    private Transition fixTransition(TransitionInfo pipInfo) {
        Transition transition = TransitionManager.getInstance().fixTransition(getContext(), pipInfo, pipInfo.getId());
        if (transition.isIsError()) {
            showMessage(getString(R.string.error_format));
            transition = null;
        }
        return transition;
    }

    /**
     * An item without a type can be used only if its file exists or it is built in. Otherwise
     * there is a network toast when offline, or the item is passed to setFragmentOption. It
     * returns null in both cases, so nothing is applied yet.
     */
    private Transition getSelectedTransition() {
        TransitionInfo info = (TransitionInfo) pageAdapter.getFragmentItem(currentPage, selectedIndex);
        if (null == info) {
            return null;
        } else {
            if (info.getType() == null) {
                if (info.isExistFile(getContext()) || info.isBuiltIn()) {
                    return fixTransition(info);
                } else {
                    if (CoreUtils.checkNetworkInfo(getContext()) == 0) {
                        showToast(R.string.please_check_network);
                    } else {
                        pageAdapter.setFragmentOption(currentPage, selectedIndex);
                    }
                    return null;
                }
            } else {
                return fixTransition(info);
            }
        }
    }

    /**
     * The first back press only closes an open role panel. With apply-all checked, random mode
     * asks for one transition per scene, which goes through the per-scene branch when there are
     * several, and otherwise the current transition goes to every scene. Then the current
     * transition is cleared and the editor is paused and unlocked.
     */
    @Override
    public int onBackPressed2() {
        if (fragmentContainer.getVisibility() == View.VISIBLE) {
            removeFragment();
            return -1;
        }
        if (applyAllCheck.isChecked()) {
            if (randomButton.isSelected()) {
                int sceneCount = editorHost.getSceneList().size();
                transitionPicker.getRandomTransitions(sceneCount);
            } else {
                applyToScenes(true);
            }
        }
        currentTransition = null;
        editorHost.onVideoPause();
        editorHost.setLocked(false);
        return -1;
    }
}
