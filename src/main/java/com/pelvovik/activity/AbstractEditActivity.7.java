package com.pelvovik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.textimage.ExtSoundInfo;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.edit.WatermarkFragment;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.TemplateManager;
import com.pelvovik.manager.ThemeManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExportSelect;
import com.pelvovik.model.RunnablePriority;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.ruler.RulerInfo;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.model.theme.ThemeData;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.edit.AudioLineView;
import com.pelvovik.ui.edit.AudioView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.cache.CacheManager2;
import com.pelvovik.utils.face.FaceView;
import com.pelvovik.whisper.ResultText;
import com.vecore.BaseVirtual;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.base.lib.ui.PreviewFrameLayout;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.models.AnimationGroup;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.vecore.models.Transition;

import app.edit.ui.ExportHelper;
import app.edit.ui.EditMenuHandler;
import java.util.ArrayList;
import java.util.List;

import app.edit.data.EditDataHelper;
import app.edit.data.ParamHandler;
import app.edit.data.EditController;
import editdata.TemplateExportHelper;

import app.edit.callback.EditorHelper;
import app.edit.callback.PipController;
import app.edit.callback.TimelineCallback;
import app.edit.callback.PlaybackSource;
import app.edit.callback.TrackPanel;
import app.edit.callback.EditorView;
import app.edit.callback.PanelController;
import app.media.ThumbnailLoader;
import app.media.TimeUtils;
import app.media.PathUtils2;
import app.media.FloatAnimator;
import com.dalmeren.common.AppInitializer;
import app.media.CacheHolder;
import app.media.DialogUtils;
import app.editor.EndingVideoHolder;

