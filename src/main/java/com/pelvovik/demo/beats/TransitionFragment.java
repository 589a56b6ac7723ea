/*
 * Lets the user pick a transition for scenes on the beats screen. Transition categories come from
 * a remote sort model and fill a horizontal tab list, which has a "none" tab at position 0. They
 * also fill a ViewPager2 of item pages, so page index equals tab position minus one. An item click
 * resolves a Transition through TransitionManager, and applyTransition copies it, with the
 * seek-bar duration, onto the host's selected scene or onto every scene, then asks the host to
 * replay. Random mode asks TransitionRandomizer for transitions, and its callback spreads them
 * over the scenes. onAttach must store the Host before initView runs, since the views and
 * callbacks all call it.
 */
package com.pelvovik.demo.beats;

import android.content.Context;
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
import com.pelvovik.api.SdkEntry;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.manager.TransitionManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.TransitionInfo;
import com.pelvovik.model.TransitionTagInfo;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.vecore.base.lib.ui.ExtTextView;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.models.Scene;
import com.vecore.models.Transition;
import com.vecore.models.TransitionType;
import com.vecore.VirtualVideo;

import java.util.ArrayList;

import app.media.DialogUtils;

import effect.random.TransitionRandomizer;


public class TransitionFragment extends BaseFragment {

    private SortAdapter sortAdapter;            // sort tab adapter
    private RecyclerView sortList;              // sort tab list
    private CustomLoadingView loadingView;      // loading view
    private ExtTextView randomButton;           // random button
    private SeekBar timeSeekBar;                // transition duration bar
    private SortModelEx sortModel;              // sort data model
    private Host host;                // host interface
    private final ArrayList<ISortApi> sortItems = new ArrayList<>();           // all sort items
    /**
     * Indexed by pager page, so page i matches sortItems entry i + 1.
     */
    private final ArrayList<ISortApi> filteredSortItems = new ArrayList<>();   // sort items without the "none" entry
    private EditDataPageAdapter pageAdapter;    // data page adapter
    private ViewPager2 viewPager;               // page switcher
    /**
     * Pager index, which is the sort-list position minus one because the list holds the none entry
     * at 0.
     */
    private int currentPage = 0;                 // current page
    private String currentSortId;               // current sort ID
    private float transitionDuration = 1.0f;    // transition duration
    private boolean randomSelected = false;     // whether random mode is selected
    private String selectedSortId;              // selected sort ID
    /**
     * Position of the last clicked item within the current page; getSelectedTransition reads it
     * together with currentPage.
     */
    private int itemPosition;                   // item position
    private Transition transition;              // current transition
    private TransitionRandomizer transitionRandomizer; // transition randomizer
    private final float minDuration = 0.1f;     // minimum transition duration
    /**
     * refreshFromScene replaces this with the host's maximum minus minDuration, so the bar spans
     * minDuration to that maximum; the default gives 0.1 to 2.0 s.
     */
    private float durationRange = 1.9f;    // duration range used by the seek bar

    /**
     * Load a transition
     */
    private Transition loadTransition(TransitionInfo transitionInfo) {
        // TransitionManager builds the Transition from the info and its id. A result flagged as an
        // error becomes a message and a null return, so callers treat null as nothing usable.
        Transition transition = TransitionManager.getInstance()
                .fixTransition(getContext(), transitionInfo, transitionInfo.getId());

        // loading failed
        if (transition.isIsError()) {
            showToast(getString(R.string.error_format));
            transition = null;
        }
        return transition;
    }

    /**
     * Get the currently selected transition
     */
    private Transition getSelectedTransition() {
        // Looks up the clicked item on the visible page; null means that page has no such item.
        TransitionInfo transitionInfo = (TransitionInfo) pageAdapter.getFragmentItem(currentPage, itemPosition);
        if (transitionInfo == null) {
            return null;
        }

        // Items without a type load only when built in or already on disk, and otherwise fall
        // through to null so the click handler can fetch them. Typed items are always loaded.
        if (transitionInfo.getType() == null) {
            // built-in transition or one whose file already exists
            if (transitionInfo.isExistFile(getContext()) || transitionInfo.isBuiltIn()) {
                return loadTransition(transitionInfo);
            }
        } else {
            return loadTransition(transitionInfo);
        }
        return null;
    }

