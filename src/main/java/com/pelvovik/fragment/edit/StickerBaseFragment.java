/*
 * Lets the user pick a sticker style and applies it to the editor's current sticker, creating a
 * new timed sticker when none is being edited. Categories come from two configured URLs into a
 * horizontal strip. Once they load, initPager builds a ViewPager2 with one grid per category. A
 * grid click, picked file or download broadcast ends in applyStyleInfo, which sets the sticker's
 * timing, style, category, resource and size and exports it onto the editor video. The fields
 * currentPage, currentCategoryId, lastCategoryId and selectedPosition keep strip, pager and grid
 * in step, and onBackPressed2 commits or discards the sticker and resets this state.
 */
package com.pelvovik.fragment.edit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.contracts.ClipImageContract;
import com.pelvovik.contracts.SelectMediaContract;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.vecore.VirtualVideo;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.utils.Log;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import app.edit.ui.StickerExporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.edit.data.EditController;

import app.edit.callback.EditorView;
import app.edit.callback.LabelProvider;

import app.media.PathUtils2;
import app.media.TimeUtils;


import style.ShelterMediaManager;

/**
 * Subclasses supply the leading default categories, the time window for new stickers, the layout
 * and the language mode; onCreateView calls getLayoutId before the pager is built, so a
 * gridColumns value set there is the one the page adapter gets.
 */
public abstract class StickerBaseFragment extends BaseFragment {

    /**
     * Both URLs are read in onAttach only when arguments exist; if either is empty, setupSortList
     * shows an error and no category request is made.
     */
    private String resTypeUrl;
    private String stickerUrl;
    private int minVerFilter;

    /**
     * Index of the visible pager page, which matches the category position in the strip; initPager
     * moves it to the edited sticker's category and clamps negatives to 0.
     */
    protected int currentPage = 1;

    protected EditorView editor;
    /**
     * Told the playhead position and the current sticker after each style is applied; the apply
     * paths null-check it, releaseSticker does not.
     */
    protected EditController stickerListener;


    /**
     * Grid width handed to EditDataPageAdapter in initPager.
     */
    protected int gridColumns = 4;
    private ViewPager2 viewPager;


    public EditDataPageAdapter pageAdapter;
    private SortAdapter sortAdapter;
    private RecyclerView sortRecycler;

    /**
     * currentCategoryId is the category shown now; lastCategoryId is the category of the last
     * applied style, compared on each grid click to detect a switch between categories.
     */
    private String currentCategoryId;
    private String lastCategoryId;

    private SortModelEx sortModel;
    private CustomLoadingView loadingView;

    /**
     * A null sticker means the next applied style creates a new sticker in applyStyleInfo.
     */
    protected StickerInfo currentSticker = null;
    /**
     * Item index inside the current page's grid; set to -1 after a file import and when the
     * download broadcast has no position extra.
     */
    protected int selectedPosition;
    protected boolean isPad = false;

    /**
     * Set together by setEditingSticker; onBackPressed2 clears fromTimeline, while fromStickerList
     * is cleared only when a new sticker is created.
     */
    protected boolean fromStickerList = false;
    protected boolean fromTimeline = false;
    /**
     * Becomes true once a downloaded style is applied; onBackPressed2 removes a new sticker that
     * never got one.
     */
    protected boolean styleDownloaded = false;
    protected boolean coverMode = false;
    /**
     * Limits backupSticker to the first apply of a sticker from the list; nothing shown here
     * resets it.
     */
    protected boolean paramApplied = false;
    /**
     * Stops restoreSelectionPage from running again on each show; onBackPressed2 resets it.
     */
    private boolean pagerInitialized = false;
    private boolean hideBottomMenu = false;
    private ActivityResultLauncher selectMediaLauncher;
    /**
     * When set, picked still images go to this callback instead of the crop screen.
     */
    private MediaPickCallback mediaCallback;
    private ActivityResultLauncher<String> clipImageLauncher;

