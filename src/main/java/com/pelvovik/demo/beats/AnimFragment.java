/*
 * Lets the user pick in, out or repeating (group) animations for the media of beat scenes and
 * applies them to the playback model. Animation categories come from SortModelEx. Once they
 * arrive, a ViewPager2 page per category lists AnimInfo items. A tap, a drag of the time bar or a
 * move of the cycle bar ends in applyAnimChange, which stores the choice on the media's VideoOb
 * tag and calls setAnimation_2. Random and apply-all modes may first download and unzip items,
 * gathering results in pendingAnims until every scene has one, while Host, cast from the attaching
 * context, supplies the scenes and playback control.
 */
package com.pelvovik.demo.beats;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.edit.DoubleHeadedDragBar;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownListener;
import com.vecore.base.http.MD5;
import com.vecore.base.lib.ui.ExtTextView;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import app.media.DialogUtils;
import app.media.PathUtils2;


/**
 * Type codes used throughout: 1 is the in animation (left handle of timeBar), 2 the out animation
 * (right handle), and 3 the repeating group animation timed by cycleSeekBar; in and out may
 * coexist, while group replaces both.
 */
public class AnimFragment extends BaseFragment {

    private RecyclerView sortRecycler;
    private ViewPager2 viewPager;
    private ExtTextView randomButton;
    private DoubleHeadedDragBar timeBar;
    private ExtSeekBar2 cycleSeekBar;
    private CustomLoadingView loadingView;

    /**
     * Category list passed to both sortAdapter and pageAdapter; its order gives the page positions
     * stored in sortIndex.
     */
    private final ArrayList<ISortApi> sortList = new ArrayList<>();
    private SortAdapter sortAdapter;
    /**
     * Position of the visible category page; refreshAnimUi treats 0, 1 and 2 as the in, out and
     * repeat pages.
     */
    private int sortIndex = 0;
    private String currentSortId;
    private EditDataPageAdapter pageAdapter;
    /**
     * Animations currently on the selected scene's first media; null means that slot has none.
     */
    private AnimInfo inAnim, outAnim, groupAnim;
    private Host host;
    /**
     * Shortest value the time bar allows; a handle at or below it makes applyAnimChange fall back
     * to a duration of 1.
     */
    private final float minProgress = 0.1F;
    /**
     * Duration mapped to the full cycleSeekBar range: the media length capped at 5.
     */
    private float cycleMax = 5.0F;
    private boolean randomMode = false;
    /**
     * Type code (1, 2 or 3) of the chosen category, parsed from its ISortApi type string.
     */
    private int animType;
    /**
     * Category id used by the random button to clear the page selection and by the sort callback
     * to reselect the tab.
     */
    private String savedSortId;
    /**
     * Item lists per page position, filled by onDataChanged; index 0 of each list is treated as
     * the none entry, so random picks start at 1.
     */
    private final HashMap<Integer, ArrayList<AnimInfo>> animsBySort = new HashMap<>();
    private SortModelEx sortModel;
    /**
     * Animations being downloaded, keyed by their hashCode, which is also the download id the
     * listener hands back.
     */
    private final HashMap<Long, AnimInfo> downloadingAnims = new HashMap<>();
    /**
     * Item position last chosen on the page; 0 means the none entry, and applyAnimChange then
     * clears the animation.
     */
    private int selectedIndex;
    /**
     * Results gathered during apply-all, one per scene, in the order they become ready.
     */
    private final ArrayList<AnimInfo> pendingAnims = new ArrayList<>();
    /**
     * Number of results a batch waits for: 1 for a single-scene change, the scene count for
     * apply-all; it also decides whether a download failure shows a toast or falls back to none.
     */
    private int sceneCount = 0;

    /**
     * Items TemplateUtils accepted, looked up by code in findRegisteredCopy.
     */
    private final ArrayList<AnimInfo> registeredAnims = new ArrayList<>();

    public static AnimFragment newInstance() {
        return new AnimFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beats_anim;
    }

