package com.pelvovik.activity;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.pelvovik.R;
import com.pelvovik.api.TemplateEntry;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.NoviceTutorialFragment;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.EditMenuView;
import com.pelvovik.ui.edit.AudioLineView;
import com.pelvovik.ui.edit.AudioView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.RulerView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.whisper.ResultText;
import com.vecore.BaseVirtual;
import com.vecore.PlayerControl;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.base.lib.ui.PreviewFrameLayout;
import com.vecore.exception.InvalidStateException;
import com.vecore.models.Scene;
import com.vecore.models.Transition;
import app.edit.ui.EditMenuHandler;
import java.util.ArrayList;
import java.util.List;
import app.edit.data.ParamHandler;
import app.edit.data.EditController;
import app.edit.data.ExportPanel;
import app.edit.callback.EditorHelper;
import app.edit.callback.PipController;
import app.edit.callback.TimelineCallback;
import app.edit.callback.PlaybackSource;
import app.edit.callback.TrackPanel;
import app.edit.callback.EditorView;
import app.edit.callback.PanelController;
import app.media.GlideCacheManager;
import app.media.TimeUtils;
import app.media.CanvasSizeUtils;
import app.media.TimelineConstants;
import media.FrameSaver;
import app.edit.preview.FaceStickerHandler;

