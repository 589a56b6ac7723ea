package com.pelvovik.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.pelvovik.R;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ThemeManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.ExtPicInfo;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.theme.ThemeData;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.edit.AudioLineView;
import com.pelvovik.ui.edit.AudioView;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.vecore.BaseVirtual;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.EffectInfo;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.models.Scene;
import app.edit.ui.EditMenuHandler;
import java.util.ArrayList;
import java.util.Iterator;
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
import app.media.TimelineConstants;

import app.editor.MediaUtils;

/**
 * Base editor screen that keeps the scene list, the virtual video and the timeline views in step,
 * and handles the results of the media, sound, crop, cover and replace screens.
 */
public abstract class AbstractEditActivity extends BaseActivity implements View.OnClickListener, EditorView, TimelineCallback, TrackPanel, PlaybackSource, PanelController, PipController {

    CenterlineView centerlineView;
    ThumbHorizontalScrollView thumbScrollView;
    private LinearLayout timelineContainer;
    ThumbNailLineGroup thumbNailGroup;

    AudioView audioView;
    private AudioLineView audioLineView;
    DataTimeLineView timeLineView;
    DataGroupView dataGroupView;

    LinearLayout dataGroupContainer;
    EditMenuHandler editController;
    EditMenuFragment editMenuFragment;

    private ImageView ivToolSticker;
    ParamHandler paramHandler;
    private EditDataHelper keyFrameEditor;
    EditorHelper clipHelper;

    private EditController clipController;

    private ImageView clipIcon;
    private ExportPanel configHolder;
    private FrameLayout previewContainer;
    private EditDragMediaView dragMediaView;
    ImageView visibleButton;
    int currentIndex;
    private ImageView anchorIcon;
    private VirtualVideoView videoView;
    VirtualVideo virtualVideo;
    private final boolean exampleImport2;
    private final ArrayList<AnimInfo> animList;
    int duration;
    private float aspectRatio;
    private BaseVirtual.Size videoSize;
    List<Scene> sceneList;
    private int savedEditMode;
    private boolean exampleExport;
    private int menuIndex;
    boolean isAudioMode;
    private int animFrameIndex;
    private boolean interactionLocked;
    private int lastMode;
    int currentSceneIndex;
    private boolean hasFreezeFrame;
    Handler uiHandler;
    private static SoundInfo selectedSound;

    private void restoreAnimations() {
        // Recovery runs only once menuIndex reaches the size of the animation list.
        if (menuIndex >= animList.size()) {
            com.pelvovik.mvp.model.AnimRecoverHelper recoverHelper = new com.pelvovik.mvp.model.AnimRecoverHelper(this);
            for (WordInfoExt ext : paramHandler.getWordInfoList()) {
                AnimInfo recoverInAnim = ext.getRecoverInAnim();
                AnimInfo recoverOutAnim = ext.getRecoverOutAnim();
                // Entries with no recover animation are left as they are. Otherwise both are set,
                // and a missing one is set as null.
                if (recoverInAnim == null && recoverOutAnim == null) {
                    continue;
                }
                if (recoverInAnim != null) {
                    recoverHelper.addAnimation(recoverInAnim);
                }
                if (recoverOutAnim != null) {
                    recoverHelper.addAnimation(recoverOutAnim);
                }
                ext.setAnim(recoverInAnim, recoverOutAnim, ext.getAnimGroup());
                ext.refresh(false);
            }
            // Backup recovery also turns looping on.
            if (DraftManager.getInstance().getShortVideoInfoImp().isBackupRecover()) {
                setLoopEnabled(true);
            }
            onRefresh2();
        }
    }

    private void refreshCoverBitmap() {
        thumbNailGroup.freshCoverBitmap();
    }

