package com.pelvovik.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.ViewModelProvider;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.contracts.OpenDocumentRequest;
import com.pelvovik.contracts.SAFContract;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.subtitle.SubtitleNewFragment;
import com.pelvovik.handler.task.TaskViewModel;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ExportSelect;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.ShotFrameShapeView;
import com.pelvovik.ui.TrackView;
import com.pelvovik.ui.edit.AudioView;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.cache.CacheManager2;
import com.pelvovik.vm.EditActivityViewModel;
import com.pelvovik.whisper.ResultText;
import com.vecore.BaseVirtual;
import com.vecore.VECore;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.base.lib.ui.PreviewFrameLayout;
import com.vecore.models.Scene;
import com.vecore.models.Transition;
import com.dalrivio.api.VeLiteEvent;
import app.edit.ui.CaptionRefreshHelper;
import app.edit.data.EditController;
import editor.EditorHelperImpl;
import core.ActivityRegistry;
import event.EventDispatcher;
import state.ClipController;
import state.ConfigHolder;
import app.edit.data.ParamHandler;
import app.edit.callback.EditorHelper;
import app.edit.callback.EditorView;
import app.edit.callback.PanelController;
import app.edit.callback.PipController;
import app.edit.callback.PlaybackSource;
import app.edit.callback.PositionListener;
import app.edit.callback.TimelineCallback;
import app.edit.callback.TrackPanel;
import com.dalmeren.common.AppInitializer;
import app.media.CacheHolder;
import app.media.EffectCache;
import media.PathUtils;
import helper.ScenePreparer;
import helper.SnapshotManager;
import helper.SpeedHelper;
import app.media.ThumbnailLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Base editor screen. It owns the player, timeline views and edit controllers, and routes clicks
 * and player callbacks between them.
 */
