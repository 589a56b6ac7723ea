package com.pelvovik.activity;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.pelvovik.R;
import com.pelvovik.demo.textimage.ExtSoundInfo;
import com.pelvovik.fragment.AdjustFragment;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.edit.StickerFragment;
import com.pelvovik.fragment.subtitle.AnimPaintFragment;
import com.pelvovik.fragment.subtitle.SubtitleNewFragment;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.manager.WatermarkManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExportSelect;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.ExtPicInfo;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.edit.AudioLineView;
import com.pelvovik.ui.edit.AudioView;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.ui.edit.TimelineView;
import com.pelvovik.utils.face.FaceView;
import com.pelvovik.vm.EditActivityViewModel;
import com.pelvovik.whisper.ResultText;
import com.vecore.BaseVirtual;
import com.vecore.VirtualVideo;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.models.Scene;
import com.vecore.models.Transition;
import app.edit.ui.EditMenuHandler;
import java.util.ArrayList;
import java.util.List;

import app.edit.data.EditController;
import app.edit.data.EditDataHelper;
import app.edit.data.ExportPanel;
import app.edit.data.ParamHandler;

import app.edit.callback.EditorHelper;
import app.edit.callback.EditorView;
import app.edit.callback.PanelController;
import app.edit.callback.PipController;
import app.edit.callback.PlaybackSource;
import app.edit.callback.TimelineCallback;
import app.edit.callback.TrackPanel;

import app.media.TimeUtils;
import app.media.TimelineConstants;

/**
 * 核心编辑 Activity，承载预览、时间轴、特效与导出等功能。
 */
