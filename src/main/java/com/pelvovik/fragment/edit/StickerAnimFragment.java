/*
 * Lets the user choose an in, out or repeating animation for one sticker and tune its timing in
 * the editor preview. Categories come from a SortModel request built from the type and data URLs,
 * and each category becomes one ViewPager2 page. A tap on an item goes through applyCurrentAnim,
 * which downloads or registers the AnimInfo and stores it in the in, out or group slot.
 * updateTimelineRange then writes all three slots back to stickerInfo and makes the host loop
 * playback over the affected span. pageIndex, selectedIndex, selectedId and animType together
 * describe the current choice, and setStickerInfo must run before the view is created because
 * initViews reads stickerInfo without a null check.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.edit.DoubleHeadedDragBar;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.vecore.base.lib.ui.ExtTextView;

import java.util.ArrayList;

import app.edit.callback.EditorView;

import paint.PaintCallback;
import paint.AnimChangeListener;

import app.media.TimeUtils;
import app.media.AnimPaintUtil;

/**
 * Gets brush choices for paint-mode animations through PaintCallback.onPaintPicked.
 */
public class StickerAnimFragment extends BaseFragment implements PaintCallback {
    /**
     * Set in onAttach by casting the host context, so the hosting activity must implement
     * EditorView.
     */
    private EditorView editHost;
    /**
     * Categories in server order; a category's index here is also its page index in the pager.
     */
    private final ArrayList<ISortApi> sortItems = new ArrayList<>();
    private RecyclerView sortRecycler;
    private ViewPager2 pager;
    private CustomLoadingView loadingView;
    private DoubleHeadedDragBar durationBar;
    /**
     * The slider position maps linearly onto a repeat cycle of 0 to 3 seconds.
     */
    private ExtSeekBar2 cycleBar;
    private ExtTextView timeText;
    private String dataUrl;
    private String typeUrl;
    private SortModel sortLoader;
    private SortAdapter sortAdapter;
    private EditDataPageAdapter pageAdapter;
    /**
     * Told when an in animation already in paint mode is tapped a second time.
     */
    private AnimChangeListener changeListener;
    private String selectedId;
    private int pageIndex = 0;
    /**
     * Position of the chosen item inside the current page; position 0 means no animation, so
     * applyAnimInfo stores null for it and applyCurrentAnim skips download and registration.
     */
    private int selectedIndex;
    /**
     * Upper limit of the two-headed bar in seconds; setStickerInfo replaces it with the sticker's
     * length.
     */
    private float maxDuration = 10.0f;
    /**
     * Lowest value on the bar; applyAnimInfo turns a head at or below this value into a 1 second
     * duration.
     */
    private final float minDuration = 0.1f;
    private StickerInfo stickerInfo;
    private AnimInfo groupAnimInfo;
    private AnimInfo inAnimInfo;
    private AnimInfo outAnimInfo;
    /**
     * 1 is in, 2 is out, 3 is repeat, parsed from the category type that onSortData assigns.
     */
    private int animType;
    /**
     * Makes sure only one step is saved per visible session; onHiddenChanged clears it whenever
     * the fragment is shown again.
     */
    private boolean paramSent = false;
    /**
     * Animations that registered successfully, looked up by code so choosing one again reuses its
     * registration.
     */
    private final ArrayList<AnimInfo> cachedAnims = new ArrayList<>();
    /**
     * Grid columns for each page: 4 on pad, 1 on phone.
     */
    private int spanCount;
    private boolean isPhone;
    private boolean isPad = false;

