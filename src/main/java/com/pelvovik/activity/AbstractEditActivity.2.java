package com.pelvovik.activity;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.pelvovik.R;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.ThemeManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.edit.AudioLineView;
import com.pelvovik.ui.edit.AudioView;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.whisper.ResultText;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownListener;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.models.EffectInfo;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.models.Scene;
import com.vecore.models.Transition;
import app.edit.ui.VideoReverser;
import app.edit.ui.EditMenuHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import app.edit.data.ParamHandler;
import app.edit.data.EditController;
import app.edit.data.ExportPanel;
import app.edit.callback.PlayerListener;
import app.edit.callback.PipController;
import app.edit.callback.PositionListener;
import app.edit.callback.TimelineCallback;
import app.edit.callback.PlaybackSource;
import app.edit.callback.TrackPanel;
import app.edit.callback.EditorView;
import app.edit.callback.PanelController;
import app.media.ThumbnailLoader;
import app.media.TimeUtils;
import app.media.PathUtils2;
import app.media.BackupRecoverHelper;
import app.media.TimelineConstants;
import app.edit.preview.FaceStickerHandler;

import app.editor.MediaUtils;
import app.editor.MediaCopyHelper;

public abstract class AbstractEditActivity extends BaseActivity implements View.OnClickListener, EditorView, TimelineCallback, TrackPanel,
        PlaybackSource, PanelController, PipController {

    private static SoundInfo selectedSound;

    long clickTimestamp;

    AudioView audioView;

    ThumbNailLineGroup thumbNailGroup;

    private AudioLineView audioLineView;

    DataTimeLineView timeLineView;

    DataGroupView dataGroupView;

    EditMenuFragment editMenuFragment;

    LinearLayout dataGroupContainer;

    private boolean exampleExport;

    EditMenuHandler editController;

    private VirtualVideoView videoView;

    VirtualVideo virtualVideo;

    ParamHandler paramHandler;
    int currentSceneIndex;

    List<Scene> sceneList;

    private LinearLayout timelineContainer;

    private RelativeLayout controlLayout;

    private TextView hintText, subtitleText;

    private ArrayList<ResultText> resultTexts;
    private boolean isDragging;

    /**
     * Caption animations that still have to be downloaded
     */
    private final ArrayList<AnimInfo> animList;
    private final int initialWidth;
    private final int initialHeight;
    private final int initialOffset;
    private final boolean exampleImport2;
    boolean isAudioMode;

    private LinearLayout bottomMenuLayout;

    CenterlineView centerlineView;
    private EditController clipController;

    private int maxTime;

    private SparseArray<PositionListener> playbackListeners;

    private int lastMode;

    int duration;
    private ImageView ivToolSticker, clipIcon, ivPreviewClose, visibleButton;
    private ExportPanel configHolder;

    ImageView timelineHandle;
    private boolean backupRecovered;
    private int menuIndex;

    Handler uiHandler;

    int currentIndex;
    private int animFrameIndex;
    private Transition transition;
    private EffectInfo currentEffect;
    private boolean hasFreezeFrame;
    private int savedEditMode;

    private FrameLayout previewContainer;

    private void handleMessage(Message message) {
        if (message.what == 33) {
            onPositionChanged(getCurrentPosition());
        } else if (message.what == 32) {

            ivPreviewClose.setVisibility(View.GONE);
        } else if (message.what == 24) {
            onRefresh2();
            setLoopEnabled(true);
        } else if (message.what == 25) {
            // Message 25 carries the snapshot path posted by createFreezeFrame. An empty or null
            // path means nothing is inserted.
            String freezePath = (String) message.obj;
            if (!TextUtils.isEmpty(freezePath)) {
                int index = getCurrentSceneIndex();
                // The show area is copied from the first media before splitting, so the freeze
                // frame can reuse its rect or four corner points afterwards.
                MediaObject sceneMedia = sceneList.get(index).getAllMedia().get(0);
                MediaObject trackMedia = sceneMedia.copy();
                setEditTip(getString(R.string.edit_menu_freeze), 37);
                // When the split succeeds, the freeze scene goes right after the scene at index.
                // Its range is read only after insertion, so selectTimes[0] is the freeze frame's
                // own start.
                if (splitScene2(null, false, true)) {
                    MediaObject mediaObject = MediaUtils.createMediaObject(freezePath);
                    if (mediaObject != null) {
                        Scene scene = VirtualVideo.createScene();
                        scene.addMedia(mediaObject);
                        sceneList.add(index + 1, scene);
                        thumbNailGroup.addScene(index + 1, scene);
                        if (paramHandler.getMenuType() != 6) {
                            prepareEditMode();
                        }
                        int[] selectTimes = getSceneRange(index + 1);
                        // The insert point, the current duration and the freeze length in
                        // milliseconds are passed on to shift the timeline data.
                        paramHandler.insertDuration(selectTimes[0], duration, TimeUtils.toMilliseconds(mediaObject.getDuration()));

                        ArrayList<EffectInfo> effectInfos = new ArrayList<EffectInfo>();
                        currentEffect.setTimelineRange(0.0F, 0.0F);
                        effectInfos.add(currentEffect);
                        mediaObject.setEffectInfos(effectInfos);
                        // The freeze frame uses whichever form the source media used: four corner
                        // points or a rect.
                        if (!trackMedia.isShowByRectF())
                            mediaObject.setShowPointFs(trackMedia.getLt(), trackMedia.getRt(), trackMedia.getLb(), trackMedia.getRb());
                        else {
                            mediaObject.setShowRectF(trackMedia.getShowRectF());
                        }
                        hasFreezeFrame = true;
                        setLoopEnabled(true);
                        seekToAndNotify(selectTimes[0]);
                    } else {
                        thumbNailGroup.refreshView();
                        showToast2(getString(R.string.error_freeze_failure));
                    }
                    // Edit mode 1 is set whether or not the snapshot media could be created.
                    setEditMode(1);

                } else {
                    // An index out of range skips the insert silently, with no toast.
                    if (index >= 0 && index < sceneList.size()) {
                        MediaObject mediaObject = MediaUtils.createMediaObject(freezePath);
                        if (mediaObject != null) {
                            Scene scene = VirtualVideo.createScene();
                            int[] range = getSceneRange(index);
                            scene.addMedia(mediaObject);
                            int selectTime;
                            // Insert before the scene when the playhead sits at its start
                            if (Math.abs(getCurrentPosition() - range[0]) < 100) {
                                sceneList.add(index, scene);
                                thumbNailGroup.addScene(index, scene);
                                selectTime = range[0];
                            } else {
                                sceneList.add(index + 1, scene);
                                thumbNailGroup.addScene(index + 1, scene);
                                selectTime = range[1];
                            }
                            if (paramHandler.getMenuType() != 6) {
                                prepareEditMode();
                            }
                            paramHandler.insertDuration(selectTime, duration, TimeUtils.toMilliseconds(mediaObject.getDuration()));
                            ArrayList<EffectInfo> effectInfos = new ArrayList<EffectInfo>();
                            currentEffect.setTimelineRange(0.0F, 0.0F);
                            effectInfos.add(currentEffect);
                            mediaObject.setEffectInfos(effectInfos);
                            if (!trackMedia.isShowByRectF())
                                mediaObject.setShowPointFs(trackMedia.getLt(), trackMedia.getRt(), trackMedia.getLb(), trackMedia.getRb());
                            else {
                                mediaObject.setShowRectF(trackMedia.getShowRectF());
                            }
                            setLoopEnabled(true);
                            seekToAndNotify(selectTime);
                        } else {
                            showToast2(getString(R.string.error_freeze_failure));
                        }
                        setEditMode(1);
                    }
                }
            }
            // This refresh runs for every message 25, including when the snapshot path is empty.
            onRefresh2();
        } else if (message.what == 26) {
            controlLayout.setVisibility(View.GONE);
        } else if (message.what == 27) {
            Animation topOutAnim = AnimationUtils.loadAnimation(this, R.anim.top_out);
            hintText.startAnimation(topOutAnim);
            topOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    hintText.setVisibility(View.GONE);

                }
            });
        } else if (message.what == 28) {
            // The data group is rebuilt only while it is visible, and the selected id is kept. 0
            // is used when nothing was selected.
            if (dataGroupContainer.getVisibility() == View.VISIBLE) {
                TimeDataInfo<Object> currentData = dataGroupView.getCurrentData();
                int id = 0;
                if (currentData != null) {
                    id = currentData.getId();
                }
                dataGroupView.start(paramHandler, null);
                dataGroupView.setSelectId(id);
            }
        } else if (message.what == 29) {

            if (thumbNailGroup != null) {
                thumbNailGroup.freshCoverBitmap();
            }

        } else if (message.what == 31) {
            generateCoverIfNeeded();
        } else if (message.what == 34) {
            // Faces are refreshed only when the face list is non-empty.
            if (paramHandler.getFaceList().size() > 0) {
                FaceStickerHandler.getInstance().refreshFaces();
            }
        } else if (message.what == 35) {
            trimSoundsToEnd();
        }
    }

    private void syncMediaState(MediaObject from, MediaObject to, boolean syncDuration) {
        MediaCopyHelper.copyProperties(from, to, paramHandler.getEditConfig(), syncDuration);
    }

    /**
     * While the edit settings are shown, setting_bg is visible but disabled, and the export, size
     * and close buttons are hidden.
     */
    private void setEditButtonsVisible(boolean visible) {
        if (visible) {
            findView(R.id.setting_bg).setVisibility(View.VISIBLE);
            findView(R.id.setting_bg).setEnabled(false);
            findView(R.id.btnExport).setVisibility(View.GONE);
            findView(R.id.btn_export_template).setVisibility(View.GONE);
            findView(R.id.btn_size).setVisibility(View.GONE);
            findView(R.id.btnClose).setVisibility(View.GONE);
        } else {
            findView(R.id.setting_bg).setVisibility(View.GONE);
            findView(R.id.setting_bg).setEnabled(true);
            findView(R.id.btnExport).setVisibility(View.VISIBLE);
            updateTemplateVisibility();
            findView(R.id.btn_size).setVisibility(View.VISIBLE);
            findView(R.id.btnClose).setVisibility(View.VISIBLE);
        }
    }

    private void playFromStart() {
        seekToAndNotify(0);
        onVideoStart();
    }

    /**
     * The sound is passed through a static field, not the intent, and it outlives this call.
     * postion is used as the request code.
     */
    public static void startWithScenes(Activity activity, ArrayList<Scene> list, SoundInfo soundInfo, int postion) {
        Intent intent = new Intent(activity, EditActivity.class);
        intent.putParcelableArrayListExtra("intent_extra_scene", list);
        intent.putExtra("example_import", false);
        intent.putExtra("example_export", false);
        selectedSound = soundInfo;
        activity.startActivityForResult(intent, postion);
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    private void handleReplaceMediaResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && null != data) {
            // beginEdit and commitEdit are paired with the same type 5.
            paramHandler.beginEdit(getString(R.string.edit_menu_replace), 5);
            ArrayList<MediaObject> list = data.getParcelableArrayListExtra("album_result");
            if (list != null) {
                MediaObject mediaObject = list.get(0);
                if (mediaObject == null) return;
                CollageInfo collageInfo = paramHandler.getCollage(dataGroupView.getCurrentData().getIndex());
                MediaObject oldMediaObject = collageInfo.getMediaObject();
                collageInfo.setAddTextOriginalImageUrl(mediaObject.getMediaPath());
                // Properties are synced while the old collage is still attached, before it is
                // removed from the video.
                syncMediaState(mediaObject, oldMediaObject, true);
                DataManager.removeCollage(virtualVideo, collageInfo);

                // The new media is clipped to the shorter of the old duration and its own length.
                // Example: an old slot of 8 s with a 5 s clip gives a range of 0 to 5 s.
                mediaObject.setTimeRange(0, Math.min(oldMediaObject.getDuration(), mediaObject.getIntrinsicDuration()));
                if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    mediaObject.setClearImageDefaultAnimation(true);
                }
                // The old start and end are captured before setMedia so the collage keeps its
                // place on the timeline. updateLineTime expects seconds.
                long start = collageInfo.getStart();
                long end = collageInfo.getEnd();

                collageInfo.setMedia(mediaObject, null);
                collageInfo.updateLineTime(TimeUtils.toSeconds(start), TimeUtils.toSeconds(end));
                collageInfo.getMediaObject().refresh();
                MediaUtils.updateCollagePip(paramHandler, collageInfo, virtualVideo
                );
                ThumbnailLoader.getInstance().start(this, paramHandler.getCollageList(), dataGroupView.getCurrentData().getIndex(), () -> {
                    refreshPlaybackIfNeeded();
                });
                MediaUtils.updatePipMedia(paramHandler.getPipList(), mediaObject, collageInfo, virtualVideo);
                editMenuFragment.bindPipInfo(collageInfo);
            }
            // The current index is re-applied so the data view and the controller agree on the
            // selection.
            int index = dataGroupView.getIndex();
            dataGroupView.setIndex(index);
            editController.setSelectedIndex(index);

            paramHandler.commitEdit(5);
        }
    }

    private void setControlsVisible(boolean visible) {
        findView(R.id.ll_control).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        int editMode = paramHandler.getMenuType();
        // The cover is hidden in every menu type except 1, 3 and 5.
        if (editMode != 1 && editMode != 3 && editMode != 5) {
            setCoverVisible(false);
        }
    }

    /**
     * Runs on a pool thread, see createFreezeFrameAsync. The snapshot path is handed back through
     * uiHandler as message 25.
     */
    private void createFreezeFrame(Scene scene, float freezeTime) {

        // Aspect ratio of the first media, e.g. 1920x1080 gives 1.78. It falls back to the
        // player's video size when this comes out zero or less.
        float ratio = scene.getAllMedia().get((0)).getWidth() * 1f / scene.getAllMedia().get((0)).getHeight();
        if (ratio <= 0) {
            ratio = videoView.getVideoWidth() * 1f / videoView.getVideoHeight();
        }
        String path = MediaUtils.extractSnapshot(this, ratio, scene, freezeTime);
        uiHandler.obtainMessage(25, path).sendToTarget();

    }

    public static void startWithExampleFlags(Activity activity, boolean isExampleImport, boolean isExampleExport, ArrayList<Scene> list, int postion) {
        Intent intent = new Intent(activity, EditActivity.class);
        intent.putParcelableArrayListExtra("intent_extra_scene", list);
        intent.putExtra("example_import", isExampleImport);
        intent.putExtra("example_export", isExampleExport);
        activity.startActivityForResult(intent, postion);
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * This does nothing unless the menu fragment is in state 0. It pops one menu level; a positive
     * level returns to that menu, anything else resets the menus fully.
     */
    final void prepareEditMode() {

        int state = editController.getCurrentFragmentState();

        if (state != 0) return;

        if (findView(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
            hideMenuFragment();
        }

        if (editMenuFragment == null) {
            editMenuFragment = editController.getEditMenuFragment();
        }
        int fragLevel = editMenuFragment.popMenuLevel();

        if (fragLevel > 0) {//返回下一级菜单
            paramHandler.setMenuType(fragLevel);

            thumbNailGroup.setIndex(-1);
            isDragging = false;
            hideMenuContainer();
            setMenuPanelShown(false);

        } else {
            resetMenuState();

        }
    }

    private void createFreezeFrameAsync(float freezeTime, Scene scene) {
        ThreadPoolUtils.executeEx(() -> createFreezeFrame(scene, freezeTime));
    }

    private void invalidateDataView() {
        dataGroupView.invalidate();
    }

    /**
     * Only PlayerListener entries are told about completion. Plain PositionListeners receive
     * positions only, through dispatchPosition. A null map makes this a no-op.
     */
    private void dispatchCompletion() {
        if (playbackListeners == null) return;
        for (int i = 0; i < playbackListeners.size(); i++) {
            PositionListener listener = playbackListeners.valueAt(i);
            if (listener instanceof PlayerListener) {
                ((PlayerListener) listener).onCompletion();
            }
        }
    }

    /**
     * maxTime is cleared before the timeline width is recomputed from duration. Pending message 27
     * is removed so the hint's hide animation does not run after the hint is hidden here.
     */
    private void resetMenuState() {
        setViewShown(R.id.hsv_menu, true);

        savedEditMode = 0;
        paramHandler.setMenuType(0);
        setMenuPanelShown(false);

        editController.setSelectedIndex(-1);
        previewContainer.removeAllViews();
        previewContainer.setVisibility(View.VISIBLE);
        if (isAudioMode) {
            audioView.setVisibility(View.VISIBLE);
            audioView.invalidate();
        }
        thumbNailGroup.setIndex(-1);
        thumbNailGroup.setHideHandle(false);

        findView(R.id.paint_view).setVisibility(View.GONE);

        if (!isAudioMode) {
            showDataTimeline(true);
            dataGroupView.setIndex(-1);
        } else {
            dataGroupView.setIndex(-1);
            dataGroupContainer.setVisibility(View.GONE);
            audioLineView.setVisibility(View.VISIBLE);
        }
        isDragging = false;
        hideMenuContainer();
        maxTime = 0;
        updateTimelineWidth(duration);
        setControlsVisible(true);

        findView(R.id.ll_menu).setVisibility(View.GONE);

        setPanelHeight(TimelineConstants.defaultHeight, 0);
        setPreviewToolsShown(false);

        clipController.clearSelection();
        setMenuTitle(null);

        uiHandler.removeMessages(27);
        hintText.setVisibility(View.GONE);
        timeLineView.setIndex(-1);
    }

    private void deleteCurrentScene() {
        Log.e(tag, "deleteScene: " + this);

        selectScene(thumbNailGroup.getIndex());
        if (isSelectionInvalid()) return;
        // The ending is deleted only when it is the selected, last scene. Other deletions require
        // at least one regular scene to remain: more than one scene without an ending, or more
        // than two with one. Otherwise a toast is shown.
        if (currentIndex == sceneList.size() - 1 && paramHandler.getEnding() != null) {

            sceneList.remove(currentIndex);
            thumbNailGroup.removeEnding();

            paramHandler.setEnding(null);
            prepareEditMode();

            setLoopEnabled(true);
            // Seeks 50 ms before the new end so the playhead stays inside the remaining content.
            onSeekTo(duration - 50, true);
            if (isAudioMode) {

                uiHandler.removeMessages(28);
                uiHandler.sendEmptyMessage(28);
            }
        } else if ((sceneList.size() > 1 && paramHandler.getEnding() == null) || (paramHandler.getEnding() != null && sceneList.size() > 2)) {
            setEditTip(getString(R.string.edit_menu_delete), 36);
            int[] range = getSceneRange(currentIndex);
            // The scene's range is removed from the timeline data with a negative length. Example:
            // a scene from 3000 to 7000 ms passes 3000, 7000, 7000, duration and -4000.
            paramHandler.removeTimeRange(range[0], range[1], range[1], duration, range[0] - range[1]);
            Scene oldScene = sceneList.remove(currentIndex);

            thumbNailGroup.delete(currentIndex);
            boolean update = true;
            // If the deleted scene was the last regular one, the selection moves back to the new
            // last scene, or to the scene before the ending. update = false then seeks 50 ms
            // before that scene's end instead of 50 ms after its start.
            if (currentIndex > sceneList.size() - 1) {
                if (paramHandler.getEnding() == null) {
                    currentIndex = sceneList.size() - 1;
                } else {
                    currentIndex = sceneList.size() - 2;
                }
                update = false;
            }
            thumbNailGroup.setIndex(currentIndex);
            seekToSegment(false);
            findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);
            if (!isAudioMode) {
                updateCollapseState();
                if (!isAudioMode) {
                    showDataTimeline(true);
                } else {
                    dataGroupContainer.setVisibility(View.GONE);
                }
                centerlineView.setMode(false);
            }

            // The 50 ms offset keeps the playhead inside the selected scene rather than on its
            // boundary.
            seekToAndNotify(update ? getSceneRange(currentIndex)[0] + 50 : getSceneRange(currentIndex)[1] - 50);
            setEditMode(1);
            // Deleting the first scene schedules cover generation (message 31) 10 ms later.
            if (currentIndex == 0) {
                uiHandler.sendEmptyMessageDelayed(31, 10);
            }

            if (isAudioMode) {
                if (editMenuFragment.isSubMenuShown())
                    paramHandler.setMenuType(editMenuFragment.getSubMenuType());

                uiHandler.removeMessages(28);
                uiHandler.sendEmptyMessage(28);
            }
            trimAllItemsToEnd();
            // The theme manager gets the current handler and scene list, and looping is re-enabled
            // when it ends.
            ThemeManager.getInstance().deleteScene(oldScene,
                    new ThemeManager.OnThemeCallback() {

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
                            setLoopEnabled(true);
                        }
                    });
        } else {
            showToast2(getString(R.string.error_delete_only));
        }
    }

    /**
     * Acts only in menu type 5. It posts to the UI thread, so it can be called from any thread.
     */
    private void invalidateDataViewOnUi() {
        if (dataGroupView != null && paramHandler.getMenuType() == 5) {
            runOnUiThread(() -> invalidateDataView());
        }
    }

    private void dispatchPlayingState() {
        if (playbackListeners == null) return;
        for (int i = 0; i < playbackListeners.size(); i++) {
            PositionListener listener = playbackListeners.valueAt(i);
            if (listener instanceof PlayerListener) {
                ((PlayerListener) listener).onBuffering(isPlaying());
            }
        }
    }

    private void showCollageEditor(CollageInfo collageInfo) {
        if (collageInfo == null) return;
        // The reversed media replaces the collage's media. A null collage does nothing.
        new VideoReverser(this).reverseMediaWithMenu(collageInfo.getMediaObject(), (media) -> replaceCollageMedia(collageInfo, media));
    }

    /**
     * Restores the captions of a project and downloads their missing animations.
     */
    private void restoreProject(ShortVideoInfoImp project, boolean useHandleBackup) {
        // In the backup case, recovery and scanning for missing animations run on a background
        // thread and use the preview container's current size. animList is read afterwards in
        // onEnd.
        if (project != null && project.isBackupRecover()) {
            ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                @Override
                public void onBackground() {
                    int videoWidth = previewContainer.getWidth();
                    int videoHeight = previewContainer.getHeight();
                    BackupRecoverHelper backupRecoverHelper = new BackupRecoverHelper();
                    backupRecoverHelper.recover(AbstractEditActivity.this,
                            virtualVideo, videoView,
                            paramHandler, sceneList,
                            videoWidth, videoHeight);

                    ArrayList<WordInfoExt> wordList = paramHandler.getWordList();
                    if (wordList != null && wordList.size() > 0) {
                        for (WordInfoExt wordInfo : wordList) {
                            AnimInfo inInfo = wordInfo.getRecoverInAnim();
                            if (inInfo != null && !inInfo.isDownloaded()) {
                                animList.add(inInfo);
                            }

                            AnimInfo outInfo = wordInfo.getRecoverOutAnim();
                            if (outInfo != null && !outInfo.isDownloaded()) {
                                animList.add(outInfo);
                            }
                        }
                    }

                }

                @Override
                public void onEnd() {
                    super.onEnd();

                    backupRecovered = true;
                    // Downloads start only when animations are missing and the network check is
                    // non-zero. Otherwise the counter is reset and the completion check runs
                    // directly.
                    if (animList.size() > 0 && CoreUtils.checkNetworkInfo(AbstractEditActivity.this) != 0) {
                        downloadAnimations();
                    } else {
                        menuIndex = 0;
                        checkAnimDownloads();
                    }
                }
            });
        } else {
            // Without a backup, captions are restored on the calling thread. Captions flagged by
            // isFontSize get their bubble rebuilt and are refreshed both before and after
            // registration.
            ArrayList<WordInfoExt> wordList = paramHandler.getWordList();
            if (wordList != null && wordList.size() > 0) {
                for (WordInfoExt wordInfo : wordList) {
                    wordInfo.setVirtualVideo(virtualVideo, videoView);
                    if (wordInfo.isFontSize()) {

                        wordInfo.recoverBubble();
                        wordInfo.getCaption().refresh(true, false);
                        wordInfo.registeredCaption();
                        wordInfo.getCaption().refresh(false, true);
                    }
                    AnimInfo in = wordInfo.getRecoverInAnim();
                    if (in != null && !in.isDownloaded()) {
                        animList.add(in);
                    }
                    AnimInfo out = wordInfo.getRecoverOutAnim();
                    if (out != null && !out.isDownloaded()) {
                        animList.add(out);
                    }
                }
            }

            if (animList.size() > 0 && CoreUtils.checkNetworkInfo(AbstractEditActivity.this) != 0) {
                downloadAnimations();
            } else {
                // This branch does not call checkAnimDownloads. It re-enables looping only for
                // useHandleBackup, and refreshes only when there are no result texts.
                if (useHandleBackup) {
                    setLoopEnabled(true);

                }
                if (resultTexts == null || resultTexts.size() == 0) {
                    onRefresh2();
                }


            }
        }
    }

    private void invalidateTimelineData() {
        dataGroupView.invalidate();
    }

    /**
     * Every registered listener receives the position, whatever its type.
     */
    private void dispatchPosition(int pos) {
        if (playbackListeners == null) return;
        for (int i = 0; i < playbackListeners.size(); i++) {
            PositionListener listener = playbackListeners.valueAt(i);
            listener.onGetPosition(pos);
        }
    }

    private void showSceneEditor(Scene scene) {
        // This checks the current index, not the given scene. Nothing happens when the index is
        // out of range.
        if (currentIndex >= 0 && currentIndex < sceneList.size()) {
            new VideoReverser(this).reverseSceneWithMenu(scene, (newScene) -> replaceScene(scene, newScene));
        }
    }

    /**
     * Downloads and unzips every caption animation that is not stored locally yet.
     */
    private void downloadAnimations() {
        // menuIndex counts every item that has finished, whether it was already on disk,
        // downloaded, cancelled or failed. Each download's task id is its index in animList, and
        // Finished uses that id to look up the AnimInfo, so animList must not be reordered while
        // downloads are running.
        onReset();
        menuIndex = 0;
        for (int i = 0; i < animList.size(); i++) {
            AnimInfo info = animList.get(i);
            if (FileUtils.isExist(info.getLocalFilePath())) {
                menuIndex++;
                continue;
            }
            String filePath = PathUtils2.getDownloadPath(info.getInternetFile());
            DownLoadUtils downLoadUtils = new DownLoadUtils(this, i, info.getInternetFile(), filePath);
            downLoadUtils.DownFile(new IDownListener() {
                @Override
                public void onProgress(long taskId, int progress) {

                }

                @Override
                public void Canceled(long taskId) {
                    menuIndex++;
                    checkAnimDownloads();
                }

                @Override
                public void Finished(long taskId, String path) {
                    AnimInfo info = animList.get((int) taskId);
                    try {
                        // An unzip failure is only printed. The archive is still deleted and the
                        // item is still marked downloaded and counted.
                        FileUtils.unzip(path, info.getLocalFilePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    FileUtils.deleteAll(path);
                    info.setDownloaded(true);
                    menuIndex++;
                    checkAnimDownloads();
                }

                @Override
                public void onFailed(long taskId, int arg) {
                    menuIndex++;
                    checkAnimDownloads();
                }
            });

        }
    }

    private void invalidateTimelineOnUi() {
        if (dataGroupView != null && paramHandler.getMenuType() == 5) {
            runOnUiThread(() -> invalidateTimelineData());
        }
    }

    private void dispatchPrepared() {
        if (playbackListeners == null) return;
        for (int i = 0; i < playbackListeners.size(); i++) {
            PositionListener listener = playbackListeners.valueAt(i);
            if (listener instanceof PlayerListener) {
                ((PlayerListener) listener).onPrepared();
            }
        }
    }

    /**
     * Seeks the player and reports the same position to onProgress, so views that follow progress
     * move with the seek.
     */
    final void seekToAndNotify(int pos) {
        seekTo(pos);
        onProgress(pos);
    }

}