    /**
     * Order matters: views must exist before the sort list is set up, and sortAdapter must exist
     * before loadSortList fills it; refreshFromMedia then reads the scene, while page-dependent
     * steps wait until categories load.
     */
    @Override
    public void initView(View view) {
        TextView title = (TextView) findView(R.id.tvTitle);
        title.setText(getText(R.string.transition));

        findView(R.id.btnSure).setOnClickListener(this::onSureClick);

        initViews();
        initSortList();
        loadSortList();
        refreshFromMedia();
    }

    /**
     * Both the confirm button and the loading view's cancel end here; the host is told to finish
     * and -1 is returned.
     */
    @Override
    public int onConfirm() {
        host.onSure();
        return -1;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The hosting context must implement Host, or this cast throws ClassCastException.
        host = (Host) context;
    }

    /**
     * The sort model only exists once loadSortList has run, hence the null check.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (sortModel != null) sortModel.recycle();
    }

    /**
     * Reloads the panel from the selected scene's first media, seeding a default VideoOb tag when
     * none exists, and restores the time bar handles and cycle bar from the stored animations; it
     * returns early while detached.
     */
    public void refreshFromMedia() {
        if (host == null || !isAdded()) return;

        MediaObject media = host.getScene().getAllMedia().get(0);
        VideoOb videoOb = (VideoOb) media.getTag();
        if (videoOb == null) {
            media.setTag(new VideoOb(media.getTrimStart(), media.getTrimEnd(), media.getTrimStart(),
                    media.getTrimEnd(), media.getTrimStart(), media.getTrimEnd(),
                    0, null, 1));
            inAnim = null;
            outAnim = null;
            groupAnim = null;
        } else {
            inAnim = videoOb.getInAnimInfo();
            outAnim = videoOb.getOutAnimInfo();
            groupAnim = videoOb.getGroupAnimInfo();
        }

        float duration = media.getDuration();
        // Example: a 3-unit clip gives cycleMax 3, while an 8-unit clip is capped at 5.
        cycleMax = Math.min(5F, duration);
        timeBar.setMinValue(minProgress);
        timeBar.setMaxValue(duration);

        if (inAnim == null) timeBar.setIsDrawLeft(false);
        else timeBar.setLeftProgress(inAnim.getAnimDuration());

        if (outAnim == null) timeBar.setIsDrawRight(false);
        else timeBar.setRightProgress(outAnim.getAnimDuration());

        // Progress is the cycle duration's share of cycleMax scaled to the bar; with no group
        // animation it shows 1, so with cycleMax 5 and a bar max of 100 the progress is 20.
        if (groupAnim != null)
            cycleSeekBar.setProgress((int) (groupAnim.getCycleDuration() / cycleMax * cycleSeekBar.getMax()));
        else
            cycleSeekBar.setProgress((int) (1F / cycleMax * cycleSeekBar.getMax()));

        resetSortSelection();
    }

    private void initViews() {
        loadingView = (CustomLoadingView) findView(R.id.loading);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {

            // Cancelling the loading view closes the panel just like the confirm button.
            @Override
            public void onCancel() {
                onConfirm();
            }

            // Retries the category request with the configured minimum transition version; false
            // means there is nothing to reload because no model exists yet.
            @Override
            public boolean reloadLoading() {
                if (sortModel != null) {
                    UIConfiguration uiConfiguration = SdkEntry.getSdkService().getUIConfig();
                    sortModel.getApiSort(uiConfiguration.mMinVerTransition);
                    return true;
                }
                return false;
            }
        });

        sortRecycler = (RecyclerView) findView(R.id.sort_transition);
        viewPager = (ViewPager2) findView(R.id.viewpager);
        randomButton = (ExtTextView) findView(R.id.btn_random);

        randomButton.setOnClickListener(this::onRandomClick);
        findView(R.id.btnApplyAll).setOnClickListener(this::onApplyAllClick);

        timeBar = (DoubleHeadedDragBar) findView(R.id.bar_time);
        timeBar.setPoint(BitmapFactory.decodeResource(getResources(), R.drawable.ic_double_bar_left),
                BitmapFactory.decodeResource(getResources(), R.drawable.ic_double_bar_right),
                20);