    private void onMediaPicked(int resultCode, Intent intent) {
        // Result code 512 is accepted the same as RESULT_OK.
        if ((resultCode == 512 || resultCode == Activity.RESULT_OK) && intent != null) {
            paramHandler.setSelectedIndex(0);
            setEditTip(getString(R.string.edit_menu_add_media), 36);
            ArrayList parcelableArrayListExtra = intent.getParcelableArrayListExtra("extra_media_list");
            if (parcelableArrayListExtra == null) {
                return;
            }
            int size = parcelableArrayListExtra.size();
            int sceneIndex = getInsertIndex();
            ThemeData data = paramHandler.getThemeData();
            if (data != null && data.getMaterial() != null) {
                // With theme material, the index moves back by the number of foot packs and is
                // floored at 0, so 5 with 2 packs becomes 3.
                sceneIndex = Math.max(0, sceneIndex - data.getMaterial().getFootPackList().size());
            }
            // rangeEnd and oldDuration are taken before any scene is added, and are passed to
            // applyTimeRange with the added duration.
            int rangeEnd = getSceneRange(sceneIndex)[1];
            int oldDuration = duration;
            if (sceneIndex < 0 || sceneIndex >= sceneList.size()) {
                sceneIndex = sceneList.size();
            }
            ArrayList<Scene> list = new ArrayList<>();
            // Inserts after the scene at sceneIndex, except when appending or when pending data
            // exists, where it inserts at sceneIndex itself. With 3 scenes, sceneIndex 1 gives
            // insertPos 2, and an out-of-range index becomes 3 and gives insertPos 3.
            int insertPos = (paramHandler.getPendingData() != null || sceneIndex == sceneList.size() ? sceneIndex - 1 : sceneIndex) + 1;
            int addedDuration = 0;
            for (int i = 0; i < size; i++) {
                MediaObject object = (MediaObject) parcelableArrayListExtra.get(i);
                if (paramHandler.isMuteOnAdd()) {
                    object.setMixFactor(0);
                }
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(object);
                configureSceneMedia(scene);
                list.add(scene);
                addedDuration += TimeUtils.toTime(scene.getDuration());
                // Adding at insertPos + i keeps the picked order.
                sceneList.add(insertPos + i, scene);
                // The ext-pic flag comes from the intent, not the item, so every picked item gets
                // the same flag and the same ExtPicInfo.
                int intExtra = intent.getIntExtra("extra_media_objects_ext_isextpic", 0);
                if (intExtra == 1) {
                    applyExtPicInfo((MediaObject) scene.getAllMedia().get(0), intExtra, (ExtPicInfo) intent.getParcelableExtra("extra_ext_pic_info"));
                } else {
                    applyExtPicInfo((MediaObject) scene.getAllMedia().get(0), intExtra, null);
                }
            }
            thumbNailGroup.addSceneList(list, insertPos);
            currentSceneIndex = getSceneRange(insertPos)[0];
            thumbNailGroup.startLoadPicture(1);
            paramHandler.applyTimeRange(rangeEnd, oldDuration, addedDuration);
            // Removing first leaves only one pending message 28, however often this runs.
            uiHandler.removeMessages(28);
            uiHandler.sendEmptyMessage(28);
            prepareEditMode();
            setEditMode(1);
            if (data == null) {
                setLoopEnabled(true);
                AbstractEditActivity activity = this;
                thumbScrollView.post(activity::refreshCurrentScene);
            } else {
                // The theme path extends the duration itself before ThemeManager applies the theme
                // to the new scenes. The refresh and seek wait for onEnd.
                paramHandler.setDuration(getDuration() + addedDuration);
                onReset();
                ThemeManager.getInstance().addSceneList(list, TimeUtils.toPosition(currentSceneIndex), new ThemeManager.OnThemeCallback() {
                    private void finishTheme() {
                        onRefresh2();
                        seekToAndNotify(currentSceneIndex);
                    }

                    @Override
                    public ParamHandler getParamHandler() {
                        return paramHandler;
                    }

                    @Override
                    public List<Scene> getSceneList() {
                        return sceneList;
                    }

                    @Override
                    public void onEnd() {
                        refreshTimeline();
                        onVideoPause();
                        thumbScrollView.post(this::finishTheme);
                    }
                });
            }
        }
    }

    /**
     * Starts the editor with the first example flag off.
     */
    public static void startEditFromList(Activity activity, boolean sceneList2, ArrayList<Scene> sceneList, int themeType) {
        startWithExampleFlags(activity, false, sceneList2, sceneList, themeType);
    }

