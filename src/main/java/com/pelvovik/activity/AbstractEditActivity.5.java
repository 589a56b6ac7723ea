package com.pelvovik.activity;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.pelvovik.R;
import com.pelvovik.fragment.AdjustFragment;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.NoviceTutorialFragment;
import com.pelvovik.handler.task.TaskViewModel;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.MediaAnimParam;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.vecore.BaseVirtual;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.base.lib.ui.PreviewFrameLayout;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.models.AnimationObject;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.vecore.models.Trailer;
import com.vecore.models.VideoConfig;
import com.vecore.models.caption.CaptionLiteObject;

import app.edit.ui.ExportHelper;
import app.edit.ui.EditMenuHandler;
import app.edit.ui.ObjectRectHelper;
import java.util.ArrayList;
import java.util.List;

import app.edit.data.EditDataHelper;
import app.edit.data.ParamHandler;
import app.edit.data.EditController;

import task.EditTask;

import app.edit.callback.EditorHelper;
import app.edit.callback.PipController;
import app.edit.callback.TimelineCallback;
import app.edit.callback.TrackPanel;
import app.edit.callback.EditorView;
import app.edit.callback.PlaybackSource;
import app.edit.callback.PanelController;
import app.edit.data.ExportPanel;
import app.media.TimeUtils;
import com.dalmeren.common.AppInitializer;
import app.media.BitmapCapture;
import app.media.TimelineConstants;
import app.editor.FrameRateHelper;
import app.edit.preview.FaceStickerHandler;
import vh.DragLockPopup;