    /**
     * Looks the style up again in ShelterMediaManager by style id and resource id, and exports
     * only if that entry is marked downloaded; otherwise it just logs.
     */
    private void applyStickerIfDownloaded() {
        if (currentSticker == null) {
            return;
        }
        int styleId = currentSticker.getStyleId();
        StyleInfo result = ShelterMediaManager.getInstance().getStyle(styleId, currentSticker.getResourceId());
        if (result != null && result.isdownloaded) {
            applyStickerToEditor(currentSticker);
        } else {
            Log.e(instanceTag, "onSaveListener : error");
        }
    }

    /**
     * Sizes the sticker to the editor container's current pixel size, e.g. 1080x1920 gives a
     * preview ratio of 0.5625; clears the sticker's earlier objects from the video, then exports
     * it again at that size.
     */
    private void applyStickerToEditor(StickerInfo stickerInfo) {
        if (stickerInfo == null) {
            return;
        }
        View container = editor.getContainer();
        int width = container.getWidth();
        int height = container.getHeight();
        float aspectRatio = width / ((float) height);
        stickerInfo.setPreviewAsp(aspectRatio);
        stickerInfo.setParent(width, height);
        VirtualVideo editorVideo = editor.getEditorVideo();
        stickerInfo.removeListLiteObject(editorVideo);
        new StickerExporter(hostContext, stickerInfo, width, height).exportTo(editorVideo);
    }

    /**
     * Clamps progress to 16..35 and maps it linearly onto 0.2..2.8; e.g. 20 gives 0.2 + 2.6 * 4 /
     * 19 ≈ 0.747, anything at or below 16 gives 0.2 and anything at or above 35 gives 2.8.
     */
    private float mapProgressToScale(int progress) {
        int min = 16;
        int max = 35;
        float minScale = 0.2f;
        float maxScale = 2.8f;
        int clampedProgress = Math.min(max, Math.max(min, progress));
        return minScale + (maxScale - minScale) * (clampedProgress - min) / (float) (max - min);
    }

