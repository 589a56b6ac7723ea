package com.pelvovik.activity;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import com.pelvovik.R;
import com.pelvovik.contracts.OpenDocumentRequest;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.NoviceTutorialFragment;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.model.timedata.TimeDataSticker;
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
import com.vecore.BaseVirtual;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.base.lib.ui.PreviewFrameLayout;
import com.vecore.models.FlipType;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.models.Scene;
import com.vecore.models.Transition;
import app.edit.ui.CaptionRefreshHelper;
import app.edit.ui.EditMenuHandler;
import app.edit.ui.ObjectRectHelper;
import java.util.ArrayList;
import java.util.List;

import app.edit.data.EditDataHelper;
import app.edit.data.ExportPanel;
import app.edit.data.EditController;
import app.edit.data.ParamHandler;

import app.edit.callback.EditorHelper;
import app.edit.callback.PipController;
import app.edit.callback.TimelineCallback;
import app.edit.callback.TrackPanel;
import app.edit.callback.PlaybackSource;
import app.edit.callback.EditorView;
import app.edit.callback.PanelController;
import app.edit.callback.GestureCallback;
import app.media.TimeUtils;
import app.media.TimelineConstants;

/**
 * 编辑界面
 */
public abstract class AbstractEditActivity extends BaseActivity implements View.OnClickListener, EditorView, TimelineCallback, TrackPanel, PlaybackSource, PanelController, PipController {

    EditorHelper clipHelper;
    private BaseVirtual.Size videoSize;
    private ImageView playButton;
    private TextView durationText;
    private RelativeLayout taskLayout;
    CenterlineView centerlineView;
    ThumbHorizontalScrollView thumbScrollView;
    private LinearLayout trackLayout;
    private TimelineView timeRuler;
    ThumbNailLineGroup thumbNailGroup;
    AudioView audioView;
    private AudioLineView audioLineView;
    DataTimeLineView timeLineView;
    DataGroupView dataGroupView;
    LinearLayout dataGroupContainer;
    EditMenuHandler editController;
    EditMenuFragment editMenuFragment;
    private ImageView keyframeButton;
    ParamHandler paramHandler;
    private EditDataHelper keyFrameEditor;
    private EditController clipController;
    private ExportPanel configHolder;
    private CaptionRefreshHelper callbackHelper;
    private FrameLayout previewContainer;
    private EditDragMediaView dragMediaView;
    private ImageView fullscreenButton;
    private TextView exportButton;
    private Transition transition;
    ImageView visibleButton;
    int currentIndex;
    private ImageView coverImage;
    private PreviewFrameLayout previewFrame;
    private VirtualVideoView videoView;
    private NoviceTutorialFragment tutorialFragment;
    VirtualVideo virtualVideo;
    private ActivityResultLauncher<OpenDocumentRequest> cropLauncher;
    private View contentView;
    private FaceView faceView;
    private boolean flagF = false;
    private final boolean exampleImport2;
    private final int thumbWidth;
    private final int thumbHeight;
    private final int trackHeight;
    private final int itemMargin;
    private final int screenWidth;
    private final int screenHeight;
    private UIConfiguration uiConfig;
    private ExportConfiguration exportConfig;
    int duration;
    private float previewRatio;
    List<Scene> sceneList;
    private boolean isLocked;
    boolean isAudioMode;
    private int lastScrollX;
    private int lastPosition;
    int currentSceneIndex;
    private boolean hasFreezeFrame;
    private boolean isPrepared;
    Handler uiHandler;
    private boolean isDragging;