    final void setCropPreview(boolean show) {
        if (show) {
            anchorIcon.setVisibility(View.VISIBLE);
            dragMediaView.setVisibility(View.VISIBLE);
            setCoverVisible(true);
            // Centers the drag view over the preview. A 1200-pixel-wide drag view over a
            // 1080-pixel preview gives an offset of 60.
            float offsetX = (float) (dragMediaView.getWidth() - previewContainer.getWidth()) / 2;
            float offsetY = (float) (dragMediaView.getHeight() - previewContainer.getHeight()) / 2;
            // Assumes the current scene holds at least one media and uses only the first.
            MediaObject object = (MediaObject) getCurrentScene().getAllMedia().get(0);
            dragMediaView.setTranX(offsetX, offsetY);
            if (object.getAnimGroupList() != null && object.getAnimGroupList().size() > 0) {
                showAnimationPanel(object);
            } else {
                showDefaultPanel(object);
            }
        } else {
            setCoverVisible(false);
            anchorIcon.setVisibility(View.GONE);
            dragMediaView.setVisibility(View.GONE);
            dragMediaView.reset();
        }
    }

    private void scheduleCoverRefresh() {
        uiHandler.sendEmptyMessage(24);
        AbstractEditActivity activity = this;
        // Both go to the same handler queue in order, so message 24 is handled before the cover
        // bitmap refresh.
        uiHandler.post(activity::refreshCoverBitmap);
    }

    private void onSoundPicked(int resultCode, Intent intent) {
        // The limit passed is the duration minus the audio offset. A null result adds nothing and
        // leaves looping as it was.
        SoundInfo info = clipHelper.pickSound(resultCode, intent, getCurrentPosition(), duration - paramHandler.getAudioOffset());
        if (info != null) {
            paramHandler.addSound(info, true);
            setLoopEnabled(false);
        }
    }

