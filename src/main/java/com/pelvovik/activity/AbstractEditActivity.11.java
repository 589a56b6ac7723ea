package com.pelvovik.activity;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.lifecycle.ViewModelProvider;
import app.edit.callback.EditorHelper;
import app.edit.callback.EditorView;
import app.edit.callback.PanelController;
import app.edit.callback.PipController;
import app.edit.callback.PlaybackSource;
import app.edit.callback.TimelineCallback;
import app.edit.callback.TrackPanel;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.NoviceTutorialFragment;
import com.pelvovik.handler.task.TaskViewModel;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExportSelect;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.RunnablePriority;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.edit.AudioLineView;
import com.pelvovik.ui.edit.AudioView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.AspectRatioFitMode;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.models.Scene;
import com.vecore.models.Transition;
import app.edit.data.ParamHandler;
import java.util.ArrayList;
import java.util.List;
import app.media.TimeUtils;
import app.media.TimelineConstants;
import app.edit.ui.EditMenuHandler;

/**
 * 通用编辑页抽象基类。
 */
public abstract class AbstractEditActivity extends BaseActivity implements View.OnClickListener,
        EditorView, TimelineCallback, TrackPanel, PlaybackSource, PanelController, PipController {
    EditorHelper clipHelper;
    private TaskViewModel taskViewModel;
    private RelativeLayout taskPanel;
    private TextView taskNameView;
    private ImageView taskCloseButton;
    private LinearLayout leftToolLayout;
    ThumbNailLineGroup thumbNailGroup;
    AudioView audioView;
    private ViewGroup menuContainer;
    private AudioLineView audioLineView;
    DataTimeLineView timeLineView;
    DataGroupView dataGroupView;
    private LinearLayout editMenuLayout;
    private LinearLayout llToolbarRight;
    EditMenuHandler editController;
    private LinearLayout bottomMenuLayout;
    private ImageView ivToolSticker;
    ParamHandler paramHandler;
    private ImageView ivToolText;
    private ImageView ivToolDoodle;
    private ImageView clipIcon;
    private ImageView cutLeftButton;
    private ImageView cutButton;
    private FrameLayout previewContainer;
    private ImageView addKeyframeButton;
    private ImageView songButton;
    private Transition transition;
    int currentIndex;
    private View hintView;
    /** 预览播放器实例。 */
    private VirtualVideoView videoView;
    private NoviceTutorialFragment tutorialFragment;
    VirtualVideo virtualVideo;
    private UIConfiguration uiConfig;
    private ExportConfiguration exportConfig;
    int duration;
    private float aspectRatio;
    List<Scene> sceneList;
    private int lastIndex;
    private boolean isLooping;
    private int savedEditMode;
    private ExportSelect exportSelect;
    boolean isAudioMode;
    private boolean hasTransition;
    private int savedValue;
    int currentSceneIndex;
    private boolean hintVisible;
    private boolean stateFlag;
    private int currentSeekPosition;
    Handler uiHandler;
    private final Runnable hideHintRunnable;

    /** 画中画模式下在主线程刷新当前画面。 */
    private void refreshCollageIfNeeded() {
        // Mode 5 is the mode replaceCollageMedia records for collage edits.
        if (dataGroupView != null && paramHandler.getEditMode() == 5) {
            // Posted with runOnUiThread, so this can be called from a non-UI thread.
            runOnUiThread(this::refreshCurrentData);
        }
    }

    /** 关闭时间轴提示浮层。 */
    private void hideTip() {
        // Returns early when no hint is shown, so repeated calls do not touch the handler.
        // Otherwise the pending auto-hide is cancelled.
        if (!hintVisible) {
            return;
        }
        hintVisible = false;
        uiHandler.removeCallbacks(hideHintRunnable);
        if (hintView.getVisibility() != View.GONE) {
            hintView.setVisibility(View.GONE);
        }
    }

    /**
     * Call after applying a change. It pairs with a preceding beforeEdit, beforeTypeEdit or
     * beforeSceneEdit call on paramHandler.
     */
    final void setEditMode(int mode) {
        paramHandler.afterEdit(mode);
    }

    /** 把超出视频末尾的音频裁剪到末尾，有改动时刷新时间轴。 */
    private void trimSoundsToEnd() {
        ArrayList<SoundInfo> soundInfoArrayList = paramHandler.getSoundList();
        int size = soundInfoArrayList.size();
        // The timeline end is the end of the last scene, so sceneList must not be empty.
        int timelineEnd = getSceneRange(sceneList.size() - 1)[1];
        boolean changed = false;
        for (int i = 0; i < size; i++) {
            SoundInfo itemInfo = soundInfoArrayList.get(i);
            // Only the end is cut. Trim time and line time both get the new end, so the audio and
            // its track stay in step.
            if (itemInfo.getEnd() > timelineEnd) {
                itemInfo.setTrimTime(itemInfo.getStart(), timelineEnd);
                itemInfo.setLineTime(itemInfo.getStart(), timelineEnd);
                changed = true;
            }
        }
        // The width is updated once after the loop, and only if some clip was cut.
        if (changed) {
            updateTimelineWidth(timelineEnd);
        }
    }

    /**
     * Call before applying a change, then finish with setEditMode.
     */
    final void setEditTip(String message, int mode) {
        paramHandler.beforeEdit(message, mode);
    }

    /** 统一 seek 入口。 */
    final void seekTo(int time) {
        // Clamps the position to the range [0, duration - 10] so a seek never lands on or past the
        // last frame. For example, with a duration of 5000 and a time of 6000 the seek goes to
        // 4990, and a negative time seeks to 0. Positions here are milliseconds, which
        // TimeUtils.toTimeStamp converts for the player.
        currentSeekPosition = Math.max(0, Math.min(time, duration - 10));
        if (videoView != null) {
            videoView.seekTo(TimeUtils.toTimeStamp(currentSeekPosition));
        }
        // An explicit seek clears the looping flag. The trim and shift paths turn looping back on
        // afterwards with setLoopEnabled(true).
        isLooping = false;
    }

    /** 初始化配音相关控件。 */
    private void initAudioViews() {
        audioView = (AudioView) findView(R.id.audio);
        audioLineView = (AudioLineView) findView(R.id.audioLine);
        songButton = (ImageView) findView(R.id.btn_keyframe);
        menuContainer = (ViewGroup) findView(R.id.xiaobtn);
        if (isAudioMode) {
            audioView.setVisibility(View.VISIBLE);
        } else {
            audioView.setVisibility(View.GONE);
        }
    }

    /** 初始化任务面板相关控件。 */
    private void initTaskViews() {
        taskPanel = (RelativeLayout) findView(R.id.rlTask);
        taskNameView = (TextView) findView(R.id.taskName);
        taskCloseButton = (ImageView) findView(R.id.taskClose);
        taskCloseButton.setOnClickListener(view -> clearTask(view));

        // The view model is scoped to this activity through ViewModelProvider and created with the
        // application context.
        taskViewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(TaskViewModel.class);
        taskViewModel.getMessage().observe(this, this::updateTaskView);
    }

    /**
     * 将已选数据的起点（isLeft）或终点裁到当前播放位置。
     */
    private void trimDataToPosition(boolean isLeft) {
        TimeDataInfo currentData = dataGroupView.getCurrentData();
        if (currentData == null) {
            return;
        }
        paramHandler.beforeTypeEdit(currentData.getType());
        int[] times;
        if (isLeft) {
            // A left trim must leave at least 100 ms. For example, with an end of 3000, a playhead
            // at 2950 or later is ignored.
            if (getCurrentPosition() >= (currentData.getTimelineEnd() - 100)) {
                return;
            }
            // judgmentCorrect returns the adjusted start and end in times[0..1], and the left and
            // right x coordinates of the drawn rectangle in times[2..3].
            times = dataGroupView.judgmentCorrect(true, dataGroupView.getIndex(), getCurrentPosition(), currentData.getTimelineEnd());
        } else {
            // A right trim needs the playhead at least 100 ms after the start.
            if (getCurrentPosition() < (currentData.getTimelineStart() + 100)) {
                return;
            }
            times = dataGroupView.judgmentCorrect(false, dataGroupView.getIndex(), currentData.getTimelineStart(), getCurrentPosition());
        }
        //设置TimeLine时间轴
        currentData.setTimeLine(times[0], times[1]);
        //直接修改显示位置矩形
        currentData.setShowRectF(times[2], currentData.getLevel() * TimelineConstants.LEVEL_HEIGHT, times[3], (currentData.getLevel() + 1) * TimelineConstants.LEVEL_HEIGHT);
        //及时应用
        currentData.apply(false);
        setEditMode(currentData.getType());
        dataGroupView.invalidate();
        if (isLeft) {
            // If the adjusted start still lies after the playhead, the requested position could
            // not be reached, and the user is told.
            if (currentData.getTimelineStart() > getCurrentPosition()) {
                showToast2(getResources().getString(R.string.vemultitrack_fast_positioning_toast));
            }
        } else {
            if (currentData.getTimelineEnd() < getCurrentPosition()) {
                showToast2(getResources().getString(R.string.vemultitrack_fast_positioning_toast));
            }
        }
        // In audio mode only the data group view is redrawn.
        if (!isAudioMode)
            timeLineView.invalidate();
        setLoopEnabled(true);
    }

    /**
     * 根据当前播放位置移动已选数据。
     */
    private void shiftDataToPosition(boolean isLeft) {
        TimeDataInfo currentData = dataGroupView.getCurrentData();
        if (currentData == null) {
            return;
        }

        // The old range is read from a copy. The live item is only written through setTimeLine
        // below.
        TimeDataInfo tmp = currentData.copy();
        paramHandler.beforeTypeEdit(currentData.getType());
        int oldStart = tmp.getOldStart();
        int oldEnd = tmp.getOldEnd();
        if (isLeft) {
            // A left shift moves the old start onto the playhead and keeps the length. For
            // example, 2000-5000 with the playhead at 1500 gives a distance of 500, so the item
            // becomes 1500-4500.
            int distance = oldStart - getCurrentPosition();
            oldStart -= distance;
            oldEnd -= distance;
        } else {
            // A right shift needs the playhead at least 100 ms after the item's current start.
            if (getCurrentPosition() < currentData.getTimelineStart() + 100) {
                return;
            }
            // A right shift moves the old end onto the playhead. For example, 2000-5000 with the
            // playhead at 6000 becomes 3000-6000.
            int distance = getCurrentPosition() - oldEnd;
            oldStart += distance;
            oldEnd += distance;
        }
        int[] times = dataGroupView.judgmentCorrect(false, dataGroupView.getIndex(), oldStart, oldEnd);
        //设置TimeLine时间轴
        currentData.setTimeLine(times[0], times[1]);
        currentData.setShowRectF(times[2], currentData.getLevel() * TimelineConstants.LEVEL_HEIGHT, times[3], (currentData.getLevel() + 1) * TimelineConstants.LEVEL_HEIGHT);
        currentData.apply(true);
        setEditMode(currentData.getType());
        dataGroupView.invalidate();
        if (isLeft) {
            if (currentData.getTimelineStart() > getCurrentPosition()) {
                showToastRes(R.string.vemultitrack_fast_positioning_toast);
            }
        } else {
            if (currentData.getTimelineEnd() < getCurrentPosition()) {
                showToastRes(R.string.vemultitrack_fast_positioning_toast);
            }
        }
        timeLineView.invalidate();
        setLoopEnabled(true);
    }

    private void showNoviceTutorial() {
        if (tutorialFragment == null) {
            tutorialFragment = NoviceTutorialFragment.newInstance();
            tutorialFragment.setCloseListener(this::closeTutorial);
        }
        // The fragment is removed before being added again, so repeated calls do not attach it
        // twice. commitAllowingStateLoss lets this run after state has been saved.
        getSupportFragmentManager().beginTransaction().remove(tutorialFragment).commitAllowingStateLoss();
        getSupportFragmentManager().beginTransaction().add(R.id.rlNovice, tutorialFragment).show(tutorialFragment).commitAllowingStateLoss();
    }

    /** 用新场景替换当前场景，并沿用原场景的背景、遮罩、滤镜与显示区域。 */
    private void replaceScene(Scene backCurrentScene, Scene currentIndex) {
        // The Scene parameter named currentIndex shadows the int field. this.currentIndex is the
        // sceneList position being replaced, and currentIndex is the new scene.
        if (currentIndex == null) {
            return;
        }
        paramHandler.beforeSceneEdit(getString(R.string.edit_menu_upside_down));
        Scene currentScene = sceneList.get(this.currentIndex);
        Object extParamT = currentScene.getTag();
        if (extParamT instanceof ExtSceneParam) {
            ExtSceneParam param = (ExtSceneParam) extParamT;
            ExtSceneParam extParam = new ExtSceneParam();
            extParam.setAngle(param.getAngle());
            String bgPath = param.getBgPath();
            int color = param.getColor();
            float bgBlur = param.getBgBlur();
            extParam.setBgPath(bgPath);
            extParam.setBgBlur(bgBlur);
            extParam.setColor(color);
            currentIndex.setTag(extParam);
            MediaObject background = currentScene.getBackground();
            // Background precedence is blur first, then solid color, then image path. A value of
            // -1 means unset. Blur only applies when the old scene already has a background
            // object.
            if (bgBlur != -1 && background != null) {
                try {
                    // The replacement scene must contain at least one media object, and index 0 is
                    // the one that receives the copied settings.
                    MediaObject object_item = (MediaObject) currentIndex.getAllMedia().get(0);
                    MediaObject object_bg = new MediaObject(object_item.getMediaPath());
                    TimeUtils.applyBlur(object_item, object_bg, bgBlur, previewContainer.getWidth(), previewContainer.getHeight());
                    currentIndex.setBackground(object_bg);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            } else if (color != -1) {
                backCurrentScene.setBackground(color);
            } else if (!TextUtils.isEmpty(bgPath)) {
                MediaObject background_First;
                try {
                    background_First = new MediaObject(this, bgPath);
                    background_First.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                    background_First.setAudioMute(true);
                    currentIndex.setBackground(background_First);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        ((MediaObject) currentIndex.getAllMedia().get(0)).setMaskObject(((MediaObject) currentScene.getAllMedia().get(0)).getMaskObject());
        try {
            ((MediaObject) currentIndex.getAllMedia().get(0)).changeFilterList(((MediaObject) currentScene.getAllMedia().get(0)).getFilterList());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }

        MediaObject mediaObject = (MediaObject) currentScene.getAllMedia().get(0);
        // The display area is copied in whichever form the old media uses: four corner points, or
        // a rectangle when isShowByRectF is true.
        if (!mediaObject.isShowByRectF()) {
            ((MediaObject) currentIndex.getAllMedia().get(0)).setShowPointFs(mediaObject.getLt(), mediaObject.getRt(), mediaObject.getLb(), mediaObject.getRb());
        } else {
            ((MediaObject) currentIndex.getAllMedia().get(0)).setShowRectF(mediaObject.getShowRectF());
        }
        // The new scene is written back into sceneList only after all the settings have been
        // copied onto it.
        sceneList.set(this.currentIndex, currentIndex);
        setLoopEnabled(true);
        thumbNailGroup.refresh();
        // Closes the edit opened by beforeSceneEdit at the top of this method.
        setEditMode(1);
    }

    /** 替换 collage 中的媒体对象。 */
    private void replaceCollageMedia(CollageInfo bassCollageInfo, MediaObject currentIndex) {
        if (currentIndex == null) {
            return;
        }
        setEditTip(getString(R.string.edit_menu_upside_down), 5);
        MediaObject object_item = bassCollageInfo.getMediaObject();
        // The new media keeps the old item's timeline range, so its position on the track does not
        // change.
        currentIndex.setTimelineRange(object_item.getTimelineFrom(), object_item.getTimelineTo());
        try {
            currentIndex.changeFilterList(bassCollageInfo.getMediaObject().getFilterList());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }

        // The collage is removed from virtualVideo before its media is swapped and re-added
        // afterwards, so the player rebuilds it with the new object.
        DataManager.removeCollage(virtualVideo, paramHandler.getCollageList());
        bassCollageInfo.setMedia(currentIndex, null);
        bassCollageInfo.getMediaObject().refresh();
        DataManager.updateCollage(virtualVideo, paramHandler.getCollageList());
        setEditMode(5);
    }

    /** 追加模板片段并同步到草稿。 */
    private ShortVideoInfoImp applyTemplate(TemplateInfo templateInfo) {
        exportConfig = SdkEntry.getSdkService().getExportConfig();
        uiConfig = SdkEntry.getSdkService().getUIConfig();
        // The aspect ratio uses float division. For example, 1080x1920 gives 0.5625.
        aspectRatio = templateInfo.getWidth() * 1.0f / templateInfo.getHeight();
        duration = TimeUtils.toMillis(templateInfo.getDuration());
        ShortVideoInfoImp shortInfoImpTemp = templateInfo.getShortInfoImp();
        shortInfoImpTemp.setTemplate(true);
        shortInfoImpTemp.setBackupRecover(true);
        // Template scenes are appended to the existing list, not swapped in.
        sceneList.addAll(shortInfoImpTemp.getSceneList());
        paramHandler.setShortInfo(shortInfoImpTemp);
        paramHandler.setDuration(TimeUtils.toMillis(templateInfo.getDuration()));
        paramHandler.setAspectRatio(aspectRatio);
        paramHandler.setDuration(duration);
        DraftManager.getInstance().setShortInfo(shortInfoImpTemp);
        shortInfoImpTemp.moveToDraft(this);
        shortInfoImpTemp.restoreData(this);
        return shortInfoImpTemp;
    }

    /**
     * start: index为转场起始的场景index
     * end: index+1
     **/
    final void startTransition(int sceneIndex) {
        onVideoPause();
        final int index = sceneIndex;
        // onVideoPause has already run, so playback stays paused even when there is no following
        // scene.
        if (index + 1 >= sceneList.size())
            return;
        lastIndex = index;
        Scene scene = sceneList.get(index);
        float duration = scene.getDuration();
        float defaultDur_out = 0;
        float defaultDur_in;
        if (index + 1 < sceneList.size()) {
            defaultDur_out = sceneList.get(index + 1).getDuration();
        }
        // Both this scene and the next must be at least 0.2 s long. For example, a 0.15 s scene is
        // refused. A next scene with duration 0 is not counted as short.
        boolean isShort = duration < 0.2F;
        if (!isShort) {
            isShort = defaultDur_out != 0 && defaultDur_out < 0.2F;
        }

        if (isShort) {
            showToast2(getString(R.string.video_duration_too_short_to_transition, 0.2F));
            return;
        }
        // The current edit mode is kept in savedEditMode before switching to mode 11 for the
        // transition.
        savedEditMode = paramHandler.getEditMode();
        paramHandler.setEditMode(11);

        int sceneEnd = getSceneRange(index)[1];
        // Holds a timeline position 500 ms before this scene's end. For example, a scene ending at
        // 8000 gives 7500.
        currentSceneIndex = sceneEnd - 500;
        // The default length is the smaller of half this scene and the whole next scene, and the
        // panel receives half of that. For example, 4 s and 1.5 s give min(2, 1.5) = 1.5, and 0.75
        // is passed.
        defaultDur_in = Math.min(duration / 2, defaultDur_out);
        if (!hasTransition || transition == null) {
            editController.showTransition(defaultDur_in / 2, scene.getTransition());
        }
    }

    /** 封面未修改时生成草稿封面。 */
    final void generateCoverIfNeeded() {
        MediaCoverInfo coverViewInfo = paramHandler.getCoverInfo();
        // Runs only when a cover exists and the user has not changed it, on DraftManager's
        // executor with priority 5.
        if (coverViewInfo != null && !coverViewInfo.isChange()) {
            DraftManager.getInstance().execute(new RunnablePriority(5,
                    () -> captureDraftCover()));
        }
    }

    /** 通过 Handler 刷新封面缩略图。 */
    private void postRefreshCover() {
        uiHandler.post(this::refreshCoverBitmap);
    }

    /** 刷新草稿封面缩略图。 */
    private void refreshCoverBitmap() {
        thumbNailGroup.freshCoverBitmap();
    }

    /**
     * 把超出视频末尾的音频、文字、文字模板和贴纸裁剪到末尾。
     */
    private void trimAllItemsToEnd() {
        // Requires a non-empty sceneList. Every item type keeps its start and only has its end
        // cut.
        int[] sceneRange = getSceneRange(sceneList.size() - 1);
        int timelineEnd = sceneRange[1];

        ArrayList<SoundInfo> soundInfoArrayList = paramHandler.getSoundList();
        int size = soundInfoArrayList.size();
        for (int i = 0; i < size; i++) {
            // Unlike trimSoundsToEnd, this method never updates the timeline width.
            SoundInfo itemInfo = soundInfoArrayList.get(i);
            if (itemInfo.getEnd() > timelineEnd) {
                itemInfo.setTrimTime(itemInfo.getStart(), timelineEnd);
                itemInfo.setLineTime(itemInfo.getStart(), timelineEnd);
            }
        }
        ArrayList<WordInfoExt> wordInfoArrayList = paramHandler.getWordList();
        size = wordInfoArrayList.size();
        for (int i = 0; i < size; i++) {
            WordInfoExt wordInfo = wordInfoArrayList.get(i);
            if (wordInfo.getEnd() > timelineEnd) {
                wordInfo.setTimeline(wordInfo.getStart(), timelineEnd);
            }
        }
        ArrayList<WordTemplateInfo> wordTemplateInfoArrayList = paramHandler.getWordTemplateList();
        size = wordTemplateInfoArrayList.size();
        for (int i = 0; i < size; i++) {
            WordTemplateInfo wordInfo = wordTemplateInfoArrayList.get(i);
            if (wordInfo.getEnd() > timelineEnd) {
                wordInfo.setTimeline(wordInfo.getStart(), timelineEnd);
            }
        }

        ArrayList<StickerInfo> stickerInfoArrayList = paramHandler.getStickerList();
        size = stickerInfoArrayList.size();
        for (int i = 0; i < size; i++) {
            StickerInfo stickerInfo = stickerInfoArrayList.get(i);
            if (stickerInfo.getEnd() > timelineEnd) {
                stickerInfo.setStart(stickerInfo.getStart());
                stickerInfo.setEnd(timelineEnd);
            }
        }
    }

    /**
     * 根据播放器时间刷新工具栏状态。
     *
     * @param currentTime current timeline position in ms
     * @param dataInfo    selected data item
     */
    private void updateToolbarState(int currentTime, TimeDataInfo dataInfo) {
        int timelineStart = dataInfo.getTimelineStart();
        int timelineEnd = dataInfo.getTimelineEnd();
        int type = dataInfo.getType();
        // There are three zones: playhead before the item, after it, or inside it.
        if (currentTime < timelineStart) {
            editMenuLayout.setVisibility(View.VISIBLE);
            llToolbarRight.setVisibility(View.GONE);
            bottomMenuLayout.setVisibility(View.GONE);
            // Type 5 data is a CollageInfo, and types 4, 32, 33 and 34 are SoundInfo.
            if (type == 5) {
                CollageInfo collageInfo = (CollageInfo) dataInfo.getData();
                // Before the item, the left tool is enabled only when the media has been trimmed
                // at its start.
                ivToolSticker.setEnabled(collageInfo.getMediaObject().getTrimStart() != 0);
            } else if (type == 4 || type == 32 || type == 33 || type == 34) {
                SoundInfo soundInfo = (SoundInfo) dataInfo.getData();
                ivToolSticker.setEnabled(soundInfo.getTrimStart() != 0);
            }
        } else if (currentTime > timelineEnd) {
            editMenuLayout.setVisibility(View.GONE);
            llToolbarRight.setVisibility(View.VISIBLE);
            bottomMenuLayout.setVisibility(View.GONE);
            if (type == 5) {
                CollageInfo collageInfo = (CollageInfo) dataInfo.getData();
                if (collageInfo.getMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    // Times here are in seconds. The tool is disabled only when trimEnd lies
                    // within [intrinsic - 0.002, intrinsic + 0.001], meaning the media already
                    // ends at its natural end.
                    ivToolText.setEnabled(!(collageInfo.getMediaObject().getTrimEnd() >= collageInfo.getMediaObject().getIntrinsicDuration() - 0.002) || !(collageInfo.getMediaObject().getTrimEnd() <= collageInfo.getMediaObject().getIntrinsicDuration() + 0.001));
                }
            } else if (type == 4 || type == 32 || type == 33 || type == 34) {
                SoundInfo soundInfo = (SoundInfo) dataInfo.getData();
                // trimEnd is in milliseconds and intrinsic duration is in seconds. For example,
                // 12.5 s is compared as 12500.
                ivToolText.setEnabled(!(soundInfo.getTrimEnd() >= soundInfo.getIntrinsicDuration() * 1000));
            }
        } else {
            // At either edge all three tools are off. Within 100 ms of the start only cut-left is
            // on, and within 100 ms of the end only the keyframe tool is on. For example, start
            // 1000, end 5000 and playhead 1050 enable only cut-left.
            if (currentTime == timelineStart || currentTime == timelineEnd) {
                cutLeftButton.setEnabled(false);
                cutButton.setEnabled(false);
                addKeyframeButton.setEnabled(false);
            } else if (currentTime < timelineStart + 100) {
                cutLeftButton.setEnabled(true);
                cutButton.setEnabled(false);
                addKeyframeButton.setEnabled(false);
            } else if (currentTime > (timelineEnd - 100)) {
                cutLeftButton.setEnabled(false);
                cutButton.setEnabled(false);
                addKeyframeButton.setEnabled(true);
            } else {
                cutLeftButton.setEnabled(true);
                cutButton.setEnabled(true);
                addKeyframeButton.setEnabled(true);
            }
            editMenuLayout.setVisibility(View.GONE);
            llToolbarRight.setVisibility(View.GONE);
            bottomMenuLayout.setVisibility(View.VISIBLE);
        }
        // near[0] and near[1] bound the free space around the item. These checks run last and
        // override the ivToolSticker and ivToolText states set above.
        int[] near = dataGroupView.getNear(dataGroupView.getIndex(), duration);
        if (currentTime >= near[0]) {
            ivToolSticker.setEnabled(true);
            ivToolDoodle.setEnabled(true);
            if (type == 4 || type == 32 || type == 33 || type == 34) {
                SoundInfo soundInfo = (SoundInfo) dataInfo.getData();
                if (soundInfo.getMusic() != null) {
                    ivToolSticker.setEnabled(soundInfo.getTrimStart() != 0);
                }
            }
        } else {
            ivToolSticker.setEnabled(false);
            ivToolDoodle.setEnabled(false);
        }
        if (currentTime <= near[1]) {
            ivToolText.setEnabled(true);
            clipIcon.setEnabled(true);
            if (type == 4 || type == 32 || type == 33 || type == 34) {
                SoundInfo soundInfo = (SoundInfo) dataInfo.getData();
                if (soundInfo.getMusic() != null) {
                    ivToolText.setEnabled(!(soundInfo.getTrimEnd() >= soundInfo.getIntrinsicDuration() * 1000));
                }
            }
        } else {
            ivToolText.setEnabled(false);
            clipIcon.setEnabled(false);
        }
    }
}
