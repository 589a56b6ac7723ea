package com.dalrivio.publik.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.vecore.VirtualVideo;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;
import com.vecore.utils.Log;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.SortAdapter;
import com.dalrivio.publik.adapter.StickerAdapter;
import com.dalrivio.publik.adapter.StickerDataAdapter;
import com.dalrivio.publik.contracts.ReplaceMediaContract;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.ui.CircleProgressBarView;
import com.dalrivio.publik.ui.ParallaxRecyclerView;
import com.pelvovik.ui.SinglePointRotate;
import com.pelvovik.model.SubInfo;
import com.dalrivio.publik.ui.SubtitleThumbNailListener;
import com.dalrivio.publik.ui.PlayerHelper;
import com.dalrivio.publik.utils.FileUtils2;
import com.dalrivio.publik.utils.TipsUtils;
import com.dalrivio.publik.utils.DialogUtils;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.dalrivio.publik.utils.TimeUtils;
import com.dalrivio.publik.utils.PreviewSizeUtils;
import com.dalrivio.publik.vm.AppDataViewModel;
import com.dalrivio.publik.vm.ISortApiViewModel;

import listener.SceneCallback;
import callback.OnItemClickListener;
import loading.LoadingHelper;
import timeline.TimelineTouchListener;
import timeline.TimelineScrollListener;

import app.nordanix.VideoEditorView;
import app.nordanix.TimelineParams;
import editor.history.EditHistory;
import app.cache.MusicCache;
import binder.StickerVideoBinder;
import store.StyleStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Works with `StickerInfo` items and a `StickerAdapter`. Fields used here but not declared in this
 * class, such as items, backupItems, currentInfo, backupInfo, player, thumbLines, thumbScroller
 * and the buttons, carry the state that every method below reads and changes.
 */