    /**
     * The download receiver is registered only when a context exists; the category request starts
     * only when both URLs are set.
     */
    private void setupSortList() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Sticker_download_success");
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(downloadReceiver, intentFilter);
        }
        sortRecycler.setLayoutManager(new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false, isPad));
        sortAdapter = new SortAdapter(hostContext, Glide.with(this), true, false);
        sortAdapter.setIconOnlyMode(isEnglish());
        sortRecycler.setAdapter(sortAdapter);
        sortAdapter.enableBadge();
        sortAdapter.setOnItemClickListener((position, id) -> StickerBaseFragment.this.onSortItemSelected(position, id));
        if (TextUtils.isEmpty(resTypeUrl) || TextUtils.isEmpty(stickerUrl)) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
        } else {
            sortModel = new SortModelEx(getContext(), resTypeUrl, stickerUrl, "stickers", new SortModel.SortResultCallback() {
                @Override
                public void onSortData(ArrayList<ISortApi> sortModels) {
                    // Subclass defaults go first, and their count is passed with the merged list,
                    // so remote categories start at that index.
                    ArrayList<ISortApi> defaultModels = StickerBaseFragment.this.createDefaultSortList();
                    int defaultCount = defaultModels.size();
                    defaultModels.addAll(sortModels);
                    StickerBaseFragment.this.sortAdapter.setItems(defaultModels, defaultCount);
                    // An empty remote list is handled like a failure: the defaults stay in the
                    // strip but no pager is built.
                    if (sortModels.size() <= 0) {
                        onFailed(StickerBaseFragment.this.getString(R.string.data_null));
                    } else {
                        StickerBaseFragment.this.initPager();
                    }
                }

                @Override
                public void onFailed(String failMsg) {
                    StickerBaseFragment.this.loadingView.setVisibility(View.VISIBLE);
                    StickerBaseFragment.this.loadingView.loadError(failMsg);
                }
            });
            sortModel.getApiSort(146);
        }
    }

    /**
     * Ignored while the fragment is inactive; on a download success it reads the item position
     * from the extra, takes the category from the strip's selection, records both as the last
     * applied ones and applies that item.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!StickerBaseFragment.this.active) {
                return;
            }
            if (TextUtils.equals("Sticker_download_success", action)) {
                selectedPosition = intent.getIntExtra("downloaded_item_position", -1);
                currentCategoryId = sortAdapter.getSelectedItem().getId();
                lastCategoryId = currentCategoryId;
                pageAdapter.findSelected(currentCategoryId, selectedPosition);
                applySelectedStyle();
            }
        }
    };

    private void bindViews() {
        sortRecycler = (RecyclerView) findView(R.id.sticker_sort);
        viewPager = (ViewPager2) findView(R.id.viewpager);
        loadingView = (CustomLoadingView) findView(R.id.loading);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                StickerBaseFragment.this.onBackPressed2();
            }

            // Returns false when the category model was never created because a URL was empty, so
            // no retry happens.
            @Override
            public boolean reloadLoading() {
                if (sortModel != null) {
                    sortModel.getApiSort(146);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Called from strip clicks; currentPage is updated only after the page adapter has been told
     * about the switch.
     */
    private void onSortItemSelected(int position, String id) {
        currentCategoryId = id;
        int oldPage = currentPage;
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, true);
        }
        if (pageAdapter != null) {
            // The old page, taken before the pager's page callback moved currentPage, is passed
            // as the first argument.
            pageAdapter.switchFragment(oldPage, position);
            pageAdapter.setFragmentValue(position, 0);
        }
        currentPage = position;
        // The favourites category is matched here by its display name, while the other checks use
        // the "_collect_id" id; its page text is set to the current sticker's icon.
        if (sortAdapter.getSelectedItem().getName().equals(getResources().getString(R.string.vemultitrack_collect))) {
            pageAdapter.setFragmentText(currentPage, currentSticker != null ? currentSticker.getIcon() : null);
        }
    }

    /**
     * Runs after the crop result; favourites text is refreshed only when page 0 is showing and
     * holds the "_collect_id" category.
     */
    private void onDelayedStyleSelected(String filePath) {
        importStyleFromPath(filePath);
        if (currentPage == 0 && "_collect_id".equals(sortAdapter.getItem(0).getId())) {
            pageAdapter.setFragmentText(currentPage, currentSticker != null ? currentSticker.getIcon() : null);
        }
    }

    /**
     * Defers the import by 100 ms on the root view's message queue.
     */
    private void postStyleSelected(String filePath) {
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                StickerBaseFragment.this.onDelayedStyleSelected(filePath);
            }
        }, 100L);
    }

    private void applyPickedFile(String filePath) {
        importStyleFromPath(filePath);
    }

    /**
     * Only the first path is used; motion images and videos are imported directly after 100 ms,
     * still images go to mediaCallback or else to the crop screen, whose result comes back through
     * postStyleSelected; an unreadable path is printed and ignored.
     */
    private void onMediaPicked(List resultPaths) {
        if (resultPaths == null || resultPaths.size() <= 0) {
            return;
        }
        String path = (String) resultPaths.get(0);
        try {
            MediaObject mediaObject = new MediaObject(path);
            boolean shouldDeferApply = (mediaObject.isMotionImage() || mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE);
            if (shouldDeferApply) {
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        StickerBaseFragment.this.applyPickedFile(path);
                    }
                }, 100L);
            } else if (mediaCallback != null) {
                mediaCallback.onPathReady(path);
            } else {
                clipImageLauncher.launch(path);
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    private void onSortNoneClick(View view) {
        launchMediaPicker();
    }

    private void onSureClick(View view) {
        onBackPressed2();
    }

    /**
     * Runs after categories load and can run again on reload, so old page fragments are cleared
     * before the adapter is rebuilt.
     */
    private void initPager() {
        sortRecycler.setVisibility(sortAdapter.getItemCount() <= 0 ? View.GONE : View.VISIBLE);
        if (pageAdapter != null) {
            pageAdapter.clearFragments();
        }
        if (currentSticker != null) {
            sortAdapter.setSelectedById(currentSticker.getCategory());
            currentPage = sortAdapter.getCurrentPosition2();
        }
        // A category lookup that finds no match leaves a negative position, which falls back to
        // the first page.
        if (currentPage < 0) {
            currentPage = 0;
        }
        pageAdapter = new EditDataPageAdapter(StickerBaseFragment.this, sortAdapter.getItems(), stickerUrl, "stickers", false, gridColumns, new DataSelectionFragment.DataSelectionListener() {
            @Override
            public void onDataChanged(int position, ArrayList data) {
                if (position == currentPage) {
                    loadingView.setVisibility(View.GONE);
                    currentCategoryId = sortAdapter.getItem(position).getId();
                    if ((currentSticker != null) && (currentSticker.getCategory().equals(currentCategoryId))) {
                        lastCategoryId = currentSticker.getCategory();
                        sortAdapter.setSelectedById(currentSticker.getCategory());
                        int pos = sortAdapter.getCurrentPosition2();
                        if (pos >= 0) {
                            pageAdapter.switchFragment(currentPage, pos);
                            currentPage = pos;
                            sortRecycler.smoothScrollToPosition(pos);
                        }
                        viewPager.setCurrentItem(currentPage, false);
                        pageAdapter.setFragmentSelection(currentPage, currentSticker.getResourceId());
                        selectedPosition = pageAdapter.indexOfItem(currentPage, currentSticker.getResourceId());
                    }
                }
            }

            @Override
            public void onItemClick(int position, Object data, ISortApi sortInfo) {
                // A negative position with no data selects nothing and only refreshes the
                // favourites text.
                if (position < 0 && data == null) {
                    if ("_collect_id".equals(sortAdapter.getSelectedItem().getId())) {
                        pageAdapter.setFragmentText(currentPage, currentSticker != null ? currentSticker.getIcon() : null);
                    }
                    return;
                }
                // The time checked is the edited sticker's start, or the playhead for a new
                // sticker; the click is dropped if the editor rejects that time.
                int starttime = currentSticker == null ? editor.getCurrentPosition() : currentSticker.getStart();
                if (!editor.isSceneValid(starttime)) {
                    return;
                }
                // When the click comes from another category than the last applied style, the page
                // adapter is passed that earlier category first.
                if ((lastCategoryId != null) && (!TextUtils.equals(lastCategoryId, sortInfo.getId()))) {
                    pageAdapter.selectFragment(lastCategoryId);
                }
                currentCategoryId = sortInfo.getId();
                lastCategoryId = currentCategoryId;
                selectedPosition = position;
                StyleInfo item = (StyleInfo) data;
                // Local styles are imported again from their file; others are read back from the
                // page adapter by currentPage and selectedPosition.
                if (item.isLocal()) {
                    importStyleFromPath(item.mlocalpath);
                } else {
                    applySelectedStyle();
                }
            }
        });
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentPage, false);
        // Swipes keep the strip selection and scroll position in line with the visible page.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                currentCategoryId = sortAdapter.getItem(position).getId();
                sortAdapter.setSelectedById(currentCategoryId);
                sortRecycler.smoothScrollToPosition(position);
                if ("_collect_id".equals(sortAdapter.getSelectedItem().getId())) {
                    pageAdapter.setFragmentText(currentPage, currentSticker != null ? currentSticker.getIcon() : null);
                }
            }
        });
    }

    /**
     * Same steps as the pad branch of setEditingSticker; active is set last, so download
     * broadcasts are ignored until restoring ends.
     */
    private void onShownFromHidden() {
        pagerInitialized = true;
        styleDownloaded = false;
        restoreSelectionPage();
        active = true;
    }

    /**
     * With an edited sticker, the pager goes to its category and item; without one, it goes to
     * position 1, the first remote category when the subclass adds one default, with -1 passed as
     * the item.
     */
    private void restoreSelectionPage() {
        if (currentSticker != null) {
            lastCategoryId = currentSticker.getCategory();
            sortAdapter.setSelectedById(currentSticker.getCategory());
            int currentPosition = sortAdapter.getCurrentPosition2();
            if (currentPosition >= 0) {
                pageAdapter.switchFragment(currentPage, currentPosition);
                currentPage = currentPosition;
                sortRecycler.smoothScrollToPosition(currentPosition);
            }
            viewPager.setCurrentItem(currentPage, false);
            pageAdapter.setFragmentSelection(currentPage, currentSticker.getResourceId());
            selectedPosition = pageAdapter.indexOfItem(currentPage, currentSticker.getResourceId());
        } else {
            sortAdapter.setSelectedPosition(1);
            sortRecycler.smoothScrollToPosition(1);
            viewPager.setCurrentItem(1, true);
            pageAdapter.switchFragment(currentPage, 1);
            currentCategoryId = sortAdapter.getSelectedId();
            pageAdapter.findSelected(currentCategoryId, -1);
            pageAdapter.setFragmentValue(1, 1);
            currentPage = 1;
        }
    }

    protected abstract ArrayList<ISortApi> createDefaultSortList();

    /**
     * Builds a StyleInfo from the file in the sticker directory with the file path as its icon,
     * saves and registers it, pauses playback and applies it; selectedPosition becomes -1 because
     * a file is not a grid item.
     */
    public void importStyleFromPath(String filePath) {
        try {
            MediaObject mediaObject = new MediaObject(getContext(), filePath);
            StyleInfo styleInfo = ShelterMediaManager.getInstance().createStyle(getContext(), mediaObject, new File(PathUtils2.getStickerPath()));
            styleInfo.icon = filePath;
            ShelterMediaManager.getInstance().saveStyle(styleInfo);
            ShelterMediaManager.getInstance().put(styleInfo);
            editor.onVideoPause();
            applyStyleInfo(styleInfo);
            pageAdapter.findSelected(currentCategoryId, selectedPosition = -1);
            if (stickerListener != null) {
                stickerListener.onGetPosition(editor.getCurrentPosition());
            }
            if (stickerListener != null) {
                stickerListener.onStickerSelected(currentSticker);
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls stickerListener without a null check, so it must be set; afterwards the next applied
     * style creates a new sticker.
     */
    public void releaseSticker() {
        stickerListener.onRelease();
        if (currentSticker != null) {
            editor.getParamHandler().deleteSticker(currentSticker);
            editor.getParamHandler().refreshStickers();
            editor.getParamHandler().updateLine(3);
            currentSticker.removeListLiteObject(editor.getEditorVideo());
        }
        editor.getEditor().refresh();
        currentSticker = null;
    }

    /**
     * Both flags make applyStyleInfo edit this sticker instead of creating one; on pad the
     * selection is restored at once the first time, elsewhere it is restored when the fragment is
     * shown or its page data loads.
     */
    public void setEditingSticker(StickerInfo stickerInfo) {
        currentSticker = stickerInfo;
        fromStickerList = true;
        fromTimeline = true;
        if (isPad && currentSticker != null && !pagerInitialized) {
            styleDownloaded = false;
            pagerInitialized = true;
            restoreSelectionPage();
            active = true;
        }
    }

    /**
     * Returns {start, end} in editor position units for a new sticker.
     */
    protected abstract int[] getTimeRange();

    /**
     * Edits the current sticker when one exists off-pad or when editing came from the timeline;
     * otherwise creates a sticker timed by the editor's location if modified, else by
     * getTimeRange.
     */
    private void applyStyleInfo(StyleInfo styleInfo) {
        if (styleInfo == null) {
            return;
        }
        int paramId = 0;
        if ((currentSticker != null && !isPad) || fromTimeline) {
            if (fromStickerList && !paramApplied) {
                paramApplied = true;
                editor.getParamHandler().backupSticker(currentSticker);
            }
            editor.setSceneText(currentSticker.getId(), styleInfo.icon);
        } else {
            fromStickerList = false;
            int[] timeRange = getTimeRange();
            int startTime = timeRange[0];
            int endTime = timeRange[1];
            // Windows shorter than 100 are refused; e.g. start 9950 with end capped at 10020 spans
            // 70 and shows the add-failed message.
            if (endTime - startTime < 100) {
                showMessage(getString(R.string.add_failed));
                return;
            }
            currentSticker = new StickerInfo();
            if (editor.isModified()) {
                if (requireActivity() instanceof LabelProvider) {
                    LabelProvider labelProvider = (LabelProvider) requireActivity();
                    currentSticker.setIdentifierScene(labelProvider.getLabel());
                }
                int[] loc = editor.getLocation();
                currentSticker.setTimelineRange(loc[0], loc[1]);
            } else {
                currentSticker.setTimelineRange(startTime, endTime);
            }
            currentSticker.setId(TimeUtils.generateId());
            // Only on pad is a new sticker added to the param handler here; off-pad onBackPressed2
            // adds it, and paramId stays 0 for notifyItem.
            if (isPad) {
                paramId = editor.getParamHandler().addSticker(currentSticker, !fromStickerList);
                editor.seekToIndex(currentSticker.getId());
            }
            editor.setSceneText(currentSticker.getId(), styleInfo.icon);
        }
        if (styleInfo.isdownloaded) {
            styleDownloaded = true;
            currentSticker.removeListLiteObject(editor.getEditorVideo());
            currentSticker.setStyleId(styleInfo.pid);
            currentSticker.setCategory(styleInfo.category, styleInfo.icon);
            currentSticker.setResourceId(styleInfo.resourceId);
            // Refits the original rect to the source aspect about its centre while keeping its
            // longer side; e.g. a 200x100 rect with aspect 2 stays 200x100, with aspect 0.5 it
            // becomes 100x200.
            if (styleInfo.srcWidth > 0 && styleInfo.srcHeight > 0) {
                RectF rectOriginal = currentSticker.getRectOriginal();
                if (rectOriginal != null && !rectOriginal.isEmpty()) {
                    double aspect = styleInfo.srcWidth / styleInfo.srcHeight;
                    float maxSize = Math.max(rectOriginal.width(), rectOriginal.height());
                    float newWidth = maxSize;
                    float newHeight = maxSize;
                    PointF center = new PointF(rectOriginal.centerX(), rectOriginal.centerY());
                    if (aspect > 1) {
                        newHeight = (float) (newWidth / aspect);
                    } else {
                        newWidth = (float) (newHeight * aspect);
                    }
                    float left = center.x - newWidth / 2.0F;
                    float top = center.y - newHeight / 2.0F;
                    float right = center.x + newWidth / 2.0F;
                    float bottom = center.y + newHeight / 2.0F;
                    rectOriginal.set(left, top, right, bottom);
                }
            }
            // New stickers take the style's preset scale if set, else the scale for progress 20
            // (about 0.747); stickers from the list keep theirs.
            if (!fromStickerList) {
                if (styleInfo.isSetSizeW()) {
                    currentSticker.setDisf(styleInfo.disf);
                } else {
                    currentSticker.setDisf(mapProgressToScale(20));
                }
            }
            applyStickerIfDownloaded();
            if (coverMode) {
                stickerListener.notifyItem(paramId, 31);
            }
        } else {
            // A style that is not downloaded is not exported; its page and item are handed to the
            // page adapter instead.
            pageAdapter.setFragmentOption(currentPage, selectedPosition);
        }
        if (this instanceof StickerFragment) {
            editor.updateRange(currentSticker.getStart(), currentSticker.getStart(), currentSticker.getEnd());
        }
    }

    /**
     * Off-pad, a sticker not opened from the timeline is committed only here; a new one with no
     * downloaded style is then removed again, and all editing state is reset.
     */
    @Override
    public int onBackPressed2() {
        pagerInitialized = false;
        if (currentSticker != null && !isPad && !fromTimeline) {
            editor.getParamHandler().addSticker(currentSticker, true);
        }
        if (!fromStickerList && !styleDownloaded && currentSticker != null) {
            if (editor.getParamHandler().removeSticker(currentSticker)) {
                editor.getParamHandler().refreshStickers();
            }
        }
        editor.setLocked(false);
        if (currentSticker != null && !isPad) {
            editor.selectScene(currentSticker.getId());
        }
        currentSticker = null;
        active = false;
        fromTimeline = false;
        return -1;
    }

    public void launchMediaPicker() {
        selectMediaLauncher.launch(new SelectMediaContract.SelectMediaInput(2, false));
    }

    /**
     * A null item makes applyStyleInfo return at once, but the listener is still notified.
     */
    public void applySelectedStyle() {
        sortAdapter.setSelectedById(currentCategoryId);
        StyleInfo styleInfo = (StyleInfo) pageAdapter.getFragmentItem(currentPage, selectedPosition);
        editor.onVideoPause();
        applyStyleInfo(styleInfo);
        if (stickerListener != null) {
            stickerListener.onGetPosition(editor.getCurrentPosition());
        }
        if (stickerListener != null) {
            stickerListener.onStickerSelected(currentSticker);
        }
    }

    /**
     * Nothing is read without arguments; in cover mode the editor is not taken from the host and
     * must come through setEditor, and otherwise the host must implement EditorView or the cast
     * throws.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null) {
            UIConfiguration UIConfiguration = SdkEntry.getSdkService().getUIConfig();
            resTypeUrl = UIConfiguration.mResTypeUrl;
            stickerUrl = UIConfiguration.stickerUrl;
            minVerFilter = UIConfiguration.mMinVerFilter;
            coverMode = bundle.getBoolean("mode_cover");
            if (!coverMode) {
                editor = (EditorView) context;
            }
        }
    }

    /**
     * isPad is set before getLayoutId so the subclass sees it; bindViews must come before
     * setupSortList, which uses the strip and loading view.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        rootView = inflater.inflate(getLayoutId(), container, false);
        clipImageLauncher = registerForActivityResult(new ClipImageContract(), new ActivityResultCallback<String>() {
            @Override
            public void onActivityResult(String filePath) {
                StickerBaseFragment.this.postStyleSelected(filePath);
            }
        });
        selectMediaLauncher = registerForActivityResult(new SelectMediaContract(), result -> StickerBaseFragment.this.onMediaPicked(result));
        findView(R.id.sort_none).setOnClickListener(v -> onSortNoneClick(v));
        findView(R.id.btnSure).setOnClickListener(v -> onSureClick(v));
        ((TextView) findView(R.id.tvTitle)).setText(R.string.edit_menu_sticker);
        bindViews();
        setupSortList();
        // Only on pad, and only if hideBottomMenu was called before the view was created.
        if (isPad && hideBottomMenu) {
                 findView(R.id.menu_bottom).setVisibility(View.GONE);
        }
        return rootView;
    }

    public abstract int getLayoutId();

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(downloadReceiver);
        if (sortModel != null) {
            sortModel.recycle();
        }
    }

    /**
     * Restores the selection once, after the pager exists, posted to the pager's queue so it runs
     * after the show.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && pageAdapter != null && !pagerInitialized) {
            viewPager.post(() -> onShownFromHidden());
        }
    }

    public void setMediaCallback(MediaPickCallback mediaCallback) {
        this.mediaCallback = mediaCallback;
    }

    public interface MediaPickCallback {

        void onPathReady(String filePath);
    }

    public StickerInfo getCurrentSticker() {
        return currentSticker;
    }

    public void setStickerListener(EditController stickerListener) {
        this.stickerListener = stickerListener;
    }

    public void setEditor(EditorView editor) {
        this.editor = editor;
    }

    public void hideBottomMenu() {
        hideBottomMenu = true;
    }

    /**
     * True makes the category strip show icons only.
     */
    public abstract boolean isEnglish();
}