    private void updateTimelineHeight(int height, int mode) {
        // While a level is selected in audio mode, the timeline layout is left untouched.
        if (isAudioMode && editMenuFragment.hasLevelSelection()) {
            return;
        }
        centerlineView.setMode(dataGroupContainer.getVisibility() == View.VISIBLE);
        centerlineView.setMode(mode);
        if (isAudioMode) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) timeLineView.getLayoutParams();
            // Layout params are reassigned only when the height changes, so an unchanged height
            // causes no relayout.
            if (layoutParams.height != height) {
                layoutParams.height = height;
                timeLineView.setLayoutParams(layoutParams);
            }
        }
    }

    private void onCoverResult(int resultCode, Intent intent) {
        // These run for every result, including cancel, so the menu and the edit type held in
        // savedEditMode always come back. savedEditMode is then cleared.
        setViewShown(R.id.hsv_menu, true);
        paramHandler.setEditType(savedEditMode);
        savedEditMode = 0;
        if (resultCode == Activity.RESULT_OK && intent != null) {
            MediaCoverInfo coverInfo = (MediaCoverInfo) intent.getParcelableExtra("extra_cover");
            if (coverInfo == null) {
                return;
            }
            setEditTip(getString(R.string.prompt_cover), 13);
            paramHandler.setCoverInfo(coverInfo);
            thumbNailGroup.freshCoverBitmap();
            setEditMode(13);
        }
    }

    private void exportScenesWithSize(int[] size, int[] bounds) {
        // Width over height as a float. For example, 1080 x 1920 gives 0.5625.
        float ratio = size[0] * 1.0f / size[1];
        AbstractEditActivity activity = this;
        clipHelper.exportScenes(this, paramHandler, sceneList, ratio, bounds, videoSize, activity::scheduleCoverRefresh);
    }

    private void switchToAudioMenu() {
        editMenuFragment = editController.getEditMenuFragment();
        editMenuFragment.onLevelClicked(2);
        paramHandler.setEditType(4);
        showDataMenu();
        setMenuTitle(getString(R.string.edit_menu_audio));
    }

    final void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    private void showDataMenu() {
        dataGroupView.setStartY();
        if (isAudioMode) {
            audioView.setVisibility(View.GONE);
            if (isAudioMode) {
                dataGroupContainer.setVisibility(View.VISIBLE);
                if (paramHandler.getEditType() == 4) {
                    audioLineView.setVisibility(View.GONE);
                }
            } else {
                setSelectionEnabled(false);
            }
            dataGroupView.start(paramHandler, null);
        }
        // The timeline takes 30% of the base height in mode 1 while the data menu is shown, and -1
        // clears the thumbnail selection.
        updateTimelineHeight((int) (TimelineConstants.baseHeight * 0.3f), 1);
        thumbNailGroup.setIndex(-1);
    }

    private void applyCanvasSize(int width, int height, boolean flag) {
        int[] size = {width, height};
        // sizeCopy is the same array as size, not a copy. The lambda below reads it when the
        // callback runs.
        int[] sizeCopy = size;
        // Taken from the container's current size, so both are 0 before layout.
        int[] previewSize = {previewContainer.getWidth(), previewContainer.getHeight()};
        com.pelvovik.mvp.model.SceneSizeCalculator sizeCalculator = new com.pelvovik.mvp.model.SceneSizeCalculator();
        int count = sceneList.size();
        for (int i = 0; i < count; i++) {
            sizeCalculator.computeSize(this, sceneList.get(i), sizeCopy, previewSize);
        }
        AbstractEditActivity activity = this;
        TimeUtils.computeBounds(sizeCopy, previewSize, videoSize, paramHandler, virtualVideo, videoView, () -> activity.exportScenesWithSize(sizeCopy, previewSize));
        refreshObjectShow(flag, previewSize);
    }

    /**
     * Splits the audio of the selected clip into its own sound and mutes the clip, or undoes that
     * by restoring the mix factor held in its VideoOb. Edit type 5 works on the selected collage
     * item and type 1 on the current scene. Other types change nothing before setEditMode.
     */
    private void toggleAudioSeparate() {
        int editType = paramHandler.getEditType();
        if (editType == 5) {
            TimeDataInfo<Object> currentData = dataGroupView.getCurrentData();
            if (currentData == null) {
                return;
            }
            MediaObject mediaObject = paramHandler.getCollageInfo(currentData.getIndex()).getMediaObject();
            VideoOb tag = (VideoOb) mediaObject.getTag();
            // The VideoOb tag is created on first use so the separate flag and mix factor have
            // somewhere to be kept.
            if (tag == null) {
                tag = VideoOb.createVideoOb(mediaObject.getMediaPath());
                mediaObject.setTag(tag);
            }
            if (tag.isAudioSeparate()) {
                setEditTip(getString(R.string.edit_menu_audio_restore), editType);
                tag.setAudioSeparate(false);
                mediaObject.setMixFactor(tag.getMixFactor());
                prepareEditMode();
            } else {
                setEditTip(getString(R.string.edit_menu_audio_separate), editType);
                // The sound spans the clip's trim range, converted to timeline time.
                addSoundFromMedia(mediaObject, TimeUtils.toTime(mediaObject.getTrimStart()), TimeUtils.toTime(mediaObject.getTrimEnd()));
                tag.setAudioSeparate(true);
                mediaObject.setMixFactor(0);
                // Type 5 always moves to the audio menu. Type 1 does so only in audio mode.
                switchToAudioMenu();
                setLoopEnabled(false);
            }
        } else if (editType == 1) {
            MediaObject object = (MediaObject) getCurrentScene().getAllMedia().get(0);
            VideoOb tag = (VideoOb) object.getTag();
            if (tag == null) {
                tag = VideoOb.createVideoOb(object.getMediaPath());
                object.setTag(tag);
            }
            if (tag.isAudioSeparate()) {
                setEditTip(getString(R.string.edit_menu_audio_restore), editType);
                tag.setAudioSeparate(false);
                object.setMixFactor(tag.getMixFactor());
                prepareEditMode();
            } else {
                setEditTip(getString(R.string.edit_menu_audio_separate), editType);
                int[] location = getLocation();
                paramHandler.setEditType(1);
                addSoundFromMedia(object, location[0], location[1]);
                tag.setAudioSeparate(true);
                object.setMixFactor(0);
                setLoopEnabled(false);
                if (isAudioMode) {
                    switchToAudioMenu();
                }
            }
        }
        // Uses the type read on entry, even when switchToAudioMenu has set the edit type to 4.
        setEditMode(editType);
    }

    private void setInteractionLocked(boolean locked) {
        interactionLocked = locked;
        // Only unlocking touches the clip controller, and it turns clip editing off.
        if (!locked) {
            clipController.setClipEditable(false);
        }
    }

    private void onCropResult(int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK && intent != null) {
            Scene cropScene = (Scene) intent.getParcelableExtra("intent_extra_scene");
            if (cropScene == null) {
                return;
            }
            setEditTip(getString(R.string.edit_menu_crop), 5);
            CollageInfo info = paramHandler.getCollageInfo(dataGroupView.getCurrentData().getIndex());
            List<MediaObject> allMedia = cropScene.getAllMedia();
            MediaObject cropMedia = allMedia.get(0);
            MediaObject mediaObject = info.getMediaObject();
            VideoOb tag;
            RectF clipRectF;
            RectF cropRect;
            RectF showRectF;
            float baseLength;
            float heightValue;
            float cropRatio;
            float scaleX;
            float scaleY;
            // Collages with added text are rebuilt as a new MediaObject from the original image,
            // which then replaces the old one in the video and in the PIP effects. Otherwise the
            // existing media is changed in place.
            if (info.getAddTextList().size() > 0) {
                try {
                    info.setAddTextCrop(cropMedia.getClipRectF());
                    MediaObject newMedia = new MediaObject(info.getAddTextOriginalImageUrl());
                    clipRectF = mediaObject.getClipRectF();
                    newMedia.setClipRectF(cropMedia.getClipRectF());
                    syncMediaState(newMedia, mediaObject, false);
                    cropRect = cropMedia.getClipRectF();
                    showRectF = mediaObject.getShowRectF();
                    // Fit the show area to the new crop when its aspect ratio changed
                    if ((!clipRectF.isEmpty() || !cropRect.isEmpty()) && (clipRectF.isEmpty() || cropRect.isEmpty() || Math.abs(cropRect.width() / cropRect.height() - clipRectF.width() / clipRectF.height()) > 0.001f)) {
                        // The base length is the preview side chosen by aspectRatio when nothing
                        // is shown yet. Otherwise it is the longer side of the current show area,
                        // in pixels.
                        if (showRectF.isEmpty()) {
                            baseLength = aspectRatio > 1.0f ? previewContainer.getWidth() : previewContainer.getHeight();
                        } else {
                            baseLength = Math.max(showRectF.width() * previewContainer.getWidth(), showRectF.height() * previewContainer.getHeight());
                        }
                        // Fits the crop ratio inside a baseLength square. With 1000, a ratio of 2
                        // gives 1000 x 500 and a ratio of 0.5 gives 500 x 1000.
                        cropRatio = cropRect.width() / cropRect.height();
                        if (cropRatio > 1.0f) {
                            heightValue = baseLength / cropRatio;
                        } else {
                            heightValue = baseLength;
                            baseLength = cropRatio * baseLength;
                        }
                        // Converts back to fractions of the preview. For example, 1000 x 500 in a
                        // 1000 x 2000 preview gives 1.0 and 0.25, which are then placed around the
                        // old center.
                        scaleX = baseLength / previewContainer.getWidth();
                        scaleY = heightValue / previewContainer.getHeight();
                        // Media placed by corner points keep their points. Only rect placement is
                        // resized.
                        if (!mediaObject.isShowByRectF()) {
                            newMedia.setShowPointFs(mediaObject.getLt(), mediaObject.getRt(), mediaObject.getLb(), mediaObject.getRb());
                        } else {
                            float halfW = scaleX / 2.0f;
                            float halfH = scaleY / 2.0f;
                            newMedia.setShowRectF(new RectF(showRectF.centerX() - halfW, showRectF.centerY() - halfH, showRectF.centerX() + halfW, showRectF.centerY() + halfH));
                        }
                    }
                    DataManager.removeCollage(virtualVideo, info);
                    // The new media runs no longer than the old one, nor longer than its own
                    // intrinsic length.
                    newMedia.setTimeRange(0.0f, Math.min(mediaObject.getDuration(), newMedia.getIntrinsicDuration()));
                    if (newMedia.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                        newMedia.setClearImageDefaultAnimation(true);
                    }
                    // The span is read before setMedia and written back after it, so the
                    // replacement keeps the same place on the timeline.
                    long startTime = info.getStart();
                    long endTime = info.getEnd();
                    info.setMedia(newMedia, null);
                    info.updateLineTime(TimeUtils.toTimelineTime(startTime), TimeUtils.toTimelineTime(endTime));
                    MediaUtils.updateCollagePip(paramHandler, info, virtualVideo);
                    AbstractEditActivity activity = this;
                    ThumbnailLoader.getInstance().start(this, paramHandler.getCollageInfoList(), dataGroupView.getCurrentData().getIndex(), activity::invalidateDataViewOnUi);
                    MediaUtils.updatePipMedia(paramHandler.getPipEffects(), newMedia, info, virtualVideo);
                    editMenuFragment.bindPipInfo(info);
                    int index = dataGroupView.getIndex();
                    dataGroupView.setIndex(index);
                    editController.updateItemSelection(index);
                    paramHandler.setLastAction(5);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            } else {
                tag = (VideoOb) cropMedia.getTag();
                if (tag != null) {
                    VideoOb tag1 = (VideoOb) mediaObject.getTag();
                    if (tag1 != null) {
                        tag1.setCropMode(tag.getCropMode());
                    } else {
                        mediaObject.setTag(tag);
                    }
                }
                mediaObject.setAnimationList_2(null);
                clipRectF = mediaObject.getClipRectF();
                mediaObject.setClipRectF(cropMedia.getClipRectF());
                info.setAddTextCrop(cropMedia.getClipRectF());
                cropRect = cropMedia.getClipRectF();
                showRectF = mediaObject.getShowRectF();
                // Same refit test and sizing as the added-text branch, applied to the existing
                // media.
                if ((!clipRectF.isEmpty() || !cropRect.isEmpty()) && (clipRectF.isEmpty() || cropRect.isEmpty() || Math.abs(cropRect.width() / cropRect.height() - clipRectF.width() / clipRectF.height()) > 0.001f)) {
                    if (showRectF.isEmpty()) {
                        baseLength = aspectRatio > 1.0f ? previewContainer.getWidth() : previewContainer.getHeight();
                    } else {
                        baseLength = Math.max(showRectF.width() * previewContainer.getWidth(), showRectF.height() * previewContainer.getHeight());
                    }
                    cropRatio = cropRect.width() / cropRect.height();
                    if (cropRatio > 1.0f) {
                        heightValue = baseLength / cropRatio;
                    } else {
                        heightValue = baseLength;
                        baseLength = cropRatio * baseLength;
                    }
                    scaleX = baseLength / previewContainer.getWidth();
                    scaleY = heightValue / previewContainer.getHeight();
                    if (!mediaObject.isShowByRectF()) {
                        mediaObject.setShowPointFs(mediaObject.getLt(), mediaObject.getRt(), mediaObject.getLb(), mediaObject.getRb());
                    } else {
                        float halfW = scaleX / 2.0f;
                        float halfH = scaleY / 2.0f;
                        mediaObject.setShowRectF(new RectF(showRectF.centerX() - halfW, showRectF.centerY() - halfH, showRectF.centerX() + halfW, showRectF.centerY() + halfH));
                    }
                }
                // A rotation change also refreshes the keyframe data, and the drag view takes the
                // opposite angle.
                if (mediaObject.getShowAngle() != cropMedia.getShowAngle()) {
                    mediaObject.setShowAngle(cropMedia.getShowAngle());
                    keyFrameEditor.refreshSceneData(paramHandler.getCollageInfo(dataGroupView.getCurrentData().getIndex()), true);
                    dragMediaView.setAngle(-mediaObject.getShowAngle());
                }
                if (cropMedia.getFlipType() != mediaObject.getFlipType()) {
                    mediaObject.setFlipType(cropMedia.getFlipType());
                }
                mediaObject.refresh();
            }
            editController.updateItemSelection(dataGroupView.getCurrentData().getIndex());
            setEditMode(5);
        }
    }

    private void hidePreviewOverlay() {
        setCropPreview(false);
    }

    private void onCopyAction() {
        int editType = paramHandler.getEditType();
        // Clip state is cleared before any copy path runs.
        clipController.clearClipState();
        if (editType == 5) {
            editController.clearPipSelection();
        } else if (editType == 1) {
            paramHandler.startAction(getString(R.string.edit_menu_copy));
            // End of the current scene's range, taken before the copy is inserted.
            int rangeStart = getSceneRange(currentIndex)[1];
            int oldDuration = duration;
            new ArrayList<>();
            Scene scene = getCurrentScene().copy();
            if (paramHandler.getThemeData() != null) {
                // With a theme, the copy goes through insertScene and none of the steps below run.
                insertScene(scene);
                return;
            }
            int addedDuration = TimeUtils.toTime(scene.getDuration()) + 0;
            sceneList.add(currentIndex + 1, scene);
            thumbNailGroup.addScene(currentIndex + 1, scene);
            currentSceneIndex = getSceneRange(currentIndex)[0];
            // Later data moves by the copy's duration, counted from the end of the original scene.
            paramHandler.applyTimeRange(rangeStart, oldDuration, addedDuration);
            if (isAudioMode) {
                uiHandler.removeMessages(28);
                uiHandler.sendEmptyMessage(28);
            }
            setLoopEnabled(true);
            // Selection then moves to the copy, which sits right after the original.
            seekToAndNotify(getSceneRange(currentIndex + 1)[0]);
            setEditMode(1);
            thumbNailGroup.setIndex(currentIndex + 1);
            thumbNailGroup.refresh();
            setCurrentIndex(currentIndex + 1);
        } else {
            TimeDataInfo<Object> currentData = dataGroupView.getCurrentData();
            if (currentData == null) {
                showToastRes(R.string.unknown_mistake);
            } else if (!currentData.onCopy(duration)) {
                showToastRes(R.string.error_copy_no);
            } else {
                paramHandler.pasteAt(getCurrentPosition());
            }
        }
    }

    private void selectData(int id) {
        Log.e(tag, "setSelectData: " + isAudioMode + " " + id);
        // Outside audio mode, the timeline switches to this id and selection is turned off. In
        // audio mode, only the data group is restarted and selected.
        if (!isAudioMode) {
            timeLineView.setId(id);
            dataGroupView.start(paramHandler, null);
            setSelectionEnabled(false);
            dataGroupView.setSelectId(id);
            updateCollapseState();
        } else {
            dataGroupView.start(paramHandler, null);
            dataGroupView.setSelectId(id);
        }
    }

    private void onReplaceTextResult(int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK && intent != null) {
            paramHandler.startActionWithType(getString(R.string.edit_menu_replace), 5);
            String stringExtra = intent.getStringExtra("extra_pip_text");
            ArrayList parcelableArrayListExtra = intent.getParcelableArrayListExtra("extra_pip_text_list");
            MediaObject object;
            try {
                object = new MediaObject(stringExtra);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
                object = null;
            }
            if (object == null) {
                return;
            }
            CollageInfo info = paramHandler.getCollageInfo(dataGroupView.getCurrentData().getIndex());
            info.setAddTextList(parcelableArrayListExtra);
            MediaObject mediaObject = info.getMediaObject();
            // The old id is kept so that untagged PIP effects still pointing at the old media can
            // be matched after the replacement.
            int mediaId = mediaObject.getId();
            syncMediaState(object, mediaObject, false);
            DataManager.removeCollage(virtualVideo, info);
            object.setTimeRange(0.0f, Math.min(mediaObject.getDuration(), object.getIntrinsicDuration()));
            if (object.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                object.setClearImageDefaultAnimation(true);
            }
            long startTime = info.getStart();
            long endTime = info.getEnd();
            info.setMedia(object, null);
            info.updateLineTime(TimeUtils.toTimelineTime(startTime), TimeUtils.toTimelineTime(endTime));
            info.getMediaObject().refresh();
            MediaUtils.updateCollagePip(paramHandler, info, virtualVideo);
            AbstractEditActivity activity = this;
            ThumbnailLoader.getInstance().start(this, paramHandler.getCollageInfoList(), dataGroupView.getCurrentData().getIndex(), activity::invalidateTimelineOnUi);
            ArrayList<ExtEffectInfo> list = paramHandler.getPipEffects();
            if (list != null && list.size() > 0) {
                Iterator<ExtEffectInfo> iterator = list.iterator();
                while (iterator.hasNext()) {
                    EffectInfo effect = iterator.next();
                    MediaObject pipMediaobject = effect.getPIPMediaobject();
                    if (pipMediaobject != null) {
                        // Tagged effects match by PIP id, and untagged ones by the old media id.
                        EffectsTag tag = (EffectsTag) effect.getTag();
                        if (tag == null) {
                            if (pipMediaobject.getId() == mediaId) {
                                effect.setPIPMediaobject(object);
                            }
                        } else if (tag.getPipId() == info.getId()) {
                            effect.setPIPMediaobject(object);
                        }
                    }
                }
            }
            editMenuFragment.bindPipInfo(info);
            int index = dataGroupView.getIndex();
            dataGroupView.setIndex(index);
            editController.updateItemSelection(index);
            paramHandler.setLastAction(5);
        }
    }
}