public abstract class AbstractEditActivity extends BaseActivity implements View.OnClickListener, EditorView,
        TimelineCallback, TrackPanel, PlaybackSource, PanelController, PipController {
    EditorHelper clipHelper;
    private BaseVirtual.Size videoSize;
    private ImageView playButton;
    private TextView durationText;
    private LinearLayout timelineContainer;
    private ArrayList<ResultText> resultTexts;
    ThumbNailLineGroup thumbNailGroup;
    private ImageView ivPreviewClose;
    AudioView audioView;
    private ViewGroup menuContainer;
    private AudioLineView audioLineView;
    private ViewGroup expandContainer;
    private boolean hasUnsavedChanges;
    DataTimeLineView timeLineView;
    private ImageView collapseButton;
    DataGroupView dataGroupView;
    private LinearLayout editMenuLayout;
    private LinearLayout llToolbarRight;
    EditMenuHandler editController;
    private LinearLayout bottomMenuLayout;
    EditMenuFragment editMenuFragment;
    private ImageView ivToolSticker;
    ParamHandler paramHandler;
    private ImageView ivToolText;
    private ImageView ivToolDoodle;
    private EditController clipController;
    private ImageView clipIcon;
    private ExportPanel configHolder;
    private ImageView cutLeftButton;
    private ImageView cutButton;
    private FrameLayout previewContainer;
    private ImageView addKeyframeButton;
    private ImageView keyframeButton;
    private TextView exportButton;
    private TextView footerText;
    private Transition transition;
    private RelativeLayout bottomPanel;
    private ImageView floatPlayButton;
    ImageView visibleButton;
    private ImageView fullScreenButton;
    int currentIndex;
    private ImageView anchorIcon;
    private ImageView flagImage;
    private RelativeLayout controlLayout;
    private TextView hintText;
    private PreviewFrameLayout previewFrame;
    private RelativeLayout noviceLayout;
    private VirtualVideoView videoView;
    private NoviceTutorialFragment tutorialFragment;
    VirtualVideo virtualVideo;
    private EditMenuView editMenuView;
    private boolean flagF = false;
    private final int keyCodeS;
    private final int keyCodeL;
    private final int editType;
    private ExportConfiguration exportConfig;
    int duration;
    List<Scene> sceneList;
    private int lastIndex;
    private boolean floatingPlayback;
    private boolean isSeeking;
    private boolean isLooping;
    private int savedEditMode;
    private boolean applyPending;
    private boolean isCollage;
    private boolean backupRecovered;
    boolean isAudioMode;
    private int editMode;
    private int animFrameIndex;
    private boolean interactionLocked;
    private int lastMode;
    int currentSceneIndex;
    private boolean isPreviewing;
    private boolean hasFreezeFrame;
    private boolean isFirstFrame;
    private int currentSeekPosition;
    Handler uiHandler;
    private boolean hasPrepared;
    private boolean isAutoScroll;
    private Runnable pendingTask;
    private int lastState;

    @SuppressLint("ClickableViewAccessibility")
    private void initPlayer() {
        previewFrame = (PreviewFrameLayout) findView(R.id.pfl_video);
        videoView = (VirtualVideoView) findView(R.id.vvp_video);
        previewFrame.setOnTouchListener(((v, event) -> onPreviewTouch(v, event)));
        virtualVideo = new VirtualVideo();
        // PIP mode is turned on when the VirtualVideo is created, before any build.
        virtualVideo.enablePIPMode(true);
        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {

            @Override
            public void onFrame(Bitmap bitmap) {
                FrameSaver saver = new FrameSaver();
                saver.save(AbstractEditActivity.this, bitmap, exportConfig);
                // The frame is recycled as soon as save returns, so it must not be used after that
                // call.
                bitmap.recycle();
            }

            @Override
            public void onGetCurrentPosition(float position) {
                if (editMenuFragment != null) {
                    editMenuFragment.notifyScaleChanged(position);
                }
                AnalyzerManager.getInstance().seekScroll(true);
                int total = TimeUtils.toMilliseconds(position);
                onProgress(total);
                // While interaction is locked, playback stops once it reaches lastMode. A scene
                // swapped in for previewing is restored first.
                if (interactionLocked && total >= lastMode) {
                    if (isPreviewing) {
                        restoreScene(currentSceneIndex);
                        isPreviewing = false;
                    }
                    onVideoPause();
                }
                thumbNailGroup.startLoadPicture(1);
                // Within 200 ms of the end counts as reaching it, for example 9850 of 10000.
                if (Math.abs(total - duration) < 200) {
                    isLooping = true;
                }
            }

            private void onPlaybackReady() {
                // One-shot: captions with font-size data are re-registered and refreshed and
                // sticker animations recovered only on the first ready after a backup restore.
                if (backupRecovered) {
                    backupRecovered = false;
                    ArrayList<WordTemplateInfo> templateInfos = paramHandler.getWordTemplateInfos();
                    if (templateInfos != null && templateInfos.size() > 0) {
                        for (WordTemplateInfo info : templateInfos) {
                            if (info.isFontSize()) {
                                info.registeredCaption();
                                info.getCaption().refresh(false, true);
                            }
                        }
                    }

                    ArrayList<WordInfoExt> infos = paramHandler.getWordInfoExts();
                    if (infos != null && infos.size() > 0) {
                        for (WordInfoExt wordInfo : infos) {
                            if (wordInfo.isFontSize()) {
                                wordInfo.registeredCaption();
                                wordInfo.getCaption().refresh(false, true);
                            }
                        }
                    }

                    ArrayList<StickerInfo> stickerInfos = paramHandler.getStickerInfos();
                    if (stickerInfos != null && stickerInfos.size() > 0) {
                        for (StickerInfo info : stickerInfos) {
                            info.recoverAnimation(virtualVideo);
                        }
                    }
                    videoView.refresh();
                }
                // applyShortVideoInfo runs only when an apply is pending. The flag is cleared
                // first so it runs once per request.
                if (applyPending) {
                    applyPending = false;
                } else {
                    return;
                }
                applyShortVideoInfo();
            }

            private void applyPreviewSize() {
                CanvasSizeUtils.setCanvasSize(previewContainer.getWidth(), previewContainer.getHeight());
                if (editMode > 0) {
                    applyEditMode();
                }
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                onRefresh2();
                showToast2("code:" + what + "," + extra + getString(R.string.preview_error));
                // When an apply was pending, the edit buttons are shown again so the screen is not
                // left without them. Every error is reported as handled by returning true.
                if (applyPending) {
                    setEditButtonsVisible(true);
                }
                return true;
            }

            @Override
            public void onPlayerCompletion() {
                editController.requestMediaPermission();
                playButton.setImageResource(R.drawable.btn_edit_play);
                if (floatingPlayback) {
                    // With floating playback, pending message 26 is removed and the floating
                    // button is reset to play.
                    uiHandler.removeMessages(26);
                    floatPlayButton.setImageResource(R.drawable.btn_edit_play);
                }
                if (interactionLocked) {
                    if (isPreviewing) {
                        restoreScene(currentSceneIndex);
                        isPreviewing = false;
                    }
                    setInteractionLocked(false);
                }
                dispatchCompletion();
            }

            @Override
            public void onPlayerPrepared() {
                duration = TimeUtils.toMilliseconds(videoView.getDuration());
                Log.e(tag, "onPlayerPrepared: " + duration);
                schedulePromptHide();
                float v = videoView.getPreviewAspectRatio();
                editMenuView.setText(getString(clipHelper.getProportionName(v)));
                if (hasUnsavedChanges) {
                    hasUnsavedChanges = false;
                    float scale = clipHelper.getProportionValue(v);
                    paramHandler.setProportion(scale);
                }
                if (isAutoScroll) {
                    isAutoScroll = false;
                    FaceStickerHandler.getInstance().init(AbstractEditActivity.this, previewContainer.getWidth(), previewContainer.getHeight(), paramHandler, virtualVideo, videoView.getVideoWidth(), videoView.getVideoHeight());
                    if (flagF) {
                        editController.applyFaceEffect();
                    }
                }
                hasFreezeFrame = true;
                // Posted so the container's width and height are read after layout; before that
                // they can be zero.
                previewFrame.post(() -> applyPreviewSize());
                onPlaybackReady();
                // While isSeeking is set, the prepare stops here, so duration, collage, timeline
                // width and thumbnails are not refreshed. rebuildPreview clears the flag.
                if (isSeeking)
                    return;

                paramHandler.setDuration(duration);
                // A pending seek at or past the new end is clamped to 50 ms before the end, for
                // example duration 10000 and position 12000 gives a seek to 9950. It is set to -1
                // so this happens once.
                if (currentSeekPosition > 0 && currentSeekPosition >= duration) {
                    currentSeekPosition = -1;
                    onSeekTo(duration - 50, true);
                }
                CollageInfo collageInfo = paramHandler.getCollageInfo();

                if (null != collageInfo) {
                    collageInfo.fixMediaLine(0, TimeUtils.toSeconds(duration));
                    virtualVideo.setWatermark(collageInfo.getMediaObject());
                }
                updateTimelineWidth(duration);
                String str = (formatTime(getCurrentPosition()) + "/" + formatTime(duration));
                durationText.setText(str);
                thumbNailGroup.startLoadPicture(sceneList);
                dispatchPrepared();
                // hasPrepared is only set at the end, so this refresh is skipped on the first
                // prepare and runs on later ones. It runs only when no apply is pending and there
                // are no result texts.
                if (!applyPending && hasPrepared) {
                    if (resultTexts == null || resultTexts.size() == 0) {
                        onRefresh2();
                    }
                }
                hasPrepared = true;
            }
        });

        // A seek completion hands its time to cancelPendingRefresh.
        videoView.setOnSeekCompleteListener(time -> cancelPendingRefresh(time));
    }

    private void refreshDataGroupOnUi() {
        if (dataGroupView != null && paramHandler.getMode() == 5) {
            // Posted to the UI thread so callers off the main thread can use this. It only runs in
            // mode 5 once the data group view exists.
            this.runOnUiThread(() -> refreshDataGroup());
        }
    }

    private void updateCollapseState() {
        menuContainer.setVisibility(View.VISIBLE);
        if (null != expandContainer) {
            // lastState is used as a view visibility, and 0 is View.VISIBLE, so the collapse icon
            // shows while the section is expanded.
            expandContainer.setVisibility(lastState);
        }
        if (null != collapseButton) {
            if (0 == lastState) {
                collapseButton.setImageResource(R.drawable.vemultitrack_collaps);
            } else {
                collapseButton.setImageResource(R.drawable.vemultitrack_expand);
            }
        }
    }

    private boolean hitTestCaption(float x, float y) {
        if (paramHandler.getTrailerWord() != null && paramHandler.getTrailer() != null) {
            // The trailer caption is hit-tested only inside the trailer window at the end. For
            // example, with a 20000 ms duration and a 3 s trailer, that is from 17000 ms on.
            if (getCurrentPosition() >= duration - TimeUtils.toMilliseconds(paramHandler.getTrailer().getDuration())) {
                WordInfo word = paramHandler.getTrailerWord();
                RectF rectF = word.getCaptionObject().getCaptionDisplayRectF();
                Matrix matrix = new Matrix();
                // Rotating by the negative caption angle around the rect centre undoes the
                // caption's rotation. A touch inside the rotated caption then lands inside the
                // unrotated display rect.
                matrix.setRotate(-word.getRotateAngle(), rectF.centerX(), rectF.centerY());
                // 触摸点映射到归一化坐标
                float[] dst = new float[2];
                // The touch is divided by the preview size to give 0..1 coordinates, the same
                // units the display rect is compared in.
                matrix.mapPoints(dst, new float[]{x / previewFrame.getWidth(), y / previewFrame.getHeight()});

                if (rectF.contains(dst[0], dst[1])) {
                    onVideoPause();
                    clipController.showEdit(0, 14);
                    return true;
                }
            }
        }
        return false;
    }

    private void initViews() {
        initAudioViews();
        findView(R.id.ivNovice).setOnClickListener(this);
        noviceLayout = (RelativeLayout) findView(R.id.rlNovice);
        playButton = (ImageView) findView(R.id.btn_play);
        durationText = (TextView) findView(R.id.tv_progress);
        anchorIcon = (ImageView) findView(R.id.btn_lock);
        flagImage = (ImageView) findView(R.id.btn_reset);
        ivPreviewClose = (ImageView) findView(R.id.cvToast);

        exportButton = (TextView) findView(R.id.btnExport);
        bottomPanel = (RelativeLayout) findView(R.id.llExport);
        bottomPanel.setOnClickListener(v -> hideOverlay(v));
        findView(R.id.tv_video).setOnClickListener(this);
        findView(R.id.tv_gif).setOnClickListener(this);
        footerText = (TextView) findView(R.id.btn_export_template);

        editMenuView = (EditMenuView) findView(R.id.rb_proportion);
        controlLayout = (RelativeLayout) findView(R.id.rl_fu_screen);
        hintText = (TextView) findView(R.id.tv_prompt);


        configHolder = new ExportPanel(this, getSupportFragmentManager(), findView(R.id.ll_root), true);
        View sizeButton = findView(R.id.btn_size);
        sizeButton.setVisibility(exportConfig.isExportDialog() ? View.VISIBLE : View.GONE);
        // Mode 20 only switches export to GIF. It is reset to 0 so applyPreviewSize does not treat
        // it as an edit mode to apply.
        if (editMode == 20) {
            configHolder.getExportInfo().setGIFMode(true);
            editMode = 0;
            configHolder.updateSizeText(configHolder.getExportInfo());
        }
        findView(R.id.btnClose).setOnClickListener(this);
        exportButton.setOnClickListener(this);
        footerText.setOnClickListener(this);
        fullScreenButton = (ImageView) findView(R.id.btnFullScreen);
        fullScreenButton.setOnClickListener(this);
        visibleButton = (ImageView) findView(R.id.btnVisible);
        visibleButton.setOnClickListener(this);
        findView(R.id.btn_fast_start).setOnClickListener(this);
        findView(R.id.btn_fast_end).setOnClickListener(this);
        keyframeButton.setOnClickListener(this);
        anchorIcon.setOnClickListener(this);
        flagImage.setOnClickListener(this);
        playButton.setOnClickListener(this);


        editMenuLayout = (LinearLayout) findView(R.id.ll_lift);
        llToolbarRight = (LinearLayout) findView(R.id.ll_right);
        bottomMenuLayout = (LinearLayout) findView(R.id.ll_spilt);

        ivToolSticker = (ImageView) findView(R.id.preview_lift_elongate);
        ivToolText = (ImageView) findView(R.id.preview_right_elongate);
        ivToolDoodle = (ImageView) findView(R.id.preview_lift_move);
        clipIcon = (ImageView) findView(R.id.preview_right_move);
        cutLeftButton = (ImageView) findView(R.id.preview_spilt_left);
        cutButton = (ImageView) findView(R.id.preview_spilt);
        addKeyframeButton = (ImageView) findView(R.id.preview_spilt_right);
        layoutThemeItems();
        RulerView rulerView = (RulerView) findView(R.id.rulerView);
        rulerView.setRulerInfo(DraftManager.getInstance().getShortVideoInfoImp().getRulerInfo());
        rulerView.setListener(rulerInfo -> setRulerInfo(rulerInfo));
    }


    /**
     * Rebuilds the preview only after a prepare callback has set hasFreezeFrame. The full rebuild
     * clears it again, so further calls return early until the next onPlayerPrepared. If build
     * throws, the flag stays false and rebuilds stay blocked until a prepare arrives.
     */
    final void rebuildPreview(boolean templateHint, float editStartTime) {
        if (!hasFreezeFrame) {
            return;
        }
        isSeeking = false;
        if (null == virtualVideo) {
            virtualVideo = new VirtualVideo();
        }
        // The template path reloads data into the existing VirtualVideo and updates its music
        // without resetting the player. The other path resets both the view and the VirtualVideo
        // and builds from editStartTime.
        if (templateHint) {
            onVideoPause();
            DataManager.loadPreview(virtualVideo, paramHandler, 2, false);
            virtualVideo.updateMusic(videoView);
            onRefresh2();
        } else {
            if (null == videoView) {
                onRefresh2();
                return;
            }
            videoView.setBackgroundColor(Color.BLACK);
            applyPreviewAspect();
            videoView.reset();
            virtualVideo.reset();
            loadData(virtualVideo, false);
            hasFreezeFrame = false;
            try {
                virtualVideo.build(videoView, editStartTime);
            } catch (InvalidStateException e) {
                e.printStackTrace();
            }
        }

    }

    private void togglePlayback() {
        if (isPlaying()) {
            onVideoPause();
        } else {
            onVideoStart();
            // Starting from here clears interactionLocked, so the lastMode stop point no longer
            // pauses playback.
            setInteractionLocked(false);
        }
    }

    private boolean hitTestMosaic(float x, float y, boolean resetScale) {
        if (paramHandler.getMode() == 9) {
            ArrayList<MOInfo> infos = paramHandler.getMosaicInfos();
            // Walks the list from the end, so when mosaics overlap the last one in the list wins.
            // The time test includes both start and end.
            for (int i = infos.size() - 1; i >= 0; i--) {
                MOInfo mo = infos.get(i);
                if (mo.getStart() <= getCurrentPosition() && mo.getEnd() >= getCurrentPosition()) {
                    RectF rectF = mo.getShowRectF();
                    float[] dst = new float[2];
                    // Normalised to 0..1 by the preview size, like the caption hit test, to match
                    // the show rect.
                    dst[0] = x / previewFrame.getWidth();
                    dst[1] = y / previewFrame.getHeight();
                    if (rectF.contains(dst[0], dst[1])) {
                        // resetScale also opens the mosaic menu before the item is selected.
                        if (resetScale) {
                            View view = findView(R.id.rb_mosaic);
                            onClickMenu(view);
                        }
                        onVideoPause();
                        selectMosaic(mo.getId());
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isSelectionInvalid() {
        // Also updates currentIndex from the thumbnail group as a side effect, so callers see the
        // fresh index.
        setCurrentIndex(thumbNailGroup.getIndex());
        return currentIndex < 0 || currentIndex >= sceneList.size();
    }

    private void handleTemplateIntent(Intent intent) {
        if (TemplateEntry.isEdit(intent)) {
            AnalyzerManager.getInstance().init(this);
            reload(true);
        } else {
            DraftManager.getInstance().onExit();
            TemplateEntry.onTemplateResult(this);
        }
    }

    private void schedulePromptHide() {
        // Any earlier prompt task is dropped first, so at most one is pending. It is reposted 300
        // ms later only when there are result texts.
        uiHandler.removeCallbacks(pendingTask);
        if (resultTexts != null && resultTexts.size() > 0) {
            uiHandler.postDelayed(pendingTask, 300);
        }
    }

    @Override
    public Scene getCurrentScene() {
        int index = getSceneIndex();
        // No range check here: getSceneIndex must return a valid index into sceneList.
        return sceneList.get(index);
    }

    @Override
    public void setLocked(boolean force) {
        isFirstFrame = true;
        paramHandler.setEditing(false);
        GlideCacheManager.getInstance().clearCache(this);
        hideMenuFragment();
        int mode = paramHandler.getMode();
        // Mode 11 returns to the mode saved before it, clears the saved value and removes the
        // scene selection with index -1.
        if (mode == 11) {
            paramHandler.setMode(savedEditMode);
            savedEditMode = 0;
            onVideoPause();
            restoreScene(this.currentSceneIndex);
            setCurrentIndex(-1);
            thumbNailGroup.setIndex(currentIndex);
        } else if (mode == 10) {
            paramHandler.setMode(9);
        } else if (mode == 6) {
            if (force) {
                reload(true);
            }
            // The selected data id is read before the timelines are rebuilt and reapplied after,
            // so the selection survives the refresh. 0 is used when nothing is selected.
            TimeDataInfo<Object> dataInfo = dataGroupView.getCurrentData();
            int selectedId = dataInfo != null ? dataInfo.getId() : 0;
            refreshTimelines(true);
            FaceStickerHandler.getInstance().updateSize(previewContainer.getWidth(), previewContainer.getHeight(), videoView.getVideoWidth(), videoView.getVideoHeight());
            dataGroupView.setSelectId(selectedId);
            findView(R.id.rl_play).setVisibility(View.VISIBLE);
        } else if (mode == 5) {
            // The caption index is kept across the timeline refresh in the same way.
            int index = dataGroupView.getIndex();
            onPositionChanged(getCurrentPosition());
            editController.selectCaption(index);
            timeLineView.invalidate();
            thumbNailGroup.invalidate();
            audioView.invalidate();
            refreshTimelines(true);
            dataGroupView.setIndex(index);
            if (editMenuFragment != null) {
                editMenuFragment.updateVolumeIcon();
            }
        } else if (mode == 3) {
            if (force) {
                ivPreviewClose.setVisibility(View.VISIBLE);
                // Any pending message 32 is removed before the new one is queued, so repeated
                // calls keep a single 1500 ms timer.
                uiHandler.removeMessages(32);
                uiHandler.sendEmptyMessageDelayed(32, 1500);
            }
            editMenuFragment.cancelLevelThree();
            if (dataGroupView.getIndex() < 0) {
                hideMenuContainer();
            }
        } else if (mode == 13) {
            prepareEditMode();
            thumbNailGroup.invalidate();
            paramHandler.setMode(0);
        } else if (mode == 9) {
            editMenuFragment.cancelLevelThree();
        } else if (mode == 4) {
            reload(false);
        } else if (mode == 1) {
            refreshMainMenu(true);
            if (!isAudioMode) {
                keyframeButton.setVisibility(View.VISIBLE);
            }
            uiHandler.removeMessages(35);
            uiHandler.sendEmptyMessageDelayed(35, 100);
            dispatchPosition(getCurrentPosition());
        } else if (mode == 300) {
            refreshTimelines(true);
            editMenuFragment.cancelLevelThree();
        } else if (mode == 17 || mode == 18) {
            resetMenuState();
        }

        // The mode is read again because the branches above may have changed it.
        int state = paramHandler.getMode();
        if (state != 8) {
            thumbNailGroup.setHideHandle(false);
        }
        if (state != 1 && state != 8 && state != 5) {
            setCoverVisible(false);
        }
        if (state == 1) {
            if (editMenuFragment != null) {
                editMenuFragment.updateVolumeIcon();
            }
            setMenuHeight(TimelineConstants.menuHeight, 0);
        }
        // In mode 9 the video view is not refreshed.
        if (state != 9) {
            videoView.refresh();
        }
        setEditMode(state);
        setControlsVisible(true);
    }

    @Override
    public void refreshPreview() {
        thumbNailGroup.setMute(paramHandler.isMute());
    }

    @Override
    public int getSelectedIndex() {
        return lastIndex;
    }

}