public class StickerFragment extends SSBaseFragment<StickerInfo, StickerAdapter, Object> {
    private SceneCallback callback;
    /**
     * 容器
     */
    private FrameLayout stickerContainer;
    private SinglePointRotate rotateView;
    /**
     * 是否正在拖动thumb
     */
    private boolean thumbTouching = false;
    /**
     * A margin in milliseconds that `canAddAt` subtracts from the video duration, so a new sticker
     * cannot start right at the end.
     */
    private final int defaultLimit = 10;
    private boolean isLoading = false;//是否正在下载
    private RecyclerView sortRecycler;//顶部分类列表
    private SortAdapter sortAdapter;//分类适配器
    private ParallaxRecyclerView dataRecycler;//数据列表 底部横向列表
    private StickerDataAdapter dataAdapter;//数据适配器
    /**
     * loadedCategory and initialCategory both take the category of the first style in each loaded
     * list. `onEdit` compares a sticker's category with initialCategory to decide whether it must
     * reload styles. The handler compares currentCategory with loadedCategory to choose between
     * replacing the list and keeping the selected index.
     */
    private String initialCategory, loadedCategory, currentCategory;//表情分类
    /**
     * Set true only in `onStylesLoaded` and cleared whenever a style load starts or fails.
     * `addSticker` refuses to create a sticker while it is false.
     */
    private boolean dataPrepared = false;//数据已准备好
    /**
     * True from the moment `addSticker` creates a new StickerInfo until it is committed or
     * cancelled. `saveSticker` uses it to record an add instead of a replace in EditHistory, and a
     * touch or reset while it is true commits the new sticker.
     */
    private boolean isAdding = false;
    /**
     * Set in `enterSticker` once the layout is ready, and cleared by `exitEdit` and `onDestroy`.
     * Scroll callbacks skip seeking while it is false, and `addSticker` defers itself through
     * pendingAdd.
     */
    private boolean thumbReady = false;
    /**
     * Set by `onEdit` when the edited sticker's category is not loaded. The next style-list
     * message consumes it once to select the sticker's style and open the editor.
     */
    private boolean needsRefresh = false;
    /**
     * Remembers an add that was requested before `thumbReady`; `enterSticker` calls `addSticker`
     * again when this is true.
     */
    private boolean pendingAdd = false;
    /**
     * These four codes are the `what` values that `handleMessage` dispatches on; each must stay
     * distinct from the others.
     */
    private final int msgDataChanged = 568;
    private final int msgAdapterChanged = 569;
    private final int msgSortsLoaded = 1565;
    private final int msgSeekPlay = 1566;
    private ISortApiViewModel sortViewModel;
    /**
     * Created in `onCreateView` with the current thread's looper, so its messages are handled on
     * the thread that built the view.
     */
    private Handler handler;//处理线程消息
    private LoadingHelper sceneListener;
    /**
     * The last list index that `updateTime` scrolled to. Comparing against it keeps the list from
     * being scrolled again on every progress tick that stays within the same item.
     */
    private int lastScrollPosition = 0;
    private String typeUrl, dataUrl;
    private View copyButton;
    private LinearLayout tmpBar;
    /**
     * Set when restore mode starts with no sticker at the playhead. The first successful
     * `addSticker` then swaps the bottom menu for the style menu and clears it.
     */
    private boolean restoreBottomMenu = false;
    private int duration;
    /**
     * Defaults of 1024 are replaced by the container's size in `initStickers`. These two values
     * convert overlay pixel positions to fractions and back.
     */
    private int viewWidth = 1024;
    private int viewHeight = 1024;
    private AppDataViewModel appDataViewModel;
    /**
     * The id of the sticker that the list and timeline currently mark. Both 0 and -1 are used for
     * "none", and `selectStickerAt` only rescrolls the timeline when the sticker it finds has a
     * different id.
     */
    private int selectedStickerId = -1;
    private RelativeLayout tipLayout;
    /**
     * Set when `addSticker` finds no styles loaded. Once styles arrive, `handleMessage` calls
     * `addSticker` again and hides the tip layout.
     */
    private boolean pendingHide = false;
    private ActivityResultLauncher replaceMediaLauncher;
    /**
     * suppressRotate is true from `addSticker` until a save, a cancel or a back press. While it is
     * set, overlay rotations are not written back to items and the style list selection is left
     * alone. needSelectSticker makes the next `updatePreview` take the list's last checked
     * sticker.
     */
    private boolean suppressRotate = false, needSelectSticker = false;
    /**
     * selectedIndex is the style list position restored when the list is set again and scrolled
     * to. It becomes -1 for a new sticker or an imported style, and `exitEdit` sets it back to 0.
     */
    private int lastEditedId = -1, selectedIndex = 0;
    /**
     * True while a timeline item or its handle is dragged. `selectStickerAt` returns early in that
     * state, so the selection does not jump as the playhead moves under the drag.
     */
    private boolean isSeeking = false;
    /**
     * The id of the sticker whose overlay `updatePreview` is showing, or -1 when no preview is
     * open. `clearEdit` does nothing while it is -1.
     */
    private int editedStickerId = -1;
    // Receives sticker download broadcasts.
    private boolean receiverRegistered = false;
    /**
     * Handles the two actions from `buildFilter` and ignores every broadcast once the fragment
     * stops running. A download-state broadcast sets isLoading and defaults to true when the extra
     * is missing. A success broadcast passes the item position (default -1, which `onDownloaded`
     * ignores) and the style to `onDownloaded`.
     */
    private BroadcastReceiver stickerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isRunning) {
                return;
            }
            if (TextUtils.equals(action, "at least 1 downloading")) {
                setDownloading(intent.getBooleanExtra("item_is_downloading", true));
            } else if (TextUtils.equals("Sticker_download_success", action)) {
                StyleInfo info = (StyleInfo) intent.getSerializableExtra("_group_item");
                onDownloaded(intent.getIntExtra("downloaded_item_position", -1), info);
            }
        }
    };
    /**
     * True while `updatePreview` has bound an overlay for the sticker under the playhead. Add,
     * edit and item clicks first call `clearEdit` to write that preview back.
     */
    private boolean editing = false;
    /**
     * `pausePlayback` removes any pending post of this runnable from the handler.
     */
    private Runnable hideRunnable = this::addSticker;
    /**
     * Handles touches on the timeline scroller. A down touch while adding commits the new sticker
     * instead of seeking. Otherwise every event clamps the scroller progress into the range from 0
     * to the duration before using it.
     */
    private TimelineTouchListener touchListener = new TimelineTouchListener() {

        @Override
        public void onActionDown() {

            if (isAdding) {
                btnAdd.setText(R.string.add_sticker);
                commitSticker();
                resetState();
            } else {
                player.pause();
                setPlayIcon(R.drawable.vepub_edit_music_play);
                int progress = thumbScroller.getProgress();
                // Clamp example: with a duration of 10000, a progress of -40 becomes 0 and a
                // progress of 10300 becomes 10000, so the player is never asked to seek outside
                // the video.
                progress = Math.max(0, Math.min(player.getDuration(), progress));

                player.seekTo(progress);
                seekToTime(progress);
                updateSelection(progress);
            }
        }

        @Override
        public void onActionMove() {

            int progress = thumbScroller.getProgress();
            progress = Math.max(0, Math.min(player.getDuration(), progress));
            player.seekTo(progress);

            seekToTime(progress);
            updateSelection(progress);
        }

        @Override
        public void onActionUp() {
            // The scroller's motion is ended before its final position is read. Unlike down and
            // move, release does not seek the player; it only updates the time label, the list and
            // the selection.
            thumbScroller.finishScroll();
            int progress = Math.max(0, Math.min(player.getDuration(), thumbScroller.getProgress()));
            seekToTime(progress);

            updateSelection(progress);
        }

    };
    /**
     * True from the first `onMove` of a timeline item until `onTouchUp`, so scroll callbacks do
     * not seek while an item is being dragged.
     */
    private boolean suppressSeek = false;
    private TimelineScrollListener seekListener = new TimelineScrollListener() {
        // While the user scrolls, the scroller's position is the source of truth. Before that, the
        // player's position is used. userScrolled becomes true on the first `onScrollProgress` and
        // is reset only in `onCreateView`.
        private int currentPosition() {

            return userScrolled ? thumbScroller.getProgress() : player.getCurrentPosition();
        }

        @Override
        public void onScrollBegin(View view, int pos, int increment, boolean onLeft) {

            if (!thumbReady) {
                return;
            }
            int progress = currentPosition();

            progress = Math.max(0, Math.min(player.getDuration(), progress));
            // Left-side scrolls that happen while the timeline is not idle or the player is
            // playing come from playback moving the strip, so they must not seek back. A drag of
            // an item also blocks the seek.
            if (onLeft && (!thumbLines.isIdle() || player.isPlaying())
                    || suppressSeek) {
                return;

            }

            player.seekTo(progress);

            seekToTime(progress);
            updateSelection(progress);
        }

        @Override
        public void onScrollProgress(View view, int pos, int increment, boolean onLeft) {

            int progress = currentPosition();
            progress = Math.max(0, Math.min(player.getDuration(), progress));
            if (thumbReady && !suppressSeek) {
                // Seeks only for a right-side scroll, or when no item handle is pressed (pressed
                // thumb 0) and nothing is playing. The time label is still updated for every ready
                // scroll.
                if (!onLeft || (thumbLines.getPressedThumb() == 0 && !player.isPlaying())) {
                    player.seekTo(progress);
                    updateSelection(progress);
                }
                seekToTime(progress);
            }

            if (!userScrolled) {
                userScrolled = true;
            }
        }

        @Override
        public void onScrollEnd(View view, int pos, int increment, boolean onLeft) {

            int progress = currentPosition();

            progress = Math.max(0, Math.min(player.getDuration(), progress));
            if (!thumbReady) {
                return;
            }
            // The same rule as `onScrollProgress`, but at the end of a scroll playback is also
            // paused, so the final frame stays on the chosen time.
            if (!suppressSeek && (!onLeft || (thumbLines.getPressedThumb() == 0 && !player.isPlaying()))) {
                pausePlayback();
                player.seekTo(progress);
                updateSelection(progress);

            }
            seekToTime(progress);
        }
    };
    private int startPosition = 0;
    private boolean restoreMode = false;
    /**
     * Registered in `initStickers` and removed in `exitEdit`. Player progress flows through
     * `seekAndRefresh`, which keeps the list, the timeline and the selection in step during
     * playback.
     */
    private VideoEditorView.StateListener playerListener = new VideoEditorView.StateListener() {

        @Override
        public void onReset() {

            // On reset the playhead is shown at the end. A sticker that was still being added is
            // committed and the UI is cleared.
            resetProgress();
            if (isAdding) {
                btnAdd.setText(R.string.add_sticker);
                commitSticker();
                resetState();
            }

        }

        @Override
        public void onProgress(int msec, int percent) {

            seekAndRefresh(msec);
        }

        @Override
        public void onComplete() {

            if (player != null) {
                // When the layout never became ready, `resetEdit` rebuilds the timeline items from
                // the start position after the editor has been left.
                player.exitEditor();
            }
            if (!thumbReady) {
                resetEdit();
            }
        }
    };
    /**
     * A one-shot flag: `updateTimeLabel` skips a single `updatePreview` call and then clears it.
     * `onSaveClick` and `onLayoutReady` set it so their own refresh does not reopen a preview at
     * once.
     */
    private boolean skipPreview = false;
    /**
     * The sticker last bound for preview. When the playhead leaves its start-to-end range,
     * `updatePreview` closes it through `clearEdit`.
     */
    private StickerInfo previousSticker = null;
    /**
     * The sticker chosen for preview. It is only set while null, so the first choice stays until
     * `clearEdit` or `deleteSticker` clears it.
     */
    private StickerInfo pendingSticker = null;


    /**
     * 清除选中
     */
    private void resetSelection() {
        // Unlike `resetState`, this keeps currentInfo and does not reload the list data; it only
        // drops the check marks and disables edit and delete.
        selectedStickerId = 0;
        thumbLines.clearChecked();
        adapter.setChecked(-1);
        btnEdit.setEnabled(false);
        btnDelete.setEnabled(false);
    }

    /**
     * 重置状态
     */
    void resetState() {
        thumbLines.clearChecked();
        currentInfo = null;
        selectedStickerId = 0;

        btnEdit.setEnabled(false);
        btnDelete.setEnabled(false);

        btnAdd.setText(R.string.add_sticker);

        if (panelHost != null) {
            panelHost.enableMenu(true);
        }
        tmpBar.setVisibility(View.VISIBLE);
        if (panelHost != null) {
            panelHost.enableMenu(true);
        }
        // Reloads the list from items with no row checked.
        adapter.setData(items, -1);
    }

    /**
     * Needs the player, the container and the views from `initViews`. It reads the container size
     * into viewWidth and viewHeight and copies TimelineParams stickers into items and backupItems
     * before the timeline is built from them.
     */
    private void initStickers() {
        isAdding = false;
        duration = player.getDuration();
        viewWidth = stickerContainer.getWidth();
        viewHeight = stickerContainer.getHeight();

        loadStickers(true);
        // The position is captured before the timeline is set up and seeked to again after the
        // listener is added, so setting up does not move the playhead.
        startPosition = player.getCurrentPosition();
        thumbLines.setCantouch(true);
        thumbLines.setMoveItem(true);
        thumbLines.setEnableAnim(false);
        initTimeline();
        player.addListener(playerListener);
        player.seekTo(startPosition);
        btnPlay.setOnClickListener(this::onPlayClick);
        sortAdapter = new SortAdapter(getContext(), Glide.with(this));//初始化分类列表适配器
        sortRecycler.setAdapter(sortAdapter);//给顶部分类RecyclerView设置适配器
        sortAdapter.showLoading();
        sortAdapter.setOnItemClickListener(this::onSortSelected);
        dataRecycler.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));//给数据列表设置管理器
        dataAdapter = new StickerDataAdapter(context, Glide.with(this), !TextUtils.isEmpty(typeUrl));//初始化数据列表适配器
        dataRecycler.setAdapter(dataAdapter);//底部横向列表设置适配器


        dataRecycler.setListener(new ParallaxRecyclerView.ScrollStateListener() {
            @Override
            public void onScrolled(int dx) {

            }

            @Override
            public void onScrollToStart() {
                // Reaching either end of the style list moves the category selection to the
                // previous or next category, which turns paging through styles into paging through
                // categories.
                sortAdapter.selectPrevious();
            }

            @Override
            public void onScrollToEnd() {

                sortAdapter.selectNext();
            }
        });

        dataAdapter.setOnItemClickListener(this::onStyleClick);
        boolean hasItem = hasItemAt(items, startPosition);
        // In restore mode with no sticker at the start time, the bottom menu swap is deferred to
        // the first add. Otherwise the style menu is hidden now and restore mode ends.
        if ((restoreMode && !hasItem)) {
            restoreBottomMenu = true;
        } else {
            menuLayout.setVisibility(View.GONE);
            restoreMode = false;
        }

        dataPrepared = false;
        // Without both URLs no categories are requested, and the error path clears dataPrepared
        // and shows a toast. `addSticker` then keeps loading styles and will not create a sticker
        // until a load succeeds.
        if (TextUtils.isEmpty(typeUrl) || TextUtils.isEmpty(dataUrl)) {
            onDataError();
            showToast(R.string.net_url_error);
        } else {
            sortViewModel.load(typeUrl, "stickers");
        }
        appDataViewModel.init(dataUrl, "stickers");
        adapter.setData(items, -1);
        if (showPlayButton) {
            btnPlay.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The menus are swapped and playback is paused only on the first entry, while no preview is
     * open. needbind attaches the overlay for currentInfo and starts its animation through
     * `hideRotate`.
     */
    private void enterEdit(boolean needbind) {

        if (player != null && !editing) {
            player.pause();
        }
        if (!editing) {
            menuLayout.setVisibility(View.VISIBLE);
            bottomMenu.setVisibility(View.GONE);
            if (panelHost != null) {
                panelHost.enableMenu(false);
            }
        }

        if (needbind) {
            bindRotateView();
            hideRotate();
        }
        StickerInfo info = currentInfo;
        if (info != null) {
            // Marks the current sticker's style in the style list unless an add is in progress,
            // and clears the mark when no sticker is current.
            int position = dataAdapter.indexOfStyle(info.getStyleId());
            if (!suppressRotate) {
                dataAdapter.selectPosition(position);
            }
        } else {
            dataAdapter.selectPosition(-1);
        }
    }

    /**
     * Example: for a duration of 10000, maxLength is 9990 and timePadding is min(9990/20, 500) =
     * 499. Any time after 9491 is refused, so 9500 fails and 9000 passes. The padding never
     * exceeds 500 ms.
     */
    private boolean canAddAt(int timestamp, boolean showTip) {
        timestamp = Math.max(timestamp, 0);
        int videoDuration = player.getDuration();
        int maxLength = videoDuration - defaultLimit;

        int timePadding = Math.min(maxLength / 20, 500);
        if (timestamp > maxLength - timePadding) {
            if (showTip) {
                showToast(R.string.addsticker_video_between_failed);
            }
            return false;
        }
        return true;
    }

    /**
     * Receives the paths chosen through replaceMediaLauncher and uses only the first. A local
     * style is built in the background and registered with StyleStore and MusicCache. It is then
     * applied through `applyStyle`, which reads currentInfo, so a sticker must be current when the
     * result arrives.
     */
    private void importLocal(List list) {

        if (list != null && list.size() > 0) {
            try {
                final MediaObject media = new MediaObject((String) list.get(0));

                ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                    private StyleInfo style = null;

                    @Override
                    public void onBackground() {
                        style = MusicCache.getInstance().createLocalStyle(getContext(), media, new File(FileUtils2.getStickerPath()));
                        StyleStore.getInstance().save(style);
                        MusicCache.getInstance().addStyle(style);

                    }

                    @Override
                    public void onEnd() {
                        super.onEnd();
                        // Clears the style list mark, because the imported style has no position
                        // in the loaded list.
                        selectedIndex = -1;
                        dataAdapter.setChecked(-1);
                        applyStyle(style);

                    }
                });
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scales a time in milliseconds to a pixel offset on the thumb strip, using the ratio of the
     * strip's width to the video duration.
     */
    private int timeToPx(long time) {
        return (int) (time * (thumbLines.getThumbWidth() / duration));
    }

    private void initTimeline() {
        // Passes half of the screen width together with the duration to set up the timeline strip
        // and its scroller.
        initThumbLines(CoreUtils.getMetrics().widthPixels / 2, thumbLines, duration, thumbScroller);
    }

    private void initViews() {
        sortRecycler = (RecyclerView) findView(R.id.sticker_sort);
        dataRecycler = (ParallaxRecyclerView) findView(R.id.sticker_data);
        tmpBar = (LinearLayout) findView(R.id.tmpBar);
        menuLayout = findView(R.id.special_menu_layout);

        // Compact mode hides the left and right buttons; otherwise the separate play row is
        // hidden.
        if (compactMode) {
            findView(R.id.btnLeft).setVisibility(View.GONE);
            findView(R.id.btnRight).setVisibility(View.GONE);
        } else {
            findView(R.id.llPlay).setVisibility(View.GONE);
        }
        findView(R.id.ivAddStickerSure).setOnClickListener(this::onSaveClick);//确定按钮
        findView(R.id.ivAddStickerCancel).setOnClickListener(this::onCancelClick);//取消按钮
        btnEdit.setText(R.string.edit);
        setPlayIcon(R.drawable.vepub_edit_music_play);
        adapter = new StickerAdapter(getContext(),
                Glide.with(this));
        adapter.setOnItemClickListener((OnItemClickListener<StickerInfo>) this::onItemClick);
        recyclerView.setAdapter(adapter);
        thumbLines.setSceneList(sceneHost.getSceneList());
        if (showPlayButton) {
            thumbLines.enablePlayMode();
        }
        tvDuration.setText(TimeFormatUtils.format(player.getDuration(), true, true));
        // btnToStart jumps to 50 ms through `onForwardClick`, and btnToEnd jumps to 50 ms before
        // the end through `onRewindClick`.
        btnToStart.setOnClickListener(this::onForwardClick);
        btnToEnd.setOnClickListener(this::onRewindClick);
    }

    private void updateSelection(int timestamp) {

        // The selected sticker's index is passed to TimeUtils.findItemAt as a hint, which it may
        // use to prefer the already selected sticker when several overlap the time.
        int position = indexOfSticker(selectedStickerId);
        selectStickerAt(timestamp, position);
    }

    private void selectStickerAt(int timestamp, int position) {

        // Selection is frozen while an item is being dragged, so the drag is not interrupted by
        // the checked row changing.
        if (isSeeking) {
            return;
        }
        btnAdd.setEnabled(!isAddDisabled(timestamp));

        final StickerInfo sticker = (StickerInfo) TimeUtils.findItemAt(items, timestamp, position);
        if (sticker != null) {
            // The list and timeline only scroll when a different sticker comes under the playhead,
            // which avoids jitter during playback.
            if (sticker.getId() != selectedStickerId) {
                adapter.checkItem(sticker);
                thumbLines.scrollToItem(sticker.getId());
            }
            selectedStickerId = sticker.getId();
            lastEditedId = sticker.getId();
            btnEdit.setEnabled(true);
            btnDelete.setEnabled(true);
        } else {
            resetSelection();
        }
    }

    /**
     * Only restricts adding while the button's trimmed label equals R.string.add. With any other
     * label the button stays enabled regardless of the time.
     */
    private boolean isAddDisabled(int timestamp) {
        return getString(R.string.add).equals(btnAdd.getText().toString().trim())
                && !canAddAt(timestamp, false);
    }

    private void scrollThumbTo(int left) {
        thumbScroller.scrollToX(left, false);
    }

    @Override
    boolean isSupported() {
        return false;
    }

    /**
     * Stores both URLs and the two flags under fixed keys. `onCreate` here reads back only the two
     * URLs.
     */
    public static StickerFragment newInstance(String url, String dataurl, boolean gone,
                                              boolean l) {
        StickerFragment ssFragment = new StickerFragment();
        Bundle args = new Bundle();
        args.putString("param_type_url", url);
        args.putString("param_data_url", dataurl);
        args.putBoolean("param_gone_bottom_menu", gone);
        args.putBoolean("Small_function", l);
        ssFragment.setArguments(args);
        return ssFragment;
    }

    /**
     * Returns the list's checked sticker, or null when items is empty or nothing is checked.
     */
    private StickerInfo getSelectedSticker() {
        return !items.isEmpty() && adapter.getCheckedIndex() != -1 ? items
                .get(adapter.getCheckedIndex()) : null;
    }

    /**
     * Reuses the overlay already in the container for currentInfo's id. Otherwise it builds a new
     * one and adds it to the container 100 ms later through `reattachView`. `createStickerView`
     * returns null when the style is not cached, and then no listener or control is set.
     */
    private void bindRotateView() {
        StickerInfo info = currentInfo;

        if (info != null) {
            rotateView = (SinglePointRotate) TimeUtils.findChild(stickerContainer, info.getId());
            if (rotateView == null) {
                rotateView = createStickerView(currentInfo);
                stickerContainer.postDelayed(this::reattachView, 100);
            } else {
                rotateView.setVisibility(View.VISIBLE);
                rotateView.refresh();
            }

            if (!suppressRotate) {
                selectCategory(currentInfo);
            }
            if (rotateView != null) {
                rotateView.setViewListener(new SinglePointRotate.RotateViewListener() {

                    @Override
                    public void onRotate(SinglePointRotate getRotate) {
                        // Rotations and scale are written to the stored entry in items, found by
                        // the overlay id, not to currentInfo. The range check skips overlays whose
                        // sticker is not in the list.
                        if (suppressRotate) {
                            return;
                        }
                        int pos = indexOfSticker(getRotate.getId());
                        if (pos >= 0 && pos < items.size()) {
                            StickerInfo s = items.get(pos);
                            s.setRotateAngle(getRotate.getRotateAngle());
                            s.setDisf(getRotate.getDisf());
                        }

                    }

                    @Override
                    public void onDelete(SinglePointRotate rotateClear) {

                        // Deleting from the overlay removes the sticker from the timeline and the
                        // list, removes the overlay view, brings the bottom menu back and clears
                        // the state. It does not call the player here.
                        deleteSticker(rotateClear.getId());
                        stickerContainer.removeView(rotateClear);
                        showDeleteButton();
                        if (panelHost != null) {
                            panelHost.enableMenu(true);
                        }
                        isAdding = false;
                        resetState();
                    }
                });

                rotateView.setControl(true);
            }
        }
    }

    private void showDeleteButton() {
        if (bottomMenu.getVisibility() != View.VISIBLE) {
            bottomMenu.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Saves the current sticker the same way `onSaveClick` does, but only when its style is cached
     * and downloaded. Otherwise it logs and returns without a toast.
     */
    private void onCopyClick(View v) {

        StickerInfo info = currentInfo;
        if (info != null) {
            int styleId = info.getStyleId();
            StyleInfo bubbleStyle = MusicCache.getInstance().getStyle(styleId);
            if (bubbleStyle == null || !bubbleStyle.isdownloaded) {
                Log.e(tag, "onSaveListener : error " + bubbleStyle);
                return;
            }
            DialogUtils.dismissLoading();

            saveSticker();
            if (player.isPlaying()) {
                thumbLines.refreshFrames();
            }
        } else {
            Log.e(tag, "onSaveListener is null ");
        }
    }

    /**
     * Discards all edits. Every current sticker is removed from the editor video and recycled. Then
     * the backup copies are bound again and stored as the timeline's stickers, and the list is
     * reloaded from them without touching the backup.
     */
    private void onDeleteConfirm(DialogInterface dialog, int which) {
        for (int i = 0; i < items.size(); i++) {
            StickerInfo stickerInfo = items.get(i);
            stickerInfo.removeListLiteObject(player.getEditorVideo());
            stickerInfo.recycle();
        }

        for (int i = 0; i < backupItems.size(); i++) {
            updateStickerVideo(backupItems.get(i));
        }

        TimelineParams.getInstance().setStickers(backupItems);
        loadStickers(false);

        if (callback != null) {
            callback.onResult(1);
        }
        exitEdit(false);
        dialog.dismiss();
        player.exitEditor();

    }

    /**
     * Shows the playhead at the very end of the strip, with the play icon, after the player
     * resets.
     */
    private void resetProgress() {
        seekToTime(duration);
        scrollThumbTo(thumbLines.getThumbWidth());
        btnPlay.setImageResource(R.drawable.vepub_edit_music_play);
    }

    private void initHandler() {
        handler = new Handler(this::handleMessage);
    }

    /**
     * Message handling for the Handler. Progress and list refreshes run only while the fragment
     * runs and the adapter exists. Style results (msgSortsLoaded) apply the list, finish a
     * deferred edit or add, and scroll.
     */
    private boolean handleMessage(Message msg) {
        if (msg.what == msgDataChanged) {
            if (isRunning && dataAdapter != null) {
                dataAdapter.refreshProgress();
            }
        } else if (msg.what == msgAdapterChanged) {
            if (isRunning && adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (msg.what == msgSortsLoaded) {

            if (dataAdapter != null) {
                ArrayList styleData = (ArrayList) msg.obj;
                if (styleData != null && styleData.size() > 0) {
                    // When the current sticker's category differs from the category just loaded,
                    // the list is replaced and scrolled to the start. Otherwise the old
                    // selectedIndex is kept and scrolled to.
                    if (!TextUtils.isEmpty(currentCategory)
                            && !currentCategory.equals(loadedCategory)) {
                        dataAdapter.replaceData(styleData);
                        dataRecycler.scrollToPosition(0);
                    } else {
                        dataAdapter.setData(styleData, selectedIndex);
                        dataRecycler.scrollToPosition(selectedIndex);
                    }

                    // This is the second half of `onEdit`'s reload path. currentInfo was set there
                    // and its style is now in the list, so it can be selected and the editor
                    // opened. The style is selected again 100 ms later.
                    if (needsRefresh) {
                        int position = dataAdapter.indexOfStyle(currentInfo.getStyleId());
                        selectStyle(position);
                        enterEdit(true);
                        thumbLines.postDelayed(this::selectCurrentStyle, 100);
                        needsRefresh = false;
                    }
                }

                // Completes an add that `addSticker` deferred because no styles were loaded.
                if (pendingHide) {
                    addSticker();
                    if (tipLayout != null) {
                        tipLayout.setVisibility(View.INVISIBLE);
                    }
                    pendingHide = false;
                }
            }
        } else if (msg.what == msgSeekPlay) {
            updatePreview(player.getCurrentPosition(), null);
        }
        // Returning false tells Handler the message was not fully consumed, so a handleMessage
        // override, if any, may still run.
        return false;
    }

    private void selectCurrentStyle() {
        selectStyle(dataAdapter.getSelectedPosition());
    }

    @Override
    public int onBackPressed() {
        // Leaving by back re-enables rotate write-back and shows the tips again before the base
        // class handles the press.
        suppressRotate = false;
        if (tipLayout != null) {
            tipLayout.setVisibility(View.VISIBLE);
        }
        return super.onBackPressed();
    }

    /**
     * Writes the overlay's rectangle and transform into currentInfo and items, binds the sticker
     * to the editor video again, and removes the overlay. An add is recorded as a new entry in
     * EditHistory, and an edit is recorded as a replace of backupInfo. Without an overlay or a
     * current sticker the edit is cancelled instead.
     */
    private void saveSticker() {
        if (rotateView == null || currentInfo == null) {
            cancelEdit();
            return;
        }
        pausePlayback();
        RectF rect = rotateView.getOriginalRect();
        currentInfo.setRectOriginal(rect);

        // `applyRotate` must run before `updateStickerVideo`, so the video is bound with the
        // overlay's final position, angle and scale.
        applyRotate(false);
        hideEdit();
        updateStickerVideo(currentInfo);


        if (rotateView != null) {
            stickerContainer.removeView(rotateView);
            rotateView.release();
            rotateView = null;
        }

        if (rotateView != null) {
            rotateView.setControl(false);
        }
        if (isAdding) {
            EditHistory.getInstance(getContext()).addSticker(currentInfo);
        } else {
            EditHistory.getInstance(getContext()).replaceSticker(currentInfo, backupInfo);
        }
        isAdding = false;
        // Moves the timeline item to the sticker's final start and end.
        thumbLines.updateItem(currentInfo.getId(), currentInfo.getStart(), currentInfo.getEnd());

        if (rotateView != null) {
            if (findStickerById(rotateView.getId()) == null) {
                thumbLines.removeItem(rotateView.getId());
                thumbLines.invalidateItems();
            } else {
                thumbLines.updateItemText(currentInfo.getId(), currentInfo.getText());
            }

            rotateView.release();
            rotateView = null;
        }

        // Refreshes the list, the selection and the strip at the current playhead so the saved
        // sticker shows at once.
        seekAndRefresh(player.getCurrentPosition());
    }

    /**
     * Tapping an overlay edits a copy of the stored sticker. The change reaches items only when
     * `syncSticker` replaces the entry by id on save.
     */
    private void onRotateClick(SinglePointRotate view) {

        if (player != null) {
            player.pause();
        }

        int id = view.getId();
        StickerInfo item = findSticker(id);
        if (item != null) {
            thumbLines.checkItem(id, true);
            currentInfo = new StickerInfo(item);
            enterEdit(true);
        }
    }

    private void onCancelClick(View v) {
        needSelectSticker = true;
        cancelEdit();
        if (tipLayout != null) {
            tipLayout.setVisibility(View.VISIBLE);
        }
        suppressRotate = false;

    }

    private void onRewindClick(View v) {
        pauseAndHide();

        // Example: with a duration of 10000, the strip and the label move to 9950. The player
        // itself is not seeked here.
        int msec = 50;
        scrollThumbTo(timeToPx(duration - msec));
        seekToTime(duration - msec);
    }

    /**
     * With true, timeline items are also redrawn after the sync, and `syncSticker` restarts
     * playback to refresh the frame.
     */
    private void applyRotate(boolean prepareReferenceStick) {

        if (rotateView != null) {
            syncSticker(prepareReferenceStick);
        }
        if (prepareReferenceStick) {
            thumbLines.invalidateItems();
        }
    }

    private StickerInfo findStickerById(int id) {
        for (StickerInfo info : items) {
            if (info.getId() == id) {
                return info;
            }
        }
        return null;
    }

    /**
     * Returns the removed index, or -1 when no sticker has the id, in which case items is
     * unchanged.
     */
    private int removeSticker(int id) {
        int pos = indexOfSticker(id);
        if (pos > -1 && pos <= items.size() - 1) {
            items.remove(pos);
        }
        return pos;
    }

    /**
     * Clears the selection, moves the strip back to where editing began, and rebuilds the timeline
     * items.
     */
    private void resetEdit() {
        selectedStickerId = -1;
        syncProgress(startPosition, false);
        enterSticker();
    }

    /**
     * Pushes items to the timeline and marks the current sticker. The drag guide is shown only
     * once; in restore mode it is marked as shown without being displayed. Setting thumbReady here
     * lets scroll seeks and adds through.
     */
    private void enterSticker() {

        setSubInfo(items);
        StickerInfo info = currentInfo;
        if (info != null) {
            thumbLines.selectItem(info.getId());

        }
        if (TipsUtils.shouldShowGuide() && !restoreMode) {
            PlayerHelper.showGuide(thumbLines, true, true, 120, true, thumbLines.getpadding(), StickerFragment::hideTips, R.string.drag_thumb_for_insert_sticker, .5);
        } else if (restoreMode) {
            TipsUtils.setGuideShown();
        }
        thumbReady = true;
        updateSelection(startPosition);
        if (pendingAdd) {
            addSticker();
        }

    }

    private static void hideTips() {
        TipsUtils.setGuideShown();
    }

    /**
     * Wraps each sticker in a SubInfo in list order, because the timeline strip takes those as its
     * items.
     */
    private void setSubInfo(List<StickerInfo> list) {
        final ArrayList<SubInfo> subList = new ArrayList<SubInfo>();
        final int count = list.size();
        for (int i = 0; i < count; i++) {
            subList.add(new SubInfo(list.get(i)));
        }
        thumbLines.setItems(subList);
    }


    /**
     * Any open preview is written back first. selectedStickerId is set to -1 so `selectStickerAt`
     * treats the clicked sticker as new and scrolls the timeline to it. The sticker is then
     * previewed at the current playhead.
     */
    private void onItemClick(int pos, StickerInfo info) {
        if (this.player.isPlaying()) {
            this.pauseAndHide();
        }

        if (editing) {
            clearEdit();
        }
        this.selectedStickerId = -1;
        int currentPosition = this.player.getCurrentPosition();
        this.selectStickerAt(currentPosition, this.indexOfSticker(info.getId()));
        updatePreview(currentPosition, info);


    }

    /**
     * Creates a new sticker at the playhead and opens the style menu for it. Before the layout is
     * ready it only records pendingAdd. When no styles are loaded yet it starts a load and sets
     * pendingHide so the message handler calls it again. When styles are loaded but the load is
     * not finished, it only logs.
     */
    @Override
    void addSticker() {

        if (editing) {
            clearEdit();
        }
        if (!this.thumbReady) {
            Log.e(tag, "onBtnAddClick: recovering sticker data ...");
            this.pendingAdd = true;
            return;
        } else {
            this.pendingAdd = false;
        }

        this.suppressRotate = true;
        if (player != null && player.isPlaying()) {
            pausePlayback();
        }
        // An overlay left from an earlier edit is released so the new sticker gets a fresh one.
        if (rotateView != null) {
            thumbLines.invalidateItems();
            this.rotateView.release();
            this.rotateView = null;
        }
        PlayerHelper.dismissGuide();
        if (dataAdapter.getItemCount() == 0) {
            pendingHide = true;
            final Context ctx = getContext();
            // A network check result of 0 gives a toast; otherwise a loading dialog stays up until
            // `onStylesLoaded` or `onDataError` dismisses it.
            if (CoreUtils.checkNetworkInfo(ctx) == 0) {
                TimeUtils.showToast(ctx, R.string.please_check_network);
            } else {
                DialogUtils.showLoading(context, context.getString(R.string.isloading));
            }
            loadSorts();
        } else {
            if (dataPrepared) {
                if (panelHost != null) {
                    panelHost.enableMenu(false);
                }
                final int currentPosition = this.player.getCurrentPosition();
                // A playhead too close to the end shows a tip and keeps the bottom menu, so no
                // timeline item is created.
                if (!this.canAddAt(currentPosition, true)) {
                    this.hideEdit();
                    return;
                }
                if (this.restoreBottomMenu) {
                    this.restoreBottomMenu = false;
                    this.menuLayout.setVisibility(View.VISIBLE);
                    this.bottomMenu.setVisibility(View.GONE);
                }
                final int headDuration = TimelineParams.getInstance().getHeadTime();
                final int tailDuration = TimelineParams.getInstance().getTailTime();
                // The end is capped at the last usable time before the tail. Example: a duration
                // of 20000 with a head and tail of 0 gives 19990; at a playhead of 5000 the end is
                // 8010, and at 18000 it is 19990.
                final int available = this.maxStickerTime() - tailDuration - headDuration;
                this.isAdding = true;
                final int min = Math.min(currentPosition + 3010,
                        headDuration + available);
                currentInfo = new StickerInfo();
                currentInfo.setTimelineRange(currentPosition, min);
                currentInfo.setId(TimeUtils.nextId());
                // The timeline item is added at once with an empty label, while the sticker enters
                // items only when `syncSticker` runs on save or commit.
                thumbLines.addItem(currentPosition, min, "", currentInfo.getId());
                this.dataAdapter.clearSelection();
                selectedIndex = -1;
                this.enterEdit(false);
                // The overlay is hidden 100 ms later, so nothing shows over the video until a
                // style is picked and `selectStyle` makes it visible.
                this.thumbLines.postDelayed(this::hideSelection, 100);
            } else {
                Log.e(tag, "onBtnAddClick: bDataPrepared is " + dataPrepared);
            }

            if (tipLayout != null) {
                tipLayout.setVisibility(View.INVISIBLE);
            }

        }

    }

    void seekToTime(int current) {

        updateTime(current, false);
    }

    /**
     * Negative times are shown as 0. The list scrolls only when the time falls in a different list
     * index than before, and never when videoSeek is true.
     */
    void updateTime(int curent, boolean videoSeek) {

        if (curent < 0) {
            curent = 0;
        }

        updateTimeLabel(curent);
        thumbLines.setDuration(curent);

        int position = adapter.indexAt(curent);
        if (position != lastScrollPosition) {
            if (!videoSeek) {
                BaseFragment.scrollToPosition(position, recyclerView);
            }

            lastScrollPosition = position;

        }
    }

    private void hideSelection() {
        if (dataAdapter != null && isRunning) {
            if (rotateView != null) {
                rotateView.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * While adding, play acts as "done" and commits the sticker. Otherwise it toggles playback.
     */
    private void onPlayClick(View v) {

        if (isAdding) {
            btnAdd.setText(R.string.add_sticker);
            commitSticker();
            thumbLines.invalidateItems();

        } else if (player.isPlaying()) {
            pausePlayback();
        } else {
            // Example: with a duration of 10000 and a playhead at 9800, the gap of 200 is under
            // 300, so playback restarts from 0 instead of ending at once.
            if (Math.abs(player.getCurrentPosition() - player.getDuration()) < 300) {
                player.seekTo(0);
            }
            // Clears the selection id, so the list and timeline rescroll to whatever sticker
            // playback reaches first.
            selectedStickerId = 0;
            startPlayback();
        }

    }

    private void onForwardClick(View v) {

        int msec = 50;
        pauseAndHide();
        scrollThumbTo(timeToPx(msec));
        seekToTime(msec);
    }

    /**
     * The last usable time, 10 ms before the end, the same margin as defaultLimit.
     */
    private int maxStickerTime() {
        return player.getDuration() - 10;
    }

    /**
     * Removes the sticker from the timeline and items and closes the style menu. It drops the
     * references to the overlay and the pending preview but does not release the overlay view.
     */
    private void deleteSticker(int id) {
        thumbLines.removeItem(id);
        thumbLines.invalidateItems();


        removeSticker(id);
        if (menuLayout.getVisibility() == View.VISIBLE) {
            menuLayout.setVisibility(View.GONE);
        }
        if (panelHost != null) {
            panelHost.enableMenu(true);
        }
        this.currentInfo = null;
        rotateView = null;
        pendingSticker = null;
        adapter.setData(items, -1);
    }

    /**
     * Also cancels any pending hideRunnable, which `pauseAndHide` alone leaves queued.
     */
    private void pausePlayback() {
        handler.removeCallbacks(hideRunnable);
        pauseAndHide();
    }

    private void pauseAndHide() {

        player.pause();
        showPlayIcon();
    }

    public void showPlayIcon() {

        setPlayIcon(R.drawable.vepub_edit_music_play);
    }

    private void setPlayIcon(@DrawableRes int id) {

        if (btnPlay != null) {
            btnPlay.setImageResource(id);
        }
    }

    /**
     * Starting playback outside an add drops the current sticker's editing state first, so the
     * overlay does not follow playback. The list then keeps its last checked row.
     */
    private void startPlayback() {
        if (!isAdding) {
            if (currentInfo != null) {
                btnAdd.setText(R.string.add_sticker);
                resetState();
            }
        }

        play();

        adapter.setData(items, adapter.getLastCheck());
    }

    private void play() {
        player.start();
        setPlayIcon(R.drawable.vepub_edit_music_pause);
    }

    /**
     * Seek视频后及时刷新
     */
    void seekAndRefresh(int msec) {
        updateSelection(msec);
        syncProgress(msec, false);
    }

    // 加载当前分类下的贴纸
    private void loadSorts() {
        dataPrepared = false;
        appDataViewModel.load(sortAdapter.getCurrentId());

    }

    /**
     * The category id is passed in as the click data and loaded the same way as `loadSorts`.
     */
    private void onSortSelected(int index, Object data) {
        dataPrepared = false;
        appDataViewModel.load((String) data);
    }

    /**
     * While a style download runs, save only shows a toast. needSelectSticker and skipPreview make
     * the refresh after saving reselect the list's checked sticker instead of opening a preview
     * from the playhead.
     */
    private void onSaveClick(View v) {
        needSelectSticker = true;

        skipPreview = true;
        if (isLoading) {
            DialogUtils.showShortToast(getContext(), R.string.isloading);
        } else {
            StickerInfo info = currentInfo;
            if (info != null) {

                int styleId = info.getStyleId();
                selectedStickerId = currentInfo.getId();

                StyleInfo bubbleStyle = MusicCache.getInstance()
                        .getStyle(styleId);
                // A style that is not cached or not yet downloaded cannot be bound to the video,
                // so the sticker stays in edit and a toast explains why.
                if (bubbleStyle == null || !bubbleStyle.isdownloaded) {
                    Toast.makeText(requireActivity(), getString(R.string.null_stickers), Toast.LENGTH_SHORT)
                            .show();
                    Log.e(tag, "onSaveListener : error " + bubbleStyle);
                } else {
                    DialogUtils.dismissLoading();
                    saveSticker();
                    if (player.isPlaying()) {
                        thumbLines.refreshFrames();
                    }
                    if (tipLayout != null) {
                        tipLayout.setVisibility(View.VISIBLE);
                    }
                    suppressRotate = false;
                }
            } else {
                Log.e(tag, "onSaveListener is null ");
            }
            // The copy button becomes usable after the first save attempt that was not blocked by
            // a download.
            copyButton.setEnabled(true);
        }
    }

    public void setCallback(SceneCallback cb) {

        callback = cb;
    }

    private void onLocalClick(View view) {

        replaceMediaLauncher.launch(new ReplaceMediaContract.Request(2, false));
    }

    /**
     * 分类下的贴纸数据加载完成
     */
    private void onStylesLoaded(Object value) {
        final List<StyleInfo> styles = (List<StyleInfo>) value;
        dataPrepared = true;
        if (styles != null && styles.size() > 0) {
            StyleInfo firstStyle = styles.get(0);
            initialCategory = loadedCategory = firstStyle.category;
        }
        if (this.handler != null && isRunning) {
            this.handler.removeMessages(msgSortsLoaded);
            this.handler.obtainMessage(msgSortsLoaded, styles).sendToTarget();
            this.handler.sendEmptyMessage(msgAdapterChanged);
            this.handler.obtainMessage(msgDataChanged).sendToTarget();
        }
        DialogUtils.dismissLoading();


    }

    /**
     * Selects the first category and loads its styles. An empty or null category list loads
     * nothing.
     */
    private void onSortsLoaded(ArrayList<ISortApi> sortData) {

        sortAdapter.setData(sortData, 0);
        if (sortData != null && sortData.size() > 0) {
            loadSorts();
        }
    }

    private void onDataError() {
        if (!isRunning) {
            return;
        }
        dataPrepared = false;
        DialogUtils.dismissLoading();

    }

    /**
     * Posted from `onViewCreated` to run after the scroller is laid out. skipPreview stops the
     * first label update from opening a preview.
     */
    private void onLayoutReady() {
        loadingView.setVisibility(View.GONE);
        this.skipPreview = true;
        enterSticker();

    }

    /**
     * Binds a sticker to the editor video at the container's current size. Example: 1080 by 1920
     * gives an aspect of 0.5625. Any old binding is removed first, so calling this again does not
     * bind the sticker twice.
     */
    private void updateStickerVideo(StickerInfo sticker) {
        if (sticker == null) {
            return;
        }
        int width = stickerContainer.getWidth();
        int height = stickerContainer.getHeight();
        sticker.setPreviewAsp(width / (0f + height));
        sticker.setParent((float) width, (float) height);
        final VirtualVideo video = player.getEditorVideo();
        sticker.removeListLiteObject(video);
        new StickerVideoBinder(context, sticker, width, height).bind(video);
    }

    public void refreshThumbs() {

        if (thumbLines != null) {
            thumbLines.refreshFrames();
            adapter.setData(items, -1);
        }
    }

    /**
     * Turns the overlay's pixel position into fractions of viewWidth and viewHeight; for example,
     * a left of 256 in a 1024 wide view stores 0.25. currentInfo must not be null. It replaces the
     * entry with the same id in items or appends a new one, then checks that row.
     */
    private void syncSticker(boolean freezeCaption) {
        if (rotateView != null) {
            double imageWidth = viewWidth + 0.0;
            double imageHeigth = viewHeight + 0.0;
            Double px = rotateView.getLeft() / imageWidth;
            Double py = rotateView.getTop() / imageHeigth;
            float center[] = {(float) (rotateView.getCenter().x / imageWidth), (float) (rotateView.getCenter().y / imageHeigth)};
            currentInfo.setLeft(px);
            currentInfo.setTop(py);
            currentInfo.setRotateAngle(rotateView.getRotateAngle());
            currentInfo.setCenterxy(center);
            currentInfo.setDisf(rotateView.getDisf());
            currentInfo.setShadowColor(rotateView.getShadowColor());
        }
        thumbLines.updateItem(currentInfo.getId(), currentInfo.getStart(), currentInfo.getEnd());
        int index = indexOfSticker(currentInfo.getId());
        if (index > -1) {
            items.set(index, currentInfo);
        } else {
            items.add(currentInfo);
            index = items.size() - 1;
        }
        adapter.setData(items, index);
        updateButtons(currentInfo);
        // Pausing and starting again makes the player redraw with the new sticker, and the strip
        // frames are refreshed.
        if (freezeCaption) {
            if (player != null) {
                player.pause();
                player.start();
                thumbLines.refreshFrames();
            }
        }
    }

    private StickerInfo findSticker(int id) {
        int index = indexOfSticker(id);
        return index != -1 ? items.get(index) : null;
    }

    /**
     * Returns -1 when no sticker in items has the id; callers check for that before indexing.
     */
    private synchronized int indexOfSticker(int id) {
        return TimeUtils.indexOfId(items, id);
    }

    /**
     * The cancel button only closes the dialog; confirming runs `onDeleteConfirm`, which discards
     * every edit.
     */
    private void showCancelDialog() {

        DialogUtils.createDialog(getActivity(), context.getString(R.string.dialog_tips),
                context.getString(R.string.cancel_all_changed),
                context.getString(R.string.cancel),
                StickerFragment::noop, context.getString(R.string.sure), this::onDeleteConfirm, false, null).show();

    }

    IntentFilter buildFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("Sticker_download_success");
        filter.addAction("at least 1 downloading");
        return filter;
    }

    /**
     * Builds an overlay for a sticker from its cached style, or returns null when the style is not
     * in MusicCache. An empty text falls back to the style hint, and a text color of -1 means the
     * style's default color. The first frame picture is passed on. Example: a center of (0.5, 0.5)
     * in a 1024 view places the center at (512, 512).
     */
    private SinglePointRotate createStickerView(StickerInfo info) {

        StyleInfo mStyleInfo = MusicCache.getInstance()
                .getStyle(info.getStyleId());

        if (mStyleInfo == null) {
            Log.e(tag, "initItemWord: styleInfo is null");
            return null;
        }

        String text = TextUtils.isEmpty(info.getText()) ? mStyleInfo.getHint() : info.getText();
        int textDefaultColor = info.getTextColor() == -1 ? mStyleInfo.getTextDefaultColor() : info.getTextColor();
        String frames = null;
        if (mStyleInfo.frameArray.size() > 0) {
            frames = mStyleInfo.frameArray.valueAt(0).pic;
        }
        int x = (int) (info.getCenterxy()[0] * viewWidth);
        int y = (int) (info.getCenterxy()[1] * viewHeight);
        SinglePointRotate rotateView = new SinglePointRotate(stickerContainer.getContext(), info.getRotateAngle(), text,
                textDefaultColor, info.getTtfLocalPath(), info.getDisf(), new Point(viewWidth, viewHeight),
                new Point(x, y), info.getTextSize(), info.getShadowColor(), mStyleInfo, frames);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        rotateView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        rotateView.setOnClickListener((SinglePointRotate.OnRotateClickListener) this::onRotateClick);

        // left and top are fractions of the view size, as stored by `syncSticker`, so multiplying
        // gives the pixel corner used for layout.
        Double left = viewWidth * info.getLeft();
        Double top = viewHeight * info.getTop();
        int positionX = left.intValue();
        int positionY = top.intValue();
        rotateView.setId(info.getId());
        rotateView.layout(positionX, positionY, positionX + rotateView.getWidth(),
                positionY + rotateView.getHeight());

        return rotateView;
    }

    /**
     * Ignored for position -1 or when the style menu is hidden, since then no sticker is being
     * styled. When the list entry at that position has the same caption as the broadcast style, it
     * is selected normally. Otherwise the broadcast style is applied to the sticker directly.
     */
    void onDownloaded(int pos, StyleInfo info) {
        if (-1 == pos || menuLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        StickerInfo item = currentInfo;
        if (item != null) {
            if (null != info) {
                item.setStyleId(info.pid);
                item.setCategory(info.category, info.icon);
            }
            bindRotateView();
            StyleInfo style = dataAdapter.getStyle(pos);
            if (style != null && (info == null || TextUtils.equals(style.caption, info.caption))) {
                selectStyle(pos);
            } else {
                applyStyleToSticker(info);
            }
        }
        if (null != dataAdapter) {
            dataAdapter.notifyItemChanged(pos);
        }
    }

    /**
     * Clearing the flag also dismisses the loading dialog; setting it leaves the dialog as it is.
     */
    void setDownloading(boolean downing) {
        this.isLoading = downing;
        if (!downing) {
            DialogUtils.dismissLoading();
        }

    }

    /**
     * Applies a style that is already downloaded. A style that is not downloaded starts its
     * download with the progress bar in its visible row, and the broadcast later finishes the job
     * through `onDownloaded`. Nothing happens without a current sticker.
     */
    private void selectStyle(int index) {

        pauseAndHide();
        if (rotateView != null) {
            rotateView.setVisibility(View.VISIBLE);
        }
        dataRecycler.scrollToPosition(index);
        StyleInfo style = dataAdapter.getStyle(index);
        selectedIndex = index;
        if (style != null && currentInfo != null) {
            if (style.isdownloaded) {
                dataAdapter.selectPosition(index);
                applyStyle(style);
            } else {
                // The index is wrapped into the adapter's count before its row view is looked up.
                // A row that is not on screen gets no download started.
                int sequence = index % dataAdapter.getItemCount();
                View child = dataRecycler.getLayoutManager().findViewByPosition(sequence);
                if (child != null) {
                    dataAdapter.startDownload(index, (CircleProgressBarView) TimeUtils.findChild(child, R.id.ttf_pbar));
                }
            }
        } else {
            Log.e(tag, "onStyleItem->info==null");
        }
    }

    /**
     * Records the style on currentInfo before binding, so `bindRotateView` can find the style when
     * it creates the overlay. currentInfo must not be null.
     */
    private void applyStyle(StyleInfo info) {

        currentInfo.setStyleId(info.pid);
        currentInfo.setCategory(info.category, info.icon);
        bindRotateView();
        applyStyleToSticker(info);
    }

    private void onStyleClick(final int index, Object data) {

        selectStyle(index);
    }

    /**
     * Only acts when playing is true; it then makes the icon and state match whether the player is
     * actually playing.
     */
    public void onPlayState(boolean playing) {

        if (playing) {
            if (player.isPlaying()) {
                startPlayback();
            } else {
                pausePlayback();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the overlay animation that `onPause` stopped.
        hideRotate();
    }

    private void hideRotate() {
        if (rotateView != null) {
            rotateView.startAnim();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (rotateView != null) {
            rotateView.stopAnim();

        }
        showPlayIcon();

    }

    /**
     * With items the same as the backup stickers and no timeline drag made, it leaves directly.
     * Otherwise it asks before throwing away the changes.
     */
    @Override
    void onCancel() {

        editedStickerId = -1;
        pausePlayback();
        if (PreviewSizeUtils.isSame(items, TimelineParams.getInstance().getBackupStickers()) && !thumbTouching) {
            exitEdit(false);
            player.exitEditor();
        } else {
            showCancelDialog();

        }
    }

    /**
     * A scale of exactly 1f is treated as not yet set and replaced by the style's size, or by
     * `computeFontSize(21)`, which is about 0.884. A sticker already in items keeps its angle, and
     * a new one takes the style's angle. Text styles (type 0) show the hint, and others clear the
     * text.
     */
    private void applyStyleToSticker(StyleInfo bubbleStyle) {
        pauseAndHide();

        currentCategory = bubbleStyle.category;
        currentInfo.setStyleId(bubbleStyle.pid);
        currentInfo.setCategory(bubbleStyle.category, bubbleStyle.icon);
        if (currentInfo.getDisf() == 1f) {
            if (bubbleStyle.isSetSizeW()) {
                currentInfo.setDisf(bubbleStyle.disf);
            } else {
                currentInfo.setDisf(computeFontSize(21));
            }

        }
        if (rotateView != null) {
            int pos = indexOfSticker(currentInfo.getId());
            if (pos >= 0) {
                rotateView.setRotate(currentInfo.getRotateAngle());
            } else {
                rotateView.setRotate(bubbleStyle.rotateAngle);
            }

            if (bubbleStyle.frameArray.size() > 0) {
                rotateView.setStyle(true, bubbleStyle, currentInfo.getEnd() - currentInfo.getStart(), true, currentInfo.getDisf());
            }
            if (bubbleStyle.type == 0) {
                rotateView.setInputText(bubbleStyle.getHint());
                rotateView.setImageStyle(bubbleStyle);
            } else {
                rotateView.setInputText("");
            }
        }
    }

    /**
     * changed ends up false only when items and the stored list have the same size and every item
     * is found in it by `equals`. Example: three items that all match three stored stickers leave
     * TimelineParams untouched. EditHistory always receives the list.
     */
    private void onSure() {
        exitEdit(true);
        boolean changed = true;
        final ArrayList<StickerInfo> list = TimelineParams.getInstance().getStickers();
        if (list != null) {
            final int originalLength = list.size();
            final int length = items.size();
            if (length == originalLength) {
                changed = true;
                for (int i = 0; i < length; i++) {
                    boolean contains = containsSticker(items.get(i), list);
                    if (!contains) {
                        changed = true;
                        break;
                    }
                    changed = false;
                }
            }
        }

        if (changed) {
            TimelineParams.getInstance().setStickers(items);
        }
        EditHistory.getInstance(getContext()).setStickers((ArrayList) items);
    }

    /**
     * Linear search using `StickerInfo.equals`; it stops at the first match.
     */
    private boolean containsSticker(StickerInfo stickerInfo, ArrayList<StickerInfo> stickerInfoArrayList) {
        int len = stickerInfoArrayList.size();
        boolean isContains = false;
        for (int i = 0; i < len; i++) {
            if (stickerInfoArrayList.get(i).equals(stickerInfo)) {
                isContains = true;
                break;
            }
        }


        return isContains;
    }

    private void exitEdit(boolean save) {
        if (callback != null) {
            return;
        }
        // The rest tears down the step: it commits or releases the overlay, clears the container,
        // releases the style list, detaches the player listener and resets the readiness and
        // category state, so a later `initStickers` starts fresh.
        thumbTouching = false;
        if (isAdding) {
            if (save) {
                commitSticker();
            }
        } else {
            if (rotateView != null) {
                rotateView.release();
                rotateView = null;
            }
        }
        if (rotateView != null && findStickerById(rotateView.getId()) == null) {
            thumbLines.removeItem(rotateView.getId());
        }
        thumbLines.invalidateItems();
        stickerContainer.removeAllViews();
        if (dataAdapter != null) {
            dataAdapter.release();
        }
        player.removeListener(playerListener);
        thumbReady = false;
        currentCategory = null;
        selectedIndex = 0;
        if (sceneListener != null) {
            sceneListener.release();
        }
    }

    /**
     * Clamps the input to the range 16 to 35 and maps it linearly to a scale from 0.2 to 2.8.
     * Example: 21 gives 2.6 × 5 / 19 + 0.2, about 0.884.
     */
    private float computeFontSize(int disf) {
        disf = Math.min(35, Math.max(16, disf));
        return 2.6f * (disf - 16) / 19 + 0.2f;
    }

    @Override
    void onDelete() {
        pausePlayback();

        // Deletes the list's checked sticker. It removes the sticker from history and the video,
        // releases its overlay if one is in the container, and refreshes the editor before
        // removing it from the timeline and items.
        currentInfo = getSelectedSticker();
        if (null != currentInfo) {

            EditHistory.getInstance(getContext()).removeSticker(currentInfo);
            currentInfo.removeListLiteObject(player.getEditorVideo());
            currentInfo.recycle();

            final View selectedView = stickerContainer.findViewById(currentInfo.getId());
            if (selectedView != null) {
                stickerContainer.removeView(selectedView);
                ((SinglePointRotate) selectedView).release();

            }
            player.getEditor().refresh();
            deleteSticker(currentInfo.getId());
        }

        resetState();
        if (panelHost != null) {
            panelHost.enableMenu(true);
        }
        selectedStickerId = -1;
        updateSelection(player.getCurrentPosition());
        // The sticker list is shown only while some sticker covers the current time.
        if (adapter.countAt(player.getCurrentPosition()) > 0) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * The selected sticker is removed from the video while it is edited, and a copy is kept in
     * backupInfo so cancelling can restore it. When its category is not the one loaded, its styles
     * are loaded first and needsRefresh finishes the edit in the handler.
     */
    @Override
    void onEdit() {
        if (editing) {
            clearEdit();
        }
        editing = false;
        isAdding = false;

        StickerInfo info = getSelectedSticker();
        if (info != null) {
            info.removeListLiteObject(player.getEditorVideo());
            currentInfo = info;
            backupInfo = info.copy();
        }
        StickerInfo sticker = currentInfo;
        if (sticker != null && !TextUtils.isEmpty(sticker.getCategory())) {
            if (currentInfo.getCategory().equals(initialCategory)) {
                enterEdit(true);
            } else {// Need to reload the sticker category first
                DialogUtils.showLoading(getContext(), getString(R.string.loading));
                needsRefresh = true;
                sortAdapter.setCurrentId(currentInfo.getCategory());
                appDataViewModel.load(currentInfo.getCategory());
            }

        }
        player.getEditor().refresh();

        if (tipLayout != null) {
            tipLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * In restore mode with nothing changed, it leaves the step. Otherwise it drops the overlay and
     * any timeline item that has no stored sticker. A new sticker is removed again, while an
     * edited one gets its backup copy back and is bound to the video again.
     */
    @Override
    void cancelEdit() {

        if (restoreMode && !thumbTouching && PreviewSizeUtils.isSame(items, TimelineParams.getInstance().getBackupStickers())) {
            exitEdit(false);
            player.exitEditor();
        } else {


            if (rotateView != null) {
                if (findStickerById(rotateView.getId()) == null) {
                    thumbLines.removeItem(rotateView.getId());
                }
                rotateView.release();
                rotateView = null;
                stickerContainer.removeAllViews();

            }
            hideEdit();
            if (isAdding) {
                thumbLines.clearChecked();
                if (currentInfo != null) {
                    thumbLines.removeItem(currentInfo.getId());
                }
                selectedStickerId = -1;
                updateSelection(player.getCurrentPosition());
            } else {
                if (backupInfo != null) {
                    restoreSticker(backupInfo);
                }
            }

            if (dataAdapter != null) {
                dataAdapter.restoreSelection();
            }
            isAdding = false;
        }

    }

    /**
     * updates UI
     */
    private void hideEdit() {
        if (menuLayout.getVisibility() == View.VISIBLE) {
            menuLayout.setVisibility(View.GONE);
            showDeleteButton();
        }
        if (panelHost != null) {
            panelHost.enableMenu(true);
        }
    }

    /**
     * When the add button reads R.string.right, this acts as an add. Otherwise it writes back any
     * preview, commits a pending add, pushes items to TimelineParams and EditHistory through
     * `onSure`, and confirms on the player.
     */
    public void onSave() {

        if (context.getString(R.string.right).equals(btnAdd.getText()
                .toString())) {
            addSticker();
        } else {

            pausePlayback();
            clearEdit();
            if (adapter.getLastCheck() >= 0) {
                if (isAdding) {
                    commitSticker();
                }
                resetState();
            }

            onSure();
            resetState();
            player.onSure();
        }

    }

    /**
     * Writes the previewed overlay's rectangle and transform back into its sticker and binds it to
     * the video again. previousSticker stands in when currentInfo was cleared. Afterwards every
     * preview field is reset, so the next `updatePreview` starts over.
     */
    private void clearEdit() {
        if (editedStickerId == -1) {
            return;
        }
        if (rotateView != null) {
            RectF rect = rotateView.getOriginalRect();
            if (previousSticker != null && currentInfo == null) {
                currentInfo = previousSticker;
            }
            StickerInfo info = currentInfo;
            if (info != null) {
                info.setRectOriginal(rect);
                applyRotate(false);
            }
            hideEdit();
            updateStickerVideo(currentInfo);


            if (rotateView != null) {
                stickerContainer.removeView(rotateView);
                rotateView.setControl(false);
                rotateView.release();
                rotateView = null;
            }
        }

        editedStickerId = -1;
        pendingSticker = null;
        previousSticker = null;
        currentInfo = null;
        editing = false;
        selectedStickerId = -1;

    }

    /**
     * Chooses a sticker to show an overlay for when the player is paused. The clicked sticker
     * comes first; otherwise the list's last checked sticker is used when needSelectSticker is
     * set, and otherwise the sticker at pos. During playback it only closes an open preview.
     */
    private void updatePreview(int pos, StickerInfo info) {
        if (player.isPlaying()) {
            if (previousSticker != null) {
                clearEdit();
            }
            return;
        }
        if (info != null) {
            if (pendingSticker == null) {
                pendingSticker = info;
            }

        } else if (pendingSticker == null) {
            if (needSelectSticker) {
                if (items.size() < 1 || adapter.getLastCheck() < 0) {
                    return;
                }
                pendingSticker = items.get(adapter.getLastCheck());
                needSelectSticker = false;
            } else {
                pendingSticker = (StickerInfo) TimeUtils.findItemAt(items, pos, -1);
            }

        }
        if (pendingSticker != null) {
            // The chosen sticker is unbound from the video and drawn above the scene, so the
            // overlay can stand in for it while it is edited.
            pendingSticker.removeListLiteObject(player.getEditorVideo());
            pendingSticker.applyZOrderOnTop(sceneHost.getEditorVideo());
            player.getEditor().refresh();
            // A playhead outside the previewed sticker's start-to-end range closes the preview
            // instead of rebinding.
            if (previousSticker != null && (pos < previousSticker.getStart() || pos > previousSticker.getEnd())) {
                clearEdit();
                return;
            }

            // A new sticker gets its overlay bound and animated and becomes the one being edited.
            // The sticker already being edited opens the full editor instead.
            if (pendingSticker != null && pendingSticker.getId() != editedStickerId) {
                currentInfo = pendingSticker;
                previousSticker = currentInfo;
                bindRotateView();
                hideRotate();
                editing = true;
                editedStickerId = pendingSticker.getId();
            } else {
                currentInfo = pendingSticker;
                enterEdit(true);
            }

        } else {
            if (previousSticker != null && (pos < previousSticker.getStart() || pos > previousSticker.getEnd())) {
                clearEdit();
            }

        }
    }

    /**
     * Puts a sticker back into the timeline label, the video and items, replacing the entry with
     * the same id. A sticker no longer in items is still bound and marked but not re-added to the
     * list.
     */
    void restoreSticker(StickerInfo sticker) {
        thumbLines.updateItemText(sticker.getId(),
                TextUtils.isEmpty(sticker.getInputText()) ? sticker.getText() : sticker.getInputText());
        updateStickerVideo(sticker);
        thumbLines.selectItem(sticker.getId());
        currentInfo = sticker;
        int pos = indexOfSticker(sticker.getId());
        if (pos >= 0) {
            items.set(pos, sticker);
            adapter.setData(items, pos);
            updateButtons(sticker);
        }
    }

    /**
     * Null disables edit and delete and clears the timeline check; otherwise that sticker's item
     * is selected.
     */
    private void updateButtons(StickerInfo id) {
        if (id != null) {
            btnEdit.setEnabled(true);
            btnDelete.setEnabled(true);
            thumbLines.selectItem(id.getId());

        } else {
            btnEdit.setEnabled(false);
            btnDelete.setEnabled(false);
            thumbLines.clearChecked();
        }
    }

    /**
     * Finishes an add without the history step of `saveSticker`. It syncs the overlay into items,
     * binds the video and updates the timeline item, then moves the playhead to the sticker's end.
     */
    private void commitSticker() {
        if (currentInfo == null) {
            return;
        }

        isAdding = false;
        pausePlayback();
        applyRotate(false);
        updateStickerVideo(currentInfo);
        int oldEndTime = currentInfo.getEnd();
        thumbLines.updateItem(currentInfo.getId(), currentInfo.getStart(), oldEndTime);

        if (rotateView != null) {
            if (findStickerById(rotateView.getId()) == null) {
                thumbLines.removeItem(rotateView.getId());
                thumbLines.invalidateItems();
            } else {
                thumbLines.updateItemText(currentInfo.getId(), currentInfo.getText());
            }

            rotateView.release();
            rotateView = null;
        }

        seekAndRefresh(oldEndTime);
    }

    @Override
    StickerAdapter createAdapter() {
        return new StickerAdapter(getContext(), Glide.with(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = "StickerFragment";
        Bundle arguments = getArguments();
        String type = arguments.getString("param_type_url");
        typeUrl = TextUtils.isEmpty(type) ? null : type.trim();
        dataUrl = arguments.getString("param_data_url");
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_sticker_layout, container, false);
        userScrolled = false;
        selectedStickerId = 0;
        // Both view models are scoped to this fragment's own store, and their observers follow the
        // view lifecycle, so results stop arriving once the view is destroyed.
        sortViewModel = new ViewModelProvider(getViewModelStore(),
                new ViewModelProvider.AndroidViewModelFactory(getActivity().getApplication()))
                .get(ISortApiViewModel.class);
        sortViewModel.getData().observe(getViewLifecycleOwner(), this::onSortsLoaded);
        appDataViewModel = new ViewModelProvider(getViewModelStore(),
                new ViewModelProvider.AndroidViewModelFactory(getActivity().getApplication()))
                .get(AppDataViewModel.class);
        appDataViewModel.getData().observe(getViewLifecycleOwner(), this::onStylesLoaded);
        currentInfo = null;
        initHandler();
        // Local media picked through this launcher comes back as a list to `importLocal`.
        replaceMediaLauncher = registerForActivityResult(new ReplaceMediaContract(), this::importLocal);
        findView(R.id.local_sticker).setOnClickListener(this::onLocalClick);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // `buildFilter` always returns a filter, so the receiver is registered and the flag lets
        // both destroy paths unregister it once.
        IntentFilter filter = buildFilter();
        receiverRegistered = false;
        if (filter != null) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(stickerReceiver, filter);
            receiverRegistered = true;
        }

        copyButton = findView(R.id.btn_copy_item);

        copyButton.setEnabled(false);
        copyButton.setOnClickListener(this::onCopyClick);

        // `initViews` must run first, because `initStickers` uses the recyclers, adapter and menus
        // it looks up.
        initViews();
        initStickers();


        menuLayout.setVisibility(View.GONE);
        bottomMenu.setVisibility(View.VISIBLE);
        btnAdd.setText(R.string.add_sticker);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.vepub_ic_sticker);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btnAdd.setCompoundDrawables(null, drawable, null, null);
        // The scroller is placed at the start position before layout, and `onLayoutReady` runs
        // after the layout pass.
        thumbScroller.setPreScrollX(timeToPx(startPosition));
        thumbScroller.post(this::onLayoutReady);
    }

    /**
     * Removes the overlay from any parent it already has before adding it to the container,
     * because a view with a parent cannot be added again.
     */
    private void reattachView() {
        if (null != rotateView) {
            ViewParent parent = rotateView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rotateView);
            }

            stickerContainer.addView(rotateView);
        }
    }

    public void setContainer(FrameLayout container) {
        stickerContainer = container;
    }

    @Override
    void syncProgress(int progress, boolean videoSeek) {
        scrollThumbTo(timeToPx(progress));
        updateTime(progress, videoSeek);
    }

    /**
     * items holds the same objects as TimelineParams, while backupItems gets copies, so edits to
     * items never change the backup that `onDeleteConfirm` restores. Change flags are reset on
     * each sticker.
     */
    private void loadStickers(boolean shouldCopyToBackup) {
        items.clear();
        if (shouldCopyToBackup) {
            backupItems.clear();
        }


        for (StickerInfo sticker : TimelineParams.getInstance().getStickers()) {

            sticker.resetChanged();
            items.add(sticker);
            if (shouldCopyToBackup) {
                backupItems.add(sticker.copy());
            }
        }
    }

    private void selectCategory(StickerInfo info) {
        // Stickers in the category "custom_" and an empty style list leave the style selection
        // alone.
        if (dataAdapter.getItemCount() > 0 && !TextUtils.equals(info.getCategory(), "custom_")) {
            int position = dataAdapter.indexOfStyle(info.getStyleId());
            dataAdapter.selectPosition(position);
        }
    }

    /**
     * Shows the sticker list only while some sticker covers the time. It also opens or updates the
     * preview unless skipPreview asks to skip this one call.
     */
    private void updateTimeLabel(int progress) {
        if (adapter.countAt(progress) > 0) {

            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }

        if (!skipPreview) {
            updatePreview(progress, null);
        }
        skipPreview = false;
        tvProgress.setText(TimeFormatUtils.format(progress, true, true));
    }

    @Override
    public void onDestroyView() {
        // Detaches the receiver and the scroller listeners that `initThumbListener` attached, so a
        // destroyed view gets no more callbacks.
        super.onDestroyView();
        unregisterStickerReceiver();
        thumbScroller.removeScrollListener(seekListener);
        thumbScroller.setViewTouchListener(null);
    }

    /**
     * The flag makes the second call from `onDestroy` do nothing.
     */
    private void unregisterStickerReceiver() {
        if (receiverRegistered) {
            receiverRegistered = false;
            LocalBroadcastManager.getInstance(getContext())
                    .unregisterReceiver(stickerReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterStickerReceiver();
        thumbReady = false;
        // Releases the style list and the timeline frames and drops the handler, so no more
        // messages can be sent through it.
        if (dataAdapter != null) {
            dataAdapter.release();
            dataAdapter = null;
        }
        if (thumbLines != null) {
            thumbLines.cancelLoad();
            thumbLines.recycle(true);
            thumbLines.setSubtitleThumbNailListener(null);
        }

        handler = null;
    }

    @Override
    void onItemSelected(int pos, StickerInfo info) {
        selectedStickerId = info.getId();
        int currentPosition = player.getCurrentPosition();

        int finalPosition = this.getSeekPosition(currentPosition, info);
        if (finalPosition != currentPosition) {
            player.seekTo(finalPosition);
            seekAndRefresh(finalPosition);
        }
        currentInfo = new StickerInfo(info);
        updateButtons(currentInfo);
    }

    private static void noop(DialogInterface dialog, int id) {
    }

    @Override
    void initThumbListener() {
        this.thumbScroller.addScrollListener(seekListener);
        thumbScroller.setViewTouchListener(touchListener);
        thumbLines.setSubtitleThumbNailListener(new SubtitleThumbNailListener() {
            StickerInfo info;
            int itemId;
            int start;
            int end;
            int lastStart;
            boolean arrowShown;
            boolean rangeExpanded = false;

            // Each move stores the new range and blocks scroll seeks. Handles 1 and 2 always seek
            // the player to the strip position. Any other pressed value marks the drag as a move,
            // which seeks only for 0 and shows direction arrows. The first move of a drag also
            // loads the sticker's category and shows the sticker over the whole video.
            @Override
            public void onMove(int id, int newStart, int newEnd) {
                suppressSeek = true;
                cursorView.setVisibility(View.GONE);
                lastStart = start;
                start = newStart;
                end = newEnd;
                arrowShown = false;
                thumbTouching = true;
                int correctTimeStamp = player.getEditor().getCorrectTimeStamp(newStart);
                if (player != null) {
                    int progress = thumbScroller.getProgress();
                    int pressedThumb = thumbLines.getPressedThumb();
                    if (pressedThumb != 1 && pressedThumb != 2) {
                        isSeeking = true;
                        if (pressedThumb == 0) {
                            player.seekTo(progress);
                            tvProgress.setText(TimeFormatUtils.format(progress, true, true));
                        }
                        arrowShown = true;
                    } else {
                        isSeeking = true;
                        player.seekTo(progress);
                        tvProgress.setText(TimeFormatUtils.format(progress, true, true));
                    }
                }
                itemId = id;
                final int index = indexOfSticker(id);
                info = null;
                if (index >= 0) {
                    StickerInfo sticker = items.get(index);
                    info = sticker;
                    // rangeExpanded limits this to once per drag, so the sticker is not rebound on
                    // every move event.
                    if (sticker != null && id == sticker.getId() && !rangeExpanded) {
                        appDataViewModel.load(info.getCategory());
                        info.removeListLiteObject(player.getEditorVideo());
                        // 拖动期间贴纸在整个时间线上显示
                        info.setTimelineRange(
                                (long) TimeUtils.toTime(0),
                                (long) TimeUtils.toTime(player.getDuration()));
                        updateStickerVideo(info);
                        items.set(index, info);
                        rangeExpanded = true;
                    }
                }
                if (arrowShown) {
                    // Compares the corrected new start with the start before this move: later
                    // shows the right arrow, earlier shows the left arrow, and equal leaves the
                    // arrows as they are.
                    if (correctTimeStamp > lastStart) {
                        findView(R.id.arrow_left).setVisibility(View.GONE);
                        findView(R.id.arrow_right).setVisibility(View.VISIBLE);
                    } else if (correctTimeStamp < lastStart) {
                        findView(R.id.arrow_left).setVisibility(View.VISIBLE);
                        findView(R.id.arrow_right).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onDown() {
                pausePlayback();
            }

            // Ends the drag: it seeks to the strip position after a move, applies the dragged
            // start and end to the sticker, binds it to the video again and replays a touch
            // release.
            @Override
            public void onTouchUp() {
                cursorView.setVisibility(View.VISIBLE);
                if (arrowShown) {
                    player.seekTo(thumbScroller.getProgress());
                    findView(R.id.arrow_left).setVisibility(View.GONE);
                    findView(R.id.arrow_right).setVisibility(View.GONE);
                }
                isSeeking = false;
                int videoProgress = player.getCurrentPosition();
                if (info != null) {
                    info.setTimelineRange(start, end);
                    updateStickerVideo(info);
                }
                touchListener.onActionUp();
                seekAndRefresh(player.getCurrentPosition());
                // items is sorted again because the drag may have changed start times. The
                // sticker's index is then found again and dropped when the playhead no longer
                // falls inside that sticker's range.
                Collections.sort(items);
                int position = indexOfSticker(itemId);
                if (position >= 0) {
                    StickerInfo sticker = items.get(position);
                    if (sticker.getStart() > videoProgress || videoProgress > sticker.getEnd()) {
                        position = -1;
                    }
                }
                adapter.setData(items, position);
                // Clears the drag state so the next drag rebinds once again, then allows scroll
                // seeks again.
                itemId = 0;
                rangeExpanded = false;
                if (position >= 0) {
                    selectStickerAt(videoProgress, position);
                } else {
                    resetSelection();
                }
                suppressSeek = false;
            }
        });
    }
}