public abstract class AbstractEditActivity extends BaseActivity implements View.OnClickListener,
        EditorView, TimelineCallback, TrackPanel, PlaybackSource, PanelController, PipController {
    /**
     * Static, so the value is shared by all instances and outlives any single activity.
     */
    private static SoundInfo selectedSound;
    EditorHelper clipHelper;
    private BaseVirtual.Size previewSize;
    private ImageView playButton;
    private TemplateInfo templateInfo;
    ThumbHorizontalScrollView thumbScrollView;
    private LinearLayout menuLayout;
    private ArrayList<ResultText> resultTexts;
    private ArrayList<SoundInfo> soundInfos;
    ThumbNailLineGroup thumbNailGroup;
    private String draftName;
    AudioView audioView;
    private AudioLineView audioLineView;
    private ViewGroup expandContainer;
    private ImageView collapseButton;
    DataGroupView dataGroupView;
    EditMenuHandler editController;
    EditMenuFragment editMenuFragment;
    ParamHandler paramHandler;
    private EditController clipController;
    private TemplateExportHelper templateHelper;
    private FrameLayout previewContainer;
    private ImageView flagImage;
    private Transition currentTransition;
    ImageView visibleButton;
    long clickTimestamp;
    int currentIndex;
    private View hintView;
    private ImageView coverImage;
    private PreviewFrameLayout previewFrame;
    private RelativeLayout topLayout;
    private VirtualVideoView videoView;
    String endingPath;
    VirtualVideo virtualVideo;
    private View contentView;
    private FaceView faceView;
    private boolean loaded = false;
    private final boolean readOnly;
    private final ArrayList<AnimInfo> animList;
    private final int sceneRequestCode;
    private final int cropRequestCode;
    private final int coverRequestCode;
    private final int musicRequestCode;
    int duration;
    List<Scene> sceneList;
    private String targetPath;
    private boolean draftSaving;
    private boolean isModified;
    private int lastEditMode;
    private ExportSelect exportSelect;
    private boolean isNormalEdit;
    private boolean exampleExport;
    private boolean exampleImport;
    private int editMode;
    private int lastPosition;
    int currentSceneIndex;
    Handler uiHandler;
    private boolean isDragging;

    private void showStickerMenu() {
        View view = previewContainer;
        if (view != null && paramHandler != null && editController != null) {
            view.setVisibility(View.VISIBLE);
            paramHandler.setEditMode(3);
            editMenuFragment = editController.getMenuFragment();
            editMenuFragment.onLevelClicked(3);
            showMenuPanel();
            setMenuTitle(getString(R.string.text_sticker));
        }
    }

    /**
     * Does nothing until the video view exists.
     */
    private void pausePlayback() {
        VirtualVideoView videoView = this.videoView;
        if (videoView == null) {
            return;
        }

        videoView.stop();
        this.playButton.setImageResource(R.drawable.btn_edit_play);
    }

    /**
     * A no-op when the current draft has no ruler info.
     */
    private static void updateRulerInfo(RulerInfo info) {
        RulerInfo rulerInfo = DraftManager.getInstance().getShortVideoInfoImp().getRulerInfo();
        if (rulerInfo != null) {
            rulerInfo.setRuler(info);
        }
    }

    /**
     * Toggles visibility of the selected item. Mode 1 acts on the first media of the current
     * scene, and mode 5 acts on the selected collage item. Hiding sets alpha to 0 rather than
     * removing the media, so the saved alpha can be put back.
     */
    private void onClickVisible() {
        int mode = paramHandler.getEditMode();
        Log.e(TAG, "onClickVisible: editMode====>" + mode);
        if (mode == 1) {
            MediaObject object = (MediaObject) getCurrentScene().getAllMedia().get(0);
            VideoOb tag = (VideoOb) object.getTag();
            // A tag is created on first use so the visibility flag and saved alpha have somewhere
            // to live.
            if (tag == null) {
                tag = VideoOb.createVideoOb(object.getMediaPath());
                object.setTag(tag);
            }
            boolean visible = !tag.isVisible();
            tag.setVisible(visible);
            if (visible) {
                visibleButton.setImageResource(R.drawable.ic_visible_n);
                object.setAlpha(tag.getAlpha());
                EditDataHelper.refreshMedia(object);
                object.refresh();
                if (!object.isShowByRectF()) {
                    object.setShowPointFs(object.getLt(), object.getRt(), object.getLb(), object.getRb());
                    getEditor().refresh();
                }
                refreshSelection(true);
            } else {
                visibleButton.setImageResource(R.drawable.ic_visible_p);
                // Remember the alpha so it can be restored when shown again
                tag.setAlpha(object.getAlpha());
                object.setAlpha(0.0F);
                EditDataHelper.refreshMedia(object);
                setLoopEnabled(true);
            }
        } else if (mode == 5) {
            TimeDataInfo<Object> currentData = dataGroupView.getCurrentData();
            if (currentData != null) {
                CollageInfo info = paramHandler.getCollageInfo(currentData.getIndex());
                MediaObject mediaObject = info.getMediaObject();
                boolean visible = !info.isVisible();
                if (visible) {
                    // The step is recorded before the flag changes, and its label names the state
                    // being switched to.
                    paramHandler.addEditStepForMode(getResources().getString(R.string.vemultitrack_visible), 5);
                } else {
                    paramHandler.addEditStepForMode(getResources().getString(R.string.vemultitrack_hide), 5);
                }
                info.setVisible(visible);
                Log.e(TAG, "onClickVisible:===> " + info.getAlpha());
                if (visible) {
                    visibleButton.setImageResource(R.drawable.ic_visible_n);
                    mediaObject.setAlpha(info.getAlpha());
                    List<AnimationGroup> animationList = info.getAnimationList();
                    // Animations are reapplied and the media refreshed only when some were saved
                    // while hidden.
                    if (animationList != null && animationList.size() > 0) {
                        for (AnimationGroup group : animationList) {
                            mediaObject.setAnimationList_2(group.getAnimationObjectList());
                        }
                        EditDataHelper.refreshMedia(mediaObject);
                        mediaObject.refresh();
                    }
                    if (!mediaObject.isShowByRectF()) {
                        mediaObject.setShowPointFs(mediaObject.getLt(), mediaObject.getRt(), mediaObject.getLb(),
                                mediaObject.getRb());
                        getEditor().refresh();
                    }
                } else {
                    visibleButton.setImageResource(R.drawable.ic_visible_p);
                    // Keep alpha and animations so they can be restored when shown again
                    info.setAlpha(mediaObject.getAlpha());
                    // Saved before the media's animations are cleared below, so showing the item
                    // again can reapply them.
                    info.setAnimationList(mediaObject.copy().getAnimGroupList());
                    mediaObject.setAnimationList_2(null);
                    mediaObject.setAlpha(0.0F);
                    EditDataHelper.refreshMedia(mediaObject);
                    mediaObject.refresh();
                }
                setEditMode(5);
            }
            refreshAtPosition(getCurrentPosition());
        }
    }

    public static Intent getEditIntent(Context context, String resultTitle, ArrayList<Scene> list, ArrayList<ResultText> resultTexts, ArrayList<ExtSoundInfo> soundTimeInfos) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra("_textTitle", resultTitle);
        intent.putParcelableArrayListExtra("intent_extra_scene", list);
        intent.putParcelableArrayListExtra("_text_sound", soundTimeInfos);
        intent.putParcelableArrayListExtra("_textList", resultTexts);
        return intent;
    }

    /**
     * Maps a timeline position in ms to the index of the scene that contains it. A position
     * exactly on a boundary belongs to the earlier scene. With durations 2000 and 3000, position
     * 2000 gives 0 and 4500 gives 1. Position 6000 runs past the end and is clamped to 1. An empty
     * scene list yields -1.
     */
    private int indexForTime(int position) {
        int sceneCount = sceneList.size();
        // A position of 0 is treated as not given and replaced by the scroll view's progress,
        // unless that progress is also 0.
        if (position == 0 && thumbScrollView.getProgress() != 0) {
            position = thumbScrollView.getProgress();
        }
        int cumulativeTime = 0;
        int sceneIndex = 0;
        while (sceneIndex < sceneCount) {
            Scene scene = sceneList.get(sceneIndex);
            cumulativeTime += TimeUtils.toMillis(scene.getDuration());
            if (position <= cumulativeTime) break;
            sceneIndex++;
        }
        return Math.min(sceneIndex, sceneCount - 1);
    }

    private boolean onHandleMessage(Message message) {
        handleMessage(message);
        return false;
    }

    private void showWatermarkMenu() {
        paramHandler.setEditMode(10);
        editController.addWatermark(new WatermarkFragment.Callback() {
            @Override
            public void onPreview(boolean show) {
                if (show) {
                    AbstractEditActivity.this.clipController.showEditFrame();
                } else {
                    AbstractEditActivity.this.clipController.hideEditFrame();
                }
            }

            @Override
            public void onSure() {
                AbstractEditActivity.this.prepareEditMode();
            }
        });
        setMenuTitle(getString(R.string.edit_menu_watermark));
    }

    /**
     * No selection or type 16 hides the menu container, and while dragging, updates are ignored.
     */
    private void updateTimeData(TimeDataInfo timeDataInfo) {
        if (timeDataInfo == null) {
            hideMenuContainer();
            return;
        }
        if (isDragging) return;
        if (timeDataInfo.getType() == 16) {
            hideMenuContainer();
            return;
        }
        updateCollapseState();
        updateToolbarState(this.thumbScrollView.getProgress(), timeDataInfo);
    }

    /**
     * Returns the selected data, or null when nothing is selected. For types 9 and 999 the edit
     * frame is also hidden when the flag is set.
     */
    private Object getCurrentDataObject(boolean bool) {
        final TimeDataInfo<Object> selectedData = dataGroupView.getCurrentData();
        if (selectedData == null)
            return null;

        boolean stopOnMedia = bool;
        if (selectedData.getType() == 9 || selectedData.getType() == 999) {
            if (stopOnMedia) {
                clipController.hideEditFrame();
            }
        }
        return dataGroupView.getCurrentData().getData();
    }

    /**
     * On the first entry only, a temporary alpha of 0.01 marks a hidden caption. That caption is
     * made fully opaque before the list is added.
     */
    private void applyWordInfos(boolean flag, ArrayList wordInfos) {
        if (flag && wordInfos.size() > 0) {
            WordInfoExt ext = (WordInfoExt) wordInfos.get(0);
            if (ext.getTempAlpha() == 0.01f) {
                ext.getCaptionItem().setAlpha(1.0f);
                ext.refresh(false);
            }
        }
        paramHandler.addWordInfos(wordInfos);
        getEditor().refresh();
        refreshData();
    }

    /**
     * Inserts a scene next to the current one and shifts the timed data after it. When a theme is
     * active, the theme manager rebuilds first and then the preview seeks to the new scene.
     */
    private void insertScene(Scene scene) {
        int index = getCurrentSceneIndex();
        ThemeData data = paramHandler.getThemeData();
        if (data != null && data.getMaterial() != null) {
            // Theme footer scenes are not counted when picking the insert position
            index = Math.max(0, index - data.getMaterial().getFootPackList().size());
        }
        // getSceneRange clamps on its own, so this end time is taken before index is normalized
        // below.
        int sceneEnd = getSceneRange(index)[1];
        // Captured before the insert so insertTime receives the total from before the new scene.
        int oldDuration = duration;
        if (index < 0 || index >= sceneList.size()) {
            index = sceneList.size();
        }
        ArrayList<Scene> list = new ArrayList<>();
        // Without an ending and with index inside the list, the scene goes right after the current
        // one, at index + 1. When an ending is set, it goes at index, before the current one. When
        // index was pushed to the list size, the scene is appended.
        int insertIndex = (paramHandler.getEnding() != null || index == sceneList.size() ? index - 1 : index) + 1;
        initScene(scene);
        list.add(scene);
        int addedDuration = TimeUtils.toMillis(scene.getDuration());
        sceneList.add(insertIndex, scene);
        thumbNailGroup.addSceneList(list, insertIndex);
        // From here currentSceneIndex holds the start time in ms of the inserted scene, which the
        // seek calls and toSeconds below consume.
        this.currentSceneIndex = getSceneRange(insertIndex)[0];
        thumbNailGroup.startLoadPicture(1);
        paramHandler.insertTime(sceneEnd, oldDuration, addedDuration);
        // Removing first leaves at most one pending message 28.
        uiHandler.removeMessages(28);
        uiHandler.sendEmptyMessage(28);
        prepareEditMode();
        setEditMode(1);
        if (data == null) {
            setLoopEnabled(true);
            thumbScrollView.post(() -> refreshCurrentSceneLater());
        } else {
            // Only the theme path grows the handler's duration here, by the inserted scene's
            // length.
            paramHandler.setDuration(getDuration() + addedDuration);
            resetPreview();
            ThemeManager.getInstance().addSceneList(list, TimeUtils.toSeconds(this.currentSceneIndex), new ThemeManager.OnThemeCallback() {
                private void onThemeApplied() {
                    AbstractEditActivity.this.refreshData();
                    AbstractEditActivity.this.seekToAndNotify(AbstractEditActivity.this.currentSceneIndex);
                }

                @Override
                public ParamHandler getParamHandler() {
                    return AbstractEditActivity.this.paramHandler;
                }

                @Override
                public List<Scene> getSceneList() {
                    return AbstractEditActivity.this.sceneList;
                }

                @Override
                public void onEnd() {
                    AbstractEditActivity.this.dismissProgress();
                    AbstractEditActivity.this.onVideoPause();
                    // Posting through the scroll view runs the refresh and seek on the UI thread.
                    AbstractEditActivity.this.thumbScrollView.post(() -> onThemeApplied());
                }
            });
        }
    }

    /**
     * Sum of all scene durations in ms, and 0 for an empty list.
     */
    private int getTotalDuration() {
        int i;
        int length = sceneList.size();

        int totalValue = 0;
        for (i = 0; i < length; i++) {
            totalValue += TimeUtils.toMillis(sceneList.get(i).getDuration());
        }
        return totalValue;
    }

    /**
     * Runs on a worker thread, and only the first text is built with the flag set. resultTexts is
     * cleared and nulled so later calls to processWordsAsync return early. The result is applied
     * on the UI handler after 500 ms.
     */
    private void buildWordInfos() {
        ArrayList list = new ArrayList();
        for (int i = 0; i < resultTexts.size(); i++) {
            boolean isF = false;
            if (i == 0) {
                isF = true;
            }
            WordInfoExt ext = resultTexts.get(i).toWordInfo(virtualVideo, videoView, isF);
            ext.setCV(true);
            if (soundInfos != null) {
                clipHelper.attachWords(soundInfos, ext);
            }
            list.add(ext);
        }
        resultTexts.clear();
        resultTexts = null;
        uiHandler.postDelayed(() -> applyWordInfos(true, list), 500);
    }

    /**
     * Cancelled results and results without a scene are ignored. The crop uses the preview aspect
     * ratio before the scene at currentIndex is replaced.
     */
    private void onCropResult(int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null)
            return;

        Scene scene = data.getParcelableExtra("intent_extra_scene");
        if (scene == null)
            return;

        MediaObject object = (MediaObject) scene.getAllMedia().get(0);
        float rate = this.videoView.getPreviewAspectRatio();
        this.clipHelper.cutMedia(getCurrentScene(), rate, object);

        paramHandler.addEditStep(getString(R.string.edit_menu_crop));

        sceneList.set(currentIndex, scene);
        this.thumbNailGroup.onChange(scene, currentIndex);
        if (currentIndex >= 0 && currentIndex < sceneList.size()) {
            FloatAnimator.adjustScene(this, sceneList.get(currentIndex), this.videoView.getVideoWidth(), this.videoView.getVideoHeight());
        }

        this.editMenuFragment.setMenuLevel(1);
        this.prepareEditMode();
        this.setLoopEnabled(true);
        this.setEditMode(1);
    }

    /**
     * Returns the start and end of a scene in ms as {start, end}, with the index clamped into the
     * list. With durations 2000, 3000 and 1500, index 1 gives {2000, 5000}, index 7 gives {5000,
     * 6500} and -1 gives {0, 2000}. The list must not be empty, or get(0) throws.
     */
    final int[] getSceneRange(int index) {
        final int i = Math.max(0, Math.min(index, sceneList.size() - 1));
        int total = 0;
        for (int i2 = 0; i2 < i; i2++) {
            total += TimeUtils.toMillis(sceneList.get(i2).getDuration());
        }
        return new int[]{total, TimeUtils.toMillis(sceneList.get(i).getDuration()) + total};
    }

    private void processWordsAsync() {
        if (resultTexts == null || resultTexts.size() <= 0)
            return;

        // Playback is paused before the background build starts.
        if (isPlaying()) onVideoPause();
        ThreadPoolUtils.executeEx(() -> buildWordInfos());
    }

    private void onReset() {
        paramHandler.reset();
    }

    private void refreshCurrentScene() {
        seekToAndNotify(currentSceneIndex);
    }

    /**
     * editMode is reset to 0 at the end, so each requested mode is applied only once.
     */
    private void applyEditMode() {
        SdkEntry.getSdkService().getUIConfig().setMediaLimitMin(0);
        // Only modes 1 and 5 keep the horizontal menu visible.
        if (editMode != 5 && editMode != 1) {
            findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);
            editController.setMenuHidden(true);
        }
        editMenuFragment = editController.getMenuFragment();
        if (editMenuFragment == null)
            return;
        clickTimestamp = 0;
        if (this.editMode == 1) {
            startTransition(0);
        } else if (this.editMode == 2) {
            this.openFilterMenu();
        } else if (this.editMode == 3) {
            this.seekToSegment(true);
            this.editController.performMenuClick(R.id.btn_speed);
        } else if (this.editMode == 4) {
            this.openMusicMenu();
            this.editController.performMenuClick(R.id.btn_audio);
        } else if (this.editMode == 5) {
            this.saveCoverDraft();
        } else if (this.editMode == 6) {
            this.showStickerMenu();
        } else if (this.editMode == 7) {
            this.showStickerMenu();
        } else if (this.editMode == 8) {
            this.openFilterMenu();
        } else if (this.editMode == 9) {
            this.openEffectMenu();
        } else if (this.editMode == 10) {
            previewContainer.setVisibility(View.VISIBLE);
            // The activity's mode numbers differ from the handler's: here 10 maps to handler mode
            // 5, and 16 maps to 18 below.
            paramHandler.setEditMode(5);
            editMenuFragment.onLevelClicked(4);
            showMenuPanel();
            setMenuTitle(getString(R.string.edit_menu_pip));
        } else if (this.editMode == 11) {
            this.onDoodleClick();
        } else if (this.editMode == 12) {
            this.seekToSegment(true);
        } else if (this.editMode == 13) {
            this.openMosaicMenu();
        } else if (this.editMode == 14) {
            this.showWatermarkMenu();
        } else if (this.editMode == 15) {
            this.seekToSegment(true);
            this.editMenuFragment.dispatchMenuClick(R.id.btn_beauty);
        } else if (this.editMode == 16) { // 主题
            this.paramHandler.setEditMode(18);
            this.editController.showTheme();
            setMenuTitle(getString(R.string.edit_menu_theme));
        } else if (this.editMode == 17) { // 变声
            this.seekToSegment(true);
            this.editController.performMenuClick(R.id.btn_voice_change);
        } else if (this.editMode == 19) {
            this.seekToSegment(true);
            this.editController.performMenuClick(R.id.btn_shake);
        } else if (this.editMode == 18) {
            this.showStickerMenu();
            this.editController.showSubMenu();
        }
        this.editMode = 0;
    }

    private void collapseMenu() {
        expandContainer.setVisibility(View.GONE);
        if (collapseButton != null) {
            collapseButton.setImageResource(R.drawable.vemultitrack_expand);
        }
    }

    private static void enableViewNow(View view) {
        view.setEnabled(true);
    }

    /**
     * The give-up dialog appears only when there are unsaved changes. Otherwise the editor exits
     * directly.
     */
    private void confirmExit() {
        if (paramHandler.hasChanged()) {
            DialogUtils.showDialog(this, R.string.vemultitrack_giveup_video, R.string.cancel, (dialog, which) -> ignoreDialogClick(dialog, which), R.string.sure, (dialog, which) -> onGiveUpConfirmed(dialog, which));
        } else
            exitEdit();
    }

    private void init() {
        resetPreview();
        AppInitializer.setEditing(true);
        initView();
        initListeners();
        contentView = findView(android.R.id.content);
        previewSize = new BaseVirtual.Size(0, 0);
        endingPath = new EndingVideoHolder(this).getPath();
        CacheManager2.getInstance().setCacheDir(PathUtils2.getCachePath());
        ThumbnailLoader.getInstance().init(this);
        CacheHolder.getInstance().clear();
        DraftManager.getInstance().setListener(new DraftManager.OnDraftListener() {
            private void exitAfterSave() {
                DraftManager.getInstance().onExit();
                AbstractEditActivity.this.refreshData();
                // With no target path, a finished draft save closes the editor as cancelled.
                // Otherwise the flow continues to export.
                if (TextUtils.isEmpty(AbstractEditActivity.this.targetPath)) {
                    AbstractEditActivity.this.showToast(AbstractEditActivity.this.getString(R.string.auto_save_draft));
                    AbstractEditActivity.this.setResult(RESULT_CANCELED);
                    AbstractEditActivity.this.finish();
                } else {
                    ExportHelper.jump(AbstractEditActivity.this, AbstractEditActivity.this.targetPath);
                }
            }

            private void exportTemplate() {
                AbstractEditActivity.this.clipHelper.exportTemplate(AbstractEditActivity.this,
                        AbstractEditActivity.this.templateHelper.getTemplateData());
            }

            private void afterExampleExport() {
                AbstractEditActivity.this.resetPreview();
            }

            private void editCover() {
                // The current handler mode is kept before switching to 13 so it can be restored
                // after cover editing.
                AbstractEditActivity.this.lastEditMode = AbstractEditActivity.this.paramHandler.getEditMode();
                AbstractEditActivity.this.paramHandler.setEditMode(13);
                AbstractEditActivity.this.clipHelper.editCover(AbstractEditActivity.this,
                        DraftManager.getInstance().getShortVideoInfoImp().getId(),
                        AbstractEditActivity.this.paramHandler.getCoverInfo(),
                        AbstractEditActivity.this.paramHandler.getCoverTime());
            }

            @Override
            public VirtualVideoView getEditor() {
                return AbstractEditActivity.this.videoView;
            }

            @Override
            public ParamHandler getHandler() {
                return AbstractEditActivity.this.paramHandler;
            }

            @Override
            public int getHeight() {
                return AbstractEditActivity.this.previewContainer.getHeight();
            }

            @Override
            public List<Scene> getScene() {
                return AbstractEditActivity.this.sceneList;
            }

            @Override
            public int getWidth() {
                return AbstractEditActivity.this.previewContainer.getWidth();
            }

            // UI work goes through runOnUiThread, but onExampleExported runs on whatever thread
            // calls onEnd. draftSaving takes precedence over any export choice. exportSelect is
            // reset afterwards, so each export choice is used by one callback only.
            @Override
            public void onEnd() {
                if (AbstractEditActivity.this.draftSaving) {
                    AbstractEditActivity.this.runOnUiThread(() -> exitAfterSave());
                } else if (AbstractEditActivity.this.exportSelect == ExportSelect.TEMPLATE_EXPORT) {
                    AbstractEditActivity.this.runOnUiThread(() -> exportTemplate());
                } else if (AbstractEditActivity.this.exportSelect == ExportSelect.EXAMPLE_EXPORT) {
                    AbstractEditActivity.this.runOnUiThread(() -> afterExampleExport());
                    AbstractEditActivity.this.onExampleExported();
                } else if (AbstractEditActivity.this.exportSelect == ExportSelect.EDIT_COVER) {
                    AbstractEditActivity.this.runOnUiThread(() -> editCover());
                }
                AbstractEditActivity.this.exportSelect = ExportSelect.DEFAULT_EXPORT;
            }
        });
        Intent intent = getIntent();
        exampleExport = intent.getBooleanExtra("example_export", false);
        boolean importExtra = intent.getBooleanExtra("example_import", false);
        exampleImport = importExtra;
        isNormalEdit = !exampleExport && !importExtra;
        // An example import needs template info from TemplateManager. Without it the activity
        // closes before any draft loading.
        if (importExtra && (templateInfo = TemplateManager.getInstance().getTemplateInfo()) == null) {
            finish();
            return;
        }
        // Draft loading is queued last, after the draft listener above is registered, so its end
        // callback has a receiver.
        DraftManager.getInstance().execute(new RunnablePriority(1, () -> loadDraftData()));
    }

    private void hideMenuFragment() {
        LinearLayout fragmentLayout = findView(R.id.ll_menu_fragment);
        // isModified blocks a second slide-out while one is running. onAnimationEnd clears it
        // after hiding the fragment.
        if (fragmentLayout.getVisibility() != View.GONE && !isModified) {
            setMenuShown(false);
            isModified = true;
            Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
            findView(R.id.ll_menu_fragment).startAnimation(slideOut);
            slideOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    editController.hideFragment();
                    isModified = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    private static void enableViewLater(View view) {
        view.setEnabled(true);
    }

    /**
     * Setting draftSaving makes the draft listener's onEnd take the save-and-exit path.
     */
    private void saveDraftAndExit() {
        draftSaving = true;
        showProgress(getString(R.string.isDrafting));
        ShortVideoInfoImp shortVideoInfoImp = DraftManager.getInstance().getShortVideoInfoImp();
        // The draft name is overwritten only when a non-empty one was given.
        if (shortVideoInfoImp != null && !TextUtils.isEmpty(draftName)) {
            shortVideoInfoImp.setName(draftName);
        }
        DraftManager.getInstance().onSaveDraftAll();
    }

    public static void startEdit(Activity activity, int id) {
        startWithExampleFlags(activity, true, false, (ArrayList<Scene>) null, id);
    }

    private void refreshCurrentSceneLater() {
        seekToAndNotify(currentSceneIndex);
    }
}