public abstract class AbstractEditActivity extends BaseActivity
    implements View.OnClickListener,
    EditorView,
    TimelineCallback, TrackPanel, PlaybackSource, PanelController, PipController {

    VirtualVideo virtualVideo;

    //数据项
    List<Scene> sceneList;
    int currentIndex;

    int currentSceneIndex;

    int duration;
    ParamHandler paramHandler;
    private EditDataHelper keyFrameEditor;

    private EditController clipController;


    private TaskViewModel taskViewModel;


    //界面View
    private PreviewFrameLayout previewFrame;
    private FrameLayout previewContainer;
    private VirtualVideoView videoView;

    private RelativeLayout controlLayout;
    ImageView visibleButton;
    private TextView subtitleText, footerText;
    private View hintView;
    private ImageView anchorIcon;

    ThumbNailLineGroup thumbNailGroup;
    private View contentView;

    DataGroupView dataGroupView;

    DataTimeLineView timeLineView;

    // menu
    EditMenuHandler editController;
    EditMenuFragment editMenuFragment;


    //拖拽
    private EditDragMediaView dragMediaView;

    private LinearLayout timelineContainer;


    private TextView timeText, exportButton;
    private ExtSeekBar2 progressBar;

    EditorHelper clipHelper;

    private ExportPanel configHolder;

    private RelativeLayout noviceLayout;

    private boolean flagF = false;
    private final int defaultStep;

    private RelativeLayout taskLayout;

    private TextView taskNameText;

    private ImageView ivAddMedia;

    private ImageView cutButton;

    private final int keyCodeL;
    private final int keyCodeM;

    private final int keyCodeP;

    private final Runnable delayedRefreshTask;


    private ExportConfiguration exportConfig;

    private NoviceTutorialFragment tutorialFragment;

    private int lastIndex;

    private boolean floatingPlayback;
    private BaseVirtual.Size videoSize;

    private final Runnable hideHintRunnable;

    private ImageView addKeyframeButton;
    private boolean isPreviewing;
    private float pixelScale;
    private int lastMode;
    private String draftPath;

    private boolean hasFreezeFrame;

    private int animFrameIndex;

    private boolean isTouching;
    private boolean hintShowing;


    Handler uiHandler;

    boolean isAudioMode;
    private boolean exporting;

    private void saveTemplate() {
        configHolder.hide();
        pausePlayback();
        // The text-layout size is recorded as the preview size, so that the template can be
        // rescaled later.
        int width = videoView.getWordLayout().getWidth();
        int height = videoView.getWordLayout().getHeight();


        ExportHelper exporter = new ExportHelper(this);
        ShortVideoInfoImp shortVideoInfo = DraftManager.getInstance().getShortVideoInfoImp();
        shortVideoInfo.setPreviewSize(width, height);
        exporter.saveAsTemplate(shortVideoInfo
                , configHolder.getExportInfo()
                , new ExportHelper.SaveCallback() {
                    @Override
                    public void onSuccess(final TemplateInfo templateInfo) {
                        AbstractEditActivity.this.runOnUiThread(() -> {
                            // On success, cover files are deleted and the activity closes after
                            // the template is registered.
                            FileUtils.deleteAll(AppInitializer.getCoverDir());
                            onRefresh2();
                            showToast2(getString(R.string.save_template_complete));
                            AppInitializer.onTemplateSaved(templateInfo.getPath());
                            AbstractEditActivity.this.onBackPressed();
                        });
                    }

                    @Override
                    public void onError(final String msg) {
                        AbstractEditActivity.this.runOnUiThread(() -> {
                            onRefresh2();
                            // On failure the editor stays open with looping re-enabled.
                            setLoopEnabled(true);
                            showToast2(msg);
                        });
                    }
                });
    }

    private void toggleControls(View v) {
        if (controlLayout.getVisibility() == View.VISIBLE) {
            // A visible bar is hidden by a tap only during playback; while paused it stays up.
            if (isPlaying()) {
                controlLayout.setVisibility(View.GONE);
            }
        } else {
            controlLayout.setVisibility(View.VISIBLE);

            if (isPlaying()) {
                // Any pending hide is removed first, so each reveal restarts the full 5000 ms
                // auto-hide.
                uiHandler.removeMessages(26);
                uiHandler.sendEmptyMessageDelayed(26, 5000);
            }
        }
    }

    final void seekToSegment(boolean hideMenu) {
        // Segment selection does nothing during full-screen playback.
        if (floatingPlayback) {
            return;
        }

        if (hideMenu) {
            updateTimelinePosition(getTimelinePosition());
            thumbNailGroup.setIndex(currentIndex);
            updateNavButtons();
        } else {
            int[] rect;
            rect = getSceneRange(currentIndex);
            int current = getCurrentPosition();
            int start = rect[0];
            // Nudge 50 inside the segment so the shown frame belongs to this scene and not its
            // neighbour. For example, with a range of [2000, 5000], a position of 2000 seeks to
            // 2050 and a position of 5000 seeks to 4950.
            if (current <= start) {
                start += 50;
                seekToAndNotify(start);
            } else {
                current = getCurrentPosition();
                int end = rect[1];
                if (current >= end) {
                    end -= 50;
                    seekToAndNotify(end);
                }
            }

            if (editMenuFragment == null) {
                editMenuFragment = editController.getMenuFragment();
            }

            editController.setMenuVisible(true);
            lastIndex = currentIndex;
        }
        // Both branches leave the editor in edit type 1.
        paramHandler.setEditType(1);

        // The ending occupies the last scene. When it exists and is selected, the main edit
        // buttons are hidden rather than showing clip editing.
        if (paramHandler.getEnding() != null && currentIndex >= sceneList.size() - 1) {
            editMenuFragment.onLevelClicked(1);
            editMenuFragment.setMainButtonsHidden(true);
            hideMenuContainer();
        } else {
            setSceneLocked(true);
            editMenuFragment.setMainButtonsHidden(false);
            // Only the first media object of the scene drives the menu state, so each scene is
            // expected to hold at least one.
            MediaObject mediaObject = sceneList.get(currentIndex).getAllMedia().get(0);
            editMenuFragment.onLevelClicked(1);
            setCoverVisible(true);
            VideoOb videoOb = (VideoOb) mediaObject.getTag();
            // A clip without a VideoOb tag is treated as visible.
            if (videoOb != null && !videoOb.isVisible()) {
                editMenuFragment.updateMorphState(videoOb.isImportMorph());
                this.visibleButton.setImageResource(R.drawable.ic_visible_p);
            } else {
                editMenuFragment.updateMorphState(false);
                this.visibleButton.setImageResource(R.drawable.ic_visible_n);
            }
        }

        setMenuTitle(getString(R.string.edit_menu_edit));
        showTitleAnimated();
    }


    private void adjustTimelineRange(boolean isEnd) {


        final TimeDataInfo<Object> timeData = dataGroupView.getCurrentData();

        if (timeData == null) {
            return;
        }
        paramHandler.setCurrentType(timeData.getType());
        int[] clamped;
        if (isEnd) {
            // The result holds the clamped timeline start and end at indices 0 and 1, and the left
            // and right drawing bounds at indices 2 and 3.
            clamped = dataGroupView.judgmentCorrect(true, dataGroupView.getIndex(), 0, timeData.getTimelineEnd());
        } else {
            clamped = dataGroupView.judgmentCorrect(false, dataGroupView.getIndex(), timeData.getTimelineStart(), duration);
        }

        timeData.setTimeLine(clamped[0], clamped[1]);
        // Vertical bounds come from the track level. Level 0 spans 0 to TRACK_HEIGHT, and level 1
        // spans TRACK_HEIGHT to 2 * TRACK_HEIGHT.
        timeData.setShowRectF(clamped[2], timeData.getLevel() * TimelineConstants.TRACK_HEIGHT,
                clamped[3], (timeData.getLevel() + 1) * TimelineConstants.TRACK_HEIGHT);

        timeData.apply(false);

        setEditMode(timeData.getType());

        dataGroupView.invalidate();

        if (isEnd) {
            // The toast appears when, after clamping, the range still does not reach position 0.
            if (timeData.getTimelineStart() > 0) {
                showToast2(getResources().getString(R.string.vemultitrack_fast_positioning_toast));
            }
        } else if (timeData.getTimelineEnd() < duration) {
            showToast2(getResources().getString(R.string.vemultitrack_fast_positioning_toast));
        }
        // The timeline view is redrawn only outside audio mode.
        if (!isAudioMode) {
            timeLineView.invalidate();
        }
        setLoopEnabled(true);
    }


    private void exportVideo(final boolean useCover, final VideoConfig config, final boolean freeEdit) {
        configHolder.hide();
        pausePlayback();
        exporting = true;
        final ExportHelper exporter = new ExportHelper(this, new ExportHelper.ExportListener2() {
            float f = 0;

            @Override
            public void onPrepare(VirtualVideo mVirtualVideo) {
                // Reset on each prepare; f stays 0 when there is no cover change or no cover
                // caption.
                f = 0;
                CaptionLiteObject captionLiteObject = paramHandler.getCoverCaption();
                if (paramHandler.getCover().isChange()) {
                    if (captionLiteObject != null) {
                        float ratio = paramHandler.getAspectRatio();
                        // An aspect ratio of 0 falls back to the preview video's width divided by
                        // its height.
                        if (ratio == 0)
                            ratio = 1f * videoView.getVideoWidth() / videoView.getVideoHeight();
                        MediaObject mediaObject = paramHandler.getCover().getMediaCover(ratio);
                        // The cover runs for two frames of the export rate: at 30 fps this adds 2
                        // / 30 ≈ 0.067 s. Its length is kept in f, so every later timeline offset
                        // and the cleanup on cancel or success use the same amount.
                        float add = 2f / config.getVideoFrameRate();
                        mediaObject.setTimeRange(0, add);
                        mediaObject.setTimelineRange(0, add);
                        mVirtualVideo.addScene(VirtualVideo.createScene().addMedia(mediaObject));
                        f = mediaObject.getDuration();
                        paramHandler.addCoverDuration(f);
                    }
                }
                float d = 0;
                // 添加场景
                for (Scene scene : sceneList) {
                    mVirtualVideo.addScene(scene);
                    d += scene.getDuration();
                }
                FaceStickerHandler.getInstance().setVideo(mVirtualVideo);
                // The cover length and the summed scene durations give the total, converted to
                // milliseconds. The trailer is set afterwards and is not counted.
                paramHandler.setDuration(TimeUtils.toMillis(f + d));
                DataManager.loadExport(mVirtualVideo, paramHandler, f);
                AnalyzerManager.getInstance().extraMedia(sceneList, true);
                if (paramHandler.getEnding() != null) {
                    if (paramHandler.getEndingCaption() != null) {
                        // The ending caption starts ENDING_OFFSET before the end of the scenes and
                        // runs to d + f.
                        paramHandler.getEndingCaption().getCaptionObject().setTimelineRange(d - TimelineConstants.ENDING_OFFSET, d + f);
                    }
                }

                //加载片尾视频
                if (FileUtils.isExist(exportConfig.trailerPath)) {
                    Trailer trailer = new Trailer(exportConfig.trailerPath, exportConfig.trailerDuration, exportConfig.trailerFadeDuration);
                    mVirtualVideo.setTrailer(trailer);
                }
            }

            @Override
            public void onCancel() {
                exporting = false;
                showToast2(getString(R.string.export_canceled));
                // Undo the cover duration added in onPrepare, so that repeated or cancelled
                // exports do not keep adding to it.
                if (f > 0) {
                    paramHandler.addCoverDuration(-f);
                    f = 0;
                }
                setLoopEnabled(true);

            }

            @Override
            public void onSuccess(String draftPath) {
                exporting = false;
                AbstractEditActivity.this.draftPath = draftPath;
                // Same reversal as on cancel; f is zeroed so it is subtracted only once.
                if (f > 0) {
                    paramHandler.addCoverDuration(-f);
                    f = 0;
                }
                showToast2(getString(R.string.video_save_success));
            }
        });


        // The captured cover is used only when useCover is set and there is either no background
        // media or its path starts with "asset".
        final boolean flag = (paramHandler.getBackgroundMedia() == null || paramHandler.getBackgroundMedia().getMediaObject().getMediaPath().startsWith("asset")) && useCover;

        // This must run before export starts, because onPrepare reads config.getVideoFrameRate()
        // to size the cover. A result of -1 or lower leaves the configured rate as it was.
        int frameRate = FrameRateHelper.resolveFrameRate(sceneList,
                paramHandler.getCollageList(), videoView);
        if (frameRate > -1) {
            configHolder.getExportInfo().setFps(frameRate);
            config.setVideoFrameRate(frameRate);
        }

        // Capture the cover bitmap off the UI thread. Export begins only in onEnd, so it always
        // receives the captured bitmap.
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            Bitmap bitmap = null;

            @Override
            public void onBackground() {
                bitmap = BitmapCapture.capture(AbstractEditActivity.this,
                        videoView.getVideoWidth(),
                        videoView.getVideoHeight(),
                        this::loadPreview);
            }

            private void loadPreview(VirtualVideo video) {
                DataManager.loadPreviewCopy(video, sceneList, paramHandler, false);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                exporter.setCover(bitmap);
                exporter.export(flag, config, freeEdit, configHolder.getExportInfo().getVideoType());
            }
        });
    }

    private void resumeIfNeeded() {
        // Only a project with a freeze frame is refreshed, rewound to 0 and restarted.
        if (hasFreezeFrame) {
            onRefresh2();
            seekToAndNotify(0);
            onVideoStart();
        }
    }

    private void openEffectMenu() {
        paramHandler.setEditType(6);
        editMenuFragment.onLevelClicked(5);
        showMenuPanel();
        setMenuTitle(getString(R.string.edit_menu_effect));
    }

    /**
     * An empty title marks the top level, where export and close return. Any title hides them
     * while a sub-menu is open.
     */
    private void setMenuTitle(final String title) {
        if (TextUtils.isEmpty(title)) {
            exportButton.setVisibility(View.VISIBLE);
            findView(R.id.btnClose).setVisibility(View.VISIBLE);
            updateTemplateVisibility();
            configHolder.setButtonVisible(true);
        } else {
            findView(R.id.btnClose).setVisibility(View.GONE);
            exportButton.setVisibility(View.INVISIBLE);
            footerText.setVisibility(View.INVISIBLE);
            configHolder.setButtonVisible(false);
        }
    }

    private void onSoundPicked(int resultCode, Intent data) {
        // Only a successful pick that carries data adds a sound; a null result from the helper is
        // ignored.
        if (resultCode == RESULT_OK && data != null) {
            SoundInfo soundInfo = clipHelper.getSoundInfo(this, data, getCurrentPosition(), duration);
            if (soundInfo != null) {
                paramHandler.addSound(soundInfo, true);
                setLoopEnabled(false);
            }
        }
    }

    private void closeTutorial() {
        noviceLayout.setVisibility(View.GONE);
        // Removal is allowed after the state has been saved, accepting that it may be lost on
        // restore.
        getSupportFragmentManager()
                .beginTransaction()
                .remove(tutorialFragment)
                .commitAllowingStateLoss();
    }

    private void openFilterMenu() {
        paramHandler.setEditType(7);
        editMenuFragment.onLevelClicked(6);
        showMenuPanel();
        setMenuTitle(getString(R.string.edit_menu_filter));
    }

    private void showAnchorPopup() {
        new DragLockPopup()
                .show(this, anchorIcon, dragMediaView);
    }

    private void applyMediaTransform(float angle, RectF rectF) {
        int index = this.currentIndex;
        if (index >= 0 && index < sceneList.size()) {
            int width = previewContainer.getWidth();
            int height = previewContainer.getHeight();
            MediaObject mediaObject = sceneList.get(this.currentIndex).getAllMedia().get(0);
            MediaAnimParam animParam = ((VideoOb) mediaObject.getTag()).getAnimParam();
            if (animParam == null) {
                // With no keyframes the rotation is applied directly, but with its sign flipped.
                mediaObject.setShowAngle((int) -angle);
                mediaObject.setShowRectF(rectF);
                return;
            }
            List<MediaAnimParam.IFrame> frames = animParam.getList();
            int size = frames.size();
            // animFrameIndex must be a valid index into this media's keyframe list.
            MediaAnimParam.IFrame frame = frames.get(this.animFrameIndex);
            AnimationObject animationObject = frame.getAnimationObject().copy();
            float previewWidth = width;
            float previewHeight = height;
            // Keyframe corners are stored as fractions of the preview. In a 1000x800 preview, lt
            // (0.25, 0.5) becomes the point (250, 400).
            Point leftTop = new Point((int) (animationObject.getLt().x * previewWidth), (int) (animationObject.getLt().y * previewHeight));
            Point rightBottom = new Point((int) (animationObject.getRb().x * previewWidth), (int) (animationObject.getRb().y * previewHeight));
            float frameAngle = frame.getAngle();
            PointF center = new PointF((leftTop.x + rightBottom.x) * 0.5f, (leftTop.y + rightBottom.y) * 0.5f);
            // 将关键帧区域反向旋转回未旋转状态
            Matrix matrix = new Matrix();
            matrix.setRotate(-frameAngle, center.x, center.y);
            float[] dstLeftTop = new float[2];
            float[] dstRightBottom = new float[2];
            float[] srcLeftTop = {leftTop.x, leftTop.y};
            float[] srcRightBottom = {rightBottom.x, rightBottom.y};
            matrix.mapPoints(dstLeftTop, srcLeftTop);
            matrix.mapPoints(dstRightBottom, srcRightBottom);
            Rect rect = new Rect((int) dstLeftTop[0], (int) dstLeftTop[1], (int) dstRightBottom[0], (int) dstRightBottom[1]);
            // The new angle is measured relative to the selected keyframe's own rotation and added
            // to the media's current show angle.
            float dstAngle = angle - frameAngle + mediaObject.getShowAngle();
            float scale = rectF.width() * previewWidth / pixelScale;
            // The offset moves the unrotated keyframe centre onto the centre of the new rectangle,
            // in preview pixels.
            int offsetX = (int) (rectF.centerX() * previewWidth - rect.centerX());
            int offsetY = (int) (rectF.centerY() * previewHeight - rect.centerY());
            List<AnimationObject> animationList = new ArrayList<>();
            // Every keyframe is rebuilt from a copy with the same offset, scale and angle, so the
            // whole animation moves together and not just the selected frame.
            for (int i = 0; i < size; i++) {
                MediaAnimParam.IFrame item = animParam.getList().get(i);
                AnimationObject copy = item.getAnimationObject().copy();
                item.setDstAngle(ObjectRectHelper.calcDstAngle(i, copy, offsetX, offsetY, width, height, dstAngle, item.getAngle(), scale));
                animationList.add(copy);
            }
            mediaObject.setAnimationList_2(animationList);
        }
    }

    /**
     * The last task is cancelled first, then the panel is hidden and the handler, menu and
     * controller are told; each is skipped when null.
     */
    private void onCancelTaskClick(View view) {
        EditTask lastTask = taskViewModel.getLastTask();
        if (lastTask != null) {
            lastTask.cancel();
        }
        taskLayout.setVisibility(View.GONE);
        if (paramHandler != null) {
            paramHandler.setTaskState(0);
        }
        if (editMenuFragment != null) {
            editMenuFragment.cancelTask();
        }
        if (editController != null) {
            editController.onTaskCanceled();
        }
    }


    @SuppressLint({"InlinedApi", "SourceLockedOrientationActivity"})
    private void toggleFullScreen() {
        if (!floatingPlayback) {
            // Remember whether playback was running, so that it resumes after the switch to full
            // screen.
            boolean flag = isPlaying();
            floatingPlayback = true;
            onVideoPause();
            if (paramHandler.getEditType() != 0) {
                if (findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                    if (editController.getCurrentFragmentState() == 0) {
                        setLocked(false);
                    }
                } else if (findViewById(R.id.ll_menu).getVisibility() == View.VISIBLE) {
                    editController.closeMenu();
                }
                prepareEditMode();
            }

            if (CoreUtils.hasIceCreamSandwich()) {
                // Immersive sticky mode hides the status and navigation bars. They return only
                // briefly on a swipe.
                contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
            findView(R.id.titlebar_layout).setVisibility(View.GONE);
            findView(R.id.rl_play).setVisibility(View.GONE);
            findView(R.id.rl_menu).setVisibility(View.GONE);
            findView(R.id.fragment).setVisibility(View.GONE);
            findView(R.id.ll_full_screen).setVisibility(View.VISIBLE);
            // Wider-than-tall video goes to sensor landscape; anything else, including square,
            // stays portrait.
            if (videoView.getVideoWidth() > videoView.getVideoHeight()) {
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            timeText.setText(formatTime(duration));
            // Progress is the position's share of the duration scaled to the bar. For example,
            // 1500 of 6000 with a max of 100 gives 25.
            progressBar.setProgress((int) (getCurrentPosition() * 1f / duration *
                    progressBar.getMax()));
            if (flag) {
                onVideoStart();
            }
        } else {
            floatingPlayback = false;
            findView(R.id.btnExport).setVisibility(View.VISIBLE);
            updateTemplateVisibility();
            if (CoreUtils.hasIceCreamSandwich()) {
                contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            // Portrait is restored only when landscape was forced on entry.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            findView(R.id.titlebar_layout).setVisibility(View.VISIBLE);
            findView(R.id.rl_play).setVisibility(View.VISIBLE);
            findView(R.id.rl_menu).setVisibility(View.VISIBLE);
            findView(R.id.fragment).setVisibility(View.VISIBLE);
            findView(R.id.ll_full_screen).setVisibility(View.GONE);
            onVideoPause();
        }

        // Refresh the preview after the layout and orientation changes.
        videoView.refresh();
    }

    private void showTitleAnimated() {
        // While isTouching is set, repeated calls do nothing. Message 27 is queued 3000 ms later,
        // replacing any pending one.
        if (isTouching) {
            return;
        }
        isTouching = true;
        subtitleText.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.top_in);
        subtitleText.startAnimation(animation);
        uiHandler.removeMessages(27);
        uiHandler.sendEmptyMessageDelayed(27, 3000);
    }

    private void updatePreviewAspect() {
        float cover = paramHandler.getAspectRatio();
        // An aspect ratio of 0 means the project follows the video's own width and height.
        if (cover == 0) {
            previewFrame.setAspectRatio(1f * videoSize.getWidth() / videoSize.getHeight());
        } else {
            previewFrame.setAspectRatio(cover);
        }
    }

    private void updateTaskView(String lastTaskName) {
        EditTask lastTask = taskViewModel.getLastTask();
        // The add-media icon is shown only for tasks that can be cancelled.
        if (lastTask == null) {
            taskLayout.setVisibility(View.GONE);
        } else {
            taskLayout.setVisibility(View.VISIBLE);
            taskNameText.setText(lastTask.getName());
            ivAddMedia.setVisibility(lastTask.isCancelable() ? View.VISIBLE : View.GONE);
        }
    }

    private void removeKeyFrame() {
        int type = paramHandler.getEditType();
        TimeDataInfo<Object> timeDataInfo = dataGroupView.getCurrentData();
        if (type == 3) {
            if (timeDataInfo.getData() instanceof WordInfoExt) {
                // Tracking is switched off and its keyframes are cleared only when tracking was
                // on.
                if (((WordInfoExt) timeDataInfo.getData()).isEnableTracking()) {
                    ((WordInfoExt) timeDataInfo.getData()).setEnableTracking(false);
                    ((WordInfoExt) timeDataInfo.getData()).clearAllKeyFrame();
                }
            } else if (timeDataInfo.getData() instanceof StickerInfo) {
                if (((StickerInfo) timeDataInfo.getData()).isEnableTracking()) {
                    ((StickerInfo) timeDataInfo.getData()).setEnableTracking(false);
                    ((StickerInfo) timeDataInfo.getData()).clearAllKeyFrame();
                }
            }
            clipController.refreshTracking(false);
            // Type 30 reopens its edit mode only if the word entry still exists; every other type
            // goes to mode 31.
            if (timeDataInfo.getType() == 30) {
                if (paramHandler.getWordInfo(timeDataInfo.getIndex()) != null) {
                    setEditMode(30);
                }
            } else {
                setEditMode(31);
            }
        } else if (type == 5) {
            if (paramHandler.getCollageInfo(timeDataInfo.getIndex()) != null) {
                editController.loadingStop();
            }
        } else if (type == 1) {
            // The undo step is recorded before the keyframes are cleared, so it captures the
            // earlier state.
            paramHandler.addUndoStep(getString(R.string.edit_menu_keyframe), 1);
            updateVolumeKeyFrame(false);
        } else if (type == 4) {
            if (timeDataInfo != null) {
                paramHandler.addUndoStep(getString(R.string.edit_menu_keyframe), timeDataInfo.getType());
                SoundInfo soundInfo = (SoundInfo) timeDataInfo.getData();
                keyFrameEditor.clearSoundKeyFrames(soundInfo, false);
                setLoopEnabled(false);
                dataGroupView.invalidate();
            }
        } else if (type == 12) {
            clipController.refreshTracking(false);
            setEditMode(12);
        } else if (type == 7) {
            if (timeDataInfo != null) {
                paramHandler.addUndoStep(getString(R.string.edit_menu_keyframe), timeDataInfo.getType());
                FilterInfo filterInfo = (FilterInfo) timeDataInfo.getData();
                keyFrameEditor.clearFilterKeyFrames(filterInfo.getEffectInfo(), false);
                setLoopEnabled(false);
                dataGroupView.invalidate();
            }
        } else if (type == 6) {
            if (timeDataInfo != null) {
                paramHandler.addUndoStep(getString(R.string.edit_menu_keyframe), timeDataInfo.getType());
                ExtEffectInfo effectInfo = (ExtEffectInfo) timeDataInfo.getData();
                // Count the keyframes before clearing, so that a growth afterwards can open the
                // adjust panel.
                int size = effectInfo.getKeyFrames() == null ? 0 : effectInfo.getKeyFrames().size();
                keyFrameEditor.clearEffectKeyFrames(effectInfo, false);
                setLoopEnabled(false);
                dataGroupView.invalidate();
                // When the adjust panel is already open, the effect is reapplied instead of being
                // reopened.
                if (editController.getCurrentFragment() instanceof AdjustFragment) {
                    editController.applyEffect();
                } else {
                    if (size < (effectInfo.getKeyFrames() == null ? 0 :
                            effectInfo.getKeyFrames().size())) {
                        editController.showAdjust();
                    }
                }
            }
        }
    }

    private void showHintPanel() {
        hintShowing = true;
        hintView.setVisibility(View.VISIBLE);
        // The hint hides itself 2000 ms after being shown.
        uiHandler.postDelayed(hideHintRunnable, 2000);
    }

}