    /**
     * 初始化编辑管理器及菜单回调
     */
    @SuppressWarnings("unchecked")
    private void initManager() {
        previewContainer = (FrameLayout) findView(R.id.linear_container);

        dataGroupContainer = (LinearLayout) findView(R.id.ll_data_group);
        // The undo and redo buttons are handed to ParamHandler, which owns the edit history used
        // by the listener below.
        paramHandler = new ParamHandler(this, findView(R.id.btn_undo), findView(R.id.btn_reduction));
        paramHandler.setListener(new ParamHandler.EditorListener() {

            private void restartDataSelection() {
                if (dataGroupView != null) {
                    TimeDataInfo<Object> dataInfo = dataGroupView.getCurrentData();
                    // The selected id is read before start() rebuilds the group, so the same item
                    // can be reselected afterwards. When nothing is selected, 0 is used.
                    int id = dataInfo != null ? dataInfo.getId() : 0;
                    dataGroupView.start(paramHandler, null);
                    dataGroupView.setSelectId(id);
                }
            }

            private void invalidateDataGroup() {
                dataGroupView.invalidate();
            }

            @Override
            public void onLoopChanged(boolean overDuration) {
                AbstractEditActivity.this.setLoopEnabled(overDuration);
            }

            @Override
            public void onRatioChanged(float ratio) {
                onVideoPause();
                applyPreviewRatio(ratio);
                if (editMenuFragment != null)
                    editMenuFragment.updateRatioSelection(paramHandler.getPreviewRatio());
            }

            /**
             * 撤销/还原后刷新场景列表，锁定尺寸或角度时沿用原有的显示区域和角度
             * @param list
             */
            @Override
            public void onSceneListRestored(ArrayList<Scene> list) {

                boolean lockSize = dragMediaView.isLockSize();
                boolean lockAngle = dragMediaView.isLockAngle();
                // Lock handling runs only when the restored list has as many scenes as the current
                // one and size or angle is locked. It must run before sceneList is cleared below,
                // because it reads the current scenes.
                if (sceneList.size() == list.size() && (lockSize || lockAngle)) {
                    for (int i = 0; i < list.size(); i++) {
                        Scene scene = list.get(i);
                        MediaObject media = scene.getAllMedia().get(0);
                        MediaObject current = sceneList.get(i).getAllMedia().get(0);
                        if (media == null || current == null)
                            continue;

                        // The first path mismatch stops the loop, so that scene and every later
                        // one keep their restored rectangle and angle unchanged.
                        if (!media.getMediaPath().equals(current.getMediaPath()))
                            break;

                        ExtSceneParam param;
                        if (scene.getTag() instanceof ExtSceneParam)
                            param = (ExtSceneParam) scene.getTag();
                        else {
                            param = new ExtSceneParam();
                            scene.setTag(param);
                        }
                        // The restored media's own angle and rectangle are stored in the scene tag
                        // first; the locked values below then overwrite them only for the locked
                        // property.
                        param.setAngle(media.getShowAngle());
                        param.setMediaShowRectF(media.getShowRectF());
                        if (lockSize) {
                            media.setShowRectF(current.getShowRectF());
                            if (media.getAnimGroupList() != null && media.getAnimGroupList().size() > 0) {
                                applyAnimationTransform(media.getAngle(), current.getShowRectF());
                            } else
                                media.setShowRectF(current.getShowRectF());
                            media.refresh();
                            param.setMediaShowRectF(current.getShowRectF());
                        }
                        if (lockAngle) {
                            media.setShowAngle(current.getShowAngle());
                            param.setAngle(current.getShowAngle());
                            MediaObject bg = scene.getBackground();
                            if (param.getBgBlur() != -1 && bg != null)
                                bg.setShowAngle(TimeUtils.normalizeAngle(current.getShowAngle()));
                        }
                    }

                }
                // The list is refilled in place rather than replaced, so every holder of this same
                // list object, including getSceneList(), sees the restored scenes.
                sceneList.clear();
                sceneList.addAll(list);

                // A refresh is requested only in edit mode 1, which also re-prepares the edit
                // state.
                setNeedRefresh(paramHandler.getEditMode() == 1);
                if (paramHandler.getEditMode() == 1)
                    prepareEditMode();
                thumbNailGroup.undoReduction(list);
                thumbNailGroup.refreshView();
                dispatchPosition(getCurrentPosition());

                // Removing before sending collapses repeated restore or delete requests into a
                // single message 34, handled 100 ms after the last one.
                uiHandler.removeMessages(34);
                uiHandler.sendEmptyMessageDelayed(34, 100);
            }

            @Override
            public void onInvalidateData() {
                // The redraw is posted to the UI thread, so this may be called from another
                // thread. It applies only in edit mode 5.
                if (dataGroupView != null && paramHandler.getEditMode() == 5)
                    runOnUiThread(this::invalidateDataGroup);
            }

            @Override
            public boolean isMenuHidden() {
                return findView(R.id.ll_menu_fragment).getVisibility() == View.GONE;
            }

            /**
             * @param loopBg  1 循环，2 不循环，其它仅刷新预览
             * @param restart 为true时清除选中项并暂停
             */
            @Override
            public void onDataRemoved(int loopBg, boolean restart) {
                if (restart) {
                    dataGroupView.setIndex(-1);
                    timeLineView.setIndex(-1);
                    onDataItemClick(-1, 0, -1);
                    onVideoPause();
                } else {
                    cancelSelection();
                    refreshTimelines(false);
                    if (dataGroupContainer.getVisibility() == View.VISIBLE)
                        dataGroupView.start(paramHandler, null);
                    // A loopBg of 1 turns looping on and 2 turns it off. Any other value only
                    // refreshes the preview.
                    if (loopBg == 1)
                        onLoopChanged(true);
                    else if (loopBg == 2)
                        onLoopChanged(false);
                    else
                        videoView.refresh();

                    if (paramHandler.getEditMode() == 6) {
                        uiHandler.removeMessages(34);
                        uiHandler.sendEmptyMessageDelayed(34, 100);
                    }
                }
            }

            /**
             * @param timeDataInfo
             * @param uniqueId     小于0时整体刷新
             */
            @Override
            public void onDataItemChanged(TimeDataInfo timeDataInfo, int uniqueId) {
                if (dataGroupContainer.getVisibility() == View.VISIBLE) {
                    // A null item or a negative id redraws the whole data group instead of
                    // updating one item.
                    if (timeDataInfo != null && uniqueId >= 0) {
                        dataGroupView.setDataItem(timeDataInfo, uniqueId);
                    } else {
                        dataGroupView.invalidate();
                    }
                }
            }

            @Override
            public void onInvalidateTimeline() {
                if (thumbNailGroup != null) {
                    // The message is removed before it is sent, so at most one timeline refresh is
                    // pending at a time.
                    uiHandler.removeMessages(29);
                    uiHandler.sendEmptyMessage(29);
                }
            }

            @Override
            public int getTimelinePosition() {
                return getCurrentPosition();
            }

            @Override
            public void onDataGroupChanged(boolean reDraw) {
                // Nothing happens while the data group container is hidden. reDraw rebuilds the
                // group and keeps the selection; otherwise message 28 is queued once.
                if (dataGroupContainer == null || dataGroupContainer.getVisibility() != View.VISIBLE)
                    return;
                if (reDraw) {
                    runOnUiThread(this::restartDataSelection);
                } else {
                    uiHandler.removeMessages(28);
                    uiHandler.sendEmptyMessage(28);

                }
            }

            @Override
            public FrameLayout getContainer() {
                return previewContainer;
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
            public List<Scene> getSceneList() {
                return sceneList;
            }

            @Override
            public void onSeekTo(int position, boolean refresh) {
                AbstractEditActivity.this.onSeekTo(position, refresh);
            }

            @Override
            public void selectScene(int position) {
                AbstractEditActivity.this.selectScene(position);
            }

        });
        editController = new EditMenuHandler(this, findView(R.id.ll_root), paramHandler, getSupportFragmentManager(), new EditMenuHandler.EditMenuHost() {
            @Override
            public boolean hasTrackAtPosition() {
                return isTrack(getCurrentPosition());
            }

            @Override
            public void onVolumeClick() {
                // This value holds the current edit mode. Mode 1 acts on the selected main-track
                // scene and mode 5 acts on the selected collage; other modes only refresh the
                // volume icon.
                int loopBg = paramHandler.getEditMode();
                if (loopBg == 1) {
                    if (currentIndex < 0 || currentIndex >= sceneList.size())
                        return;
                    setEditTip(getString(R.string.prompt_adjust_volume), 1);

                    MediaObject current = sceneList.get(currentIndex).getAllMedia().get(0);
                    VideoOb ob = (VideoOb) current.getTag();
                    if (ob == null) {

                        ob = VideoOb.createVideoOb(current.getMediaPath());
                        current.setTag(ob);
                    }
                    // This toggles mute on the current scene. If it is audible, it is muted;
                    // otherwise the level saved in VideoOb is restored, and a saved level of 0 is
                    // first raised to 100 so unmuting is always audible.
                    if (current.getMixFactor() > 0) {
                        current.setMixFactor(0);
                        paramHandler.setVolume(0);
                    } else {
                        if (ob.getMixFactor() == 0)
                            ob.setMixFactor(100);

                        current.setMixFactor(ob.getMixFactor());
                        paramHandler.setVolume(100);
                        paramHandler.setMuted(false);
                    }
                    refreshPreview();

                    setEditMode(1);
                } else if (loopBg == 5) {
                    TimeDataInfo<Object> dataInfo = dataGroupView.getCurrentData();
                    if (dataInfo == null)
                        return;
                    int index = dataInfo.getIndex();
                    CollageInfo collageInfo = paramHandler.getCollageInfo(index);
                    if (collageInfo != null) {
                        MediaObject current = collageInfo.getMediaObject();
                        VideoOb ob = (VideoOb) current.getTag();

                        if (ob == null) {
                            ob = VideoOb.createVideoOb(current.getMediaPath());
                            current.setTag(ob);
                        }
                        if (current.getMixFactor() > 0) {
                            current.setMixFactor(0);
                        } else {
                            current.setMixFactor(ob.getMixFactor());
                        }
                    }
                    // In mode 5, playback is restarted after the toggle while isLocked is set.
                    if (isLocked) {
                        onVideoStart();
                    }
                    setEditMode(1);
                }
                if (editMenuFragment == null)
                    editMenuFragment = editController.getMenuFragment();
                if (editMenuFragment != null)
                    editMenuFragment.updateVolumeIcon();
            }

            @Override
            public Object getCurrentObject(boolean current) {
                return AbstractEditActivity.this.getSelectedObject(current);
            }

            @Override
            public void onSwitchTrack(boolean split) {
                if (split) {
                    TimeDataInfo<Object> dataInfo = dataGroupView.getCurrentData();
                    if (dataInfo == null)
                        return;
                    setEditTip(getString(R.string.prompt_switch_spindle), 38);

                    CollageInfo collageInfo = paramHandler.getCollageInfo(dataInfo.getIndex());

                    editMenuFragment.setMenuStatus(4);

                    paramHandler.removeCollage(collageInfo, false);
                    editController.refreshMenu();

                    int index = getCurrentSceneIndex();
                    // When ending info exists, an index at or beyond the last scene is clamped to
                    // the last scene before its range is read.
                    if (paramHandler.getEndingInfo() != null && index >= sceneList.size() - 1)
                        index = sceneList.size() - 1;
                    int[] range = getSceneRange(index);
                    int currentTime = getCurrentPosition();
                    int startTime = range[0], endTime = range[1];
                    // 超过当前场景一半时插入到其后面
                    if (currentTime - startTime >= (endTime - startTime) / 2) {
                        index += 1;
                        startTime = endTime;
                    }
                    // The total duration is captured before the scene is added, so recordInsert
                    // receives the length as it was before the insert.
                    int last = duration;
                    ArrayList<Scene> list = new ArrayList<>();
                    MediaObject object = collageInfo.getMediaObject().copy();

                    // A hidden collage keeps its visible alpha of 1 in the VideoOb tag and is
                    // drawn with alpha 0, so it can be shown again later. The VideoOb is created
                    // on demand when the copy has no tag.
                    if (!collageInfo.isVisible()) {
                        object.setAlpha(1f);
                        VideoOb ob = (VideoOb) object.getTag();
                        if (ob == null) {
                            ob = VideoOb.createVideoOb(object.getMediaPath());
                            object.setTag(ob);
                        }
                        ob.setVisible(false);
                        ob.setAlpha(object.getAlpha());
                        object.setAlpha(0f);
                    }
                    // Clearing the timeline range removes the collage placement, so the copy plays
                    // as an ordinary main-track scene.
                    object.setTimelineRange(0f, 0f);
                    Scene scene = VirtualVideo.createScene();
                    scene.addMedia(object);
                    configureSceneMedia(scene);
                    list.add(scene);
                    int sceneDuration = TimeUtils.toMilliseconds(scene.getDuration()) + 0;
                    sceneList.add(index, scene);
                    VideoOb ob = (VideoOb) object.getTag();
                    if (ob != null) {
                        setExtPicture(scene.getAllMedia().get(0), ob.isExtPic, ob.getExtpic());
                    } else
                        setExtPicture(scene.getAllMedia().get(0), 0, null);
                    thumbNailGroup.addSceneList(list, index);

                    // The start time of the inserted scene is kept in currentSceneIndex here, and
                    // seekToCurrentScene later seeks to that value as a timeline position.
                    currentSceneIndex = getSceneRange(index)[0];
                    thumbNailGroup.startLoadPicture(1);

                    paramHandler.recordInsert(startTime, last, sceneDuration);
                    // The seek is posted to the scroll view's queue, so it runs only after this
                    // handler returns and the new thumbnails have been added.
                    thumbScrollView.post(this::seekToCurrentScene);
                } else {
                    int index = thumbNailGroup.getIndex();
                    updateSelectedScene(index);

                    if (interceptSwitch())
                        return;

                    setEditTip(getString(R.string.prompt_switch_pip), 39);
                    boolean isOkPip = false;
                    // Switching to picture-in-picture needs at least two main scenes, or at least
                    // three when ending info is present. Otherwise only a toast is shown.
                    if (sceneList.size() > 1 && paramHandler.getEndingInfo() == null)
                        isOkPip = true;
                    else if (paramHandler.getEndingInfo() != null && sceneList.size() > 2)
                        isOkPip = true;

                    if (!isOkPip) {
                        showToast2(getString(R.string.error_switch));
                        return;
                    }
                    int[] inPoint = getSceneRange(currentIndex);
                    // The removal is recorded while the scene is still in the list, because
                    // getSceneRange reads the scene's span from the list.
                    paramHandler.recordRemove(inPoint[0], inPoint[1], 0, inPoint[1], duration, inPoint[0] - inPoint[1]);
                    Scene scene = sceneList.remove(currentIndex);
                    thumbNailGroup.delete(currentIndex);
                    prepareEditMode();
                    int startTime;
                    if (currentIndex > 0)
                        startTime = getSceneRange(currentIndex - 1)[1];
                    else
                        startTime = 0;

                    seekToAndNotify(startTime);
                    MediaObject object = scene.getAllMedia().get(0).copy();
                    // The picture-in-picture copy takes over the removed scene's old time span,
                    // converted from milliseconds to seconds.
                    object.setTimelineRange(TimeUtils.toSeconds(inPoint[0]), TimeUtils.toSeconds(inPoint[1]));


                    CollageInfo collageInfo = new CollageInfo(object, null, null);
                    collageInfo.setAddTextOriginalImageUrl(object.getMediaPath());
                    // A main scene whose media has alpha 0 counts as hidden. The collage stores
                    // alpha 1 and is marked invisible, while the object itself stays at 0.
                    if (scene.getAllMedia().get(0).getAlpha() == 0) {
                        object.setAlpha(1.0f);
                        collageInfo.setVisible(false);
                        collageInfo.setAlpha(object.getAlpha());
                        object.setAlpha(0.0f);
                    }
                    paramHandler.addCollage(collageInfo, false);
                }
                refreshTimelines(false);

                setLoopEnabled(true);
                setEditMode(1);
            }

            private void seekToCurrentScene() {
                seekToAndNotify(currentSceneIndex);
            }

            @Override
            public EditController getClipController() {
                return clipController;
            }

            @Override
            public CollageInfo getCurrentCollage() {
                TimeDataInfo<Object> dataInfo = dataGroupView.getCurrentData();
                if (dataInfo == null)
                    return null;
                CollageInfo collageInfo = paramHandler.getCollageInfo(dataInfo.getIndex());
                return collageInfo;
            }

            @Override
            public void onMirror(boolean horizontal) {
                TimeDataInfo dataInfo = dataGroupView.getCurrentData();
                // A selected sticker only toggles a horizontal flip and returns. A vertical
                // request falls through and mirrors the current main scene instead.
                if (horizontal && dataInfo instanceof TimeDataSticker) {
                    paramHandler.addUndoStep(getString(R.string.edit_menu_mirror), 31);
                    StickerInfo info = ((TimeDataSticker) dataInfo).getData();
                    if (info.getFlipType() != FlipType.FLIP_TYPE_HORIZONTAL)
                        info.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
                    else
                        info.setFlipType(FlipType.FLIP_TYPE_NONE);
                    dataInfo.apply(false);
                    return;
                }
                if (currentIndex < 0 || currentIndex >= sceneList.size())
                    return;
                paramHandler.addEditUndoStep(getString(horizontal ? R.string.mirror_hor : R.string.mirror_ver));
                Scene scene = sceneList.get(currentIndex);
                MediaObject current = scene.getAllMedia().get(0);
                // 旋转90/270度时，水平与垂直互换
                boolean isAngle = isAngleAligned(current);
                if (isAngle)
                    horizontal = !horizontal;
                // Each direction toggles only its own bit of the flip state. Horizontal maps both
                // to vertical, horizontal to none, vertical to both, and none to horizontal; the
                // vertical branch mirrors this.
                if (horizontal) {
                    if (FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL == current.getFlipType()) {
                        current.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
                    } else if (FlipType.FLIP_TYPE_HORIZONTAL == current.getFlipType()) {
                        current.setFlipType(FlipType.FLIP_TYPE_NONE);
                    } else if (FlipType.FLIP_TYPE_VERTICAL == current.getFlipType()) {
                        current.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
                    } else {
                        current.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
                    }
                } else {
                    if (FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL == current.getFlipType()) {
                        current.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
                    } else if (FlipType.FLIP_TYPE_VERTICAL == current.getFlipType()) {
                        current.setFlipType(FlipType.FLIP_TYPE_NONE);
                    } else if (FlipType.FLIP_TYPE_HORIZONTAL == current.getFlipType()) {
                        current.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
                    } else {
                        current.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
                    }
                }
                Object tag = scene.getTag();
                if (tag instanceof ExtSceneParam) {
                    ExtSceneParam param = (ExtSceneParam) tag;
                    MediaObject bg = scene.getBackground();
                    // A blurred background (bgBlur other than -1) is given the same flip as the
                    // media so the two stay aligned. The scene is then pushed to the virtual
                    // video.
                    if (param.getBgBlur() != -1 && bg != null) {
                        bg.setFlipType(current.getFlipType());
                        virtualVideo.updateScene(scene);
                    }
                }

                current.refresh();
                setEditMode(1);
            }

            // This returns true when the angle modulo 360 lies within 45 degrees of 90 or 270. For
            // example, 100 and 250 count, while 0 and 180 do not.
            private boolean isAngleAligned(MediaObject current) {
                int angle = current.getShowAngle() % 360;
                if (Math.abs(angle - 90) <= 45) {
                    return true;
                }
                angle = angle - 270;
                return Math.abs(angle) <= 45;
            }

            @Override
            public void onRatioSelected(float ratio) {
                onVideoPause();
                // Picking the ratio already in use still pauses playback but records no tip and
                // applies nothing.
                if (ratio == paramHandler.getPreviewRatio())
                    return;
                setEditTip(getString(R.string.prompt_adjust), 2);
                applyPreviewRatio(ratio);
            }

            @Override
            public void onHideControls() {
                // Controls stay visible in edit mode 6.
                if (paramHandler.getEditMode() != 6)
                    setControlsVisible(false);
            }

            @Override
            public void onFilterClick() {
                showFilterMenu();
            }

            @Override
            public void onReplaceClick() {
                MediaObject object = getCurrentScene().getAllMedia().get(0);
                if (object == null)
                    return;
                if (object.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    // A replacement video is limited to the current clip's duration in
                    // milliseconds. Both pickers return with request code 607.
                    SelectMediaActivity.startSelectVideo(AbstractEditActivity.this, 0, false, TimeUtils.toMilliseconds(object.getDuration()), 607, true);
                } else {
                    SelectMediaActivity.startSelectMedia(AbstractEditActivity.this, 0, false, 607, true);
                }
            }

            @Override
            public void onPrepareEdit() {
                prepareEditMode();
            }

            @Override
            public DataGroupView getDataGroupView() {
                return dataGroupView;
            }

            @Override
            public void onDelete() {
                onDeleteClick();
            }


            @Override
            public void onCoverVisible(boolean visible) {
                setCoverVisible(visible);
                if (paramHandler.getEditMode() == 5) {
                    TimeDataInfo<Object> dataInfo = dataGroupView.getCurrentData();
                    if (dataInfo == null)
                        return;
                    CollageInfo collageInfo = paramHandler.getCollageInfo(dataInfo.getIndex());

                    // In mode 5 the visibility icon follows the selected collage's visible flag.
                    if (collageInfo.isVisible()) {
                        visibleButton.setImageResource(R.drawable.ic_visible_n);
                    } else {
                        visibleButton.setImageResource(R.drawable.ic_visible_p);
                    }
                }
            }

            @Override
            public void onAnimationClick() {
                showAnimationMenu();
            }

            @Override
            public void onCopyClick() {
                copyScene();
            }

            @Override
            public void onClearSelection() {
                // The data selection is cleared only when an item is selected.
                if (dataGroupView.getIndex() != -1)
                    dataGroupView.setSelectId(-1, false);
                setCoverVisible(true);
            }


            @Override
            public void onMenuBack() {
                if (!isAudioMode) {
                    showMainTrack(true);
                    centerlineView.setMode(false);
                }

                dragMediaView.setMorphEnabled(false);
                // The current media's tag is read as a VideoOb to restore its import-morph flag.
                if (getCurrentScene().getAllMedia().get(0).getTag() != null)
                    dragMediaView.setImportMorph(((VideoOb) getCurrentScene().getAllMedia().get(0).getTag()).isImportMorph());
                // While a sub-menu level is open, back pops one level and switches to that level's
                // mode. At the top level, only modes other than 1 clear the selection and hide the
                // menu container.
                if (editMenuFragment.hasLevelSelection()) {  // 退回上层菜单栏
                    setNeedRefresh(false);
                    paramHandler.switchMode(editMenuFragment.popMenuLevel());
                    setCoverVisible(false);
                    dataGroupView.setIndex(-1);
                    thumbNailGroup.setIndex(-1);
                    timeLineView.setIndex(-1);
                    isDragging = false;
                    hideMenuContainer();

                } else {
                    if (paramHandler.getEditMode() != 1) {
                        setCoverVisible(false);
                        dataGroupView.setIndex(-1);
                        thumbNailGroup.setIndex(-1);
                        timeLineView.setIndex(-1);
                        isDragging = false;
                        hideMenuContainer();
                    }
                }
            }

            @Override
            public Object getSelectedData() {
                TimeDataInfo<Object> timeDataInfo = dataGroupView.getCurrentData();
                if (timeDataInfo == null)
                    return null;
                int timelineCurrent = getCurrentPosition();

                // 当前位置不在选中项范围内时，跳转到选中项内
                if (timelineCurrent < timeDataInfo.getTimelineStart()) {
                    seekToAndNotify(timeDataInfo.getTimelineStart() + 50);
                } else if (timelineCurrent > timeDataInfo.getTimelineEnd()) {
                    seekToAndNotify(timeDataInfo.getTimelineEnd() - 50);
                }

                int mode = timeDataInfo.getType();

                // Types 9 and 999 stop the clip controller's audio before the selection is
                // returned.
                if (mode == 9 || mode == 999) {
                    clipController.stopAudio();
                }
                return dataGroupView.getCurrentData();
            }

            @Override
            public void onCancelRefresh() {
                setNeedRefresh(false);
            }

            @Override
            public void onScrollTimeline() {
                // Each call scrolls the timeline by 30% of one thumbnail's width.
                int time = (int) (0.3f * TimelineConstants.THUMB_WIDTH);
                scrollTimeline(time, 1);
            }

            @Override
            public void onResetAnimation() {
            }

            @Override
            public void onRotate() {

                if (currentIndex < 0 || currentIndex >= sceneList.size())
                    return;
                paramHandler.addEditUndoStep(getString(R.string.edit_menu_rotate));
                Scene scene = sceneList.get(currentIndex);
                MediaObject current = scene.getAllMedia().get(0);
                // Each tap adds 90 degrees without wrapping. The drag view is given the negated
                // angle.
                current.setShowAngle(current.getShowAngle() + 90);
                current.refresh();

                dragMediaView.setAngle(-current.getShowAngle());
                Object tag = scene.getTag();
                ExtSceneParam param;
                if (tag instanceof ExtSceneParam) {
                    param = (ExtSceneParam) tag;
                    MediaObject bg = scene.getBackground();
                    // The background angle is normalised and synced only for a blurred background.
                    // A scene without an ExtSceneParam tag gets a new one, and its background is
                    // left unchanged.
                    if (param.getBgBlur() != -1 && bg != null) {
                        bg.setShowAngle(TimeUtils.normalizeAngle(current.getShowAngle()));
                        virtualVideo.updateScene(scene);
                    }
                } else {
                    param = new ExtSceneParam();
                    scene.setTag(param);
                }
                param.setAngle(current.getShowAngle());
                updateScenePreview(true);
                setEditMode(1);
                setNeedRefresh(true);
            }

            @Override
            public void onSegmentPerson() {
                setEditTip(getString(R.string.edit_menu_segment_person), 1);
                AnalyzerManager.getInstance().keyingSegment(AbstractEditActivity.this, getCurrentScene().getAllMedia().get(0));
            }


            @Override
            public void onSpeedClick() {
                showSpeedMenu();
            }

            @Override
            public float getNextSceneDuration() {
                // This returns -1 when the current scene is the last one or lies beyond the list.
                if (currentIndex >= sceneList.size() - 1)
                    return -1;

                return sceneList.get(currentIndex + 1).getDuration();
            }


            @Override
            public void onCropClick() {
                if (dragMediaView.isLockSize()) {
                    showToast2(getString(R.string.locking_size_prompt));
                    return;
                }
                Scene scene = getCurrentScene();
                float ratio = videoView.getVideoWidth() * 1.0f / videoView.getVideoHeight();
                int time = getCurrentPosition();
                CropRotateMirrorActivity.startCrop(
                        AbstractEditActivity.this,
                        scene, ratio,
                        TimeUtils.toSeconds(time - getSceneRange(currentIndex)[0]),
                        dragMediaView.isLockAngle(),
                        606
                );
            }

            @Override
            public void onMorphMenu(int mode) {
                // Mode 0 opens a text document picker, mode 1 toggles morph editing on the current
                // media, and mode 2 only disables morphing in the drag view.
                if (mode == 0) {
                    cropLauncher.launch(new OpenDocumentRequest(new String[]{"text/*"}, false));
                } else if (mode == 1) {
                    paramHandler.addUndoStep(getString(R.string.edit_menu_morph), 1);
                    MediaObject current = getCurrentScene().getAllMedia().get(0);
                    VideoOb obj = (VideoOb) current.getTag();
                    // Media without a VideoOb tag gets one built from its trim range, so the
                    // import flag can be read and stored.
                    if (obj == null)
                        current.setTag(obj = new VideoOb(current.getTrimStart(), current.getTrimEnd(), current.getTrimStart(), current.getTrimEnd(),
                                current.getTrimStart(), current.getTrimEnd(), 0, null, 1));
                    boolean isImport = obj.isImportMorph();

                    obj.setImportMorph(false);
                    dragMediaView.setImportMorph(false);
                    // Turning morph off clears the animation and the corner points and reapplies
                    // the show rectangle. Turning it on seeds the four corners from the stored
                    // corners, or else from the show rectangle.
                    if (isImport) {
                        current.setAnimationList_2(null);
                        current.setShowPointFs(null, null, null, null);
                        current.setShowRectF(current.getShowRectF());
                        dragMediaView.setMorphEnabled(false);
                    } else {
                        dragMediaView.setMorphEnabled(true);
                        if (current.isShowByRectF())
                            current.setAnimationList_2(null);
                        if (current.getLb() == null) {
                            RectF rectf = current.getShowRectF();
                            // An empty show rectangle is replaced by the default rectangle for the
                            // preview container's current size before the corners are derived from
                            // it.
                            if (rectf.isEmpty())
                                rectf.set(ObjectRectHelper.getDefaultShowRect(current, previewContainer.getWidth(), previewContainer.getHeight()));

                            current.setShowPointFs(new PointF(rectf.left, rectf.top), new PointF(rectf.right, rectf.top), new PointF(rectf.left, rectf.bottom), new PointF(rectf.right, rectf.bottom));
                        } else {
                            current.setShowPointFs(current.getLt(), current.getRt(), current.getLb(), current.getRb());
                        }
                    }
                    current.refresh();

                    getEditor().refresh();
                    thumbNailGroup.refresh();
                    editMenuFragment.updateMorphState(false);
                    setNeedRefresh(true);
                } else if (mode == 2) {
                    dragMediaView.setMorphEnabled(false);
                }
            }

            @Override
            public void onFreezeFrame() {

            }

            @Override
            public void applyToScene() {
                TimeDataInfo<Object> timeDataInfo = dataGroupView.getCurrentData();
                if (timeDataInfo == null)
                    return;
                // Applying to a scene works only when hasFreezeFrame is set. The target scene is
                // the one containing the caption's start time.
                if (!hasFreezeFrame)
                    return;
                // Type 3002 carries a WordInfoExt and type 3001 a WordTemplateInfo. Other types
                // are ignored.
                if (timeDataInfo.getType() == 3002) {
                    WordInfoExt info = (WordInfoExt) timeDataInfo.getData();
                    int order = indexForTime(TimeUtils.toMilliseconds(info.getCaption().getStartTimeline()));
                    Scene scene = sceneList.get(order);
                    info.setApplyScene(scene, false);
                    setLoopEnabled(true);
                } else if (timeDataInfo.getType() == 3001) {
                    WordTemplateInfo info = (WordTemplateInfo) timeDataInfo.getData();
                    int order = indexForTime(TimeUtils.toMilliseconds(info.getCaption().getStartTimeline()));
                    Scene scene = sceneList.get(order);
                    info.setApplyScene(scene, false);
                    setLoopEnabled(true);
                }
            }

            @Override
            public void onApplyScene(Scene scene, boolean applyAll, int order) {

            }

            @Override
            public void onTransitionChanged() {

            }

            @Override
            public void onDurationChanged(float dur) {
            }

            @Override
            public Object getCurrent() {
                return getCurrentObject(true);
            }
        }, new GestureCallback() {
            @Override
            public void onBegin() {

            }

            @Override
            public void onEnd() {

            }

            @Override
            public void onCancel() {

            }
        }, this);

        ((EditDragMediaView) findView(R.id.drag_pip)).setDrawButton(false);

        keyFrameEditor = new EditDataHelper(this);

        clipController = new EditController(this, this, findView(R.id.ll_input), false, false);
        // Caption refresh callbacks resume playback through resumeIfNeeded.
        callbackHelper = new CaptionRefreshHelper(() -> resumeIfNeeded());
    }
}