        timeBar.addDoubleListener(new DoubleHeadedDragBar.OnDoubleDragListener() {
            // Remembers which handle moved last, so onUp commits only that side: left as the in
            // animation (type 1), right as the out animation (type 2).
            boolean leftDragged = false;

            @Override
            public void onDown() {
                host.onVideoPause();
            }

            // During the drag only the duration field changes; the media is updated on release.
            @Override
            public void onLeft(float progress) {
                leftDragged = true;
                if (inAnim != null) inAnim.setAnimDuration(progress);
            }

            @Override
            public void onRight(float progress) {
                leftDragged = false;
                if (outAnim != null) outAnim.setAnimDuration(progress);
            }

            @Override
            public void onUp() {
                if (leftDragged) {
                    if (inAnim != null) applyAnimChange(inAnim, 1);
                } else {
                    if (outAnim != null) applyAnimChange(outAnim, 2);
                }
            }
        });

        cycleSeekBar = (ExtSeekBar2) findView(R.id.bar_cycle_duration);
        cycleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Inverse of the mapping in refreshFromMedia: progress 50 of 100 with cycleMax
                    // 4 gives 2; zero is raised to 0.01 so the cycle never has zero length.
                    float value = progress * 1F / cycleSeekBar.getMax() * cycleMax;
                    if (value <= 0) value = 0.01F;
                    if (groupAnim != null) groupAnim.setCycleDuration(value);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Commits the cycle duration as a repeat animation (type 3) once the finger lifts.
                if (groupAnim != null) applyAnimChange(groupAnim, 3);
            }
        });
    }

    private void onSureClick(View view) {
        onConfirm();
    }

    /**
     * Enters random mode: clears the item selection on the last used page and applies one random
     * animation to the selected scene.
     */
    private void onRandomClick(View view) {
        randomButton.setSelected(true);
        randomMode = true;
        pageAdapter.findSelected(savedSortId, -1);
        applyRandomSingle();
    }

    /**
     * Needs at least one entry besides none; sceneCount 1 routes the result through the
     * single-scene paths of collectAndApply and useNoneAnim.
     */
    private void applyRandomSingle() {
        ArrayList<AnimInfo> list = animsBySort.get(sortIndex);
        if (list == null || list.size() <= 1) return;
        sceneCount = 1;
        // Random index from 1, skipping the "none" entry at position 0
        selectedIndex = (int) (Math.random() * (list.size() - 1)) + 1;
        // Example: a list of 5 gives Math.random() * 4 truncated to 0..3, plus 1, so the index is
        // 1..4.
        AnimInfo anim = list.get(selectedIndex);
        if (!anim.isDownloaded()) downloadAnim(anim);
        else collectAndApply(anim);
    }

    private void onApplyAllClick(View view) {
        applyAnimToAllScenes();
    }

    /**
     * In random mode every scene gets its own random item, with downloads resolved asynchronously
     * and applied together in collectAndApply; otherwise the current-type animation of the
     * selected scene is copied to each scene's first media, or cleared on all of them if that slot
     * is null.
     */
    private void applyAnimToAllScenes() {
        ArrayList<AnimInfo> list = animsBySort.get(sortIndex);
        if (list == null || list.size() <= 0) return;
        if (randomMode && list.size() <= 1) return;

        // A batch starts only here: pendingAnims is emptied, and sceneCount tells collectAndApply
        // how many results to wait for.
        sceneCount = host.getSceneList().size();
        pendingAnims.clear();

        if (randomMode) {
            for (int i = 0; i < sceneCount; i++) {
                selectedIndex = (int) (Math.random() * (list.size() - 1)) + 1;
                AnimInfo anim = list.get(selectedIndex);
                // Items already on disk are collected at once; the others join pendingAnims when
                // their download finishes.
                if (!anim.isDownloaded()) downloadAnim(anim);
                else collectAndApply(anim);
            }
        } else {
            AnimInfo base = null;
            if (animType == 1) base = inAnim;
            else if (animType == 2) base = outAnim;
            else if (animType == 3) base = groupAnim;
            for (Scene scene : host.getSceneList()) {
                MediaObject media = scene.getAllMedia().get(0);
                applyAnimToMedia(media, base, animType);
            }
            host.onBeatsPlay(true);
        }
    }

    /**
     * Downloads the item's zip to a temp path named from the MD5 of its name, then unzips it;
     * every failure or cancel path ends in useNoneAnim, so a batch still receives one result per
     * request.
     */
    private void downloadAnim(AnimInfo anim) {
        // An item already downloading is not fetched twice; this request gets the none fallback
        // instead, as when two scenes in a random batch pick the same undownloaded item.
        if (downloadingAnims.containsValue(anim)) {
            useNoneAnim();
            return;
        }

        DialogUtils.showLoading(getContext(), getString(R.string.loading));
        // The hash code, widened to long, is both the map key and the download id, so callbacks
        // find the item by the id they receive.
        long key = anim.hashCode();
        downloadingAnims.put(key, anim);

        String path = PathUtils2.getTempPath(MD5.getMD5(anim.getName()));
        DownLoadUtils downLoad = new DownLoadUtils(getContext(), key, anim.getInternetFile(), path);
        downLoad.DownFile(new IDownListener() {
            @Override
            public void Canceled(long k) {
                downloadingAnims.remove(k);
                useNoneAnim();
            }

            @Override
            public void Finished(long k, String path) {
                // A missing entry means the id is no longer tracked, so the none fallback is used.
                AnimInfo target = downloadingAnims.remove(k);
                if (target == null) useNoneAnim();
                else unzipAnim(target, path);
            }

            @Override
            public void onFailed(long k, int i) {
                downloadingAnims.remove(k);
                useNoneAnim();
            }

            @Override
            public void onProgress(long k, int i) {
            }
        });
    }

    /**
     * For a single scene it reports failure and closes the loading dialog; in a batch it
     * contributes a downloaded none item so pendingAnims can still reach sceneCount.
     */
    private void useNoneAnim() {
        if (sceneCount == 1) {
            showToast(getString(R.string.download_failed));
            DialogUtils.dismissLoading();
        } else {
            AnimInfo none = new AnimInfo(getString(R.string.anim_none), null,
                    Integer.toString(R.drawable.none_gray));
            none.setDownloaded(true);
            collectAndApply(none);
        }
    }

    private void showToast(String message) {
        DialogUtils.showMessage(getContext(), "", message, 0);
    }

    /**
     * Extracts into the item's local folder and deletes the zip; only a successful extract marks
     * the item downloaded before it is applied.
     */
    private void unzipAnim(AnimInfo anim, String path) {
        try {
            String targetDir = anim.getLocalFilePath();
            FileUtils.unzip(path, targetDir);
            FileUtils.deleteAll(path); // Delete zip file
        } catch (IOException e) {
            useNoneAnim();
            return;
        }
        anim.setDownloaded(true);
        collectAndApply(anim);
    }

    /**
     * Single-scene results apply at once to the selected scene and highlight the item on its page.
     * Batch results wait until pendingAnims holds sceneCount entries; then entry i goes to scene
     * i, so scenes receive animations in the order those became ready.
     */
    private void collectAndApply(AnimInfo anim) {
        if (sceneCount == 1) {
            DialogUtils.dismissLoading();
            applyAnimChange(anim, animType);
            pageAdapter.setFragmentSelection(sortIndex, anim.getResourceId());
            return;
        }

        pendingAnims.add(anim);

        // Apply once every scene has its animation ready
        if (pendingAnims.size() >= sceneCount) {
            ArrayList<Scene> scenes = host.getSceneList();
            // Caps the loop at the current scene count in case it is smaller than sceneCount.
            int count = Math.min(scenes.size(), sceneCount);
            for (int i = 0; i < count; i++) {
                MediaObject media = scenes.get(i).getAllMedia().get(0);
                AnimInfo current = pendingAnims.get(i);
                // An item whose id is still -1 is registered first; if TemplateUtils refuses it,
                // that scene keeps its current animation.
                if (current.getAnimId() == -1 && isNotRegistered(current))
                    continue;

                applyAnimToMedia(media, current, animType);
            }

            host.onBeatsPlay(true);
            DialogUtils.dismissLoading();
        }
    }

    /**
     * Applies one animation of the given type to the selected scene. It first swaps in a copy of a
     * registered item with the same code, then registers an item whose id is still -1, giving up
     * if that fails. Position 0 of the page clears the slot instead.
     */
    private void applyAnimChange(AnimInfo anim, int type) {
        AnimInfo applyAnim = findRegisteredCopy(anim);
        applyAnim.setAnimType(type);

        if (selectedIndex != 0 && applyAnim.getAnimId() == -1) {
            if (isNotRegistered(applyAnim)) return;
            pageAdapter.notifyDataSetChanged();
        }

        AnimInfo target = null;
        if (type == 1) {
            // A handle at or below minProgress counts as unset and gets duration 1; for example, a
            // left progress of 0.05 becomes 1, while 2.5 stays 2.5.
            float duration = timeBar.getLeftProgress();
            applyAnim.setAnimDuration(duration <= minProgress ? 1F : duration);
            target = selectedIndex == 0 ? null : applyAnim;
            inAnim = target;
            // An in or out animation excludes the repeat one, and type 3 below clears both of
            // them.
            groupAnim = null;
        } else if (type == 2) {
            float duration = timeBar.getRightProgress();
            applyAnim.setAnimDuration(duration <= minProgress ? 1F : duration);
            target = selectedIndex == 0 ? null : applyAnim;
            outAnim = target;
            groupAnim = null;
        } else if (type == 3) {
            inAnim = null;
            outAnim = null;
            target = selectedIndex == 0 ? null : applyAnim;
            groupAnim = target;
        }

        MediaObject media = host.getScene().getAllMedia().get(0);
        applyAnimToMedia(media, target, type);
        // false replays only the selected scene's range.
        host.onBeatsPlay(false);
        refreshAnimUi();
    }

    /**
     * Syncs the bars with inAnim, outAnim and groupAnim and shows only the control that fits the
     * visible page: the time bar on pages 0 and 1 when either in or out exists, and the cycle bar
     * on page 2 when a repeat animation exists.
     */
    private void refreshAnimUi() {
        if (timeBar == null) return;

        if (inAnim != null) timeBar.setLeftProgress(inAnim.getAnimDuration());
        else timeBar.setIsDrawLeft(false);

        if (outAnim != null) timeBar.setRightProgress(outAnim.getAnimDuration());
        else timeBar.setIsDrawRight(false);

        if (sortIndex == 0) {
            cycleSeekBar.setVisibility(View.GONE);
            if (inAnim != null) timeBar.setVisibility(View.VISIBLE);
            else timeBar.setVisibility(outAnim == null ? View.GONE : View.VISIBLE);
        } else if (sortIndex == 1) {
            cycleSeekBar.setVisibility(View.GONE);
            if (outAnim != null) timeBar.setVisibility(View.VISIBLE);
            else timeBar.setVisibility(inAnim == null ? View.GONE : View.VISIBLE);
        } else if (sortIndex == 2) {
            timeBar.setVisibility(View.GONE);
            if (groupAnim == null)
                cycleSeekBar.setVisibility(View.GONE);
            else {
                cycleSeekBar.setVisibility(View.VISIBLE);
                // A cycle duration near zero is shown as 1.
                int progress = (int) ((groupAnim.getCycleDuration() <= 0.0001F ? 1F
                        : groupAnim.getCycleDuration()) / cycleMax * cycleSeekBar.getMax());
                cycleSeekBar.setProgress(progress);
            }
        }
    }

    /**
     * Rebuilds the category pages after the sort list loads, dropping the fragments of the
     * previous adapter; the listener handles item taps and caches each page's item list when it
     * arrives.
     */
    private void initViewPager() {
        if (pageAdapter != null) pageAdapter.clearFragments();
        if (sortIndex < 0) sortIndex = 0;

        UIConfiguration uiConfiguration = SdkEntry.getSdkService().getUIConfig();
        pageAdapter = new EditDataPageAdapter(this, sortList, uiConfiguration.transitionUrl, "animate2", true,
                1, new DataSelectionFragment.DataSelectionListener() {
            @Override
            public void onItemClick(int position, Object item, ISortApi sortApi) {
                // A tap is ignored only when it hits the already selected item of the current
                // category and that item reports paint mode.
                if (!TextUtils.equals(currentSortId, sortApi.getId()) || position != selectedIndex
                        || !((AnimInfo) pageAdapter.getFragmentItem(sortIndex, selectedIndex)).isPaintMode()) {
                    pageAdapter.findSelected(sortApi.getId(), position);
                    savedSortId = currentSortId = sortApi.getId();
                    selectedIndex = position;
                    randomMode = false;
                    randomButton.setSelected(false);

                    // The category's type string must be numeric, or parseInt throws
                    // NumberFormatException.
                    animType = Integer.parseInt(sortApi.getType());
                    applySelectedAnim();
                }
            }

            @Override
            public void onDataChanged(int position, ArrayList dataList) {
                // Lists arrive per page; only the visible page hides the loading view and resets
                // the selection.
                animsBySort.put(position, (ArrayList<AnimInfo>) dataList);
                if (position == sortIndex) {
                    loadingView.setVisibility(View.GONE);
                    currentSortId = sortList.get(position).getId();
                    resetSortSelection();
                }
            }
        });

        sortIndex = 0;
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(sortIndex, false);
        viewPager.setOffscreenPageLimit(1);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                sortIndex = position;
                currentSortId = sortList.get(position).getId();
                sortAdapter.setSelectedById(currentSortId);
                // Pages past the second scroll the tab strip one further: page 2 scrolls to item
                // 3.
                if (position <= 1) sortRecycler.scrollToPosition(position);
                else sortRecycler.scrollToPosition(position + 1);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initSortList() {
        sortRecycler.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        sortAdapter = new SortAdapter(Glide.with(this), getContext());
        sortRecycler.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener(this::onSortSelected);
    }

    /**
     * Tab tap: moves the pager to the page, resets that page's chosen value to 0 and takes the
     * category's type code as animType before refreshing the bars.
     */
    private void onSortSelected(int position, String sortId) {
        currentSortId = sortId;
        int oldIndex = sortIndex;

        if (viewPager.getCurrentItem() != position)
            viewPager.setCurrentItem(position, true);

        if (pageAdapter != null) {
            pageAdapter.switchFragment(oldIndex, position);
            pageAdapter.setFragmentValue(position, 0);
        }
        sortIndex = position;
        animType = Integer.parseInt(sortAdapter.getItem(position).getType());
        refreshAnimUi();
    }

    /**
     * Shows a single placeholder tab at once, then requests the categories; the callback replaces
     * the whole list.
     */
    private void loadSortList() {
        sortList.add(0, new ISortApi("0",
                Integer.toString(R.drawable.none_p),
                Integer.toString(R.drawable.none_n)));
        sortAdapter.setItems(sortList, 1);

        UIConfiguration uiConfiguration = SdkEntry.getSdkService().getUIConfig();
        sortModel = new SortModelEx(getContext(), uiConfiguration.mResTypeUrl,
                uiConfiguration.transitionUrl, "animate2", new SortModel.SortResultCallback() {
            @Override
            public void onSortData(ArrayList<ISortApi> sortList) {
                AnimFragment.this.sortList.clear();
                if (sortList != null) AnimFragment.this.sortList.addAll(sortList);

                // Known category names are renamed and given their type codes (in 1, out 2, repeat
                // 3); any other category is treated as in.
                for (ISortApi api : AnimFragment.this.sortList) {
                    if (getString(R.string.edit_menu_in).equals(api.getName())) {
                        api.setName(getString(R.string.edit_menu_anim_in));
                        api.setType(String.valueOf(1));
                    } else if (getString(R.string.edit_menu_out).equals(api.getName())) {
                        api.setName(getString(R.string.edit_menu_anim_out));
                        api.setType(String.valueOf(2));
                    } else if (getString(R.string.edit_menu_group).equals(api.getName())) {
                        api.setName(getString(R.string.edit_menu_anim_repeat));
                        api.setType(String.valueOf(3));
                    } else {
                        api.setType(String.valueOf(1));
                    }
                }

                sortAdapter.setItems(AnimFragment.this.sortList, 0);
                sortAdapter.setSelectedById(savedSortId);

                // An empty result goes through onFailed, so the loading view shows the no-data
                // message and no pages are built.
                if (AnimFragment.this.sortList.size() <= 0) {
                    this.onFailed(getString(R.string.data_null));
                    return;
                }

                initViewPager();
            }

            @Override
            public void onFailed(String s) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.loadError(s);
            }
        });
        sortModel.getApiSort();
    }

    /**
     * An undownloaded item other than none is handed to its page through setFragmentOption and not
     * applied here; otherwise the item is applied with the current animType.
     */
    private void applySelectedAnim() {
        sortAdapter.setSelectedById(currentSortId);
        AnimInfo selected = (AnimInfo) pageAdapter.getFragmentItem(sortIndex, selectedIndex);
        if (selected == null) return;

        if (selectedIndex != 0 && !selected.isDownloaded())
            pageAdapter.setFragmentOption(sortIndex, selectedIndex);
        else applyAnimChange(selected, animType);
    }

    /**
     * Returns the copy() of the first registered item sharing the code, or the argument itself
     * when none matches.
     */
    private AnimInfo findRegisteredCopy(AnimInfo anim) {
        for (AnimInfo item : registeredAnims) {
            if (item.getCode() == anim.getCode()) {
                anim = item.copy();
                break;
            }
        }
        return anim;
    }

    /**
     * Records the choice on the media's VideoOb tag, creating a default tag when absent, and
     * pushes it to the media. Types 1 and 2 clear the group entry; type 3 clears in and out and is
     * passed to setAnimation_2 with slot 1. A null animation sends id 0 and duration 0, and
     * refresh() follows every case.
     */
    private void applyAnimToMedia(MediaObject media, AnimInfo anim, int type) {
        VideoOb videoOb = (VideoOb) media.getTag();
        if (videoOb == null) {
            videoOb = new VideoOb(media.getTrimStart(), media.getTrimEnd(), media.getTrimStart(),
                    media.getTrimEnd(), media.getTrimStart(), media.getTrimEnd(),
                    0, null, 1);
            media.setTag(videoOb);
        }

        if (type == 1) {
            videoOb.setGroupAnimInfo(null);
            videoOb.setInAnimInfo(anim);
            if (anim == null) media.setAnimation_2(1, 0, 0F);
            else
                media.setAnimation_2(1, anim.getAnimId(), anim.getAnimDuration());
        } else if (type == 2) {
            videoOb.setGroupAnimInfo(null);
            videoOb.setOutAnimInfo(anim);
            if (anim == null) media.setAnimation_2(2, 0, 0F);
            else
                media.setAnimation_2(2, anim.getAnimId(), anim.getAnimDuration());
        } else if (type == 3) {
            videoOb.setInAnimInfo(null);
            videoOb.setOutAnimInfo(null);
            videoOb.setGroupAnimInfo(anim);
            if (anim == null) media.setAnimation_2(1, 0, 0F);
            else
                media.setAnimation_2(1, anim.getAnimId(), anim.getAnimDuration());
        }
        media.refresh();
    }

    /**
     * The result is inverted: true means TemplateUtils refused the item, and each success is added
     * to registeredAnims so findRegisteredCopy can reuse it.
     */
    private boolean isNotRegistered(AnimInfo anim) {
        boolean registered = TemplateUtils.registeredAnim(anim);
        if (registered) registeredAnims.add(anim);
        return !registered;
    }

    /**
     * Returns the panel to the first category with type 1, highlighting the stored in animation or
     * no item; until the pager exists it only refreshes the bars.
     */
    private void resetSortSelection() {
        if (sortRecycler != null && pageAdapter != null) {
            sortAdapter.setSelectedPosition(0);
            pageAdapter.switchFragment(sortIndex, 0);
            savedSortId = sortAdapter.getItem(0).getId();

            sortIndex = 0;
            animType = 1;
            if (inAnim == null) pageAdapter.findSelected(savedSortId, -1);
            else pageAdapter.setFragmentSelection(0, inAnim.getResourceId());
        }

        refreshAnimUi();
    }


    /** The beats screen that hosts this panel. */
    public interface Host {
        /**
         * Scenes for apply-all; each scene's first media receives the animation.
         */
        ArrayList<Scene> getSceneList();

        /**
         * The selected scene; its first media is the one this panel edits.
         */
        Scene getScene();

        /** Plays from the start (true) or the selected scene's range (false). */
        void onBeatsPlay(boolean playHeader);

        /**
         * Called when a time bar handle is pressed.
         */
        void onVideoPause();

        /**
         * Closes the panel; called from onConfirm.
         */
        void onSure();
    }
}