public abstract class AbstractEditActivity extends BaseActivity implements
        View.OnClickListener, EditorView, TimelineCallback, TrackPanel, PlaybackSource, PanelController, PipController {

    EditorHelper editorHelper;
    private BaseVirtual.Size videoSize;
    private ImageView playButton;
    private TaskViewModel taskViewModel;
    CenterlineView centerlineView;
    private LinearLayout menuLayout;
    private ArrayList<ResultText> textList;
    ThumbNailLineGroup thumbNailGroup;
    private String textTitle;
    AudioView audioView;
    private EditActivityViewModel viewModel;
    private ViewGroup expandContainer;
    DataTimeLineView timeLineView;
    private ImageView collapseButton;
    DataGroupView dataGroupView;
    LinearLayout dataPanel;
    EditController editController;
    EditMenuFragment editMenuFragment;
    ParamHandler paramHandler;
    private ClipController clipController;
    private ConfigHolder configHolder;
    private CaptionRefreshHelper captionHelper;
    private FrameLayout previewContainer;
    private EditDragMediaView dragMediaView;
    private Transition currentTransition;
    private ImageView floatPlayButton;
    ImageView coverView;
    long clickTimestamp;
    int currentIndex;
    private View seekLoadingView;
    private ImageView fullScreenButton;
    private RelativeLayout floatingLayout;
    private PreviewFrameLayout previewFrame;
    private RelativeLayout noviceLayout;
    private VirtualVideoView videoView;
    VirtualVideo virtualVideo;
    private ActivityResultLauncher<OpenDocumentRequest> documentLauncher;
    private View rootView;
    private final int screenWidth;
    private final int screenHeight;
    private UIConfiguration uiConfig;
    int duration;
    List<Scene> sceneList;
    private boolean floatingPlayback;
    private boolean modified;
    private boolean wasPlaying;
    private ExportSelect exportSelect;
    boolean isDeluxe;
    private int editMode;
    private boolean isBooks;
    private boolean interactionLocked;
    private SparseArray<PositionListener> playbackListeners;
    private boolean pendingRefresh;
    private boolean draftSaving;
    Handler uiHandler;
    private boolean allCustomWords;
    private int lastState;
    private boolean isDragging;

    /**
     * 操作响应
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnClose) {
            onBackPressed();
        } else if (id == R.id.btnExport) {
            // 导出视频文件
            pausePlayback();
            // GIF export skips the VIP check. Video export by non-VIP users posts NEED_PAY instead
            // of exporting.
            if (configHolder.getExportInfo().isGIFMode()) {
                exportGif();
            } else {
                if (SdkEntry.isVip()) {
                    startExport();
                } else {
                    EventDispatcher.getDefault().post(new VeLiteEvent(VeLiteEvent.NEED_PAY));
                }
            }
        } else if (id == R.id.tv_video) {
            startExport();
        } else if (id == R.id.tv_gif) {
            exportGif();
        } else if (id == R.id.btn_export_template) {
            //保存模板
            exportSelect = ExportSelect.TEMPLATE_EXPORT;
            DraftManager.getInstance().onSaveDraftAll();
        } else if (id == R.id.btn_keyframe) {
            removeKeyFrame();
        } else if (id == R.id.btnFullScreen) {
            toggleFullScreen();
        } else if (id == R.id.btnVisible) {
            toggleVisible();
        } else {
            int currentState = paramHandler.getMenuState();
            if (id == R.id.btn_play) {
                // Menu state 11 is left on play. The lock is lifted only when the current fragment
                // state is 0, so other fragments stay locked.
                if (currentState == 11) {
                    if (editController.getCurrentFragmentState() == 0) {
                        setLocked(false);
                    }
                    paramHandler.setMenuState(0);
                }
                if (clipController.editingItem != null && editController.getCurrentFragment() instanceof SubtitleNewFragment) {
                    // While a subtitle item is being edited, the play button plays only that item
                    // instead of toggling playback. The range is trimmed 10 ms after its start and
                    // 50 ms before its end: an item at 1000–3000 plays 1010–2950.
                    updateRange(-1, clipController.editingItem.getStart() + 10, clipController.editingItem.getEnd() - 50);
                } else {
                    togglePlayback();
                }
            } else if (id == R.id.btn_fast_start) {
                onVideoPause();
                if (currentState == 1) {
                    // In scene mode (state 1), jump 50 ms inside the selected scene's start so the
                    // frame shown belongs to that scene. A scene at 2000–5000 seeks to 2050.
                    seekToAndNotify(getSceneRange(thumbNailGroup.getIndex())[0] + 50);
                } else {
                    TimeDataInfo<Object> info = dataGroupView.getCurrentData();
                    if (info != null) {
                        // Outside scene mode, jump to the selected data item's start. With no
                        // selection, jump to the timeline start.
                        seekToAndNotify(info.getTimelineStart());
                    } else {
                        seekToAndNotify(0);
                    }
                }
            } else if (id == R.id.btn_fast_end) {
                onVideoPause();
                if (currentState == 1) {
                    // Mirror of the fast-start case: a scene at 2000–5000 seeks to 4950, keeping
                    // the position inside the scene rather than on the boundary.
                    seekToAndNotify(getSceneRange(thumbNailGroup.getIndex())[1] - 50);
                } else {
                    TimeDataInfo<Object> info = dataGroupView.getCurrentData();
                    if (info != null) {
                        seekToAndNotify(info.getTimelineEnd());
                    } else {
                        seekToAndNotify(duration);
                    }
                }
            } else if (id == R.id.btn_lock) {
                showAnchorPopup();
            } else if (id == R.id.btn_reset) {
                resetSceneShow();
            } else if (id == R.id.iv_start) {
                adjustTimelineRange(true);
            } else if (id == R.id.iv_split) {
                trimDataToPosition(true);
            } else if (id == R.id.iv_end) {
                adjustTimelineRange(false);
            } else if (id == R.id.iv_split1) {
                trimDataToPosition(false);
            } else if (id == R.id.ivNovice) {
                noviceLayout.setVisibility(View.VISIBLE);
                showNoviceTutorial();
            }
        }
    }

    /**
     * 切换子菜单
     */
    public void onClickMenu(View v) {
        int id = v.getId();

        if (id == R.id.btn_export_frame) {
            //截图
            ShotFrameShapeView shotView = new ShotFrameShapeView(this, null);
            // The screenshot overlay fills the preview frame with -1/-1 (MATCH_PARENT). This
            // branch returns before the menu bar is hidden.
            previewFrame.addView(shotView, new RelativeLayout.LayoutParams(-1, -1));
            getEditor().shotFrame();
            shotView.autoDraw();
            return;
        }

        findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);
        // Cover, ruler, watermark and theme do not switch the edit menu visible.
        if (id != R.id.rb_cover && id != R.id.rb_ruler && id != R.id.rb_watermark && id != R.id.rb_theme) {
            editController.setMenuVisible(true);
        }

        editMenuFragment = editController.getEditMenuFragment();
        // The menu bar has already been hidden when this returns, so a null fragment leaves the
        // bar invisible.
        if (editMenuFragment == null) return;
        clickTimestamp = 0;
        dragMediaView.setVisibility(View.GONE);
        findView(R.id.drag_pip).setVisibility(View.GONE);
        onVideoPause();
        if (id == R.id.rb_edit) {
            seekToSegment(true);
        } else if (id == R.id.rb_audio) {
            openAudioMenu();
        } else if (id == R.id.rb_text) {
            //字幕
            showStickerMenu();
        } else if (id == R.id.rb_sticker) {
            showStickerMenu();
            // With no stickers yet, the sticker picker opens directly.
            if (paramHandler.getStickers().size() <= 0) {
                editController.showSticker();
            }
        } else if (id == R.id.rb_pip) {
            openPipMenu();
        } else if (id == R.id.rb_mosaic) {
            openMosaicMenu();
        } else if (id == R.id.rb_effect) {
            openEffectMenu();
        } else if (id == R.id.rb_filter) {
            openFilterMenu();
            // With no filter applied, the filter list opens directly.
            if (!paramHandler.hasFilter()) {
                editController.showFilter();
            }
        } else if (id == R.id.rb_proportion) {
            //画布比例
            paramHandler.setMenuState(2);
            editMenuFragment.onLevelClicked(8);
            editMenuFragment.updateRatioSelection(paramHandler.getProportion());
            setMenuTitle(getString(R.string.edit_menu_proportion));
        } else if (id == R.id.rb_background) {
            prepareBackground(getSceneIndex());
            thumbNailGroup.setIndex(currentIndex);
            thumbNailGroup.setHideHandle(true);
            editMenuFragment.onLevelClicked(7);
            paramHandler.setMenuState(8);
            setBackgroundMode(true);
            setMenuTitle(getString(R.string.edit_menu_background));
            setCoverVisible(false);
            showTitleAnimated();
        } else if (id == R.id.rb_adjust) {
            openFilterMenu();
            // Adjust shares the filter menu, and opens toning directly when nothing is adjusted
            // yet.
            if (!paramHandler.hasAdjust()) {
                editController.showFilterToning();
            }
        } else if (id == R.id.rb_doodle) {
            onDoodleClick();
        } else if (id == R.id.rb_cover) {
            saveCoverDraft();
        } else if (id == R.id.rb_ruler) {
            paramHandler.setMenuState(17);
            editController.showRuler();
            setMenuTitle(getString(R.string.vemultitrack_ruler));
        } else if (id == R.id.rb_watermark) {
            showWatermarkMenu();
        } else if (id == R.id.rb_theme) {
            paramHandler.setMenuState(18);
            editController.showTheme();
            setMenuTitle(getString(R.string.edit_menu_theme));
        }
    }

    /**
     * 小视图操作
     */
    public void onClickMinMenu(View v) {
        int id = v.getId();
        if (id == R.id.iv_xiao_gone) {
            if (expandContainer.getVisibility() == View.VISIBLE) {
                // lastState records the container's new visibility.
                lastState = View.GONE;
                isDragging = true;
                collapseMenu();
            } else {
                expandContainer.setVisibility(View.VISIBLE);
                lastState = View.VISIBLE;
                if (collapseButton != null) {
                    collapseButton.setImageResource(R.drawable.vemultitrack_collaps);
                }
            }
            return;
        }

        if (id == R.id.preview_copy) {
            copyClip();
        } else if (id == R.id.preview_lift_elongate) {
            adjustCurrentItem(true);
        } else if (id == R.id.preview_lift_move) {
            v.setEnabled(false);
            shiftDataToPosition(true);
            // The button stays disabled for 500 ms so a quick second tap cannot shift the data
            // again.
            uiHandler.postDelayed(() -> enableViewNow(v), 500);
        } else if (id == R.id.preview_spilt_left) {
            if (paramHandler.getMenuState() == 1) {
                // In scene mode (state 1) the split buttons cut the scene edge. Otherwise they
                // trim the selected data item at the current position.
                cutSceneEdge(true);
            } else {
                trimDataToPosition(true);
            }
        } else if (id == R.id.preview_spilt) {
            onSplitClicked();
        } else if (id == R.id.preview_spilt_right) {
            if (paramHandler.getMenuState() == 1) {
                cutSceneEdge(false);
            } else {
                trimDataToPosition(false);
            }
        } else if (id == R.id.preview_right_move) {
            v.setEnabled(false);
            shiftDataToPosition(false);
            // Same 500 ms guard as the left move.
            uiHandler.postDelayed(() -> enableViewLater(v), 500);
        } else if (id == R.id.preview_right_elongate) {
            adjustCurrentItem(false);
        } else if (id == R.id.preview_delete) {
            // 删除
            onDeleteClick();
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = getClass().getSimpleName();
        if (!VECore.isInitialized()) {
            Log.e(tag, "onCreate: VECore not initialized!");
            // Finishes before any view or field is set up, so nothing else in this activity is
            // initialized on this path.
            finish();
            return;
        }
        viewModel = new ViewModelProvider(this).get(EditActivityViewModel.class);
        ActivityRegistry.getInstance().register(this);
        isDeluxe = SdkEntry.getSdkService().getUIConfig().isDeluxe();
        editMode = SdkEntry.getSdkService().getUIConfig().getEditMode();
        textList = getIntent().getParcelableArrayListExtra("_textList");
        textTitle = getIntent().getStringExtra("_textTitle");
        // Must run before any findView or findViewById call below. Subclasses supply the layout
        // through getLayoutId.
        setContentView(getLayoutId());
        expandContainer = (ViewGroup) findView(R.id.xiaoMenuLayout);
        collapseButton = (ImageView) findView(R.id.iv_xiao_gone);
        seekLoadingView = findViewById(R.id.seekLoading);
        isBooks = SdkEntry.getSdkService().getUIConfig().isBooks();
        // The Activity Result API requires registration before the activity reaches STARTED, so
        // this has to stay in onCreate.
        documentLauncher = registerForActivityResult(new SAFContract(), result -> onFileResult(result));
        editorHelper = new EditorHelperImpl(this);
        AppInitializer.init(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (taskViewModel != null) {
            taskViewModel.cancelAll();
        }
        // Queued callbacks are dropped before the player and helpers below are released, so none
        // of them runs against released objects.
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler = null;
        if (videoView != null) {
            // The view is cleaned up before the VirtualVideo it plays is released.
            videoView.cleanUp();
            videoView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
        if (uiConfig != null) {
            PathUtils.deleteCache("reverse");
        }
        if (editController != null) {
            editController.release();
        }
        if (paramHandler != null) {
            paramHandler.release();
        }
        if (clipController != null) {
            clipController.release();
        }
        // Playback speed is reset to 1.0 through SpeedHelper so the next editor does not inherit
        // this session's speed.
        SpeedHelper.setSpeed(1.0F);
        ThumbnailLoader.getInstance().clear();
        if (dragMediaView != null) {
            dragMediaView.recycler();
        }
        SnapshotManager.getInstance().release();
        CacheManager2.getInstance().release();
        EffectCache.getInstance().clear();
        CacheHolder.getInstance().clear();
        DraftManager.getInstance().onExit();
        if (thumbNailGroup != null) {
            thumbNailGroup.recycler();
        }
        if (dataGroupView != null) {
            dataGroupView.recycler();
        }
        if (audioView != null) {
            audioView.release();
        }
        if (playbackListeners != null) {
            playbackListeners.clear();
            // Once this is null, registerPositionListener and unregisterPositionListener become
            // no-ops.
            playbackListeners = null;
        }
        ActivityRegistry.getInstance().unregister();
        AnalyzerManager.getInstance().release();
    }

    public void onLevelMenu(View v) {
        onVideoPause();
        // The play area is hidden only for this level menu. Playback is always paused first.
        if (v.getId() == R.id.btn_shelter_from) {
            findView(R.id.rl_play).setVisibility(View.INVISIBLE);
        }
        editController.onLevelMenu(v.getId());
    }

    @Override
    protected void onPause() {
        super.onPause();
        onVideoPause();
        // A pending message 26 is dropped so it does not fire while the activity is paused.
        uiHandler.removeMessages(26);
        CacheManager2.getInstance().flush();
    }

    @Override
    @SuppressLint("InlinedApi")
    protected void onResume() {
        super.onResume();
        // The system UI flags are reapplied on every resume while floating playback is active.
        if (floatingPlayback) {
            floatingLayout.setVisibility(View.VISIBLE);
            // 沉浸式全屏
            rootView.setSystemUiVisibility(5894);
        }
        if (pendingRefresh) {
            // The flag is cleared before refreshing so each request triggers one refresh.
            pendingRefresh = false;
            refreshPreview(true);
        }
        if (videoView != null) {
            videoView.refresh();
        }
    }

    @Override
    public void onSeekTo(int position, boolean fromUser) {
        // User seeks notify listeners and restore the play icon when paused. Programmatic seeks
        // move the player silently.
        if (fromUser) {
            if (!isPlaying()) {
                playButton.setImageResource(R.drawable.btn_edit_play);
            }
            seekToAndNotify(position);
        } else {
            seekTo(position);
        }
        // The selection is refreshed after every seek, whoever caused it.
        refreshSelection(true);
    }

    @Override
    public void onVideoPause() {
        // Returns early without a player, so this is a no-op after onDestroy has cleared
        // videoView.
        if (videoView == null) {
            return;
        }
        // Captured before pausing, so it records whether playback was running just before this
        // call.
        wasPlaying = isPlaying();
        editController.onPlaybackPaused();
        videoView.pause();
        playButton.setImageResource(R.drawable.btn_edit_play);
        if (floatingPlayback) {
            uiHandler.removeMessages(26);
            floatPlayButton.setImageResource(R.drawable.btn_edit_play);
        }
        dispatchPlayingState();
    }

    @Override
    public void onVideoStart() {
        // 播放到结尾时从头开始
        if (Math.abs(getCurrentPosition() - duration) < 100) {
            seekToAndNotify(0);
        }
        videoView.start();
        playButton.setImageResource(R.drawable.btn_edit_pause);
        if (floatingPlayback) {
            floatPlayButton.setImageResource(R.drawable.btn_edit_pause);
        }
        dispatchPlayingState();
    }

    @Override
    public boolean isPlayable() {
        // Playback is refused while interaction is locked.
        return !interactionLocked;
    }

    @Override
    public boolean isDragging() {
        return editController != null && editController.isDragging();
    }

    @Override
    public void registerPositionListener(PositionListener listener) {
        if (playbackListeners != null) {
            // Listeners are keyed by hashCode. A second listener with the same hash replaces the
            // first, and unregistering removes whichever is stored under that key.
            playbackListeners.append(listener.hashCode(), listener);
        }
    }

    @Override
    public void onTrackChanged() {
        if (editController != null) {
            editController.refreshTrack();
        }
    }

    /**
     * 选中对应id的数据
     */
    @Override
    public void onSelectData(int id) {
        if (isDeluxe) {
            dataGroupView.setSelectId(id);
            // In menu state 5 the edit controller is kept on the same item as the selected data.
            if (paramHandler.getMenuState() == 5 && dataGroupView.getCurrentData() != null) {
                editController.selectItem(dataGroupView.getCurrentData().getIndex());
            }
            // Only positive ids open the item menu. An id of 0 or below just updates the
            // selection.
            if (id > 0) {
                showItemMenu();
            }
        } else {
            setTimelineMode(false);
            if (id > 0) {
                showItemMenu();
            }
            if (!isDeluxe) {
                centerlineView.setMode(true);
            }
            ArrayList<TimeDataInfo> timeDataInfos = paramHandler.getDataList();
            int foundIndex = -1;
            if (timeDataInfos != null) {
                // Linear search for the data item with this id. The first match wins.
                for (int index = 0; index < timeDataInfos.size(); index++) {
                    TimeDataInfo info = timeDataInfos.get(index);
                    if (id == info.getId()) {
                        int type = info.getType();
                        dataGroupView.start(paramHandler, info);
                        dataGroupView.setSelectId(id);
                        timeLineView.setId(id);
                        // Only these data types rebuild the data menu on selection.
                        if (type == 7 || type == 35 || type == 12 || type == 16) {
                            refreshDataMenu();
                        }
                        foundIndex = index;
                        break;
                    }
                }
            }
            // No item matched, so the selection is cleared and the timeline index is set to -1.
            if (foundIndex < 0) {
                if (!isDeluxe) {
                    setTimelineMode(false);
                    clipController.clearSelection();
                    timeLineView.setIndex(-1);
                    refreshDataMenu();
                } else {
                    dataPanel.setVisibility(View.GONE);
                }
                centerlineView.setMode(false);
            }
        }
    }

    @Override
    public boolean isBooksMode() {
        return isBooks;
    }

    @Override
    public TrackView getTrackView() {
        if (editController != null) {
            return editController.getTrackView();
        }
        return null;
    }

    @Override
    public void unregisterPositionListener(PositionListener listener) {
        if (playbackListeners != null) {
            playbackListeners.remove(listener.hashCode());
        }
    }

    @Override
    public void onProjectLoaded() {
        refreshTimeline();
        thumbNailGroup.setSceneList(sceneList);
        // Scenes are prepared at the preview container's current size after the thumbnail strip
        // receives the scene list.
        new ScenePreparer().prepare(this, virtualVideo, videoView, paramHandler, sceneList,
                previewContainer.getWidth(), previewContainer.getHeight());
        // True only when no word is a template. An empty word list leaves it true.
        allCustomWords = true;
        for (WordInfoExt word : paramHandler.getWordList()) {
            if (word.isTemplate()) {
                allCustomWords = false;
                break;
            }
        }
        refreshPreview(true);
        // The preview is refreshed first, then the player seeks to 500 ms.
        seekTo(500);
        // If the captions check out, the timeline is redrawn now. Otherwise captions are refreshed
        // once more after 100 ms.
        if (captionHelper.checkCaptions(paramHandler.getWordList())) {
            refreshTimeline();
        } else {
            uiHandler.postDelayed(() -> refreshCaptions(), 100L);
        }
        // Removing before sending leaves at most one pending message 28.
        uiHandler.removeMessages(28);
        uiHandler.sendEmptyMessage(28);
    }

    /**
     * A no-op click listener for dialog buttons that only dismiss the dialog.
     */
    private static void ignoreDialogClick(DialogInterface dialog, int which) {
        // 空实现
    }

    /**
     * The layout that onCreate inflates. It must contain the views looked up there.
     */
    abstract int getLayoutId();

    @Override
    public void onStateChanged(int state) {
    }

    @Override
    public void onMessage(int code, String message) {
    }
}