    /**
     * Load the sort data
     */
    private void loadSortData() {
        // default transition
        if (transition == null) {
            // With no transition taken from the scene, start from an empty 1 s transition so the
            // code below has a value to title.
            transition = new Transition(TransitionType.TRANSITION_NULL);
            transition.setDuration(1.0f);
        }

        if (TextUtils.isEmpty(transition.getTitle())) {
            transition.setTitle(getString(R.string.vemultitrack_none));
        }

        // "none" entry
        sortItems.add(0, new ISortApi("0",
                Integer.toString(R.drawable.none_p),
                Integer.toString(R.drawable.none_n)));

        // Shows the list with just the none entry before the network answers; the first item is
        // locked and marked special.
        sortAdapter.setItems(sortItems, 1);
        sortAdapter.setFirstItemLocked(true);
        sortAdapter.setFirstItemSpecial(true);

        final UIConfiguration configuration = SdkEntry.getSdkService()
                .getUIConfig();

        // onSortData rebuilds both lists from scratch on each call, so a reload after an error
        // doesn't duplicate entries.
        sortModel = new SortModelEx(
                getContext(),
                configuration.mResTypeUrl,
                configuration.transitionUrl,
                "transition",
                new SortModel.SortResultCallback() {
                    @Override
                    public void onSortData(ArrayList<ISortApi> sortData) {
                        sortItems.clear();
                        filteredSortItems.clear();

                        // "none" entry
                        sortItems.add(0, new ISortApi("0",
                                Integer.toString(R.drawable.none_p),
                                Integer.toString(R.drawable.none_n)));

                        // Null data leaves only the none entry, which the size check below turns
                        // into an error.
                        if (sortData != null) {
                            sortItems.addAll(sortData);
                            filteredSortItems.addAll(sortData);
                        }

                        sortAdapter.setItems(sortItems, 0);
                        sortAdapter.setSelectedById(selectedSortId);

                        // An empty category list shows the loading view's error, with its reload
                        // option, instead of building the pager.
                        if (filteredSortItems.size() <= 0) {
                            onFailed(getString(R.string.data_null));
                        } else {
                            setupPager();
                        }
                    }

                    @Override
                    public void onFailed(String msg) {
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.loadError(msg);
                    }
                });
        // The request is made with the configured minimum transition version, and the reload
        // handler repeats it with the same value.
        sortModel.getApiSort(configuration.mMinVerTransition);


        // random transition generator
        transitionRandomizer = new TransitionRandomizer(getContext(), list -> {
            // Every randomizer result arrives here, whether from the random button or from
            // apply-all; applyRandomTransitions tells them apart by list size.
            applyRandomTransitions(list);
        });
    }

    /**
     * Initialize the sort list
     */
    private void initSortList() {
        // horizontal layout
        sortList.setLayoutManager(new WrapContentLinearLayoutManager(
                getContext(),
                RecyclerView.HORIZONTAL,
                false));

        // Images load through Glide tied to this fragment's lifecycle.
        sortAdapter = new SortAdapter(Glide.with(this), getContext());
        sortAdapter.setFirstItemLocked(true);
        sortList.setAdapter(sortAdapter);

        sortAdapter.setOnItemClickListener(this::onSortItemClick);
    }

    /**
     * Initialize the views
     */
    private void initViews() {
        loadingView = findView(R.id.loading);
        // Cancel confirms and leaves the panel. Reload re-requests categories only after
        // loadSortData has created the model, and it returns false before that.
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                TransitionFragment.this.onConfirm();
            }

