package com.pelvovik.activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.handler.task.TaskViewModel;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.PermissionInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.mvp.model.SceneSizeCalculator;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.ui.edit.AudioLineView;
import com.pelvovik.ui.edit.AudioView;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.face.FaceView;
import com.pelvovik.vm.EditActivityViewModel;
import com.vecore.BaseVirtual;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.base.lib.ui.PreviewFrameLayout;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.EffectInfo;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.vecore.models.Transition;
import com.vecore.models.caption.CaptionLiteObject;
import com.vecore.utils.MiscUtils;
import app.edit.ui.EditMenuHandler;
import java.util.ArrayList;
import java.util.List;

import app.edit.data.EditDataHelper;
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
import app.media.ThumbnailLoader;
import app.media.TimeUtils;
import app.media.TimeFormatter;
import app.media.DialogUtils;
import app.media.TimelineConstants;

/**
 * Main editing activity.
 */
public abstract class AbstractEditActivity extends BaseActivity
        implements View.OnClickListener,
        EditorView, TimelineCallback, TrackPanel, PlaybackSource, PanelController,
        PipController {

    private static SoundInfo selectedSound;

    EditorHelper editorHelper;

    private BaseVirtual.Size videoSize;

    private TaskViewModel taskViewModel;

    private TextView durationText;

    /** Cursor/track component on the playback timeline. */
    CenterlineView centerlineView;

    private TemplateInfo templateInfo;

    /** Horizontal scroll container for thumbs and timeline. */
    ThumbHorizontalScrollView thumbScrollView;

    private LinearLayout timelineContainer;

    private LoadingDialog loadingDialog;

    private ArrayList<SoundInfo> soundList;

    /** Video thumbnail row component. */
    ThumbNailLineGroup thumbNailGroup;

    private ImageView ivPreviewClose;

    AudioView audioView;

    private EditActivityViewModel editViewModel;

    private AudioLineView audioLineView;

    private ViewGroup expandContainer;

    DataTimeLineView timeLineView;

    DataGroupView dataGroupView;

    LinearLayout dataGroupContainer;

    EditMenuHandler editController;

    EditMenuFragment editMenuFragment;

    ParamHandler paramHandler;

    private EditDataHelper clipHelper;

    private EditController clipController;

    private ImageView clipIcon;

    private ExportPanel configHolder;

    private FrameLayout previewContainer;

    /** Media drag layer in preview. */
    private EditDragMediaView dragMediaView;

    private TextView exportButton;

    private Transition transition;

    private EffectInfo currentEffect;

    /** Time at which {@link #currentIndex} was last resolved. */
    long lastResolveTime;

    /** Index of the current scene on the timeline. */
    int currentIndex;

    private PreviewFrameLayout previewFrame;

    /** Video preview output view. */
    private VirtualVideoView videoView;

    /** Editor playback engine. */
    VirtualVideo virtualVideo;

    /** Sticker/caption drag layer in preview. */
    private EditDragView editDragView;

    private FaceView faceView;

    private final boolean configFlag;

    private final int configMode;

    /** Current project duration in milliseconds. */
    int duration;

    private float aspectRatio;

    /** Scene (segment) model list. */
    List<Scene> sceneList;

    private int lastIndex;

    private boolean floatingPlayback;

    private boolean saveDraftOnExit;

    boolean isAudioMode;

    private int pendingState;

    private boolean interactionLocked;

    private int lastMode;

    int playStartTime;

    private boolean rangePlayback;

    private boolean optionEnabled;

    private boolean isFirstFrame;

    Handler uiHandler;

    private Runnable pendingTask;

    private int lastState;

    @Override
    public void setTransitions(ArrayList<Transition> transitions) {
        onVideoPause();
        lastMode = 0;
        if (transitions.size() > 1) {
            float duration = 0;
            for (int i = 0; i < transitions.size() && i < sceneList.size(); i++) {
                // Each transition is clamped three ways. It may not exceed its requested length,
                // the time left in this scene after the previous transition (or half the scene for
                // the first one), or half the next scene. Example: scenes of 4 s and 3 s with a 2
                // s request give min(2, 2) = 2, then min(2, 1.5) = 1.5 s.
                Transition transition = transitions.get(i);
                Scene currentScene = sceneList.get(i);
                // A clamped length of exactly 0 makes the next iteration treat its scene as the
                // first one again.
                duration = Math.min(duration == 0 ? currentScene.getDuration() / 2 : currentScene
                                .getDuration() - duration,
                        transition.getDuration());
                if (i + 1 < sceneList.size()) {
                    duration = Math.min(duration,
                            sceneList.get(i + 1).getDuration() / 2);
                }
                transition.setDuration(duration);
                currentScene.setTransition(transitions.get(i));
                virtualVideo.updateScene(currentScene);

                // Only the transition at lastIndex sets the preview window length below.
                lastMode = i == lastIndex ? TimeUtils.toMillis(transitions.get(i).getDuration()) : lastMode;
            }
        }else {
            // The single-transition path reads element 0, so the list must not be empty.
            Transition transition = transitions.get(0);
            // An out-of-range lastIndex is re-resolved from the playhead. Zeroing lastResolveTime
            // skips the 200 ms cache.
            if (lastIndex < 0 || lastIndex >= sceneList.size()){
                lastResolveTime = 0;
                lastIndex = resolveCurrentIndex();
            }
            Scene currentScene = sceneList.get(lastIndex);
            transition.setDuration(Math.min(transition.getDuration(),
                    currentScene.getDuration() / 2));
            currentScene.setTransition(transitions.get(0));
            virtualVideo.updateScene(currentScene);

            lastMode = TimeUtils.toMillis(transition.getDuration());
        }
        // The preview window is centred on the cut at the end of scene lastIndex. It lasts at
        // least 1.5 s, or twice the transition. Example: an 800 ms transition with the scene
        // ending at 5000 gives window 1600, start 4200 - 50 = 4150, end 1600 + 4200 + 50 = 5850.
        lastMode = Math.max((1000 + 500), lastMode * 2);
        int time = getSceneRange(lastIndex)[1] - lastMode / 2;
        // From here lastMode holds the absolute end time of the range preview, not a length.
        lastMode += time + 50;
        playStartTime = time - 50;
        rangePlayback = true;
        setPreviewState(true);
        seekToAndNotify(playStartTime);
        onVideoStart();
    }

    @Override
    public void setMuted(boolean mute) {
        dragMediaView.setVisibility(mute ? View.GONE : View.VISIBLE);
    }

    @Override
    public List<CollageInfo> getCollages() {
        return paramHandler.getCollageList();
    }

    @Override
    public void setLoopEnabled(boolean isPlayLoop) {
        updatePlaybackLoop(isPlayLoop, getCurrentPosition());
    }

    @Override
    public IPip getPip() {
        // The current data object must implement IPip, or the cast fails.
        return (IPip) getCurrentDataObject(true);
    }

    @Override
    public void onReset() {
        onTitleChanged(getString(R.string.isloading));
    }

    @Override
    public void setPipIndex(int index) {
        // Update the currently selected preview object based on its id.
        if (isAudioMode){
            boolean selectId = dataGroupView.setSelectId(index);

            // Edit mode 5 also syncs the menu handler to the selected data and clears any clip
            // selection.
            if (paramHandler.getEditMode() == 5 && dataGroupView.getCurrentData() != null){
                editController.selectIndex(dataGroupView.getCurrentData().getIndex());
                clipController.clearSelection();
            }

            if (!selectId && !clipController.selectById(index)){
                int mediaIndex = paramHandler.getMediaIndex(index);
                if (mediaIndex >= 0){
                    editController.selectIndex(mediaIndex);
                }
            }
            return;
        }

        setSelectionActive(false);

        if (index > 0) {
            updateCollapseState();
        }

        if (!isAudioMode) {
            centerlineView.setMode(true);
        }
        List<TimeDataInfo> dataList = paramHandler.getTimeDataList();
        int mode = -1;
        for (int i = 0; i < dataList.size(); i++) {
            TimeDataInfo info = dataList.get(i);
            if (index != info.getId()) {
                continue;
            }
            int dataType = info.getType();
            dataGroupView.start(paramHandler,info);
            dataGroupView.setSelectId(index);

            timeLineView.setId(index);
            // These data types close the menu container on selection.
            if (dataType == 7 || dataType == 35 || dataType == 12 || dataType == 16) {
                hideMenuContainer();
            }
            mode = i;
            break;
        }
        // An id that matches no time data clears the selection.
        if (mode < 0) {
            if (!isAudioMode) {
                setSelectionActive(false);
                clipController.clearSelection();
                timeLineView.setIndex(-1);
                hideMenuContainer();
            } else {
                dataGroupContainer.setVisibility(View.GONE);
            }
            centerlineView.setMode(false);
        }
    }

    @Override
    public void updateBounds(boolean user, int[] range) {
        onVideoPause();
        // User edits refresh only the data group. Other changes rebuild scene thumbnails.
        if (user) {
            int index = dataGroupView.getIndex();
            dataGroupView.update(index);
            dispatchPosition(getCurrentPosition());
        } else {
            refreshSceneImages(false);
            thumbNailGroup.refresh();
        }
        // A range with start below end plays that span. An empty or missing range only refreshes
        // the duration.
        if (range != null && range[0] < range[1]) {
            updateRange(-1, range[0], range[1]);
        } else {
            refreshDuration();
        }
        if (paramHandler.getEditMode() == 1 && !user) {
            // Stretch the stickers of the current scene to its new end.
            int[] bounds = getSceneRange(currentIndex);
            for (StickerInfo info : paramHandler.getStickersAt(bounds[0])) {
                info.setTimelineRange(info.getTimeLineFrom(), bounds[1]);
                EditDataHelper.updateSticker(info);
                for (CaptionLiteObject lite : info.getList()) {
                    lite.setTimelineRange(TimeUtils.toSeconds(info.getStart()),
                            TimeUtils.toSeconds(info.getEnd()));
                    virtualVideo.updateSubtitleObject(lite);
                }
            }
        }
    }

    @Override
    public boolean applyEffect(EffectInfo info, String res, boolean animation) {
        onVideoPause();
        // Animation preview first ends any running range preview by seeking back to its start. It
        // then installs only the given effect and plays 3 s from the current position.
        if (animation) {
            if (rangePlayback || interactionLocked) {
                seekToAndNotify(playStartTime);
                rangePlayback = false;
                setPreviewState(false);
            }
            if (virtualVideo != null) {
                virtualVideo.clearEffects(videoView);
                ArrayList<EffectInfo> effectsBar = new ArrayList<>();
                if (info != null) {
                    effectsBar.add(info);
                }
                DataManager.loadEffects(virtualVideo, effectsBar);
                virtualVideo.updateEffects(videoView);
            }
            playStartTime = getCurrentPosition();
            setPreviewState(true);
            rangePlayback = true;
            lastMode = playStartTime + 3000;
            seekToAndNotify(playStartTime);
            onVideoStart();
            return true;
        } else if (info == null) {
            if (rangePlayback || interactionLocked) {
                seekToAndNotify(playStartTime);
                rangePlayback = false;
                setPreviewState(false);
            }
            if (virtualVideo != null) {
                virtualVideo.clearEffects(videoView);
                ArrayList<EffectInfo> bars = new ArrayList<>();
                if (bars.size() > 0) {
                    DataManager.loadEffects(virtualVideo, bars);
                }
                virtualVideo.updateEffects(videoView);
            }
            return true;
        }
        currentEffect = info;
        if (paramHandler.getEditMode() == 1) {
            // In edit mode 1 the effect needs a valid current scene, otherwise false is returned.
            if (currentIndex < 0 || currentIndex >= sceneList.size()) {
                return false;
            }
            int[] bounds = getSceneRange(currentIndex);
            thumbNailGroup.setIndex(currentIndex);
            if (TextUtils.isEmpty(res)) {
                onReset();
                int currentTime = getCurrentPosition();
                // The freeze frame is taken at the playhead offset inside the scene, in seconds,
                // from a copy of the scene. Example: playhead 7200 ms in a scene starting at 5000
                // gives 2.2 s.
                createFreezeFrameAsync(TimeUtils.toSeconds(currentTime - bounds[0]), sceneList.get(currentIndex).copy());
            } else {
                // A non-empty res is handed to the UI handler as message 25 instead of freezing a
                // frame.
                uiHandler.obtainMessage(25, res).sendToTarget();
            }
        }
        return true;
    }

    @Override
    public RectF getClipRect() {
        if (editController != null) {
            return editController.getCropRect();
        }
        return null;
    }

    @Override
    public ImageView getPreviewImage() {
        return (ImageView) findView(R.id.iv_graffiti);
    }

    @Override
    public void onPanelReset() {
        thumbNailGroup.setSceneList(sceneList);
        uiHandler.removeMessages(28);
        uiHandler.sendEmptyMessage(28);
    }

    @Override
    public void setScale(float scale) {
        onVideoPause();
        // Nothing happens when the ratio is unchanged or there are no scenes. The code below reads
        // scene 0's first media.
        if (scale == paramHandler.getRatio() || sceneList.size() <= 0){
            return;
        }

        // This flag is read before the ratio changes, and is the negation of the first media's
        // isShowByRectF.
        boolean isShowByRectF = !((MediaObject) sceneList.get(0).getAllMedia().get(0)).isShowByRectF();
        float exportScale = paramHandler.getRatio();
        paramHandler.setRatio(scale);
        // The container size is captured before updatePreviewAspect, so it is the old preview size
        // passed as exportSize.
        int dstWidth = previewContainer.getWidth();
        int dstHeight = previewContainer.getHeight();

        updateOutputSize();
        // Scale 0 swaps width and height when the first media's rotation turns it landscape.
        // aspectRatio is then recomputed.
        if (scale == 0) {
            MediaObject obj = (MediaObject) sceneList.get(0).getAllMedia().get(0);
            if (obj.getShowAngle() != 0 && obj.checkIsLandRotate()) {
                setVideoSize(videoSize.height, videoSize.width);
                aspectRatio = videoSize.width
                        / (float) videoSize.height;
            }
        }
        updatePreviewAspect();

        // Scenes are re-laid out only when the ratio moves by more than 0.01, so float noise does
        // not trigger a rebuild.
        if (Math.abs(scale - exportScale) > 0.01f) {
            onReset();
            int[] exportSize = new int[]{dstWidth, dstHeight};
            dstWidth = ((View) previewContainer.getParent()).getWidth();
            int dstWidth2 = ((View) previewContainer.getParent()).getWidth();
            Rect textureRect = new Rect();
            MiscUtils.fixShowRect(aspectRatio, dstWidth, dstWidth2, textureRect);
            dstWidth = textureRect.width();
            dstHeight = textureRect.height();
            int[] dstSize = new int[]{dstWidth, dstHeight};
            SceneSizeCalculator sizeCalculator = new SceneSizeCalculator();
            // Every scene is resized from the old preview size to the newly fitted display rect.
            for (int i = 0, size = sceneList.size(); i < size; i++) {
                sizeCalculator.apply(this, sceneList.get(i),
                        exportSize, dstSize);
            }
            TimeUtils.refreshPreview(exportSize, dstSize, videoSize, paramHandler,
                    virtualVideo, videoView, () -> processScenes(exportSize, dstSize));
            refreshObjectShow(isShowByRectF, dstSize);
        }
    }

    @Override
    public void setTrimMode(boolean cut) {
        isFirstFrame = cut;
    }

    @Override
    public float getProgress() {
        return paramHandler.getRatio();
    }

    @Override
    public void showShelter() {
        int editMode = paramHandler.getEditMode();
        if (!isAudioMode) {
            if (editMode == 1) {
                refreshSceneImages(true);
                thumbNailGroup.zoomChange();
            }else {
                TimeDataInfo dataInfo = dataGroupView.getCurrentData();
                if (dataInfo != null){
                    Object data = dataInfo.getData();
                    if (data instanceof CollageInfo) {
                        EditDataHelper.updateCollage(((CollageInfo) data).getMediaObject());
                    } else if (data instanceof StickerInfo) {
                        EditDataHelper.updateSticker(((StickerInfo) data));
                    } else if (data instanceof SoundInfo) {
                        EditDataHelper.updateSound(((SoundInfo) data));
                    } else if (data instanceof WordInfoExt) {
                        EditDataHelper.updateWord(((WordInfoExt) data));
                    } else if (data instanceof WordTemplateInfo){
                        EditDataHelper.updateWordTemplate(((WordTemplateInfo) data));
                    }else if (data instanceof FilterInfo) {
                        EditDataHelper.updateFilter(((FilterInfo) data));
                    }
                }
                dataGroupView.start(paramHandler, dataInfo);
                if (dataInfo != null){
                    dataGroupView.setSelectId(dataInfo.getId(),false);
                }
            }
        } else {
            // In audio mode, data is refreshed only while its container is visible.
            if (dataGroupView != null && dataGroupContainer.getVisibility() == View.VISIBLE) {
                TimeDataInfo dataInfo = dataGroupView.getCurrentData();
                if (dataInfo != null) {
                    Object data = dataInfo.getData();
                    if (data instanceof CollageInfo) {
                        EditDataHelper.updateCollage(((CollageInfo) data).getMediaObject());
                    } else if (data instanceof StickerInfo) {
                        EditDataHelper.updateSticker(((StickerInfo) data));
                    } else if (data instanceof SoundInfo) {
                        EditDataHelper.updateSound(((SoundInfo) data));
                    } else if (data instanceof WordInfoExt) {
                        EditDataHelper.updateWord(((WordInfoExt) data));
                    } else if (data instanceof WordTemplateInfo){
                        EditDataHelper.updateWordTemplate(((WordTemplateInfo) data));
                    }else if (data instanceof FilterInfo) {
                        EditDataHelper.updateFilter(((FilterInfo) data));
                    }
                }
                dataGroupView.start(paramHandler, dataInfo);
                if (dataInfo != null) {
                    dataGroupView.setSelectId(dataInfo.getId(), false);
                }
            } else {
                if (editMode == 1) {
                    refreshSceneImages(true);
                    thumbNailGroup.zoomChange();
                }
            }
        }
    }

    @Override
    public boolean isInside(float x, float y) {
        // While the menu panel is open, taps do not fall through to the lower editor view.
        if (findView(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE){
            return true;
        }
        int editMode = paramHandler.getEditMode();
        // In mode 0, hit tests run in priority order: overlay, scene, mosaic, doodle, caption. The
        // first hit wins.
        if (editMode == 0) {
            if (hitTestOverlayAt(x, y, true)) {
                return true;
            }
            if (hitTestSceneAt(x, y, true)) {
                return true;
            }
            if (hitTestMosaic(x, y, true)) {
                return true;
            }
            boolean result = hitTestDoodle(x, y, true);
            if (!result) {
                result = hitTestCaption(x, y);
            }
            return result;
        } else if (editMode != 3 && paramHandler.getEditMode() != 12) {
            // Other modes test only the layer they edit. An unlisted mode hits nothing.
            if (editMode == 5 || editMode == 1) {
                return hitTestSceneAt(x, y, false);
            } else if (editMode == 9) {
                return hitTestMosaic(x, y, false);
            } else if (editMode == 12) {
                return hitTestDoodle(x, y, false);
            } else if (editMode == 6) {
                return hitTestStickerAt(x, y, false);
            }
            return false;
        }
        // Modes 3 and 12 clear the clip selection and test overlays only.
        clipController.clearSelection();
        return hitTestOverlayAt(x, y, false);
    }

    @Override
    public int[] getLocation() {
        int time = getCurrentPosition();
        int index = indexForTime(time);
        setCurrentIndex(index);
        return getSceneRange(currentIndex);
    }

    @Override
    public void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        Scene scene = VirtualVideo.createScene();
        try {
            // The argument is added as media of a new scene. Media that the engine rejects leaves
            // the project unchanged.
            scene.addMedia(title);
            configureSceneMedia(scene);
            ((MediaObject) scene.getAllMedia().get(0)).setClearImageDefaultAnimation(true);
        } catch (InvalidArgumentException e) {
            return;
        }
        int index = resolveCurrentIndex();
        // Never insert after the ending scene.
        if (index == sceneList.size() - 1 && paramHandler.getEnding() != null) {
            index -= 1;
        }

        int[] range = getSceneRange(index);
        Scene oldScene = sceneList.get(index);
        if (transition != null) {
            // Each neighbour gets its own copy of the stored transition, so later edits to one do
            // not affect the other.
            oldScene.setTransition(transition.copy());
            scene.setTransition(transition.copy());
        }
        sceneList.add(index + 1, scene);
        thumbNailGroup.addScene(index + 1, scene);
        thumbNailGroup.startLoadPicture(1);
        int time = TimeUtils.toMillis(scene.getDuration());
        paramHandler.onSceneInserted(range[1], duration, time);
        // Removing pending message 28 before sending it collapses repeated requests into one
        // refresh.
        uiHandler.removeMessages(28);
        uiHandler.sendEmptyMessage(28);
        setLoopEnabled(true);
        // Scrolling is posted so it runs after the new thumbnail is laid out.
        thumbScrollView.post(() -> scrollToTrack(range));

        setEditMode(1);
    }

    @Override
    public void onRefresh2() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        DialogUtils.dismissAll();
    }

    @Override
    public void setEnabled2(boolean is) {
        if (is) {
            // Enabling requires a current data item in the data group.
            ThumbnailLoader.getInstance().start(this, paramHandler.getCollageList(), dataGroupView.getCurrentData().getIndex(),() -> {
                refreshDataGroupOnUi();
            });
            int index = dataGroupView.getIndex();
            dataGroupView.setIndex(index);
            editController.selectIndex(index);
        } else {
            stopPlaybackUi(true);
        }
    }

    @Override
    public void setDragEnabled(boolean move) {
        if (editDragView != null) {
            editDragView.setEnableMoveItem(move);
        }
    }

    @Override
    public boolean isSceneValid(int time) {
        // Negative times are treated as 0.
        time = Math.max(time, 0);
        int fixDuration = duration - paramHandler.getTailDuration();
        // Additions are rejected within a margin before the tail. The margin is 5% of the untailed
        // length, capped at 500 ms. Example: duration 10000 with a 2000 ms tail gives 8000, a
        // margin of min(400, 500) = 400, so times after 7600 fail.
        if (time > fixDuration - Math.min(fixDuration / 20, 500)) {
            showToastRes(R.string.add_failed);
            return false;
        }
        return true;
    }

    /**
     * Resolve the current scene index from playback time; the result is reused for 200 ms.
     */
    public int resolveCurrentIndex() {
        // The cached index is reused for up to 200 ms, unless it no longer fits the scene list.
        if (currentIndex < 0 || currentIndex >= sceneList.size()
                || System.currentTimeMillis() - lastResolveTime > 200) {
            int time = getCurrentPosition();
            int index = indexForTime(time);
            lastResolveTime = System.currentTimeMillis();
            setCurrentIndex(index);
        }
        return currentIndex;
    }

    @Override
    public void onTitleChanged(String title) {
        if (loadingDialog == null) {
            // The dialog is built once, cannot be cancelled, and is reused for later titles.
            loadingDialog = new LoadingDialog.Builder(this).setCancelable(false).setCanceledOnTouchOutside(false).create();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadingDialog.setProgress(title);
    }

    @Override
    public FrameLayout getContainer() {
        return previewContainer;
    }

    @Override
    public int getCurrentPosition() {
        // Without a video view the position reads as 0.
        if (videoView != null) {
            return TimeUtils.toMillis(videoView.getCurrentPosition());
        }
        return 0;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public RectF getEditDragViewRectF() {
        RectF rectF = editDragView.getShowRect();
        int dragWidth = previewFrame.getWidth();
        int dragHeight = previewFrame.getHeight();

        // The result is in fractions of the preview frame. Example: left 270 in a 1080-wide frame
        // gives 0.25. Before layout, a zero size yields infinite or NaN values.
        RectF relativeRect = new RectF(
                rectF.left / dragWidth * 1.0f,
                rectF.top / dragHeight * 1.0f,
                rectF.right / dragWidth * 1.0f,
                rectF.bottom / dragHeight * 1.0f
        );
        return relativeRect;
    }

    @Override
    public VirtualVideoView getEditor() {
        return videoView;
    }

    @Override
    public VirtualVideo getEditorVideo() {
        return virtualVideo;
    }

    @Override
    public ParamHandler getParamHandler() {
        return paramHandler;
    }

    @Override
    public List<com.vecore.models.Scene> getSceneList() {
        return sceneList;
    }

    @Override
    public int getSceneNum() {
        return sceneList.size();
    }

    @Override
    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    @Override
    public String formatTime(int time) {
        return TimeFormatter.format(time, true, true);
    }

    /**
     * Refresh the project duration after preview playback or editing.
     */
    public void refreshDuration() {
        if (videoView == null) {
            return;
        }
        int time = TimeUtils.toMillis(videoView.getDuration());
        // A zero length or an unchanged length leaves everything as is.
        if (time == 0 || time == duration) {
            return;
        }

        // Update duration and the UI.
        duration = time;
        paramHandler.setDuration(duration);
        // Keep the ending caption at the end of the video.
        if (paramHandler.getEnding() != null) {
            WordInfo wordInfo = paramHandler.getEndingWord();
            if (wordInfo != null) {
                wordInfo.setTimelineRange(duration
                        - TimeUtils.toMillis(TimelineConstants.endingDuration), duration, true);
            }
        }
        updateTimelineWidth(duration);
        // The displayed position is clamped to 0..duration.
        String s1 = formatTime(Math.max(0, Math.min(getCurrentPosition(), duration)));
        durationText.setText(s1 + "/" + formatTime(duration));

        CollageInfo currentData = paramHandler.getWatermark();
        if (currentData != null) {
            // The watermark is refit to run from 0 to the full length whenever its length differs.
            if (Math.abs(currentData.getMediaObject().getDuration() - time) > 0.01f) {
                currentData.fixMediaLine(0, TimeUtils.toSeconds(time));
                DataManager.updateWatermark(virtualVideo, currentData);
            }
        }
    }

    @Override
    public  ArrayList<PermissionInfo> getRequiredPermissions() {
        // On API 34 and up, with a target API of 34 or more, no permissions are requested here.
        if (Build.VERSION.SDK_INT >= 34 && CoreUtils.getAppTargetApi() >= 34) {
            return new ArrayList<>();
        } else {
            return super.getRequiredPermissions();
        }
    }

    @Override
    protected void onPermissionGranted() {
        init();
    }

    @Override
    public void updateRange(int index, int time, int durationMs) {
        onVideoPause();
        setPreviewState(true);
        // A negative index plays without range limits. Otherwise lastMode is the end time where
        // range playback stops.
        if (index < 0) {
            rangePlayback = false;
        } else {
            rangePlayback = true;
            playStartTime = index;
        }
        lastMode = durationMs;
        seekTo(time);
        seekToAndNotify(time);
        onVideoStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 601) {
            // Result 113 on request 601 is recorded through SdkEntry instead of being applied as
            // an edit result.
            if (resultCode == 113) {
                SdkEntry.record(this, 601);
            } else {
                onEditResult(resultCode, data);
            }
        } else if (requestCode == 605) {
            onEditResult(resultCode, data);
        } else if (requestCode == 604) {
            onMediaResult(resultCode, data);
        } else if (requestCode == 606) {
            onCropResult(resultCode, data);
        } else if (requestCode == 607) {
            onFilterResult(resultCode, data);
        } else if (requestCode == 608) {
            onMediaPicked(resultCode, data);
        } else if (requestCode == 610) {
            onFaceResult(resultCode, data);
        } else if (requestCode == 611) {
            handleReplaceMediaResult(resultCode, data);
        } else if (requestCode == 615) {
            onStickerResult(resultCode, data);
        } else if (requestCode == 622) {
            onSubtitleResult(resultCode, data);
        } else if (requestCode == 616) {
            onSoundPicked(resultCode, data);
        } else if (requestCode == 618) {
            handleTemplateIntent(data);
        }else {
            // Unknown request codes go to the edit menu handler.
            editController.dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The selected sound is dropped on every back press.
        selectedSound = null;
        if (findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE){
            // With the menu fragment open, back only unlocks the editor in fragment state 0, and
            // otherwise does nothing.
            int currentState = editController.getCurrentFragmentState();
            if (currentState == 0){
                setLocked(false);
            }
        } else {
            if (findViewById(R.id.ll_menu).getVisibility() == View.VISIBLE) {
                editController.closeMenu();
            } else if (floatingPlayback) {
                toggleFullScreen();
            } else if (configHolder.hide() == 0) {
                // When drafts are saved on exit, back saves and finishes with RESULT_OK without
                // asking.
                if (saveDraftOnExit){
                    ShortVideoInfoImp info = DraftManager.getInstance().getShortVideoInfoImp();
                    editViewModel.saveDraft(info);
                    DraftManager.getInstance().onExit();
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
                confirmExit();
            }
        }
    }
}