    /**
     * The repeat slider shows only for a group animation, and the two-headed bar only when an in
     * or out animation exists, because the two modes exclude each other.
     */
    private void updateBarVisibility() {
        // Returns when called before initViews has created the bars.
        if (durationBar == null) {
            return;
        }
        if (stickerInfo == null) {
            durationBar.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
            return;
        }

        // 当前为循环动画：只显示共享时长进度条
        if (groupAnimInfo != null) {
            durationBar.setVisibility(View.GONE);
            cycleBar.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
            return;
        }

        // For in and out animations the cycle slider is hidden on every branch below.
        cycleBar.setVisibility(View.GONE);

        // 非循环
        if (inAnimInfo == null && outAnimInfo == null) {
            // 当前没有入场/出场动画，不展示任何 bar
            durationBar.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
        } else {
            durationBar.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
        }
    }


    private void initPager() {
        // When there is only one category the strip is hidden, since there is nothing to switch
        // between.
        sortRecycler.setVisibility(sortItems.size() <= 1 ? View.GONE : View.VISIBLE);
        if (pageAdapter != null) {
            // The old adapter's fragments are released first, because a reload runs onSortData and
            // this method again.
            pageAdapter.clearFragments();
        }
        pageAdapter = new EditDataPageAdapter(this, sortItems, dataUrl, "ani_sticker", isPhone, spanCount, new DataSelectionFragment.DataSelectionListener() {
            @Override
            public void onDataChanged(int position, ArrayList data) {
                // Only a load for the visible page hides the spinner and restores the selection;
                // pages that load offscreen do nothing here.
                if (position == pageIndex) {
                    loadingView.setVisibility(View.GONE);
                    selectedId = sortItems.get(position).getId();
                    restoreSelection();
                }
            }

            @Override
            public void onItemClick(int position, Object data, ISortApi sort) {
                if (selectedIndex == position && selectedId == sort.getId()) {
                    // A second tap on the selected item ends up here.
                    AnimInfo item = (AnimInfo) pageAdapter.getFragmentItem(pageIndex, selectedIndex);
                    // 画笔模式下再次点击当前已选中的入场动画，交由监听处理
                    if (animType == 1 && inAnimInfo != null && TextUtils.equals(inAnimInfo.getResourceId(), item.getResourceId()) && item.isPaintMode()) {
                        if (changeListener != null) {
                            AnimInfo _current = currentAnimInfo();
                            changeListener.onPaintEdit(_current != null ? _current : item);
                        }
                        // Returns so the animation is not reset to the plain list item.
                        return;
                    }
                }

                pageAdapter.findSelected(sort.getId(), position);

                selectedId = sort.getId();
                // The type is "1", "2" or "3" for the mapped categories; any non-numeric type
                // throws NumberFormatException.
                animType = Integer.parseInt(sort.getType());
                selectedIndex = position;
                applyCurrentAnim();
            }
        });

        pageIndex = 0;
        pager.setAdapter(pageAdapter);
        pager.setCurrentItem(pageIndex, false);
        // Keeps every category page alive, so pages are not rebuilt when switching.
        pager.setOffscreenPageLimit(sortItems.size());
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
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
                // Every page change, from a swipe or from code, syncs the category strip and loads
                // the sticker's current animation of that type.
                pageIndex = position;
                selectedId = sortItems.get(position).getId();
                sortAdapter.setSelectedById(selectedId);
                sortRecycler.scrollToPosition(position);

                ISortApi item = sortAdapter.getSelectedItem();
                if (item != null) {
                    AnimInfo info = null;
                    int type = Integer.parseInt(item.getType());
                    if (type == 1) {
                        // Refreshes the slot from stickerInfo, so this needs a non-null sticker.
                        inAnimInfo = stickerInfo.getInAnimInfo();
                        info = inAnimInfo;
                    } else if (type == 2) {
                        outAnimInfo = stickerInfo.getOutAnimInfo();
                        info = outAnimInfo;
                    } else if (type == 3) {
                        groupAnimInfo = stickerInfo.getGroupAnimInfo();
                        info = groupAnimInfo;
                    }

                    if (info != null) {
                        // Highlights the animation the sticker already has; if it has none, item 0
                        // is selected instead.
                        selectedIndex = pageAdapter.indexOfItem(pageIndex, info.getResourceId());
                        pageAdapter.setFragmentSelection(pageIndex, info.getResourceId());
                    } else {
                        pageAdapter.findSelected(selectedId, 0);
                    }
                }
                updateBarVisibility();
            }
        });
    }

    /**
     * Stores the chosen animation in the slot for animType and moves the bar heads to match. If
     * the left head sits at 0.1, the in duration becomes 1.0 s; if it sits at 2.5, it becomes 2.5
     * s.
     */
    private void applyAnimInfo(AnimInfo animInfo) {
        if (animType == 1) {
            animInfo.setAnimDuration(durationBar.getLeftProgress() <= minDuration ? 1.0f : durationBar.getLeftProgress());
            inAnimInfo = (selectedIndex == 0) ? null : animInfo;
            // Choosing an in or out animation drops any repeat animation.
            groupAnimInfo = null;

            if (inAnimInfo != null) {
                durationBar.setLeftProgress(inAnimInfo.getAnimDuration());
            } else {
                // With no in animation the left head is hidden instead of moved.
                durationBar.setIsDrawLeft(false);
            }
        } else if (animType == 2) {
            animInfo.setAnimDuration(durationBar.getRightProgress() <= minDuration ? 1.0f : durationBar.getRightProgress());
            outAnimInfo = (selectedIndex == 0) ? null : animInfo;
            groupAnimInfo = null;

            if (outAnimInfo != null) {
                durationBar.setRightProgress(outAnimInfo.getAnimDuration());
            } else {
                durationBar.setIsDrawRight(false);
            }
        } else if (animType == 3) {
            // Choosing a repeat animation clears both in and out, and hides both heads.
            inAnimInfo = null;
            outAnimInfo = null;
            durationBar.setIsDrawLeft(false);
            durationBar.setIsDrawRight(false);
            groupAnimInfo = (selectedIndex == 0) ? null : animInfo;
        }
    }

    /**
     * Returns a copy of the cached entry with the same code, so its registered id is kept. Without
     * a match it returns the same item object, so later setters change the page's item too.
     */
    private AnimInfo resolveCachedAnim(AnimInfo animInfo) {
        for (AnimInfo cached : cachedAnims) {
            if (cached.getCode() == animInfo.getCode()) {
                return cached.copy();
            }
        }
        return animInfo;
    }

    /**
     * Returns the slot for the current animType; any other value gives null.
     */
    private AnimInfo currentAnimInfo() {
        if (animType == 1) {
            return inAnimInfo;
        } else if (animType == 2) {
            return outAnimInfo;
        } else if (animType == 3) {
            return groupAnimInfo;
        }
        return null;
    }

    /**
     * Sets up the horizontal category strip and starts the category request asynchronously.
     */
    private void loadSortData() {
        sortAdapter = new SortAdapter(Glide.with(this), getContext());
        sortRecycler.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        sortRecycler.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener(this::onSortItemClick);
        // With either URL missing, no loader is created, so reloadLoading returns false later.
        if (TextUtils.isEmpty(typeUrl) || TextUtils.isEmpty(dataUrl)) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
        } else {
            sortLoader = new SortModel(getContext(), typeUrl, dataUrl, "ani_sticker", new SortModel.SortResultCallback() {
                @Override
                public void onSortData(ArrayList<ISortApi> items) {
                    sortItems.clear();
                    sortItems.addAll(items);

                    // 换类型名字 后 汉化
                    for (ISortApi item : sortItems) {
                        if ("in".equals(item.getName())) {
                            item.setName(getString(R.string.edit_menu_anim_in));
                            item.setType(String.valueOf(1));
                        } else if ("out".equals(item.getName())) {
                            item.setName(getString(R.string.edit_menu_anim_out));
                            item.setType(String.valueOf(2));
                        } else if ("repeat".equals(item.getName())) {
                            item.setName(getString(R.string.edit_menu_anim_repeat));
                            item.setType(String.valueOf(3));
                        }
                    }

                    sortAdapter.setItems(sortItems, 0);
                    // An empty result is shown as a data_null error rather than an empty pager.
                    if (sortItems == null || sortItems.size() <= 0) {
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
            sortLoader.getApiSort();
        }

        // Selects the sticker's scene in the editor while the request is still running.
        if (stickerInfo != null) {
            editHost.selectScene(stickerInfo.getId());
        }
    }

    private void initViews() {
        loadingView = (CustomLoadingView) findView(R.id.loading);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed2();
            }

            @Override
            public boolean reloadLoading() {
                // A retry is possible only when a loader was created in loadSortData.
                if (sortLoader != null) {
                    sortLoader.getApiSort();
                    return true;
                }
                return false;
            }
        });

        sortRecycler = (RecyclerView) findView(R.id.rv_sort);
        pager = (ViewPager2) findView(R.id.viewpager);
        durationBar = (DoubleHeadedDragBar) findView(R.id.dbar_time);
        timeText = (ExtTextView) findView(R.id.tvTime);
        durationBar.setPoint(
                BitmapFactory.decodeResource(getResources(), R.drawable.ic_double_bar_left),
                BitmapFactory.decodeResource(getResources(), R.drawable.ic_double_bar_right),
                20);

        // The bar's range is in seconds, from minDuration up to maxDuration.
        durationBar.setMinValue(minDuration);
        durationBar.setMaxValue(maxDuration);

        // Heads are drawn only for animations that exist.
        if (inAnimInfo == null) {
            durationBar.setIsDrawLeft(false);
        } else {
            durationBar.setLeftProgress(inAnimInfo.getAnimDuration());
        }

        if (outAnimInfo == null) {
            durationBar.setIsDrawRight(false);
        } else {
            durationBar.setRightProgress(outAnimInfo.getAnimDuration());
        }

        durationBar.addDoubleListener(new DoubleHeadedDragBar.OnDoubleDragListener() {
            // Records which head moved last, so onUp can refresh the in range or the out range.
            boolean leftDrag = false;

            @Override
            public void onDown() {
                editHost.onVideoPause();
                // The first touch in a session saves a step, sharing the flag with
                // applyCurrentAnim so only one step is saved.
                if (!paramSent) {
                    paramSent = true;
                    editHost.getParamHandler().saveStep(hostContext.getString(R.string.edit_menu_anim), 31);
                }
            }

            @Override
            public void onLeft(float progress) {
                this.leftDrag = true;

                if (inAnimInfo != null) {
                    // The drag changes the stored in duration in seconds, without registering
                    // again.
                    inAnimInfo.setAnimDuration(progress);
                }
            }

            @Override
            public void onRight(float progress) {
                this.leftDrag = false;

                if (outAnimInfo != null) {
                    outAnimInfo.setAnimDuration(progress);
                }
            }


            @Override
            public void onUp() {
                // 1 refreshes the in range and 2 refreshes the out range.
                updateTimelineRange(leftDrag ? 1 : 2);
            }
        });

        // 循环时长调整
        cycleBar = (ExtSeekBar2) findView(R.id.bar_cycle_duration);
        // Proportion is 100 divided by the sticker length in seconds; a 5000 ms sticker gives 20.
        cycleBar.setProportion(100.0f / (stickerInfo.getDuration() / 1000.0f)); //设置比例
        cycleBar.setHideBackground(false);

        if (groupAnimInfo != null) {
            // With a max of 100, a 1.5 s cycle gives progress 50.
            cycleBar.setProgress((int) ((groupAnimInfo.getCycleDuration() / 3.0f) * cycleBar.getMax()));
        } else {
            // The default of one third of the max stands for a 1 second cycle.
            cycleBar.setProgress((int) (cycleBar.getMax() * 0.33333334f));
        }
        cycleBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (groupAnimInfo != null) {
                    // Only changes made by the user are written; setProgress calls from
                    // setStickerInfo are ignored.
                    if (fromUser) {
                        // With a max of 100, progress 50 gives 1.5 s; progress 0 becomes 0.01 s so
                        // the cycle is never zero.
                        float value = progress * 1.0f / cycleBar.getMax() * 3.0f;
                        if (value <= 0) {
                            value = 0.01f;
                        }
                        groupAnimInfo.setCycleDuration(value);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (groupAnimInfo != null) {
                    updateTimelineRange(3);
                }
            }
        });
    }

    /**
     * Handles a tap on the category strip; the name argument is used as the category id.
     */
    private void onSortItemClick(int position, String name) {
        selectedId = name;
        int oldPage = pageIndex;

        if (pager.getCurrentItem() != position) {
            // A smooth scroll also fires onPageSelected, which syncs the selection again.
            pager.setCurrentItem(position, true);
        }

        if (pageAdapter != null) {
            pageAdapter.switchFragment(oldPage, position);
            pageAdapter.setFragmentValue(position, 0);
        }
        pageIndex = position;

        // Position 2 is treated as the repeat page, which assumes categories come in in, out,
        // repeat order, the same order restoreSelection assumes.
        if (position == 2) {
            durationBar.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
            if (groupAnimInfo == null) {
                cycleBar.setVisibility(View.GONE);
                timeText.setVisibility(View.GONE);
            } else {
                cycleBar.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.VISIBLE);
            }
        } else {
            cycleBar.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
            if(inAnimInfo == null && outAnimInfo == null){
                durationBar.setVisibility(View.GONE);
                timeText.setVisibility(View.GONE);
            }else{
                durationBar.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onSureClick(View v) {
        onBackPressed2();
    }

    /**
     * The URLs travel in the arguments and are read back in onAttach.
     */
    public static StickerAnimFragment newInstance(String typeUrl, String dataUrl) {
        StickerAnimFragment fragment = new StickerAnimFragment();
        Bundle args = new Bundle();
        args.putString("type_url", typeUrl);
        args.putString("data_url", dataUrl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Applies the item at pageIndex and selectedIndex. It returns early when there is no sticker
     * or the fragment is inactive.
     */
    private void applyCurrentAnim() {
        if (stickerInfo == null || !active) return;
        sortAdapter.setSelectedById(selectedId);
        AnimInfo item = (AnimInfo) pageAdapter.getFragmentItem(pageIndex, selectedIndex);
        if (item == null) {
            return;
        }

        boolean needDownload = selectedIndex != 0 && !item.isDownloaded();

        // An item that is not downloaded yet is handed to its page with setFragmentOption, and
        // nothing is applied in this call.
        if (needDownload) {
            pageAdapter.setFragmentOption(pageIndex, selectedIndex);
            return;
        }

        // Saves one step before the first change of the session.
        if (!paramSent) {
            paramSent = true;
            editHost.getParamHandler().saveStep(hostContext.getString(R.string.edit_menu_anim), 31);
        }

        AnimInfo animInfo = resolveCachedAnim(item);
        animInfo.setAnimType(animType);

        // An animId of -1 means not registered; if registration fails the sticker is left
        // unchanged.
        if (selectedIndex != 0 && animInfo.getAnimId() == -1) {
            if (!registerAnimIfNeeded(animInfo)) {
                return;
            }
        }

        applyAnimInfo(animInfo);
        // Refreshes the preview range for the type that was just changed.
        updateTimelineRange(animType);
    }

    /**
     * Registers every time it is called; callers decide whether registration is needed. Successes
     * are cached for resolveCachedAnim.
     */
    private boolean registerAnimIfNeeded(AnimInfo animInfo) {
        boolean success = TemplateUtils.registeredAnim(animInfo);
        if (success) {
            addToCache(animInfo);
        }
        return success;
    }

    public void setChangeListener(AnimChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Restores the first existing slot, checking in, then out, then group; a sticker with both in
     * and out reopens on the in category.
     */
    private void restoreSelection() {
        AnimInfo restore = inAnimInfo;
        if (restore == null) {
            restore = outAnimInfo;
        }
        if (restore == null) {
            restore = groupAnimInfo;
        }

        if (restore == null) {
            // With no animation at all, the first category and item 0 are selected, and animType
            // becomes in.
            sortAdapter.setSelectedPosition(0);
            sortRecycler.scrollToPosition(0);

            int oldPage = pageIndex;
            pager.setCurrentItem(0, true);
            pageAdapter.switchFragment(oldPage, 0);

            selectedId = sortAdapter.getSelectedId();
            pageAdapter.findSelected(selectedId, 0);
            pageAdapter.setFragmentValue(0, 0);
            pageIndex = 0;
            animType = 1;
            selectedIndex = 0;
        } else {
            animType = restore.getAnimType();

            if (animType == 1) {
                // Categories are taken to sit at fixed positions 0, 1 and 2 for in, out and
                // repeat.
                sortAdapter.setSelectedPosition(0);
            } else if (animType == 2) {
                sortAdapter.setSelectedPosition(1);
            } else if (animType == 3) {
                sortAdapter.setSelectedPosition(2);
            }

            pageIndex = sortAdapter.getSelectedIndex();
            // A negative index from the adapter falls back to the first page.
            if (pageIndex < 0) {
                pageIndex = 0;
            }

            pageAdapter.switchFragment(pageIndex, sortAdapter.getSelectedIndex());
            sortRecycler.scrollToPosition(pageIndex);
            pager.setCurrentItem(pageIndex, false);  // 恢复选中

            selectedIndex = pageAdapter.indexOfItem(pageIndex, restore.getResourceId());
            pageAdapter.setFragmentSelection(pageIndex, restore.getResourceId());
            // Passes the stored id, kok flag, paint mode and write mode to the page so its item
            // shows the restored state.
            pageAdapter.setFragmentParams(pageIndex, restore.getResourceId(), restore.getAnimId(), restore.isKok(), restore.isPaintMode(), restore.getWriteMode());
        }
        updateBarVisibility();
    }

    /**
     * Writes all three slots back to the sticker, then loops the preview over the span affected by
     * animType, in milliseconds. For a sticker from 2000 to 7000 with a 1.5 s in animation the
     * range is 2000 to 3450; with a 1.5 s out animation it is 5450 to 6950.
     */
    private void updateTimelineRange(int animType) {
        stickerInfo.setInAnimInfo(inAnimInfo);
        stickerInfo.setOutAnimInfo(outAnimInfo);
        stickerInfo.setGroupAnimInfo(groupAnimInfo);
        stickerInfo.animInfoAll();

        // For an animType other than 1, 2 or 3, the range collapses to the current playback
        // position.
        int start = editHost.getCurrentPosition();
        int end = start;

        if (animType == 1) {
            start = stickerInfo.getStart();
            if (inAnimInfo == null) {
                end = stickerInfo.getEnd() - 50;
            } else {
                end = start + TimeUtils.secondsToMs(inAnimInfo.getAnimDuration()) - 50;
            }
        } else if (animType == 2) {
            end = stickerInfo.getEnd() - 50;
            if (outAnimInfo == null) {
                // With no out animation, the whole sticker after its first 50 ms is looped.
                start = stickerInfo.getStart() + 50;
            } else {
                start = end - TimeUtils.secondsToMs(outAnimInfo.getAnimDuration());
            }
        } else if (animType == 3) {
            start = stickerInfo.getStart();
            end = stickerInfo.getEnd() - 50;
        }

        editHost.setLoopEnabled(true);
        editHost.updateRange(-1, start, end);
        updateBarVisibility();
    }

    private void addToCache(AnimInfo info) {
        // A null is ignored; duplicates are not checked, so resolveCachedAnim returns the first
        // match.
        if (info == null) {
            return;
        }
        cachedAnims.add(info);
    }

    /**
     * Copies the sticker's three slots, and sets the bar maximum from its length; 8000 ms gives
     * 8.0 s.
     */
    public void setStickerInfo(StickerInfo stickerInfo) {
        this.stickerInfo = stickerInfo;
        if (stickerInfo != null) {
            inAnimInfo = stickerInfo.getInAnimInfo();
            outAnimInfo = stickerInfo.getOutAnimInfo();
            groupAnimInfo = stickerInfo.getGroupAnimInfo();
            maxDuration = TimeUtils.msToSeconds(stickerInfo.getDuration());
            // Before the view exists the bars are null; initViews then reads these fields itself.
            if (durationBar != null) {
                durationBar.setMaxValue(maxDuration);
                durationBar.setMinValue(minDuration);
                if (inAnimInfo == null) {
                    durationBar.setIsDrawLeft(false);
                } else {
                    durationBar.setLeftProgress(inAnimInfo.getAnimDuration());
                }

                if (outAnimInfo == null) {
                    durationBar.setIsDrawRight(false);
                } else {
                    durationBar.setRightProgress(outAnimInfo.getAnimDuration());
                }

                if (groupAnimInfo != null) {
                    cycleBar.setProgress((int) ((groupAnimInfo.getCycleDuration() / 3.0f) * cycleBar.getMax()));
                } else {
                    cycleBar.setProgress((int) (cycleBar.getMax() * 0.33333334f));
                }
            }
        }
    }

    @Override
    public void onPaintPicked(AnimPaint paintData) {
        if (stickerInfo == null) {
            return;
        }

        AnimInfo item = (AnimInfo) pageAdapter.getFragmentItem(pageIndex, selectedIndex);
        if (item == null) {
            return;
        }

        // Works on a copy so the page's own item stays unchanged.
        AnimInfo animInfo = item.copy();
        animInfo.setAnimType(animType);

        if (paintData != null) {
            AnimInfo anim = AnimPaintUtil.create(getContext(), paintData, animInfo, 101);
            if (!registerAnimIfNeeded(anim)) return;
            animInfo.setCustomPaint(anim);
        } else {
            animInfo.setCustomPaint(null);
        }

        applyAnimInfo(animInfo);
        updateTimelineRange(animType);
    }

    @Override
    public int onBackPressed2() {
        // Unlocks the editor and reselects the sticker's scene only on phone layouts.
        editHost.setLocked(false);
        if (stickerInfo != null && !isPad) {
            editHost.selectScene(stickerInfo.getId());
        }
        // Clearing the sticker makes applyCurrentAnim and onPaintPicked return early until
        // setStickerInfo is called again.
        stickerInfo = null;
        return -1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement EditorView.
        editHost = (EditorView) context;
        if (getArguments() != null) {
            typeUrl = getArguments().getString("type_url");
            dataUrl = getArguments().getString("data_url");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Pads use a separate layout and a four-column grid; phones use one column.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_sticker_anim, container, false);
            isPhone = false;
            spanCount = 4;
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_sticker_anim, container, false);
            isPhone = true;
            spanCount = 1;
        }
        findView(R.id.btnSure).setOnClickListener(this::onSureClick);
        TextView viewTitle = (TextView) findView(R.id.tvTitle);
        viewTitle.setText(R.string.edit_menu_sticker_anim);

        // The views must exist before loadSortData uses them, and initViews needs stickerInfo
        // already set.
        initViews();
        loadSortData();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sortLoader != null) {
            // Releases the category loader if one was created.
            sortLoader.recycle();
        }
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);

        if (!isHidden) {
            // Each time the fragment is shown, the step flag is cleared, the sticker's animations
            // are reselected and the slider proportion is recomputed for the current sticker.
            paramSent = false;
            restoreSelection();
            if (stickerInfo != null) {
                cycleBar.setProportion(100.0f / (stickerInfo.getDuration() / 1000.0f)); //设置比例
                editHost.selectScene(stickerInfo.getId());
            }
        }
    }
}