            @Override
            public boolean reloadLoading() {
                if (sortModel != null) {
                    sortModel.getApiSort(SdkEntry.getSdkService().
                            getUIConfig().mMinVerTransition);
                    return true;
                }
                return false;
            }
        });

        sortList = findView(R.id.sort_transition);

        viewPager = findView(R.id.viewpager);

        randomButton = findView(R.id.btn_random);
        randomButton.setOnClickListener(this::onRandomClick);

        View applyAllButton = findView(R.id.btnApplyAll);
        applyAllButton.setOnClickListener(this::onApplyAllClick);


        timeSeekBar = findView(R.id.sbTransitionTime);
        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the duration, so the setProgress calls below and in
                // refreshFromScene don't feed back. Example: max 100, progress 50 and range 1.9
                // give 0.1 + 0.95 = 1.05 s.
                if (fromUser) {
                    // map the progress to a transition duration
                    double value = minDuration + durationRange * (
                            progress / (seekBar.getMax() + 0f));
                    transitionDuration = (float) value;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The new duration reaches the selected scene only when the drag ends, not at each
                // step.
                applyTransition(false);
            }
        });

        // Inverse of the drag mapping: with 1.0 s, range 1.9 and a max of 100, progress =
        // (int)(100 * 0.9 / 1.9) = 47.
        timeSeekBar.setProgress((int) (timeSeekBar.getMax() *
                (transitionDuration - minDuration) / durationRange));
    }

    /**
     * Set up the view pager
     */
    private void setupPager() {
        // Runs on every successful category load, so fragments of the previous adapter are cleared
        // before a new adapter replaces it.
        if (pageAdapter != null) {
            pageAdapter.clearFragments();
        }

        // take the sort ID from the current transition
        if (transition != null) {
            // A transition tagged with a sort id reopens on that category's page, using the tab
            // position minus one.
            Object tag = transition.getTag();
            if (tag instanceof TransitionTagInfo) {
                currentSortId = ((TransitionTagInfo) tag).getSortId();
                sortAdapter.setSelectedById(currentSortId);
                currentPage = sortAdapter.getCurrentPosition2() - 1;
            }
        }

        // Clamps a negative page to the first one; for example, tab position 0 (the none entry)
        // gives -1.
        if (currentPage < 0) {
            currentPage = 0;
        }

        final UIConfiguration configuration = SdkEntry.getSdkService().
                getUIConfig();

        // Pages are built from filteredSortItems, so page i shows category i.
        pageAdapter = new EditDataPageAdapter(
                this,
                filteredSortItems,
                configuration.transitionUrl,
                "transition",
                false,
                5,
                new DataSelectionFragment.DataSelectionListener() {
                    @Override
                    public void onDataChanged(int position, ArrayList arrayList) {
                        // Only data for the visible page hides the loading view and restores the
                        // selection; pages loading offscreen are ignored.
                        if (position == currentPage) {
                            loadingView.setVisibility(View.GONE);
                            currentSortId = filteredSortItems.get(position).getId();
                            refreshSelection();
                        }
                    }

                    @Override
                    public void onItemClick(int position, Object item, ISortApi sortApi) {
                        // Highlights the clicked item and records it for getSelectedTransition.
                        // Choosing an item also leaves random mode.
                        pageAdapter.findSelected(sortApi.getId(), position);

                        currentSortId = sortApi.getId();
                        selectedSortId = currentSortId;
                        itemPosition = position;
                        randomSelected = false;
                        randomButton.setSelected(false);

                        sortAdapter.setSelectedById(currentSortId);

                        // A null result means the resource isn't loaded yet. If the network check
                        // returns 0 a message asks for a connection; otherwise setFragmentOption
                        // is called for that page and item.
                        Transition selectedTransition = getSelectedTransition();
                        if (selectedTransition != null) {
                            transition = selectedTransition;
                            applyTransition(false);
                        } else {

                            if (CoreUtils.checkNetworkInfo(getContext()) == 0) {
                                showToast(getString(R.string.please_check_network));
                            } else {
                                pageAdapter.setFragmentOption(currentPage, itemPosition);
                            }
                        }
                    }
                });

        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentPage, false);
        viewPager.setOffscreenPageLimit(1);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe updates currentPage and the tab highlight. Pages 0 and 1 scroll the list
                // to the page index itself; later pages scroll to page + 1, for example page 3 to
                // list position 4, the tab for that page.
                currentPage = position;
                currentSortId = filteredSortItems.get(position).getId();
                sortAdapter.setSelectedById(currentSortId);
                // keep the sort list in step with the page
                if (position <= 1) {
                    sortList.scrollToPosition(position);
                } else {
                    sortList.scrollToPosition(position + 1);
                }
            }
        });
    }

    /**
     * Apply random transitions
     */
    private void applyRandomTransitions(ArrayList data) {
        // With n transitions and m scenes, only the first min(n, m) scenes change, pairing scene i
        // with transition i.
        if (data.size()>1) {
            ArrayList<Scene> sceneList = host.getSceneList();
            final int min = Math.min(data.size(), sceneList.size());


            for (int i = 0; i < min; i++) {
                Scene scene = sceneList.get(i);
                Transition randomTransition = (Transition) data.get(i);
                if (randomTransition != null) {
                    // Example: scenes of 6 s then 3 s give the first transition min(6/3, 3/3) = 1
                    // s.
                    float sceneDuration = scene.getDuration() / 3.0f;

                    // except for the last scene, keep the transition within a third of the next scene
                    if (i < min - 1) {
                        sceneDuration = Math.min(sceneList.get(i + 1).getDuration() / 3.0f, sceneDuration);
                    }

                    randomTransition.setDuration(sceneDuration);
                    scene.setTransition(randomTransition);
                    host.getVirtualVideo().updateScene(scene);

                }
            }

            // Replays from the start because several scenes changed.
            host.onBeatsPlay(true);
        }else if (data.size() == 1){
            // A single transition, as the random button requests, becomes the current choice. It
            // is applied to the selected scene, and the tabs follow its tag.
            transition = (Transition) data.get(0);
            applyTransition(false);
            refreshSelection();
        }
        // Closes the loading dialog that apply-all opened; this runs for every list size,
        // including an empty one.
        DialogUtils.dismissLoading();
    }

    /**
     * Sort item click
     */
    private void onSortItemClick(int position, String sortId) {
        // Position 0 is the none entry; every other position maps to pager page position - 1.
        if (position == 0) {
            // "none" entry clears the transition
            sortAdapter.setFirstItemSpecial(true);
            if (pageAdapter != null) {
                pageAdapter.findSelected(currentSortId, -1);
            }
            setNoneTransition();
            applyTransition(false);
        } else {
            currentSortId = sortId;
            int targetPage = position - 1;  // offset of the "none" entry
            int oldPage = currentPage;

            // The pager moves only when needed. onPageSelected may also rewrite currentPage, which
            // is why oldPage is captured first and currentPage is set explicitly at the end.
            if (viewPager.getCurrentItem() != targetPage) {
                viewPager.setCurrentItem(targetPage, true);
            }

            if (pageAdapter != null) {
                pageAdapter.switchFragment(oldPage, targetPage);
                // The target page is set to value 0 after the switch.
                pageAdapter.setFragmentValue(targetPage, 0);
            }

            currentPage = targetPage;
        }
    }

    /**
     * Sure button click
     */
    private void onSureClick(View v) {
        onConfirm();
    }

    /**
     * Random button click
     */
    private void onRandomClick(View v) {
        // Random mode asks for a single transition, which the callback applies to the selected
        // scene only.
        randomButton.setSelected(true);
        randomSelected = true;

        transitionRandomizer.getRandomTransitions(
                1);
    }

    /**
     * Apply-to-all button click
     */
    private void onApplyAllClick(View v) {
        if (randomSelected) {
            // random mode: one random transition per scene
            DialogUtils.showLoading(getContext(), getString(R.string.loading));
            // Asks for one transition per scene; applyRandomTransitions closes the loading dialog
            // when they arrive.
            transitionRandomizer.getRandomTransitions(
                    host.getSceneList().size());
        } else {
            // fixed mode: the current transition on every scene
            applyTransition(true);
        }
    }

    public static TransitionFragment newInstance() {
        return new TransitionFragment();
    }

    /**
     * Show an error message
     */
    private void showToast(String message) {
        // Shows the text through DialogUtils.showMessage rather than an Android Toast.
        DialogUtils.showMessage(getContext(), "", message, 0);
    }

    /**
     * Refresh the sort and page selection
     */
    private void refreshSelection() {
        // The none tab is synced first. The rest needs both the list and the pager adapter, and
        // the adapter exists only after the first successful category load.
        updateSortEnabled();

        if (sortList != null && pageAdapter != null) {
            if (transition != null) {
                Object tag = transition.getTag();
                if (tag instanceof TransitionTagInfo) {
                    TransitionTagInfo tagInfo = (TransitionTagInfo) tag;
                    // A tagged transition moves the tabs, the pager and the item highlight to its
                    // category and resource.
                    currentSortId = selectedSortId = tagInfo.getSortId();

                    sortAdapter.setSelectedById(currentSortId);
                    currentPage = sortAdapter.getCurrentPosition2() - 1;
                    viewPager.setCurrentItem(currentPage, true);
                    pageAdapter.switchFragment(currentPage, currentPage);

                    pageAdapter.setFragmentSelection(currentPage, tagInfo.getResourceId());
                    return;
                }
            }

            // no tagged transition: back to the default state
            sortAdapter.setSelectedPosition(1);
            pageAdapter.findSelected(selectedSortId, -1);
        }
    }

    /**
     * Update the state of the "none" sort entry
     */
    private void updateSortEnabled() {
        // Returns early before initViews has found the views.
        if (viewPager == null) {
            return;
        }

        // A null transition or one of type TRANSITION_NULL counts as none and marks the first tab
        // special.
        boolean isNoneTransition = transition == null ||
                transition.getType() == TransitionType.TRANSITION_NULL;
        sortAdapter.setFirstItemSpecial(isNoneTransition);
    }

    /**
     * Apply the transition to the scenes
     */
    private void applyTransition(boolean applyToAll) {
        // setNoneTransition always assigns a value, so the code below always has a transition.
        if (transition == null) {
            setNoneTransition();
        }

        if (applyToAll) {
            // In apply-all the duration is set on the current transition itself before copying, so
            // the kept choice carries it too.
            transition.setDuration(transitionDuration);

            ArrayList<Scene> sceneList = host.getSceneList();
            for (int i = 0; i < sceneList.size(); i++) {
                Scene scene = sceneList.get(i);
                // Each scene gets its own copy() result, as in the single-scene branch below.
                scene.setTransition(transition.copy());
                host.getVirtualVideo().updateScene(scene);
            }
        } else {
            // Single-scene mode sets the duration on the copy only, leaving the current
            // transition's duration unchanged.
            Scene scene = host.getScene();
            if (scene != null && transition != null) {
                Transition sceneTransition = transition.copy();
                sceneTransition.setDuration(transitionDuration);
                scene.setTransition(sceneTransition);
                host.getVirtualVideo().updateScene(scene);
            }
        }

        // Apply-all replays from the start; a single scene replays its own range.
        host.onBeatsPlay(
                applyToAll);

        updateSortEnabled();
    }

    /**
     * Set an empty transition
     */
    private void setNoneTransition() {
        transition = new Transition(TransitionType.TRANSITION_NULL);
        transition.setTitle(getString(R.string.vemultitrack_none));
        TransitionTagInfo tg = new TransitionTagInfo();
        tg.setPath(transition.getTitle());

        transition.setTag(tg);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beats_transition;
    }

    @Override
    public void initView(View v) {
        findView(R.id.btnSure).setOnClickListener(this::onSureClick);

        initViews();
        initSortList();
        loadSortData();

        // Pulls the selected scene's transition and the allowed duration from the host once the
        // views and adapter exist.
        refreshFromScene();
    }

    @Override
    public int onConfirm() {
        host.onSure();
        return -1;
    }

    /**
     * Refresh from the current scene
     */
    public void refreshFromScene() {
        // Does nothing unless a host is set and the fragment is added. A scene without a
        // transition keeps the previous choice.
        if (host != null && isAdded()) {
            Transition currentTransition = host.getScene().getTransition();
            if (currentTransition != null) {
                transition = currentTransition;
            }

            // seek bar range
            float maxDuration = host.getMaxTransitionDuration();
            // Example: a 1.5 s maximum gives range 1.4, a stored 2.0 s is capped to 1.5, and with
            // a bar max of 100 the progress becomes 100.
            durationRange = maxDuration - minDuration;
            transitionDuration = Math.min(transitionDuration, maxDuration);
            if (timeSeekBar != null) {
                timeSeekBar.setProgress((int) (timeSeekBar.getMax() *
                        (transitionDuration - minDuration) / durationRange));
            }

            refreshSelection();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement Host, since any other context fails this cast.
        host = (Host) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The model exists only after loadSortData has run.
        if (sortModel != null) {
            sortModel.recycle();
        }
    }

    /** The beats screen that hosts this panel. */
    public interface Host {
        /**
         * Indexed together with the randomizer's list in applyRandomTransitions.
         */
        ArrayList<Scene> getSceneList();

        Scene getScene();

        /**
         * Receives updateScene for each scene whose transition changes.
         */
        VirtualVideo getVirtualVideo();

        /** The longest transition the selected scene and the next one allow (s). */
        float getMaxTransitionDuration();

        /** Plays from the start (true) or the selected scene's range (false). */
        void onBeatsPlay(boolean playHeader);

        /**
         * Called by confirm and by cancel on the loading view.
         */
        void onSure();
    }
}