public abstract class AbstractEditActivity extends BaseActivity implements View.OnClickListener,
        EditorView, TimelineCallback, TrackPanel, PlaybackSource, PanelController, PipController {
    EditorHelper clipHelper;
    private BaseVirtual.Size videoSize;
    private TextView durationText;
    CenterlineView centerlineView;
    ThumbHorizontalScrollView thumbScrollView;
    private LinearLayout timelineContainer;
    private ArrayList<ResultText> resultTexts;
    private TimelineView timelineView;
    private ArrayList<SoundInfo> soundInfos;
    ThumbNailLineGroup thumbNailGroup;
    AudioView audioView;
    private EditActivityViewModel editViewModel;
    private AudioLineView audioLineView;
    private boolean hasUnsavedChanges;
    DataTimeLineView timeLineView;
    DataGroupView dataGroupView;
    private LinearLayout menuBarLayout;
    LinearLayout dataGroupContainer;
    private LinearLayout subMenuBarLayout;
    EditMenuHandler editController;
    /**
     * 关键帧操作
     */
    private LinearLayout keyFrameContainer;
    EditMenuFragment editMenuFragment;
    ParamHandler paramHandler;
    private EditDataHelper keyFrameEditor;
    private EditController clipController;
    private ExportPanel configHolder;
    private ImageView keyFrameLeftButton;
    private ImageView keyFrameCenterButton;
    private ImageView keyFrameRightButton;
    private EditDragMediaView dragMediaView;
    private ImageView keyframeButton;
    private Transition transition;
    private TextView positionText;
    /**
     * 当前正在编辑的片段下标
     */
    int currentIndex;
    // 片尾
    String endingPath;
    private FaceView faceView;
    private final int editType;
    private UIConfiguration uiConfig;
    //视频时长
    int duration;
    private int maxTime;
    //片段列表
    List<Scene> sceneList;
    private int lastIndex;
    private boolean floatingMode;
    boolean ignoreAutoScroll;
    private ExportSelect exportSelect;
    private boolean isCollage;
    boolean isAudioMode;
    private boolean hasTransition;
    private int menuLevel;
    private boolean lockLastIndex;
    int currentSceneIndex;
    private boolean isSaved;
    Handler uiHandler;
    private boolean isDragging;

    private void setupEditor(ShortVideoInfoImp shortVideoInfo) {
        initViews();
        initPlayer();
        initTimelineViews();
        initCallbacks();
        updateOutputSize();
        updatePreviewAspect();
        // Only the first media of each scene goes on the timeline, each at offset 0.
        for (Scene scene : sceneList) {
            addSceneMedia(scene.getAllMedia().get(0), 0, null);
        }
        initEditMenu();
        // Posted so onSceneReady runs after the views added above have gone through layout.
        dragMediaView.post(() -> onSceneReady());
        if (shortVideoInfo != null) {
            // The ending is appended after the loop, so it is the last scene. It goes to the
            // thumbnails through addEnding, not addSceneMedia. If the ending media cannot be
            // built, only the stack trace is printed and editing continues without it.
            if (shortVideoInfo.isEnding() && FileUtils.isExist(endingPath)) {
                try {
                    MediaObject endingMediaObject = new MediaObject(this, endingPath);
                    paramHandler.setEndingMedia(endingMediaObject);
                    Scene endingScene = VirtualVideo.createScene();
                    endingScene.addMedia(endingMediaObject);
                    sceneList.add(endingScene);
                    thumbNailGroup.addEnding(endingScene);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
            if (shortVideoInfo.isTemplate()) {
                MediaCoverInfo coverInfo = shortVideoInfo.getCoverInfo();
                if (coverInfo != null && coverInfo.isCoverVideo() && !coverInfo.isChange()) {
                    uiHandler.sendEmptyMessageDelayed(31, 100L);
                }
            }
        }
        // isCollage is true only when there is no transition and the export template is not
        // hidden.
        isCollage = !hasTransition;
        if (isCollage) {
            isCollage = !uiConfig.hideExportTemplate;
        }
        updateTemplateVisibility();
        AnalyzerManager.getInstance().init(this);
        rebuildPreview(false, 0.0F);
        refreshPreview();
    }

    final void saveCoverDraft() {
        // No draft is saved while the menu fragment panel is open.
        if (findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
            return;
        }
        exportSelect = ExportSelect.EDIT_COVER;
        DraftManager.getInstance().onSaveDraftAllCompulsory();
    }

    private void clearKeyframeDirty(int index) {
        if (dataGroupView.getCurrentData() == null) {
            return;
        }
        // Any selected item marks the project as not saved.
        if (isSaved) {
            isSaved = false;
        }
    }

    /**
     * 显示关键帧操作栏，并按当前进度在片段中的位置启用按钮
     */
    final void showKeyFrameBar() {
        hideEditPanels();
        menuBarLayout.setVisibility(View.GONE);
        subMenuBarLayout.setVisibility(View.GONE);
        keyFrameContainer.setVisibility(View.VISIBLE);
        int progress = thumbScrollView.getProgress();
        int start = getSceneRange(currentIndex)[0];
        int end = getSceneRange(currentIndex)[1];
        // Buttons depend on where the playhead sits inside the current scene. Example: range 2000
        // to 5000. At 2050 only the left button is on (within 100 ms of the start). At 4950 only
        // the right one is on. At 3000 all three are on. Exactly at 2000 or 5000 all are off.
        if (progress != start && progress != end) {
            // start and end are changed only locally, to mark the 100 ms edge zones.
            start += 100;
            if (progress < start) {
                keyFrameLeftButton.setEnabled(true);
                keyFrameCenterButton.setEnabled(false);
                keyFrameRightButton.setEnabled(false);
            } else {
                end -= 100;
                if (progress > end) {
                    keyFrameLeftButton.setEnabled(false);
                    keyFrameCenterButton.setEnabled(false);
                    keyFrameRightButton.setEnabled(true);
                } else {
                    keyFrameLeftButton.setEnabled(true);
                    keyFrameCenterButton.setEnabled(true);
                    keyFrameRightButton.setEnabled(true);
                }
            }
        } else {
            keyFrameLeftButton.setEnabled(false);
            keyFrameCenterButton.setEnabled(false);
            keyFrameRightButton.setEnabled(false);
        }
    }

    /**
     * 开始编辑
     */
    private void initProject() {
        ShortVideoInfoImp shortVideoInfo = loadShortVideoInfo();
        // An empty project cannot be edited. The activity shows a message and closes before
        // anything else is set up.
        if (sceneList == null || sceneList.size() == 0) {
            showToastRes(R.string.no_media);
            finish();
            return;
        }
        if (shortVideoInfo != null) {
            shortVideoInfo.setExtDraftType(0);
        }
        editViewModel.setLoadState(shortVideoInfo == null ? 0 : 1);
        // A loaded draft keeps its stored duration in ms. A new project sums the scenes.
        int duration = shortVideoInfo != null ? TimeUtils.toMillis(shortVideoInfo.getDuration()) : getTotalDuration();
        paramHandler.setDuration(duration);
        // A new project, or a draft without a stored aspect ratio, counts as unsaved.
        hasUnsavedChanges = (shortVideoInfo == null) || (shortVideoInfo.getProportionAsp() == 0.0f);
        int videoProportion = uiConfig.videoProportion;
        // These presets apply only while no proportion is set: 1 gives 1.0 (square) and 2 gives
        // 16:9. Other values leave it unchanged.
        if (videoProportion != 0) {
            if (videoProportion == 1) {
                if (paramHandler.getProportion() == 0.0f) {
                    paramHandler.setProportion(1.0f);
                }
            } else if (videoProportion == 2) {
                if (paramHandler.getProportion() == 0.0f) {
                    paramHandler.setProportion(1.7777778F);
                }
            }
        }
        soundInfos = null;
        List<ExtSoundInfo> soundInfoList = getIntent().getParcelableArrayListExtra("_text_sound");
        if (soundInfoList != null && soundInfoList.size() > 0) {
            soundInfos = new ArrayList<>();
            for (ExtSoundInfo infoList : soundInfoList) {
                soundInfos.add(infoList.toSoundInfo());
            }
            paramHandler.setTextSounds(soundInfos);
        }
        // More than one result text forces 4:3, overriding any proportion set above.
        if (resultTexts != null && resultTexts.size() > 1) {
            paramHandler.setProportion(1.3333334f);
        }
        DraftManager.getInstance().setShortInfo(shortVideoInfo);
        if (hasTransition) {
            transition = clipHelper.createTransition(this);
        }
        WatermarkManager.getInstance().initDefault(this);
        // View setup runs on the main thread whichever thread calls this.
        runOnUiThread(() -> setupEditor(shortVideoInfo));
    }

    private void onDataItemClick(int position, int type, int index) {
        setCoverVisible(type == 6 && position >= 0);

        if (editMenuFragment == null) {
            editMenuFragment = editController.getMenuFragment();
        }
        thumbNailGroup.setIndex(-1);
        int level = editMenuFragment.popMenuLevel();
        if (level > 0) { //如果有上一级，则显示上一级
            paramHandler.setMenuMode(level);
            updateDragState(false);
        }

        int mode = paramHandler.getMenuMode();
        if (mode == 6) {
            editController.selectDataType(type);
        }
        if (position != -1) {
            TimeDataInfo<Object> dataInfo = dataGroupView.getCurrentData();
            if (dataInfo == null) {
                Log.e(tag, "onClickDataIndex: " + this);
                return;
            }
            if (mode != 4 && mode != 5 && dataInfo.isCanMove() && mode != 6 && dataInfo.getType() != 31) {
                // Midpoint test. For an item from 1000 to 3000 the middle is 2000. A playhead at
                // or before 2000 selects the head handle, and a later one selects the tail handle.
                if (((dataInfo.getTimelineEnd() - dataInfo.getTimelineStart()) / 2) + dataInfo.getTimelineStart() >= getCurrentPosition()) {
                    dataGroupView.setMove(true, false);
                } else {
                    dataGroupView.setMove(false, true);
                }

                isDragging = false;

                updateTimeData(dataInfo);
            }

            // The clicked item's type can override the menu mode. Type 12 selects mode 12, and
            // types 3002 and 31 both use mode 3.
            if (type == 12) {
                mode = 12;
            } else if (type == 3002 || type == 31) {
                mode = 3;
            }

            editMenuFragment.onMenuItemSelected(mode, type);
            if (type == 3002) {
                editMenuFragment.layoutTextButtons(dataInfo.getIsExtractWord());
                if (dataInfo.getIsExtractWord()) {
                    // Seeking 10 ms past the start places the playhead inside the extracted-word
                    // item rather than on its edge.
                    seekToAndNotify(dataInfo.getTimelineStart() + 10);
                }
            } else if (mode == 4) {
                editMenuFragment.layoutAudioLevel(type == 32 || type == 34);
            }
            if (mode == 5) {
                // In audio mode, or when no positive id is given, the collage is looked up by list
                // position. Otherwise it is looked up by id and mapped back to its index.
                if (isAudioMode) {
                    editMenuFragment.bindPipInfo(paramHandler.getCollageAt(position));
                    editController.selectCollage(position);
                } else if (index > 0) {
                    editMenuFragment.bindPipInfo(paramHandler.getCollageById(index));
                    editController.selectCollage(paramHandler.getCollageIndex(index));
                } else {
                    editMenuFragment.bindPipInfo(paramHandler.getCollageAt(position));
                    editController.selectCollage(position);
                }
            } else if (mode == 3002) {
                WordInfoExt ext = (WordInfoExt) dataInfo.getData();
                editMenuFragment.setAudioBindingText(ext.isBindScene());
            } else if (mode == 12) {
                clipController.selectItem(dataInfo.getIndex(), mode);
            } else if (mode == 3001) {
                WordTemplateInfo info = (WordTemplateInfo) dataInfo.getData();
                editMenuFragment.setTextTemplateBindingText(info.isBindScene());
            } else if (mode != 6) {
                if (mode == 3) {
                    clipController.selectItem(dataInfo.getIndex(), type);
                } else {
                    clipController.selectItem(dataInfo.getIndex(), mode);
                    if (TextUtils.equals(dataInfo.getName(), getString(R.string.osd_rb_osd))) {
                        editMenuFragment.layoutLevelThreeNoEdit();
                    }
                }

                if (mode == 4) {
                    keyframeButton.setVisibility(View.VISIBLE);
                }
            }
            isDragging = false;
            updateTimeData(dataInfo);
        } else {
            timeLineView.setIndex(-1);
            if (!isAudioMode) {
                setCenterlineMode(true);
                centerlineView.setMode(false); //显示中线
            }
            isDragging = false;

            hideMenuContainer();
            clipController.clearSelection();

            if (mode == 5) {
                editController.selectCollage(-1);
            }
            editMenuFragment.mapTabToLevel(mode);

        }
    }

    /**
     * 设置视频的分辨率
     *
     * @param newWidth  宽
     * @param newHeight 高
     */
    private void setVideoSize(int newWidth, int newHeight) {
        videoSize.set(newWidth, newHeight);
    }

    private void onMediaPicked(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            MediaObject mediaObject = data.getParcelableExtra("extra_media_objects");
            if (mediaObject == null) {
                return;
            }
            // The new clip takes the picked media's trim range for all three start and end pairs.
            VideoOb mediaOb = new VideoOb(mediaObject.getTrimStart(), mediaObject.getTrimEnd(), mediaObject.getTrimStart(),
                    mediaObject.getTrimEnd(), mediaObject.getTrimStart(), mediaObject.getTrimEnd(), 1,
                    (ExtPicInfo) data.getParcelableExtra("extra_ext_pic_info"), 1);
            Scene scene = VirtualVideo.createScene();
            mediaObject.setTag(mediaOb);
            scene.addMedia(mediaObject);

            // The undo name is recorded before the scene is replaced.
            paramHandler.saveUndoName(getString(R.string.edit_menu_add_media));
            // The picked scene takes the current index in both the scene list and the thumbnails,
            // so the two stay in step.
            sceneList.set(currentIndex, scene);
            thumbNailGroup.replace(currentIndex, scene);
            setLoopEnabled(true);
            prepareEditMode();

            setEditMode(1);
        }
    }

    private void onPreviewTouch(View v) {
        togglePlayback();
        if (isPlaying()) {
            // Removing first keeps only one pending message. Each touch that leaves playback
            // running restarts the 5 s delay.
            uiHandler.removeMessages(26);
            uiHandler.sendEmptyMessageDelayed(26, 5000L);
        }
    }

    private void onDeleteClick() {
        int currentMode = paramHandler.getMenuMode();
        clipController.clearSelection();
        if (currentMode == 1) {
            deleteCurrentScene();
        } else if (currentMode == 5) {
            CollageInfo data = (CollageInfo) dataGroupView.getCurrentData().getData();
            ArrayList<ExtEffectInfo> effectList = paramHandler.getEffectList();
            editMenuFragment.onLevelClicked(4);
            // Deleting a picture-in-picture item also removes every effect tagged with its id.
            if (editController.hasPipEffects() && effectList.size() > 0) {
                for (int i = 0; i < effectList.size(); i++) {
                    ExtEffectInfo effectInfo = effectList.get(i);
                    EffectsTag tag = (EffectsTag) effectInfo.getTag();
                    if (data.getId() == tag.getPipId()) {
                        paramHandler.removeEffect(effectInfo, false);
                    }
                }
            }

        } else if (currentMode == 10) {
            editController.deleteDoodle();
        } else {
            int mode = paramHandler.getMenuMode();
            int deleteMode = dataGroupView.delete();
            if (deleteMode > 0) {
                if (currentMode == 3 && findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                    if (editController.getCurrentFragment() instanceof AnimPaintFragment) {
                        editController.closeAnimPaint();
                    } else if (editController.getCurrentFragmentState() == 0) {
                        setLocked(false);
                    }
                }
                // When a data item is deleted in mode 6 with result 3, the menu returns to level 5
                // instead of level 3.
                if (mode == 6 && deleteMode == 3) {
                    editMenuFragment.onLevelClicked(5);
                } else {
                    editMenuFragment.onLevelClicked(deleteMode);
                }

            } else if (findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                Fragment fragment = editController.getCurrentFragment();
                if (fragment instanceof SubtitleNewFragment) {
                    editController.deleteSubtitleItem();
                } else if (fragment instanceof StickerFragment) {
                    editController.deleteStickerItem();
                }
            }
        }
        // Time display is refreshed after every delete path.
        refreshTime();
    }

    private void updateTimelineWidth(int totalDuration) {
        // Timeline length never drops below a positive maxTime. Pixel width scales with time: a
        // duration equal to SCREEN_SECONDS maps to SCREEN_WIDTH px, rounded up.
        if (totalDuration < maxTime && maxTime > 0) {
            totalDuration = maxTime;
        }
        int left = CoreUtils.getMetrics(this).widthPixels;
        int lineWidth = (int) Math.ceil(totalDuration * 1.0F / TimeUtils.toMillis(TimelineConstants.SCREEN_SECONDS) * TimelineConstants.SCREEN_WIDTH);
        // Every track container gets the same width, the line width plus one screen width, so the
        // tracks stay aligned when scrolled together.
        int px = lineWidth + left;
        thumbScrollView.setDuration(totalDuration);
        thumbScrollView.setLineWidth(lineWidth);
        FrameLayout.LayoutParams timelineLayoutParams = (FrameLayout.LayoutParams) timelineContainer.getLayoutParams();
        timelineLayoutParams.width = px;
        timelineContainer.setLayoutParams(timelineLayoutParams);

        LinearLayout.LayoutParams timelineViewLayoutParams = (LinearLayout.LayoutParams) timelineView.getLayoutParams();
        timelineViewLayoutParams.width = px;
        timelineView.setLayoutParams(timelineViewLayoutParams);

        LinearLayout.LayoutParams thumbSceneLayoutParams = (LinearLayout.LayoutParams) thumbNailGroup.getLayoutParams();
        thumbSceneLayoutParams.width = px;
        thumbNailGroup.setLayoutParams(thumbSceneLayoutParams);

        LinearLayout.LayoutParams audioViewLayoutParams = (LinearLayout.LayoutParams) audioView.getLayoutParams();
        audioViewLayoutParams.width = px;
        audioView.setLayoutParams(audioViewLayoutParams);

        LinearLayout.LayoutParams audioLineViewLayoutParams = (LinearLayout.LayoutParams) audioLineView.getLayoutParams();
        audioLineViewLayoutParams.width = px;
        audioLineView.setLayoutParams(audioLineViewLayoutParams);

        LinearLayout.LayoutParams dataGroupLayoutParams = (LinearLayout.LayoutParams) dataGroupContainer.getLayoutParams();
        dataGroupLayoutParams.width = px;
        dataGroupContainer.setLayoutParams(dataGroupLayoutParams);

        LinearLayout.LayoutParams dataGroupViewLayoutParams = (LinearLayout.LayoutParams) dataGroupView.getLayoutParams();
        dataGroupViewLayoutParams.width = px;
        dataGroupView.setLayoutParams(dataGroupViewLayoutParams);

        // The ruler width is based on the duration field, not the totalDuration argument.
        int width = (int) Math
                .ceil(TimeUtils.toSeconds(duration)
                        / TimelineConstants.SCREEN_SECONDS * TimelineConstants.SCREEN_WIDTH)
                + left;
        timeLineView.setWidth(width);
    }

    private void adjustCurrentItem(boolean isTrimStart) {
        TimeDataInfo<Object> dataInfo = dataGroupView.getCurrentData();
        if (dataInfo == null) return;
        TimeDataInfo<Object> timeData = dataInfo.copy();
        paramHandler.saveUndoType(dataInfo.getType());
        // Start and end are taken from the copy's old values, not the current ones, so repeated
        // drags measure from where the item began rather than adding up. Example: old start 3000,
        // playhead 2500 gives an offset of 500 and a new start of 2500.
        int timelineStart = timeData.getOldStart();
        int timelineEnd = timeData.getOldEnd();
        int[] lines;
        int minDuration = 100;
        int offsetTime;
        if (isTrimStart) { //滑动头部
            // Head trims stop 100 ms before the item's end, so an item can never shrink below
            // minDuration.
            if (getCurrentPosition() >= dataInfo.getTimelineEnd() - minDuration)
                return;
            offsetTime = timelineStart - getCurrentPosition();
            if (timeData.getType() == 5) {
                CollageInfo data = (CollageInfo) timeData.getData();
                //判断是不是图片
                if (offsetTime > data.getMediaObject().getTrimStart() * 1000.0F && data.getMediaObject().getMediaType() != MediaType.MEDIA_IMAGE_TYPE) {
                    offsetTime = (int) (data.getMediaObject().getTrimStart() * 1000.0F);
                }
            } else if (timeData.getType() == 32 || timeData.getType() == 33 || timeData.getType() == 34
                    || timeData.getType() == 300) {                    //音频周边
                SoundInfo data = (SoundInfo) timeData.getData();
                // Here the sound's trimStart is compared as is, with no times-1000 conversion,
                // unlike the clip case above.
                if (offsetTime > data.getTrimStart())
                    offsetTime = data.getTrimStart();
            }
            timelineStart -= offsetTime;
            if (timelineStart < 0) timelineStart = 0;
            lines = dataGroupView.judgmentCorrect(true, dataGroupView.getIndex(), timelineStart, timelineEnd);
        } else {
            //尾部
            if (getCurrentPosition() < dataInfo.getTimelineStart() + minDuration)
                return;
            offsetTime = getCurrentPosition() - timelineEnd;
            if (timeData.getType() == 5) {
                CollageInfo data = (CollageInfo) timeData.getData();
                // Only video clips limit tail growth, to the footage left after trimEnd. Intrinsic
                // duration 10 s and trimEnd 8 s allow at most 2000 ms more.
                if (data.getMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE && offsetTime > data.getMediaObject().getIntrinsicDuration() * 1000.0F - data.getMediaObject().getTrimEnd() * 1000.0F) {
                    offsetTime = (int) (data.getMediaObject().getIntrinsicDuration() * 1000.0F - data.getMediaObject().getTrimEnd() * 1000.0F);
                }
            } else if (timeData.getType() == 32 || timeData.getType() == 33 || timeData.getType() == 34
                    || timeData.getType() == 300) {                    //音频周边
                SoundInfo data = (SoundInfo) timeData.getData();

                // The intrinsic duration is scaled by 1000 but trimEnd is subtracted unscaled.
                if (offsetTime > data.getIntrinsicDuration() * 1000.0F - data.getTrimEnd())
                    offsetTime = (int) (data.getIntrinsicDuration() * 1000.0F - data.getTrimEnd());
            }

            timelineEnd += offsetTime;

            int timeMax = timeData.getTimeMax();
            // A positive timeMax is a hard ceiling for the end. Zero or less means no ceiling.
            if (timeMax > 0 && timeMax <= timelineEnd) {
                timelineEnd = timeMax;
            }
            lines = dataGroupView.judgmentCorrect(false, dataGroupView.getIndex(), timelineStart, timelineEnd);
        }
        // judgmentCorrect returns the corrected start and end times in [0] and [1], and the left
        // and right x of the drawn box in [2] and [3]. The box's y span is the item's track row.
        dataInfo.setTimeLine(lines[0], lines[1]);
        dataInfo.setShowRectF(lines[2],
                dataInfo.getLevel() * TimelineConstants.TRACK_HEIGHT,
                lines[3], (dataInfo.getLevel() + 1) * TimelineConstants.TRACK_HEIGHT);
        dataInfo.apply(false);
        setEditMode(dataInfo.getType());
        dataGroupView.invalidate();
        if (!isAudioMode) {
            timeLineView.invalidate();
        }
        setLoopEnabled(true);
    }

    private void onPauseClick(View v) {
        toggleFullScreen();
        // The delayed message started by a preview touch is cancelled here.
        uiHandler.removeMessages(26);
    }

    /**
     * 涂鸦
     */
    private void onDoodleClick() {
        // Menu mode 12 goes with menu level 10.
        paramHandler.setMenuMode(12);
        editMenuFragment.onLevelClicked(10);
        prepareDoodleMode();
        setMenuTitle(getString(R.string.edit_menu_doodle));
    }

    private void onPositionChanged(int time) {
        refreshTime();
        // The text shows the time clamped to 0..duration. The mode checks below use the raw time.
        int position = Math.max(0, Math.min(time, duration));
        durationText.setText(formatTime(position) + "/" + formatTime(duration));
        if (floatingMode) {
            positionText.setText(formatTime(position));
        }
        if (dataGroupView.getIndex() != -1) {
            clearKeyframeDirty(time);
        }
        int editMode = paramHandler.getMenuMode();
        if (editMode == 1) {
            int[] range = getSceneRange(currentIndex);
            // In clip mode, moving out of the current scene's range while the menu panel is open
            // switches to the scene under the playhead and closes the panel fragment. lastIndex
            // follows along unless it is locked.
            if (position < range[0] || position > range[1]) {
                if (findView(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                    setSceneIndex(getSceneIndex());
                    thumbNailGroup.setIndex(currentIndex);
                    if (dragMediaView.getVisibility() == View.VISIBLE) {
                        updateDragState(true);
                    }
                    editController.onBackFragment();
                    if (!lockLastIndex) {
                        lastIndex = currentIndex;
                    }
                } else {
                    // With the panel closed, leaving the scene re-enters edit mode unless auto
                    // scroll is ignored.
                    if (!ignoreAutoScroll) {
                        prepareEditMode();
                    }
                }
            }
        } else if (editMode == 8) {
            int[] range = getSceneRange(currentIndex);
            if (time < range[0] || time > range[1]) {
                setSceneIndex(getSceneIndex());
                updateDragState(true);
                thumbNailGroup.setIndex(currentIndex);
                editController.onBackFragment();
            }
        } else if (editMode == 4) {
            TimeDataInfo<Object> dataInfo = dataGroupView.getCurrentData();
            if (dataInfo != null) {
                // The keyframe button is shown only while the playhead is inside the selected
                // item, ends included.
                if (time >= dataInfo.getTimelineStart() && time <= dataInfo.getTimelineEnd()) {
                    keyframeButton.setVisibility(View.VISIBLE);
                } else {
                    keyframeButton.setVisibility(View.GONE);
                }
            } else {
                keyframeButton.setVisibility(View.GONE);
            }
        } else if (editMode == 6) {
            TimeDataInfo<Object> dataInfo = dataGroupView.getCurrentData();
            // Adjustments are applied live only while the playhead is inside the selected item and
            // the adjust panel is showing.
            if (dataInfo != null && time >= dataInfo.getTimelineStart() && time <= dataInfo.getTimelineEnd()
                    && editController.getCurrentFragment() instanceof AdjustFragment
                    && !editController.getCurrentFragment().isHidden()) {
                editController.applyEffect();
            }
        }
        if (dataGroupContainer.getVisibility() == View.VISIBLE) {
            dataGroupView.freshKeyframe(time);
        }
        dispatchPosition(time);
        if (keyFrameEditor != null) {
            // Guarded so a stale currentIndex outside the scene list is never read.
            if (currentIndex >= 0 && currentIndex < sceneList.size()) {
                keyFrameEditor.updateKeyFrame(time, sceneList.get(currentIndex).getAllMedia().get(0), getSceneRange(currentIndex), dragMediaView);
            }
        }
    }

}
