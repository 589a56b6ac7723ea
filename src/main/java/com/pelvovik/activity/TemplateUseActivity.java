package com.pelvovik.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import tts.TtsUtil;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.ReplaceMediaAdapter;
import com.pelvovik.adapter.ReplaceTextAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.SdkEntryHandler;
import com.pelvovik.contracts.CropMediaContract;
import com.pelvovik.contracts.SelectMediaContract;
import com.pelvovik.fragment.VolumeNewFragment;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.MusicFragment;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.TemplateManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.VideoObjectPack;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.template.EditWordHandler;
import com.pelvovik.model.template.LockingType;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.ReplaceType;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.vm.TemplateUseActivityViewModel;
import com.vecore.PlayerControl;
import com.vecore.VirtualAudio;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownListener;
import com.vecore.base.lib.ui.PreviewFrameLayout;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.exception.InvalidStateException;
import com.vecore.models.FlipType;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.models.Scene;
import com.vecore.models.VideoConfig;
import com.dalrivio.camera.activity.RecorderActivity;

import app.edit.ui.CaptionRefreshHelper;
import app.edit.ui.ExportHelper;
import app.edit.ui.VideoReverser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.edit.data.ExportPanel;
import app.edit.data.ParamHandler;

import app.edit.callback.PlaybackSource;
import app.edit.callback.PlayerControls;
import app.edit.callback.SuccessCallback;

import app.media.AppInitializer;
import app.media.BackupRecoverHelper;
import app.media.BitmapCapture;
import app.media.DialogUtils;
import app.media.PathUtils2;
import app.media.TimeUtils;
import app.media.TtsHandler;

import app.editor.EndingVideoHolder;
import app.editor.FrameRateHelper;
import app.editor.MediaCopyUtils;
import app.editor.SceneSegmentLoader;
import app.editor.SearchUtils;


import vh.MediaMenuPopup;

/**
 * 视频模板应用页面。
 *
 * <p>这个页面负责把替换的素材放到场景、画中画或水印中，也可以按素材组同步替换。
 */
@SuppressLint("NotifyDataSetChanged")
public class TemplateUseActivity extends BaseActivity implements PlayerControls, PlaybackSource, SuccessCallback, MediaMenuPopup.MediaMenuListener {

    /**
     * Message codes for uiHandler. MSG_UPDATE_WORDS refreshes captions and stickers after the
     * preview is rebuilt, MSG_REFRESH_PREVIEW dismisses loading and toggles playback, and
     * MSG_REFRESH_TEXT_LIST pushes textList into the text adapter on the UI thread.
     */
    private static final int MSG_UPDATE_WORDS = 10001;
    private static final int MSG_REFRESH_PREVIEW = 10002;
    private static final int MSG_REFRESH_TEXT_LIST = 10003;
    /**
     * Holds the scene list, aspect ratio and video info. Its enabled flag is true for a fresh
     * template and false when a draft is being reopened, and several branches depend on it.
     */
    private TemplateUseActivityViewModel viewModel;
    /**
     * Launcher registered in onCreate. Its result reaches applyCrop through onCropResult.
     */
    private ActivityResultLauncher<CropMediaContract.CropMediaInput> cropLauncher;
    /**
     * Used by onRecord to open the recorder. Its result goes through onExportResult to
     * applyPickedMedia.
     */
    private ActivityResultLauncher<Intent> exportLauncher;
    /**
     * Used by onReplace. Its list of paths goes through onSelectMediaResult to applySelectedMedia,
     * which uses only the first path.
     */
    private ActivityResultLauncher<SelectMediaContract.SelectMediaInput> selectMediaLauncher;

    private LinearLayout menuLayout;
    private TextView editTab, textTab, musicTab, draftTab;
    private RecyclerView mediaRecycler;
    private ReplaceMediaAdapter mediaAdapter;
    private RecyclerView textRecycler;
    private ReplaceTextAdapter textAdapter;
    private LinearLayout menuMusicLayout;
    private ImageView replaceMusicButton;
    private TextView musicNameText, defaultMusicButton;
    private ExtSeekBar2 originalVolumeSeekBar, progressSeekBar;
    private View maskOrigin;
    private VolumeNewFragment volumeFragment;
    private MediaMenuPopup menuHelper;
    /**
     * Passed to ExportHelper.start. Only the export broadcast receiver changes it, to the
     * watermark extra or to true when that extra is missing, so the direct export path keeps
     * false.
     */
    private boolean watermarkEnabled = false;
    private LoadingDialog loadingDialog;
    private BaseFragment currentFragment;
    private MusicFragment musicFragment;
    private EditWordHandler editWordHandler;
    /**
     * Tab flags default to true. init sets them from the template, the worker thread overwrites
     * hasTextTab, its onEnd sets hasMusicTab, and initMenuTabs reads all three to hide tabs.
     */
    private boolean hasTextTab = true;
    private boolean hasMusicTab = true;
    private boolean hasDraftTab = true;
    /**
     * Total length in milliseconds. loadTemplate first sets it from the video info and
     * onPlayerPrepared later replaces it with the player's duration; seeks are clamped to it and
     * the progress bar is scaled by it.
     */
    private int durationMs = 0;
    private FrameLayout containerLayout;
    private VirtualVideo virtualVideo;
    private VirtualVideoView editorView;
    private ImageView playButton;
    private TextView currentTimeText, totalTimeText;
    private PreviewFrameLayout previewFrame;
    private ExportPanel exportSettings;
    /**
     * selectedSound is the music added to the preview and written to the ParamHandler.
     * originalSound is the template's single sound, copied back into selectedSound when the user
     * picks the default music.
     */
    private SoundInfo selectedSound, originalSound;
    /**
     * Adapter copies of replaceMediaList, built and sorted in finishRecovery.
     */
    private final ArrayList<ReplaceMedia> mediaList = new ArrayList<>();
    /**
     * Filled by the view model on the worker thread in init, then handed to the text adapter
     * through MSG_REFRESH_TEXT_LIST.
     */
    private final ArrayList<ReplaceMedia> textList = new ArrayList<>();
    /**
     * Caption in/out animations found in prepareRecovery that are not yet downloaded; indexes into
     * this list double as download task ids.
     */
    private final ArrayList<AnimInfo> animList = new ArrayList<>();
    /**
     * The template manager's list of replaceable slots with the template's own media.
     * replaceNextMedia may swap in reversed media, and onCrop and onRecord find the original entry
     * for an adapter copy here.
     */
    private ArrayList<ReplaceMedia> replaceMediaList;
    private ParamHandler editHandler;
    private CaptionRefreshHelper timelineHelper;
    /**
     * Set from the saved draft in finishWithDraft and returned to the caller under "draft_edit".
     */
    private int draftId;
    /**
     * Set when a word edit starts from the text list; changedText clears it and refreshes the
     * adapter once.
     */
    private boolean textChanged = false;
    /**
     * Set in loadTemplate when any replaceable or collage media is reversed. If true after
     * loading, the user is asked; their answer sets it again, and reverseMediaIfNeeded only
     * reverses media while it is true.
     */
    private boolean reverseEnabled = false;
    /**
     * Set at the end of finishRecovery and cleared on the next onPlayerPrepared, so
     * prepareRecovery is scheduled once.
     */
    private boolean needRecover = false;
    /**
     * Set after prepareRecovery finishes and cleared on the next onPlayerPrepared, which then
     * posts MSG_UPDATE_WORDS 200 ms later.
     */
    private boolean previewReady = false;
    /**
     * Counts animations that are settled, whether already on disk, unzipped, failed or canceled.
     * registerRecoveredAnims waits until it reaches animList's size.
     */
    private int animDownloadCount = 0;
    private String endingVideoPath;
    /**
     * Starts at -1 so the first progress update always syncs the volume panel and media selection;
     * afterwards onProgress only does that work when the scene under the playhead changes.
     */
    private int lastSceneIndex = -1;
    /**
     * 接收自定义导出引导页的结果，并据此开始导出。
     */
    private final BroadcastReceiver exportReceiver = new BroadcastReceiver() {
        // Registered only for a custom export guide in onExportClick. It removes itself on the
        // first "msg_export", so each export click starts at most one export.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "msg_export" action is handled; the receiver unregisters itself before
            // exporting, so one registration yields at most one export.
            if (TextUtils.equals(intent.getAction(), "msg_export")) {
                // A missing extra means the watermark is kept.
                watermarkEnabled = intent.getBooleanExtra("msg_export_watermark", true);
                boolean defaultConfig = intent.getBooleanExtra("msg_export_config", false);

                LocalBroadcastManager.getInstance(TemplateUseActivity.this).unregisterReceiver(exportReceiver);

                final VideoConfig config;
                // With the default-config flag the export panel's settings are used; otherwise the
                // config comes from the SDK's export settings, at the editor's proportion and on a
                // black background.
                if (defaultConfig) {
                    config = exportSettings.getVideoConfig();
                } else {
                    config = new VideoConfig();
                    ExportConfiguration exportConfig = SdkEntry.getSdkService().getExportConfig();
                    config.setAspectRatio(exportConfig.getVideoMinSide(), editHandler.getProportion());
                    config.setVideoEncodingBitRate(exportConfig.getVideoBitRateBps());
                    config.setVideoFrameRate(exportConfig.getVideoFrameRate());
                    config.setBackgroundColor(Color.BLACK);
                }

                startExport(config);
            }
        }
    };

    /**
     * Created in a field initializer, so it is bound to the looper of the thread constructing the
     * activity, the main thread. Every message is handled here and the callback returns false.
     */
    private final Handler uiHandler = new Handler(Looper.myLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // For templates whose caption uses a font size, the caption is registered again and
            // refreshed before the timeline helper refreshes its templates.
            if (msg.what == MSG_UPDATE_WORDS) {
                ArrayList<WordTemplateInfo> wordTemplateInfoList = editHandler.getTemplateList();
                if (wordTemplateInfoList != null && wordTemplateInfoList.size() > 0) {
                    for (WordTemplateInfo wordTemplateInfo : wordTemplateInfoList) {
                        if (wordTemplateInfo.isFontSize()) {
                            wordTemplateInfo.registeredCaption();
                            wordTemplateInfo.getCaption().refresh(false, true);
                        }
                    }
                }
                // When refreshTemplates returns false, the loading dialog is closed and playback
                // toggled 200 ms later; when it returns true, no message is sent here and
                // onSuccess posts the same message after the same delay.
                if (!timelineHelper.refreshTemplates(editHandler.getWordList())) {
                    uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_PREVIEW, 200);
                }

                // Sticker animations are attached again to the current virtual video, which
                // refreshPreview or rebuildPreview has replaced.
                ArrayList<StickerInfo> stickers = editHandler.getStickerList();
                if (stickers != null && stickers.size() > 0) {
                    for (StickerInfo stickerInfo : stickers) {
                        stickerInfo.recoverAnimation(virtualVideo);
                    }
                }
                editorView.refresh();
            } else if (msg.what == MSG_REFRESH_PREVIEW) {
                // Playback is toggled, so a paused preview starts playing once loading is done.
                dismissLoading();
                togglePlayback();
            } else if (msg.what == MSG_REFRESH_TEXT_LIST) {
                // Runs on the UI thread, after the worker thread has filled textList.
                textAdapter.setItems(textList);
            }
            return false;
        }
    });

    /**
     * 保存全部草稿后，带着草稿 id 返回。
     */
    private boolean saveAllOnExit = false;
    /**
     * Set by saveDraftAndExit. The draft listener's onEnd checks it before saveAllOnExit, so a
     * plain exit wins when both are set.
     */
    private boolean exitAfterSave = false;

    /**
     * Opens this screen for a result with a fade transition. No "_draft_id" extra is put in, so
     * init takes the fresh-template path.
     */
    public static void start(@NonNull Activity from, int requestCode) {
        Intent starter = new Intent(from, TemplateUseActivity.class);
        from.startActivityForResult(starter, requestCode);
        from.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * Called from onPermissionGranted. A "_draft_id" other than -1 reopens that draft and puts the
     * view model in draft mode; otherwise the template already held by TemplateManager is used.
     */
    private void init() {
        int id = getIntent().getIntExtra("_draft_id", -1);
        TemplateInfo templateInfo;
        if (id != -1) {
            viewModel.setEnabled(false);
            ShortVideoInfoImp shortInfo = DraftManager.getInstance().queryOne(id);
            // An unknown draft id closes the screen.
            if (shortInfo == null) {
                finish();
                return;
            }
            // Restores the draft data, reads its template folder and restores the replaceable
            // media list from the draft before the template info is taken.
            shortInfo.restoreData(this);
            viewModel.setVideoInfo(shortInfo);
            String templateDir = shortInfo.getTemplateDir();
            TemplateManager.getInstance().read(templateDir);
            templateInfo = TemplateManager.getInstance().getTemplateInfo();
            TemplateManager.getInstance().restoreMediaList(templateDir, shortInfo);
        } else {
            viewModel.setEnabled(true);
            templateInfo = TemplateManager.getInstance().getTemplateInfo();
        }
        if (templateInfo == null) {
            finish();
            return;
        }
        // From here on replaceMediaList is the list every replace, crop and record path looks up.
        this.replaceMediaList = TemplateManager.getInstance().getAllMediaList();
        // This dialog stays up through the whole loading chain until MSG_REFRESH_PREVIEW, the
        // reverse dialog, an exit or onPause dismisses it.
        showLoading(getString(R.string.recovery_template));
        TemplateInfo finalTemplateInfo = templateInfo;
        // If the template needs neither text nor a draft tab, the whole menu container is hidden;
        // the tab flags then keep their defaults, though hasTextTab is overwritten after loading.
        if (finalTemplateInfo.getBase().mTextNeed > 0 || templateInfo.getBase().mIsDraft) {
            this.hasTextTab = finalTemplateInfo.getBase().mTextNeed > 0;
            this.hasDraftTab = templateInfo.getBase().mIsDraft;
        } else {
            findView(R.id.ll_menu).setVisibility(View.GONE);
        }
        // initViews comes first because initEditors and the listeners below use editorView,
        // containerLayout and the adapters it creates.
        initViews();
        AnalyzerManager.getInstance().init(this);
        initEditors();
        virtualVideo = new VirtualVideo();
        editorView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                // Hides the cover mask once a preview is prepared.
                findView(R.id.mask).setVisibility(View.GONE);
                durationMs = TimeUtils.secondsToMs(editorView.getDuration());
                totalTimeText.setText(formatTime(durationMs));
                // The watermark is stretched over the full prepared duration before it is set on
                // the video, so its time line follows the latest length.
                CollageInfo watermark = editHandler.getWatermark();
                if (watermark != null) {
                    watermark.fixMediaLine(0, TimeUtils.msToSeconds(durationMs));
                    virtualVideo.setWatermark(watermark.getMediaObject());
                }
                // previewReady is consumed on the first prepare after prepareRecovery, which posts
                // a delayed caption and sticker refresh.
                if (previewReady) {
                    previewReady = false;
                    uiHandler.removeMessages(MSG_UPDATE_WORDS);
                    uiHandler.sendEmptyMessageDelayed(MSG_UPDATE_WORDS, 200);
                }
                // needRecover is consumed on the first prepare after finishRecovery, which waits
                // 500 ms and runs prepareRecovery.
                if (needRecover) {
                    needRecover = false;
                    delayPreview();
                }
            }

            @Override
            public void onPlayerCompletion() {
                // At the end the player is paused and moved back to the start, and the time label
                // and progress bar are reset.
                pausePlayback();
                onSeekTo(0, false);
                onProgress(TimeUtils.secondsToMs(0f));
            }

            @Override
            public void onGetCurrentPosition(float timeMS) {
                // The reported position goes through secondsToMs, so it is treated as seconds
                // whatever the parameter name says.
                onProgress(TimeUtils.secondsToMs(timeMS));
            }
        });
        // DraftManager saves through this listener: it reads the editor, handler, scenes and
        // container size from here and calls onEnd when a full save completes.
        DraftManager.getInstance().setListener(new DraftManager.OnDraftListener() {

            @Override
            public VirtualVideoView getEditor() {
                return editorView;
            }

            @Override
            public ParamHandler getHandler() {
                return editHandler;
            }

            @Override
            public List<Scene> getScene() {
                return viewModel.getScenes();
            }

            @Override
            public int getWidth() {
                return containerLayout.getWidth();
            }

            @Override
            public int getHeight() {
                return containerLayout.getHeight();
            }

            @Override
            public void onEnd() {
                if (exitAfterSave) {
                    // The finish runs on the UI thread, since onEnd may arrive on another thread.
                    runOnUiThread(this::finishExit);
                } else if (saveAllOnExit) {
                    runOnUiThread(this::finishWithDraft);
                }
            }

            private void finishExit() {
                DraftManager.getInstance().onExit();
                dismissLoading();
                TemplateUseActivity.this.finish();
            }

            // Marks the saved draft as a template to be applied again, stores that, and returns
            // its id under "draft_edit" with RESULT_OK.
            private void finishWithDraft() {
                draftId = DraftManager.getInstance().getShortVideoInfoImp().getId();
                DraftManager.getInstance().getShortVideoInfoImp().setTemplate(true);
                DraftManager.getInstance().getShortVideoInfoImp().setAfreshApply(true);
                DraftManager.getInstance().update(DraftManager.getInstance().getShortVideoInfoImp(), true);
                DraftManager.getInstance().onExit();

                Intent intent = new Intent();
                intent.putExtra("draft_edit", draftId);
                setResult(Activity.RESULT_OK, intent);
                TemplateUseActivity.this.finish();
                dismissLoading();
            }
        });
        // loadTemplate runs first because collectReplaceMedia reads the handler and timeline data
        // that it restores. The return value decides the text tab, and textList is handed to the
        // adapter through the UI handler rather than from this thread.
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                loadTemplate(finalTemplateInfo);
                hasTextTab = viewModel.collectReplaceMedia(editHandler, timelineHelper, textList);
                uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_TEXT_LIST, 200);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // The music tab appears only when the template has exactly one sound; with zero or
                // two or more the music panel stays hidden.
                hasMusicTab = editHandler.getSoundList().size() == 1;
                initMenuTabs();
                previewFrame.setAspectRatio(viewModel.getRatio());
                // The first tab shown is media when there are replaceable slots, otherwise text
                // when there is any; with neither, no tab is selected.
                if (replaceMediaList.size() > 0) {
                    showMenuTab(0);
                    editTab.setSelected(true);
                } else if (hasTextTab) {
                    showMenuTab(1);
                    textTab.setSelected(true);
                }

                if (hasMusicTab) {
                    originalSound = editHandler.getSoundList().get(0);
                    selectedSound = originalSound.copy();
                    musicNameText.setText(getResources().getString(R.string.vemultitrack_default_music));
                }
                // A fresh template writes the chosen music into the handler at once. A draft keeps
                // its stored music, but originalSound is switched to the template's own single
                // music so "default music" restores the template's track rather than the draft's.
                if (viewModel.isEnabled()) {
                    applyMusicSound();
                } else {
                    if (hasMusicTab) {
                        List<SoundInfo> music = finalTemplateInfo.getSrcShortInfoImp().getMusicInfos();
                        if (music.size() == 1)
                            originalSound = music.get(0);
                    }
                }
                // With reversed media the loading dialog is closed and the user is asked whether
                // to reverse; otherwise media replacement starts at once.
                if (reverseEnabled) {
                    dismissLoading();
                    showReverseDialog();
                } else {
                    finishRecovery();
                }
            }
        });
        // Every touch on the preview goes through the caption hit test.
        previewFrame.setOnTouchListener((v, event) -> onPreviewTouch(v, event));
    }

    /**
     * 把选中的音乐信息放到编辑器里。
     */
    private void applyMusicSound() {
        // The handler's music list is replaced with just the selected sound and the handler is
        // notified with change code 32. When selectedSound is null nothing changes.
        if (selectedSound != null) {
            ArrayList<SoundInfo> soundList = new ArrayList<>();
            soundList.add(selectedSound);

            editHandler.setMusicList(soundList);
            editHandler.notifyChanged(32);
        }
    }

    /**
     * Runs on a worker thread from init. In fresh mode the template's short-video info becomes the
     * view model's video info, tagged with draft type 1 and the template folder, so later draft
     * saves point back at the template.
     */
    private void loadTemplate(TemplateInfo templateInfo) {
        if (viewModel.isEnabled()) {
            viewModel.setVideoInfo(templateInfo.getShortInfoImp());
            viewModel.getVideoInfo().setExtDraftType(1);
            viewModel.getVideoInfo().setTemplateDir(templateInfo.getPath());
        }
        ArrayList<CollageInfo> pipList = viewModel.getVideoInfo().getCollageInfos();
        viewModel.addScenes(viewModel.getVideoInfo().getSceneList());
        // Collages from the video info and replaceable slots are checked for reversed media; the
        // result sets reverseEnabled for init's onEnd.
        reverseEnabled = viewModel.hasReversedMedia(replaceMediaList, pipList);
        // An ending clip is appended as one more scene after the template scenes only if its file
        // exists; a file the player rejects is logged and skipped.
        if (viewModel.getVideoInfo().isEnding()) {
            EndingVideoHolder endingHolder = new EndingVideoHolder(this);
            endingVideoPath = endingHolder.getEndingVideoPath();
            if (FileUtils.isExist(endingVideoPath)) {
                try {
                    MediaObject endingMedia = new MediaObject(this, endingVideoPath);
                    editHandler.setEndingMedia(endingMedia);
                    Scene scene = VirtualVideo.createScene();
                    scene.addMedia(endingMedia);
                    viewModel.getScenes().add(scene);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        // The handler is restored before ratio and duration are read, and the info is registered
        // with DraftManager before a first draft save with code 0.
        editHandler.restoreInfo(viewModel.getVideoInfo());
        viewModel.setRatio(viewModel.getVideoInfo().getProportionAsp());
        durationMs = TimeUtils.secondsToMs(viewModel.getVideoInfo().getDuration());
        DraftManager.getInstance().setShortInfo(viewModel.getVideoInfo());
        DraftManager.getInstance().onSaveDraft(0);
    }

    /**
     * Posted on the container's queue so prepareRecovery runs 500 ms after the player is prepared,
     * when the container has its laid-out size.
     */
    private void delayPreview() {
        containerLayout.postDelayed(() -> prepareRecovery(), 500);
    }

    private void initEditors() {
        // The listener gives the ParamHandler the live player, virtual video, current time in
        // milliseconds and scene list; getContainer returns null and isEditing returns false.
        editHandler = new ParamHandler(this, null, null);
        editHandler.setListener(new ParamHandler.EditorListener() {
            @Override
            public VirtualVideoView getEditor() {
                return editorView;
            }

            @Override
            public VirtualVideo getEditorVideo() {
                return virtualVideo;
            }

            @Override
            public FrameLayout getContainer() {
                return null;
            }

            @Override
            public int getCurrentTime() {
                return TimeUtils.secondsToMs(editorView.getCurrentPosition());
            }

            @Override
            public boolean isEditing() {
                return false;
            }

            @Override
            public List<Scene> getSceneList() {
                return viewModel.getScenes();
            }

            @Override
            public void onRefreshRequested() {

            }

            @Override
            public void onSeekTo(int time, boolean flag) {

            }

            @Override
            public void onEditFinished() {

            }

            @Override
            public void onPositionChanged(int position) {

            }

            @Override
            public void onVisibilityChanged(boolean flag) {

            }

            @Override
            public void onLockChanged(boolean flag) {

            }

            @Override
            public void onScenesChanged(ArrayList<Scene> list) {

            }

            @Override
            public void onSceneSelected(int position, boolean flag) {

            }

            @Override
            public void onTimeDataChanged(TimeDataInfo timeDataInfo, int type) {

            }

            @Override
            public void onScaleChanged(float scale) {

            }
        });

        // Used in MSG_UPDATE_WORDS and filled by collectReplaceMedia.
        timelineHelper = new CaptionRefreshHelper(this);
        // Export settings panel attached to the root layout; its config and export info feed every
        // export.
        exportSettings = new ExportPanel(this, getSupportFragmentManager(), findView(R.id.ll_root), false);
        findView(R.id.btn_size).setVisibility(View.VISIBLE);
        findView(R.id.btnExport).setOnClickListener(this::onExportClick);
        this.editWordHandler = new EditWordHandler(this, findView(R.id.ll_root), new EditWordHandler.OnWordListener() {
            @Override
            public VirtualVideoView getEditor() {
                return editorView;
            }

            @Override
            public int getPosition() {
                return getCurrentPosition();
            }

            @Override
            public FrameLayout getContainer() {
                return containerLayout;
            }

            @Override
            public void changedText(String origin, String text) {
                // When the edit began from the text list, the adapter is refreshed once and the
                // flag cleared.
                if (textChanged) {
                    textChanged = false;
                    textAdapter.notifyDataSetChanged();
                }
                // The speech update waits 100 ms on the UI handler before it runs.
                uiHandler.postDelayed(() -> applyChangedText(origin, text), 100);
            }

            // Finds the sound whose identifier matches the edited text and speaks the new text
            // into it. A text with no matching sound is logged and left without speech; the word
            // with the same identifier, if any, later receives the speech path.
            private void applyChangedText(String origin, String text) {
                ArrayList<SoundInfo> soundList = editHandler.getSoundList();
                if (soundList != null) {
                    SoundInfo soundInfo = SearchUtils.findSoundByIdentifier(soundList, origin);
                    if (soundInfo == null) {
                        Log.e(tag, "changedText: " + origin);
                        return;
                    }
                    WordInfoExt wordInfo = SearchUtils.findWordByIdentifier(editHandler.getWordList(), origin);
                    TtsHandler ttsHandler = new TtsHandler(soundInfo.getTTSItem(), new TtsHandler.TtsCallback() {
                        @Override
                        public void start() {
                            showLoading(getString(R.string.vemultitrack_tts_loading));
                        }

                        @Override
                        public void onSpeechFinished(String speakPath) {
                            dismissLoading();
                            // The media length is scaled by 1000, into the same unit as the
                            // sound's start and getDuration. A length of zero or less leaves the
                            // sound unchanged.
                            int time = (int) (VirtualAudio.getMediaInfo(speakPath, null) * 1000);
                            if (time > 0) {
                                int start = soundInfo.getStart();
                                // The line time is cut at the video end while the trim keeps the
                                // full speech. Example: start 2000, speech 3500 and duration 5000
                                // give end min(5500, 5000) = 5000, with trim end 3500.
                                int end = Math.min(start + time, getDuration());

                                soundInfo.setPath(speakPath);
                                soundInfo.setMusic(null);
                                soundInfo.setTrimStart(0);
                                soundInfo.setTrimEnd(time);
                                soundInfo.setName(text);
                                soundInfo.setLineTime(start, end);
                                // Music is reloaded with preview code 2 and pushed to the player;
                                // then playback seeks to the sound's start and plays so the new
                                // speech is heard, and a draft save follows 300 ms later.
                                DataManager.loadPreview(virtualVideo, editHandler, 2, false);
                                virtualVideo.updateMusic(editorView);
                                editorView.refresh();
                                if (wordInfo != null) {
                                    wordInfo.setSpeechPath(speakPath);
                                }
                                onSeekTo(start, false);
                                startPlayback();
                                DraftManager.getInstance().onSaveDraft(300);
                            }
                        }

                        @Override
                        public void onSpeechError(com.vecore.tts.constant.Error error) {
                            dismissLoading();
                            TtsUtil.showErrorToast(TemplateUseActivity.this, error);
                        }
                    });
                    ttsHandler.speak(TemplateUseActivity.this, text);
                }
            }
        });
        editWordHandler.setOnEditFrameListener(new EditWordHandler.OnEditFrameListener() {
            @Override
            public void onClickPosition(float offsetX, float offsetY) {
                // Taps on the edit frame go through the same hit test as touches on the preview.
                onPreviewTapAt(offsetX, offsetY);
            }

            @Override
            public void onDelete(WordInfoExt wordInfo, WordTemplateInfo wordTemplateInfo) {
                // A plain caption is removed from the rendered list before being deleted from the
                // handler and the text list; a template caption has its collage removed from the
                // virtual video instead. Both save the draft with code 3002.
                if (wordInfo != null) {
                    wordInfo.getCaption().removeListLiteObject();
                    editorView.refresh();

                    editHandler.deleteWord(wordInfo);
                    textAdapter.removeWordInfo(wordInfo);
                } else if (wordTemplateInfo != null) {
                    virtualVideo.deletePIP(wordTemplateInfo.getPip(), true);
                    editorView.refresh();
                    editHandler.deleteWordTemplate(wordTemplateInfo);
                    textAdapter.removeWordTemplate(wordTemplateInfo);
                }
                DraftManager.getInstance().onSaveDraft(3002);
            }
        });
    }

    /**
     * Only single-pointer events are tested, and every such event runs the test, not just taps.
     * Returning false leaves the event unconsumed.
     */
    private boolean onPreviewTouch(View v, MotionEvent event) {
        if (event.getPointerCount() == 1) {
            onPreviewTapAt(event.getX(), event.getY());
        }
        return false;
    }

    private void onExportClick(View view) {
        // With a custom export guide the receiver is registered first and the SDK handler is told;
        // export starts only when the "msg_export" broadcast arrives.
        if (SdkEntry.getSdkService().getExportConfig().isUseCustomExportGuide()) {
            LocalBroadcastManager.getInstance(this).registerReceiver(exportReceiver, new IntentFilter("msg_export"));
            SdkEntryHandler.getInstance().onExportClick(this);
        } else {
            startExport(exportSettings.getVideoConfig());
        }
    }

    private void initViews() {
        findView(R.id.btnClose).setOnClickListener(this::onCloseClick);
        editorView = (VirtualVideoView) findView(R.id.vvp_video);
        previewFrame = (PreviewFrameLayout) findView(R.id.preview);
        containerLayout = (FrameLayout) findView(R.id.linear_container);
        menuMusicLayout = (LinearLayout) findView(R.id.menuMusic);

        playButton = (ImageView) findView(R.id.btn_full_play);
        currentTimeText = (TextView) findView(R.id.tv_current_time);
        totalTimeText = (TextView) findView(R.id.tv_total_time);
        progressSeekBar = (ExtSeekBar2) findView(R.id.sb_time);
        playButton.setOnClickListener(this::onPlayClick);
        progressSeekBar.setHidePrompt();
        progressSeekBar.setProgress(0);
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. Example: progress 250 on a bar whose max is 1000 with
                // durationMs 8000 seeks to 2000 ms.
                if (fromUser) {
                    onSeekTo((int) (progress * 1f / progressSeekBar.getMax() * durationMs), false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging the bar pauses playback first.
                pausePlayback();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        findView(R.id.rl_media).setOnClickListener(this::onRlMediaClick);

        mediaRecycler = (RecyclerView) findView(R.id.rv_media);
        mediaAdapter = new ReplaceMediaAdapter(this, Glide.with(this));
        mediaRecycler.setAdapter(mediaAdapter);
        mediaRecycler.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mediaAdapter.setListener((view, position, item) -> onMediaItemClick(view, position, item));

        textRecycler = (RecyclerView) findView(R.id.rv_text);
        textAdapter = new ReplaceTextAdapter(this, Glide.with(this));
        textRecycler.setAdapter(textAdapter);
        textRecycler.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        textAdapter.setListener(new ReplaceTextAdapter.TextItemListener() {
            @Override
            public void onItemSelected(int position, ReplaceMedia item) {
                // Selecting a text row pauses and seeks to its time; a seek of 0 or less keeps the
                // current position. Plain captions and template captions are looked up by id in
                // the handler before the editor opens.
                pausePlayback();
                int seek = item.getSeek();
                if (seek > 0) {
                    onSeekTo(seek, false);
                }
                if (item.isWordExt()) {
                    int index = editHandler.getWordIndex(item.getWordInfoExt().getId());
                    editWordHandler.editWordExt(editHandler.getWord(index), true);
                } else if (item.isWordTemplate()) {
                    int index = editHandler.getWordTemplateIndex(item.getWordInfoTemplate().getId());
                    editWordHandler.editWordTemplate(editHandler.getWordTemplate(index), true);
                }
            }

            @Override
            public void onCoverEdit(View view, int position, ReplaceMedia item) {
                pausePlayback();
                // Editing a cover hides the media area.
                findView(R.id.rl_media).setVisibility(View.GONE);
            }

            @Override
            public void onWordEdit(View view, int position, ReplaceMedia item) {
                pausePlayback();
                textChanged = true;
                if (item.isWordExt()) {
                    int index = editHandler.getWordIndex(item.getWordInfoExt().getId());

                    editWordHandler.editWordExt(editHandler.getWord(index), false);
                } else if (item.isWordTemplate()) {
                    int index = editHandler.getWordTemplateIndex(item.getWordInfoTemplate().getId());

                    editWordHandler.editWordTemplate(editHandler.getWordTemplate(index), false);
                } else {
                    // Rows that are neither caption kind open the collage text editor only when
                    // they carry added text and are not of the add-text replace type.
                    if (item.getAddTextList().size() > 0 && !item.isAddTextReplaceType()) {
                        onText();
                    }
                }
            }
        });

        ((ExtSeekBar2) findView(R.id.sb_volume)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The mix factor goes on both sounds, so a later default restore, which copies
                // originalSound, keeps the chosen volume.
                if (fromUser && selectedSound != null) {
                    selectedSound.setMixFactor(progress);
                    originalSound.setMixFactor(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        originalVolumeSeekBar = (ExtSeekBar2) findView(R.id.sb_original_volume);
        originalVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The original-volume bar acts on the first media of the scene under the
                    // playhead.
                    Scene scene = currentScene();
                    MediaObject media = scene.getAllMedia().get(0);
                    media.setMixFactor(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        musicNameText = (TextView) findView(R.id.tvMusicName);
        maskOrigin = findView(R.id.maskOrigin);

        defaultMusicButton = (TextView) findView(R.id.btnDefaultMusic);
        defaultMusicButton.setOnClickListener(this::onDefaultMusicClick);
        replaceMusicButton = (ImageView) findView(R.id.btnReplaceMusic);
        replaceMusicButton.setOnClickListener(this::onReplaceMusicClick);
    }

    /**
     * 初始化菜单。
     *
     * <p>这里会显示“编辑”“文字”“音乐”“草稿”等入口。
     */
    private void initMenuTabs() {
        menuLayout = (LinearLayout) findView(R.id.llMenu);
        editTab = (TextView) findView(R.id.tv_edit);
        textTab = (TextView) findView(R.id.tv_text);
        musicTab = (TextView) findView(R.id.tv_music);
        draftTab = (TextView) findView(R.id.tv_draft);
        if (replaceMediaList.size() <= 0) {
            editTab.setVisibility(View.GONE);
            findView(R.id.view1).setVisibility(View.GONE);
        }
        if (!hasTextTab) {
            textTab.setVisibility(View.GONE);
            findView(R.id.view2).setVisibility(View.GONE);
        }
        if (!hasMusicTab) {
            musicTab.setVisibility(View.GONE);
            findView(R.id.view3).setVisibility(View.GONE);
        }
        if (!hasDraftTab) {
            draftTab.setVisibility(View.GONE);
            findView(R.id.view3).setVisibility(View.GONE);
        }
        menuLayout.setVisibility(hasTextTab || hasMusicTab || hasDraftTab ? View.VISIBLE : View.GONE);

        editTab.setOnClickListener(this::onEditTabClick);
        textTab.setOnClickListener(this::onTextTabClick);
        musicTab.setOnClickListener(this::onMusicTabClick);
        draftTab.setOnClickListener(this::onDraftTabClick);
    }

    private void onEditTabClick(View view) {
        // showMenuTab clears every tab's selection, so the tab is marked selected after it.
        showMenuTab(0);
        editTab.setSelected(true);
    }

    private void onTextTabClick(View view) {
        showMenuTab(1);
        textTab.setSelected(true);
    }

    private void showMediaMenu(View anchorView, boolean typeVideo, boolean typePipText) {
        // This activity is the popup's listener, so menu choices come back to onReplace, onCrop,
        // onVolume, onRecord and onText.
        menuHelper.show(this, anchorView, typeVideo, typePipText, this);
    }

    private void onMusicTabClick(View view) {
        showMenuTab(2);
        musicTab.setSelected(true);
    }

    /**
     * 草稿入口。
     *
     * <p>弹出保存草稿的确认框。
     */
    private void onDraftTabClick(View view) {
        // Any open caption edit is closed and the text selection cleared before the save dialog
        // shows.
        editWordHandler.onSuccess();
        this.clearMenuSelection();
        this.showEditDraftDialog();
        draftTab.setSelected(true);
        textAdapter.setCurrentPosition(-1);
    }

    private void pausePlayback() {
        // Null-checked because onPause and onDestroy can run before init or after cleanup.
        if (editorView != null) {
            editorView.pause();
        }
        if (playButton != null) {
            playButton.setImageResource(R.drawable.btn_edit_play);
        }
    }

    private void onCloseClick(View view) {
        onBackPressed();
    }

    private void startPlayback() {
        // Assumes init has created the view; it is only reached after loading.
        editorView.start();
        playButton.setImageResource(R.drawable.btn_edit_pause);
    }

    private void onPlayClick(View view) {
        togglePlayback();
    }

    private void stopPlayback() {
        if (editorView != null) {
            // Used before export so the preview player is stopped, not only paused.
            editorView.stop();
        }
        playButton.setImageResource(R.drawable.btn_edit_play);
    }

    private void onRlMediaClick(View view) {
        // While the popup is showing, a tap only closes it.
        if (menuHelper.isPopupShowing()) {
            menuHelper.dismissPopup();
        } else {
            mediaAdapter.setCurrentPosition(-1);
        }
    }

    private void onMediaItemClick(View v, int position, ReplaceMedia item) {
        pausePlayback();
        ReplaceType type = item.getMediaType();
        int index = item.getPosition();

        // A second tap on the selected, unlocked item opens the media menu; the popup gets whether
        // the media is video and whether it is a collage without the add-text replace type.
        if (position == mediaAdapter.getCurrentPosition2() && !item.isLocking()) {
            boolean isVideo = item.getMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE;
            boolean isPip = item.getMediaType() == ReplaceType.TypePip && !item.isAddTextReplaceType();
            showMediaMenu(v, isVideo, isPip);
        } else {
            // A first tap moves playback to the slot: a scene's start time, or a collage's start.
            // Example: scenes of 3 s, 4 s and 2 s and index 2 seek to 7000 ms.
            if (type == ReplaceType.TypeScene) {
                int[] times = getSceneTimeRange(index);
                onSeekTo(times[0], false);
            } else if (type == ReplaceType.TypePip) {
                CollageInfo collageInfo = editHandler.getCollage(index);
                if (collageInfo != null) {
                    onSeekTo(collageInfo.getStart(), false);
                }
            }
        }
    }

    /**
     * 根据时间找到所在场景的索引。
     *
     * @param position 时间（毫秒），为 0 时取当前播放位置
     * @return 场景索引 (0-based)
     */
    private int findSceneIndex(int position) {
        // Walks cumulative scene ends until the position falls at or before one. Example: scenes
        // of 3 s, 4 s and 2 s give ends 3000, 7000 and 9000; 5000 ms gives index 1, 3000 ms gives
        // index 0 and 9500 ms stays at the last index. With no scenes it returns -1.
        int count = viewModel.getScenes().size();
        int index = 0;
        if (position == 0) {
            position = getCurrentPosition();
        }

        int sum = 0;
        for (int i = 0; i < count; i++) {
            index = i;
            sum += TimeUtils.secondsToMs(viewModel.getScenes().get(i).getDuration());
            if (position <= sum) {
                break;
            }
        }

        return Math.min(index, count - 1);
    }

    private void onDefaultMusicClick(View view) {
        // Copies the template sound back and restores the button's default look.
        selectedSound = originalSound.copy();
        musicNameText.setText(getResources().getString(R.string.vemultitrack_default_music));
        defaultMusicButton.setTextColor(getResources().getColor(R.color.white));
        defaultMusicButton.setTypeface(Typeface.DEFAULT_BOLD);
        // onRefresh rebuilds the preview with the new selectedSound; applyMusicSound then writes
        // it to the handler for drafts.
        onRefresh();
        applyMusicSound();
    }

    /**
     * 选择音乐。
     */
    private void onReplaceMusicClick(View view) {
        openMusicPicker();
    }

    /**
     * 裁剪编辑完成，
     *
     * <p>更新Ui显示，把裁剪后的媒体应用到显示当中
     */
    private void onCropResult(@Nullable CropMediaContract.CropMediaResult result) {
        if (result != null) {
            applyCrop(result);
        }
    }

    /**
     * Receives the recorder's result from onRecord and passes its code and data on.
     */
    private void onExportResult(ActivityResult result) {
        if (result != null) {
            applyPickedMedia(result.getResultCode(), result.getData());
        }
    }

    /**
     * 更换媒体，
     *
     */
    private void onSelectMediaResult(List<String> list) {
        if (list != null) {
            applySelectedMedia(list);
        }
    }

    /**
     * Declining clears reverseEnabled, so no media is reversed later either, then goes straight to
     * finishRecovery.
     */
    private void onReverseCancel(DialogInterface di, int which) {
        di.dismiss();
        reverseEnabled = false;
        finishRecovery();
    }

    /**
     * 确认倒放后，从第一个素材开始逐个处理
     */
    private void onReverseConfirm(DialogInterface di, int which) {
        // Accepting walks replaceMediaList from its first entry; reversals run one after another
        // and the walk ends in finishRecovery.
        di.dismiss();
        reverseEnabled = true;
        replaceNextMedia(0);
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Bound to the button labelled cancel in the group crop dialog: the crop is still applied,
     * only to the selected item. If the target is missing, the dialog stays open.
     */
    private void onReplaceCropConfirm(ReplaceMedia item, RectF showRectF, RectF clipRectF,
                                      int angle, float startTime, FlipType flipType, DialogInterface di, int which) {
        if (!applyCropToMedia(item, showRectF, clipRectF, angle, startTime, flipType)) {
            return;
        }
        mediaAdapter.notifyDataSetChanged();
        onRefresh();
        editorView.refresh();
        di.dismiss();
    }

    /**
     * Applies the same crop to every item sharing the selected item's group.
     */
    private void onGroupCropConfirm(RectF showRectF, RectF clipRectF, int angle, float startTime,
                                    ReplaceMedia item, FlipType flipType, DialogInterface di, int which) {
        applyCropToGroup(showRectF, clipRectF, angle, startTime, item.getGroup(), flipType);
        di.dismiss();
    }

    private static void dismissDialog(DialogInterface di, int which) {
        di.dismiss();
    }

    /**
     * Sets saveAllOnExit before saving so the draft listener's onEnd returns the draft id and
     * closes the screen.
     */
    private void onSaveAllConfirm(DialogInterface di, int which) {
        di.dismiss();
        saveAllOnExit = true;
        DraftManager.getInstance().onSaveDraftAll();
    }

    /**
     * Bound to the button labelled cancel in the group replace dialog: only the selected item is
     * replaced. When applyMediaReplace returns true, because a reversal is pending or the target
     * is missing, the dialog is not dismissed here.
     */
    private void onReplaceConfirm(MediaObject mediaObject, ReplaceMedia item, DialogInterface di, int which) {
        if (applyMediaReplace(mediaObject, item)) {
            return;
        }
        mediaAdapter.notifyDataSetChanged();
        onRefresh();
        editorView.refresh();
        di.dismiss();
    }

    private void showLoading(String message) {
        // One non-cancelable dialog is built lazily and reused; each call shows it if needed and
        // updates its message.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(this)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .create();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadingDialog.setProgress(message);
    }

    private void onGroupReplaceConfirm(MediaObject mediaObject, ReplaceMedia item, DialogInterface di, int which) {
        // Every item in the selected item's group gets its own copy of the new media.
        replaceGroupMedia(mediaObject, item.getGroup());
        di.dismiss();
    }

    private void prepareRecovery() {
        // On a worker thread the backup is restored at the container's size, and each caption's
        // recovered in and out animations not yet downloaded are collected.
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                int width = containerLayout.getWidth();
                int height = containerLayout.getHeight();
                BackupRecoverHelper recoverHelper = new BackupRecoverHelper();
                recoverHelper.restore(TemplateUseActivity.this,
                    virtualVideo, editorView, editHandler, viewModel.getScenes(), width, height);
                ArrayList<WordInfoExt> wordInfos = editHandler.getWordList();
                if (wordInfos != null && wordInfos.size() > 0) {
                    for (WordInfoExt wordInfo : wordInfos) {
                        AnimInfo inAnimInfo = wordInfo.getRecoverInAnim();
                        if (inAnimInfo != null && !inAnimInfo.isDownloaded()) {
                            animList.add(inAnimInfo);
                        }
                        AnimInfo outAnimInfo = wordInfo.getRecoverOutAnim();
                        if (outAnimInfo != null && !outAnimInfo.isDownloaded()) {
                            animList.add(outAnimInfo);
                        }
                    }
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // Marks that the next prepared preview should refresh captions.
                previewReady = true;
                // Downloads only when animations are missing and a network is reported; otherwise
                // the count is set to the list size so registration goes ahead with what is on
                // disk.
                if (animList.size() > 0
                    && CoreUtils.checkNetworkInfo(TemplateUseActivity.this) != 0) {
                    downloadAnimations();
                } else {
                    animDownloadCount = animList.size();
                    registerRecoveredAnims();
                }
            }
        });
    }

    private static void dismissDialogSimple(DialogInterface di, int which) {
        di.dismiss();
    }

    private void onDraftExitConfirm(DialogInterface di, int which) {
        // Confirming the exit saves every draft with a loading message, then closes through the
        // draft listener.
        di.dismiss();
        showLoading(getString(R.string.vemultitrack_isDrafting));
        saveDraftAndExit();
    }

    private void refreshPreview() {
        // Clears player and video, reloads scenes, handler data and music without building for
        // export, then builds the preview in the view.
        editorView.reset();
        virtualVideo.reset();
        editorView.setBackgroundColor(Color.BLACK);
        editorView.setPreviewAspectRatio(viewModel.getRatio());
        loadPreviewData(virtualVideo, false);
        try {
            virtualVideo.build(editorView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    private void openMusicPicker() {
        pausePlayback();
        // The music panel is created once with the catalogue and authorization settings from the
        // SDK's UI config and then reused.
        if (musicFragment == null) {
            UIConfiguration uiConfig = SdkEntry.getSdkService().getUIConfig();
            musicFragment = MusicFragment.newInstance(
                uiConfig.soundTypeUrl, uiConfig.soundUrl, uiConfig.mCloudAuthorizationInfo);
            musicFragment.setMusicListener(new MusicFragment.MusicListener() {
                @Override
                public void onMusicSelected(SoundInfo sound) {
                    // selectedSound is created when the template had no single sound, then takes
                    // the chosen path and name.
                    if (selectedSound == null) {
                        selectedSound = new SoundInfo();
                    }
                    selectedSound.setPath(sound.getPath());
                    selectedSound.setName(sound.getName());
                    selectedSound.recycle();
                    musicNameText.setText(sound.getName());
                    // The default-music button loses its highlight once another track is chosen.
                    defaultMusicButton.setTextColor(getResources().getColor(R.color.fu_menu_text_color));
                    defaultMusicButton.setTypeface(null);
                    applyMusicSound();
                    onRefresh();
                    hideMenuFragment();
                }

                @Override
                public void onCancel() {
                    hideMenuFragment();
                }
            });
        }
        showMenuFragment(musicFragment);
    }

    private void saveDraftAndExit() {
        // exitAfterSave makes the draft listener finish without returning a draft id.
        exitAfterSave = true;
        DraftManager.getInstance().onSaveDraftAll();
    }

    private void clearMenuSelection() {
        editTab.setSelected(false);
        textTab.setSelected(false);
        musicTab.setSelected(false);
        draftTab.setSelected(false);
    }

    private void applyCrop(@Nullable CropMediaContract.CropMediaResult result) {
        // A grouped slot, one with group above 0, first asks whether the crop goes to the whole
        // group; an ungrouped slot is cropped at once.
        float startTime = result.startTime;
        ReplaceMedia replaceMedia = mediaAdapter.getSelectedMedia();
        if (replaceMedia == null) {
            return;
        }
        RectF showRectF = result.showRectF;
        RectF clipRectF = result.clipRectF;
        int angle = result.angle;
        if (replaceMedia.getGroup() > 0) {
            showGroupCropDialog(replaceMedia, showRectF, clipRectF, angle, startTime, result.flipType);
        } else {

            if (!applyCropToMedia(replaceMedia, showRectF, clipRectF, angle, startTime, result.flipType)) {
                return;
            }
            mediaAdapter.notifyDataSetChanged();
            onRefresh();
            editorView.refresh();
        }
    }

    private void applyPickedMedia(int resultCode, @Nullable Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The picture path is read first and the video path only when it is empty; no path
                // ends here.
                String path = data.getStringExtra("intent_key_picture_path");
                if (TextUtils.isEmpty(path)) {
                    path = data.getStringExtra("intent_key_video_path");
                }
                if (path == null) {
                    return;
                }
                MediaObject mediaObject = null;
                try {
                    mediaObject = new MediaObject(path);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                    return;
                }
                ReplaceMedia replaceMedia = mediaAdapter.getSelectedMedia();
                if (replaceMedia == null) {
                    return;
                }
                if (replaceMedia.getGroup() > 0) {
                    showGroupReplaceDialog(mediaObject, replaceMedia);
                } else {
                    if (applyMediaReplace(mediaObject, replaceMedia)) {
                        return;
                    }
                    mediaAdapter.notifyDataSetChanged();
                    onRefresh();
                    editorView.refresh();
                }
            }
        } else if (resultCode == 10) {
            onReplace();
        }
    }

    private void applySelectedMedia(List<String> paths) {
        if (paths != null && paths.size() > 0) {
            // Only the first picked path is used.
            String path = paths.get(0);
            MediaObject mediaObject = null;
            try {
                mediaObject = new MediaObject(path);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
                return;
            }

            ReplaceMedia replaceMedia = mediaAdapter.getSelectedMedia();
            if (replaceMedia == null) {
                return;
            }
            if (replaceMedia.getGroup() > 0) {
                showGroupReplaceDialog(mediaObject, replaceMedia);
            } else {
                if (applyMediaReplace(mediaObject, replaceMedia)) {
                    return;
                }
                mediaAdapter.notifyDataSetChanged();
                onRefresh();
                editorView.refresh();
            }
        }
    }

    private void onProgress(int position) {
        // The label is clamped to 0 to durationMs, while the bar uses the raw position. Example:
        // 2000 ms of 8000 ms on a bar with max 1000 sets progress 250.
        int clamped = Math.min(position, durationMs);
        String time = formatTime(Math.max(0, clamped));
        currentTimeText.setText(time);
        progressSeekBar.setProgress((int) (position * 1f / durationMs * progressSeekBar.getMax()));

        // Scene syncing runs only when the template has a single sound, the case where the music
        // tab and its original-volume bar exist.
        if (originalSound != null) {
            int currentIndex = findSceneIndex(getCurrentPosition());
            if (lastSceneIndex != currentIndex) {
                lastSceneIndex = currentIndex;
                Scene scene = viewModel.getScenes().get(lastSceneIndex);
                MediaObject mediaObject = scene.getAllMedia().get(0);
                // Images and audio-less video cover the original-volume bar with its mask;
                // otherwise the bar shows the media's mix factor.
                if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE || !mediaObject.isHasAudio()) {
                    maskOrigin.setVisibility(View.VISIBLE);
                } else {
                    maskOrigin.setVisibility(View.GONE);
                    originalVolumeSeekBar.setProgress(mediaObject.getMixFactor());
                }
                // Maps a scene index to an adapter row by counting scene rows. Example: rows
                // Scene, Pip, Scene, Scene with scene index 1 select row 2. With no scene rows the
                // selection becomes -1.
                int index = -1;
                for (int i = 0; i < mediaList.size(); i++) {
                    if (mediaList.get(i).getMediaType() == ReplaceType.TypeScene) {
                        index++;
                        if (index >= lastSceneIndex) {
                            index = i;
                            break;
                        }
                    }
                }
                mediaAdapter.setCurrentPosition(index);
                mediaRecycler.scrollToPosition(mediaAdapter.getCurrentPosition2());
            }
        }
    }

    private void onRefresh() {
        // The position is read before refreshPreview resets the player, and playback seeks back to
        // it afterwards.
        int pos = getCurrentPosition();
        onProgress(pos);
        pausePlayback();
        refreshPreview();
        onSeekTo(pos, false);
    }

    /**
     * Shared by preview and export: scenes, analyzer data and handler data load first, then the
     * frame rate helper may set the export fps, and the selected music is added last.
     */
    private void loadPreviewData(VirtualVideo editorVideo, boolean build) {
        viewModel.applyScenes(editorVideo);
        AnalyzerManager.getInstance().extraMedia(viewModel.getScenes(), build);

        DataManager.loadPreview(editorVideo, editHandler, 0, build);
        int fps = FrameRateHelper.resolveFrameRate(viewModel.getScenes(), editHandler.getPipList(), editorView);
        if (fps > -1) {
            exportSettings.getExportInfo().setFps(fps);
        }

        if (selectedSound != null) {
            try {
                editorVideo.addMusic(selectedSound.getMusic());
            } catch (InvalidArgumentException e) {
                Log.e(tag, "addDataSource: " + e);
            }
        }
    }

    private void applyEditedScene(int resultCode, @Nullable Intent data) {
        // Handles request code 619: the trim of the returned scene's first media is copied onto
        // the selected scene or collage media.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Scene scene = data.getParcelableExtra("intent_extra_scene");
            if (scene == null) {
                return;
            }
            MediaObject mediaObject = scene.getAllMedia().get(0);
            ReplaceMedia replaceMedia = mediaAdapter.getSelectedMedia();
            if (replaceMedia == null) {
                return;
            }
            int position = replaceMedia.getPosition();
            ReplaceType type = replaceMedia.getMediaType();
            if (type == ReplaceType.TypeScene) {
                if (position < 0 || position >= viewModel.getScenes().size()) {
                    return;
                }
                MediaObject src = viewModel.getScenes().get(position).getAllMedia().get(0);
                src.setTimeRange(mediaObject.getTrimStart(), mediaObject.getTrimEnd());
            } else if (type == ReplaceType.TypePip) {
                CollageInfo info = editHandler.getCollage(position);
                if (info == null) {
                    return;
                }
                info.getMediaObject().setTimeRange(mediaObject.getTrimStart(), mediaObject.getTrimEnd());
            } else {
                return;
            }
            mediaAdapter.updateMediaObject(mediaObject);
            onRefresh();
            editorView.refresh();
        }
    }

    private void rebuildPreview() {
        // Unlike refreshPreview, only the scenes are applied before building; handler data and
        // music are not loaded.
        editorView.reset();
        virtualVideo.reset();
        editorView.setBackgroundColor(Color.BLACK);
        editorView.setPreviewAspectRatio(viewModel.getRatio());
        viewModel.applyScenes(virtualVideo);
        try {
            virtualVideo.build(editorView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }


    public Scene currentScene() {
        // The scene under the playhead, from the same cumulative lookup as findSceneIndex.
        int sceneIndex = findSceneIndex(getCurrentPosition());
        return viewModel.getScenes().get(sceneIndex);
    }

    private void showReverseDialog() {
        Dialog dialog = DialogUtils.createDialog(this, getString(R.string.dialog_tips),
            getString(R.string.use_reverse_prompt),
            getString(R.string.cancel),
            R.color.confirm_exits,
            (di, which) -> onReverseCancel(di, which),
            getString(R.string.edit_menu_upside_down),
            R.color.cancel,
            (di, which) -> onReverseConfirm(di, which),
            false,
            null);

        // The reverse question must be answered; touching outside does not close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void replaceNextMedia(int position) {
        // Walks replaceMediaList from position. Entries without media or of another type are
        // skipped, scenes and collages may start an asynchronous reversal that continues the walk
        // from its callback, and past the end finishRecovery runs.
        if (position < 0) {
            return;
        }
        if (position >= replaceMediaList.size()) {
            finishRecovery();
            return;
        }
        ReplaceMedia replaceMedia = replaceMediaList.get(position);
        if (replaceMedia.getMediaObject() != null) {
            if (replaceMedia.getMediaType() == ReplaceType.TypeScene) {
                replaceSceneMedia(position, replaceMedia);
            } else if (replaceMedia.getMediaType() == ReplaceType.TypePip) {
                replacePipMedia(position, replaceMedia);
            } else {
                replaceNextMedia(position + 1);
            }
        } else {
            replaceNextMedia(position + 1);
        }
    }

    private void replacePipMedia(int position, ReplaceMedia replaceMedia) {
        // A collage index outside the handler's list skips the entry.
        int index = replaceMedia.getPosition();

        ArrayList<CollageInfo> collageInfos = editHandler.getCollageList();
        if (index < 0 || index >= collageInfos.size()) {
            replaceNextMedia(position + 1);
            return;
        }
        MediaObject pipMedia = collageInfos.get(index).getMediaObject();
        int next = position + 1;
        // When a reversal starts, the walk continues in the callback; a reversed result replaces
        // this entry's media, while a failure keeps the original.
        if (reverseMediaIfNeeded(pipMedia, replaceMedia.getMediaObject(), new VideoReverser.ReverseListener() {
            @Override
            public void onReversed(MediaObject mediaObject) {
                if (mediaObject != null) {
                    replaceMediaList.get(position).setMediaObject(mediaObject);
                }
                replaceNextMedia(next);
            }

            @Override
            public void onFailed() {
                replaceNextMedia(next);
            }
        })) {
            return;
        }

        replaceNextMedia(next);
    }

    private int[] getSceneTimeRange(int position) {
        // The index is clamped into range and earlier scene lengths are summed. Example: scenes of
        // 3 s, 4 s and 2 s with position 1 give {3000, 7000}.
        position = Math.max(0, Math.min(position, viewModel.getScenes().size() - 1));
        int start = 0;
        for (int j = 0; j < position; j++) {
            start += TimeUtils.secondsToMs(viewModel.getScenes().get(j).getDuration());
        }
        int end = start + TimeUtils.secondsToMs(viewModel.getScenes().get(position).getDuration());
        return new int[]{start, end};
    }

    private void replaceSceneMedia(int position, ReplaceMedia replaceMedia) {
        int index = replaceMedia.getPosition();

        if (index < 0 || index >= viewModel.getScenes().size()) {
            // 多余的替换
            replaceNextMedia(position + 1);
            return;
        }

        // A scene with no media cannot be checked for reversal and is skipped.
        List<MediaObject> medias = viewModel.getScenes().get(index).getAllMedia();
        if (medias == null || medias.size() <= 0) {
            replaceNextMedia(position + 1);
            return;
        }
        int next = position + 1;
        if (reverseMediaIfNeeded(medias.get(0), replaceMedia.getMediaObject(), new VideoReverser.ReverseListener() {
            @Override
            public void onReversed(MediaObject mediaObject) {
                if (mediaObject != null) {
                    replaceMediaList.get(position).setMediaObject(mediaObject);
                }
                replaceNextMedia(next);
            }

            @Override
            public void onFailed() {
                replaceNextMedia(next);
            }
        })) {
            return;
        }

        replaceNextMedia(next);
    }

    private void replaceGroupMedia(MediaObject mediaObject, int group) {
        // Each member gets a copy so no two slots share one media object; the return value is
        // ignored, so a reversed member refreshes through its callback.
        ArrayList<ReplaceMedia> medias = mediaAdapter.getMediaByGroup(group);
        if (medias != null && medias.size() > 0) {
            for (ReplaceMedia media : medias) {
                applyMediaReplace(mediaObject.copy(), media);
            }
            mediaAdapter.notifyDataSetChanged();
            onRefresh();
            editorView.refresh();
        }
    }

    private void showGroupReplaceDialog(MediaObject mediaObject, ReplaceMedia item) {
        Dialog dialog = DialogUtils.createDialog(this, getString(R.string.dialog_tips),
            getString(R.string.replace_group_other),
            getString(R.string.cancel),
            R.color.confirm_exits,
            (di, which) -> onReplaceConfirm(mediaObject, item, di, which),
            getString(R.string.sure),
            R.color.cancel,
            (di, which) -> onGroupReplaceConfirm(mediaObject, item, di, which),
            false,
            null);

        // The dialog button labelled cancel replaces only the selected item; sure replaces the
        // whole group. Touching outside dismisses it without change.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private boolean applyCropToMedia(ReplaceMedia item, RectF showRectF,
                                     RectF clipRectF, int angle, float startTime, FlipType flipType) {
        // Returns false when the target is missing or the type is not handled, true once the media
        // is updated and a draft save queued with code 1 for scenes, 5 for collages and 10 for the
        // watermark.
        int index = item.getPosition();
        ReplaceType type = item.getMediaType();
        if (type == ReplaceType.TypeScene) {
            if (index < 0 || index >= viewModel.getScenes().size()) {
                return false;
            }

            MediaObject src = viewModel.getScenes().get(index).getAllMedia().get(0);
            // The crop rectangle arrives as fractions of the media and is scaled to pixels.
            // Example: (0.1, 0.2, 0.9, 0.8) on 1920×1080 becomes (192, 216, 1728, 864); null
            // clears the clip.
            if (clipRectF != null) {
                RectF rectF = new RectF(
                    clipRectF.left * src.getWidth(),
                    clipRectF.top * src.getHeight(),
                    clipRectF.right * src.getWidth(),
                    clipRectF.bottom * src.getHeight());
                src.setClipRectF(rectF);
            } else {
                src.setClipRectF(null);
            }

            // The show rectangle is applied only to media positioned by rectangle; angle and flip
            // always apply.
            if (src.isShowByRectF()) {
                src.setShowRectF(showRectF);
            }
            src.setShowAngle(angle);
            src.setFlipType(flipType);
            // Video is re-timed from the chosen start over its full length without speed. Example:
            // start 1.5 and length 4 give 1.5 to 5.5.
            if (src.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                src.setTimeRange(startTime, src.getDurationNoneSpeed() + startTime);
            }
            DraftManager.getInstance().onSaveDraft(1);
        } else if (type == ReplaceType.TypePip) {
            CollageInfo info = editHandler.getCollage(index);
            if (info == null) {
                return false;
            }
            MediaObject src = info.getMediaObject();
            if (clipRectF != null) {
                RectF rectF = new RectF(
                    clipRectF.left * src.getWidth(),
                    clipRectF.top * src.getHeight(),
                    clipRectF.right * src.getWidth(),
                    clipRectF.bottom * src.getHeight());
                src.setClipRectF(rectF);
            } else {
                src.setClipRectF(null);
            }

            if (src.isShowByRectF()) {
                src.setShowRectF(showRectF);
            }
            src.setShowAngle(angle);
            src.setFlipType(flipType);
            if (src.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                src.setTimeRange(startTime, src.getDurationNoneSpeed() + startTime);
            }
            DraftManager.getInstance().onSaveDraft(5);
        } else if (type == ReplaceType.TypeWater) {
            CollageInfo info = editHandler.getWatermark();
            if (info == null) {
                return false;
            }
            MediaObject src = info.getMediaObject();
            if (clipRectF != null) {
                RectF rectF = new RectF(
                    clipRectF.left * src.getWidth(),
                    clipRectF.top * src.getHeight(),
                    clipRectF.right * src.getWidth(),
                    clipRectF.bottom * src.getHeight());
                src.setClipRectF(rectF);
            } else {
                src.setClipRectF(null);
            }

            if (src.isShowByRectF()) {
                src.setShowRectF(showRectF);
            }
            src.setShowAngle(angle);
            DraftManager.getInstance().onSaveDraft(10);
        } else {
            return false;
        }
        return true;
    }

    private boolean applyMediaReplace(MediaObject mediaObject, ReplaceMedia item) {
        // Returns true when the caller must stop without refreshing: target missing, type not
        // handled, or a reversal started whose callback refreshes later. Returns false after a
        // direct replacement, once the adapter holds the new media.
        int index = item.getPosition();
        ReplaceType type = item.getMediaType();

        if (type == ReplaceType.TypeScene) {
            Scene src = viewModel.getScenes().get(index);
            if (src == null
                || src.getAllMedia() == null) {
                return true;
            }
            // For a scene the reversal check looks at the scene's current media; for a collage it
            // looks at the item's own media.
            if (reverseMediaIfNeeded(src.getAllMedia().get(0), mediaObject, new VideoReverser.ReverseListener() {
                @Override
                public void onReversed(MediaObject mediaObject) {
                    if (mediaObject != null) {
                        setSceneMedia(mediaObject, index);

                        mediaAdapter.updateMediaObject(mediaObject);
                        onRefresh();
                        editorView.refresh();
                    }
                }

                @Override
                public void onFailed() {
                    showToast2(getString(R.string.loading_error));
                }
            })) {
                return true;
            }
            // The direct scene path replaces the background and queues a draft save with code 1;
            // collages use code 5 and the watermark code 10.
            setSceneMedia(mediaObject, index);
            DraftManager.getInstance().onSaveDraft(1);
        } else if (type == ReplaceType.TypePip) {
            CollageInfo info = editHandler.getCollage(index);
            if (info == null) {
                return true;
            }
            if (reverseMediaIfNeeded(item.getMediaObject(), mediaObject, new VideoReverser.ReverseListener() {
                @Override
                public void onReversed(MediaObject mediaObject) {
                    if (mediaObject != null) {
                        applyPipMedia(mediaObject, info);
                        mediaAdapter.updateMediaObject(mediaObject);
                        onRefresh();
                        editorView.refresh();
                    }
                }

                @Override
                public void onFailed() {
                    showToast2(getString(R.string.loading_error));
                }
            })) {
                return true;
            }

            applyPipMedia(mediaObject, info);
            DraftManager.getInstance().onSaveDraft(5);
        } else if (type == ReplaceType.TypeWater) {
            CollageInfo info = editHandler.getWatermark();
            if (info == null) {
                return true;
            }
            // The watermark is paired with its old media before the new media is set on it.
            viewModel.applyMediaPair(mediaObject, info.getMediaObject(), true);
            info.setMedia(mediaObject, null);
            DraftManager.getInstance().onSaveDraft(10);
        } else {
            return true;
        }
        mediaAdapter.replaceMediaObject(item, mediaObject);
        return false;
    }

    private boolean reverseMediaIfNeeded(MediaObject src, MediaObject dst, VideoReverser.ReverseListener listener) {
        // Reverses only while reverseEnabled is set and the source media's tag carries a pack
        // marked reversed. The tag must be a VideoOb or null.
        if (!reverseEnabled || src == null || dst == null || listener == null) {
            return false;
        }
        VideoOb videoOb = (VideoOb) src.getTag();
        if (videoOb == null) {
            return false;
        }
        VideoObjectPack pack = videoOb.getVideoObjectPack();
        if (pack == null || !pack.isReverse) {
            return false;
        }
        // The new media is reversed to a file with the pack's type; true tells the caller the
        // listener will continue the work.
        VideoReverser reverser = new VideoReverser(this);
        reverser.reverseMediaToFile(dst, pack.type, listener);
        return true;
    }

    private boolean onPreviewTapAt(float offsetX, float offsetY) {
        // Template captions are tested before plain captions, each from last to first, so a later
        // item in the list takes the tap.
        ArrayList<WordTemplateInfo> templateInfoArrayList = editHandler.getTemplateList();
        for (int i = templateInfoArrayList.size() - 1; i >= 0; i--) {
            WordTemplateInfo templateInfo = templateInfoArrayList.get(i);
            if (templateInfo.getStart() <= getCurrentPosition()
                && templateInfo.getEnd() >= getCurrentPosition()) {
                RectF pipRectF = templateInfo.getShowRectF();
                Matrix matrix = new Matrix();
                // The tap is turned into fractions of the preview and rotated by the negative
                // caption angle around the caption's center, undoing its rotation before the test.
                // Example: a 1000×500 preview and tap (600, 250) give (0.6, 0.5), inside (0.4,
                // 0.4, 0.8, 0.6) at angle 0.
                matrix.setRotate(-templateInfo.getAngle(), pipRectF.centerX(), pipRectF.centerY());
                float[] f = new float[2];
                matrix.mapPoints(f, new float[]{offsetX / previewFrame.getWidth(),
                    offsetY / previewFrame.getHeight()});
                if (pipRectF.contains(f[0], f[1])) {
                    onVideoPause();
                    editWordHandler.editWordTemplate(templateInfo, true);
                    // The row selected is the index within the handler's list that was hit.
                    textAdapter.setCurrentPosition(i);
                    textRecycler.smoothScrollToPosition(i);
                    return true;
                }
            }
        }
        ArrayList<WordInfoExt> wordInfos = editHandler.getWordList();
        for (int i = wordInfos.size() - 1; i >= 0; i--) {
            WordInfoExt wordInfo = wordInfos.get(i);
            if (wordInfo.getStart() <= getCurrentPosition()
                && wordInfo.getEnd() >= getCurrentPosition()) {
                RectF captionRectF = wordInfo.getShowRectF();
                Matrix matrix = new Matrix();
                matrix.setRotate(-wordInfo.getAngle(), captionRectF.centerX(), captionRectF.centerY());
                float[] f = new float[2];
                matrix.mapPoints(f, new float[]{offsetX / previewFrame.getWidth(),
                    offsetY / previewFrame.getHeight()});
                if (captionRectF.contains(f[0], f[1])) {
                    onVideoPause();
                    editWordHandler.editWordExt(wordInfo, true);
                    textAdapter.setCurrentPosition(i);
                    textRecycler.smoothScrollToPosition(i);
                    return true;
                }
            }
        }
        // A tap on no caption closes the editor, hides the keyboard and clears the text selection.
        editWordHandler.onSuccess();
        editWordHandler.hideKeyboard();
        textAdapter.setCurrentPosition(-1);
        return false;
    }

    private void showEditDraftDialog() {
        Dialog dialog = DialogUtils.createDialog(this, getString(R.string.dialog_tips),
            getString(R.string.edit_draft), getString(R.string.cancel), R.color.confirm_exits,
            (di, which) -> dismissDialog(di, which),
            getString(R.string.sure), R.color.cancel,
            (di, which) -> onSaveAllConfirm(di, which),
            false, null);

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void setSceneMedia(MediaObject mediaObject, int index) {
        // The view model replaces the scene's background media and is given the player's word
        // layout.
        viewModel.replaceSceneBackground(mediaObject, index, viewModel.getScenes(), editorView.getWordLayout());
    }

    private void applyCropToGroup(RectF showRectF, RectF clipRectF, int angle, float startTime,
                                  int group, FlipType flipType) {
        // A failed item does not stop the loop; the adapter and preview are refreshed once at the
        // end.
        ArrayList<ReplaceMedia> medias = mediaAdapter.getMediaByGroup(group);
        if (medias != null && medias.size() > 0) {
            for (ReplaceMedia item : medias) {
                applyCropToMedia(item, showRectF, clipRectF, angle, startTime, flipType);
            }
            mediaAdapter.notifyDataSetChanged();
            onRefresh();
            editorView.refresh();
        }
    }

    private void showGroupCropDialog(ReplaceMedia item, RectF showRectF, RectF clipRectF, int angle,
                                     float startTime, FlipType flipType) {
        Dialog dialog = DialogUtils.createDialog(this,
            getString(R.string.dialog_tips),
            getString(R.string.replace_group_other_crop),
            getString(R.string.cancel),
            R.color.confirm_exits,
            (di, which) -> onReplaceCropConfirm(item, showRectF, clipRectF, angle, startTime, flipType, di, which),
            getString(R.string.sure),
            R.color.cancel,
            (di, which) -> onGroupCropConfirm(showRectF, clipRectF, angle, startTime, item, flipType, di, which),
            false,
            null);

        // The dialog button labelled cancel crops only the selected item; sure crops the whole
        // group.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void showMenuTab(int position) {
        // Any caption edit is closed and all tab selections cleared. Positions 0, 1 and 2 show
        // media, text and music; any other value only hides the music panel.
        editWordHandler.onSuccess();
        textAdapter.setCurrentPosition(-1);
        this.clearMenuSelection();
        menuMusicLayout.setVisibility(View.GONE);

        if (position == 0) {
            mediaRecycler.setVisibility(View.VISIBLE);
            textRecycler.setVisibility(View.GONE);
            menuMusicLayout.setVisibility(View.GONE);
        } else if (position == 1) {
            mediaRecycler.setVisibility(View.GONE);
            textRecycler.setVisibility(View.VISIBLE);
            menuMusicLayout.setVisibility(View.GONE);
        } else if (position == 2) {
            menuMusicLayout.setVisibility(View.VISIBLE);
            textRecycler.setVisibility(View.GONE);
            mediaRecycler.setVisibility(View.GONE);
        }
    }

    private void downloadAnimations() {
        // Requires the loading dialog that init showed.
        loadingDialog.setProgress(getString(R.string.dialog_download_ing));
        animDownloadCount = 0;
        for (int i = 0; i < animList.size(); i++) {
            AnimInfo animInfo = animList.get(i);
            // Files already on disk are counted at once. Each download uses its list index as task
            // id, which Finished uses to find its AnimInfo.
            if (FileUtils.isExist(animInfo.getLocalFilePath())) {
                animDownloadCount++;
                continue;
            }
            // Downloaded to a ".zip" next to the download path, unzipped into the animation's
            // local path and then deleted.
            String toPath = PathUtils2.getDownloadPath(animInfo.getInternetFile()) + ".zip";
            DownLoadUtils downLoadUtils = new DownLoadUtils(this, i, animInfo.getInternetFile(), toPath);
            downLoadUtils.DownFile(new IDownListener() {

                @Override
                public void onProgress(long taskId, int status) {

                }

                @Override
                public void onFailed(long taskId, int errorCode) {
                    // Failures and cancels still count, so recovery never waits on them.
                    animDownloadCount++;
                    registerRecoveredAnims();
                }

                @Override
                public void Finished(long taskId, String path) {
                    AnimInfo animInfo = animList.get((int) taskId);
                    try {
                        // An unzip failure is only logged. The item is still counted, so recovery
                        // goes on, but it is not marked downloaded.
                        FileUtils.unzip(path, animInfo.getLocalFilePath());
                        animInfo.setDownloaded(true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    FileUtils.deleteAll(path);

                    animDownloadCount++;
                    registerRecoveredAnims();
                }

                @Override
                public void Canceled(long taskId) {
                    animDownloadCount++;
                    registerRecoveredAnims();
                }
            });
        }
        // This call covers the case where every animation was already on disk and no callback will
        // come.
        registerRecoveredAnims();
    }

    private void togglePlayback() {
        if (isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    private void registerRecoveredAnims() {
        // Returns until every animation is settled; then each caption's recovered animations are
        // registered and set on it with its group, and the preview is rebuilt.
        if (animDownloadCount < animList.size()) {
            return;
        }
        ArrayList<WordInfoExt> wordInfos = editHandler.getWordList();
        for (WordInfoExt wordInfo : wordInfos) {
            AnimInfo inAnimInfo = wordInfo.getRecoverInAnim();
            AnimInfo outAnimInfo = wordInfo.getRecoverOutAnim();
            if (inAnimInfo != null || outAnimInfo != null) {
                if (inAnimInfo != null) {
                    TemplateUtils.registeredAnim(inAnimInfo);
                }
                if (outAnimInfo != null) {
                    TemplateUtils.registeredAnim(outAnimInfo);
                }
                wordInfo.setAnim(inAnimInfo, outAnimInfo, wordInfo.getAnimGroup());
            }
        }
        refreshPreview();
    }

    private void buildCollages() {
        // Waits on a worker thread for the scene and collage segments, then rebuilds the preview
        // on completion.
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                SceneSegmentLoader loader = new SceneSegmentLoader();
                ArrayList<CollageInfo> collageInfos = editHandler.getCollageList();
                loader.waitForSegments(viewModel.getScenes(), collageInfos);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                rebuildPreview();
            }
        });
    }

    private void applyPipText(int resultCode, Intent data) {
        // Handles request code 622: the selected text row's position names the collage; the
        // returned image and text list replace its media.
        if (resultCode == Activity.RESULT_OK && data != null) {
            ReplaceMedia item = textAdapter.getSelectedMedia();
            if (item == null) {
                return;
            }
            int group = item.getPosition();
            CollageInfo info = editHandler.getCollage(group);
            String mediaPath = data.getStringExtra("extra_pip_text");
            ArrayList<WordInfoExt> addTextInfos = data.getParcelableArrayListExtra("extra_pip_text_list");
            MediaObject imageObject = null;
            try {
                imageObject = new MediaObject(mediaPath);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            if (imageObject == null) {
                return;
            }
            info.setAddTextList(addTextInfos);

            MediaObject oldMedia = info.getMediaObject();
            // Properties are copied from the old media and the old collage is removed from the
            // video before the new media is set.
            MediaCopyUtils.copyProperties(imageObject, oldMedia);
            DataManager.removeCollage(virtualVideo, info);
            // The new media lasts the shorter of the old length and its own. Images lose the
            // default image animation.
            imageObject.setTimeRange(0, Math.min(
                oldMedia.getDuration(), imageObject.getIntrinsicDuration()));
            if (imageObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                imageObject.setClearImageDefaultAnimation(true);
            }

            // The collage keeps its time line, converted to seconds, and is inserted again before
            // the next collage.
            long start = info.getStart();
            long end = info.getEnd();
            info.setMedia(imageObject, null);
            info.updateLineTime(TimeUtils.toSeconds(start), TimeUtils.toSeconds(end));
            textAdapter.updateMediaObject(imageObject);
            upInsertPip(info);
        }
    }

    /**
     * 把画中画重新插入到它在列表中的下一个画中画之前。
     */
    private void upInsertPip(CollageInfo info) {
        // A collage not found in the list, or the last one, is inserted with no next collage.
        int index = editHandler.getPipList().indexOf(info);
        IPip next;
        if (index >= 0 && index < editHandler.getPipList().size() - 1) {
            next = editHandler.getPipList().get(index + 1);
        } else {
            next = null;
        }
        DataManager.upInsertCollage(virtualVideo, info, next);
    }

    private void finishRecovery() {
        // The message reads "replacing resources" for a fresh template and "loading" for a draft.
        showLoading(getString(viewModel.isEnabled() ? R.string.replacing_resources : R.string.loading));
        editorView.setBackgroundColor(Color.BLACK);
        editorView.setPreviewAspectRatio(viewModel.getRatio());
        ArrayList<CollageInfo> collageInfos = editHandler.getCollageList();
        CollageInfo waterInfo = editHandler.getWatermark();
        // Slots without media and locked slots keep the template's media.
        for (ReplaceMedia item : this.replaceMediaList) {
            if (item.getMediaObject() == null) {
                continue;
            }
            if (item.isLocking()) {
                continue;
            }
            int position = item.getPosition();
            if (item.getMediaType() == ReplaceType.TypeScene) {
                setSceneMedia(item.getMediaObject(), position);
            } else if (item.getMediaType() == ReplaceType.TypePip) {
                if (position >= 0 && position < collageInfos.size()) {
                    // The collage records the original media path before add-text rendering may
                    // swap in a rendered image.
                    collageInfos.get(position).setAddTextOriginalImageUrl(item.getMediaObject().getMediaPath());
                    applyPipMedia(item.getMediaObject(), collageInfos.get(position));
                }
            } else if (item.getMediaType() == ReplaceType.TypeWater) {
                if (waterInfo != null) {
                    viewModel.applyMediaPair(item.getMediaObject(), waterInfo.getMediaObject(), true);
                    waterInfo.setMedia(item.getMediaObject(), null);
                }
            }
        }
        for (ReplaceMedia item : this.replaceMediaList) {
            if (item != null) {
                if (item.getMediaObject() != null) {
                    item.setCover(item.getMediaObject().getMediaPath());
                }
                // The adapter works on copies, while replaceMediaList keeps the entries the
                // template started with. onCrop and onRecord look up that original
                // through isSame.
                ReplaceMedia copy = item.copy();
                // Adapter copies get the media path as cover.
                mediaList.add(copy);
            }
        }
        // After sorting and filling the adapter, needRecover arms the recovery step for the next
        // prepared preview.
        viewModel.sortReplaceMedia(mediaList);
        mediaAdapter.setItems(mediaList);
        needRecover = true;
        buildCollages();
    }

    private void exportVideo(VideoConfig config) {
        // The export video is filled with building enabled. Cancel shows a toast and refreshes the
        // preview; success saves every draft and returns the output path under "edit_result".
        ExportHelper exportHelper = new ExportHelper(this, new ExportHelper.ExportListener2() {
            @Override
            public void onVideoReady(VirtualVideo videoObject) {
                loadPreviewData(videoObject, true);
            }

            @Override
            public void onCancel() {
                showToast2(getString(R.string.export_canceled));
                onRefresh();
            }

            @Override
            public void onSuccess(String outputPath) {
                DraftManager.getInstance().onSaveDraftAll();
                Intent intent = new Intent();
                intent.putExtra("edit_result", outputPath);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        // A frame rate from the helper overrides both the export info and the config.
        int fps = FrameRateHelper.resolveFrameRate(viewModel.getScenes(), editHandler.getPipList(), editorView);
        if (fps > -1) {
            exportSettings.getExportInfo().setFps(fps);
            config.setVideoFrameRate(fps);
        }
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            Bitmap cover = null;

            @Override
            public void onBackground() {
                // A cover is captured at the player's video size from a copy of scenes and handler
                // data, before the export starts.
                cover = BitmapCapture.captureCover(TemplateUseActivity.this, editorView.getVideoWidth(), editorView.getVideoHeight(),
                    videoObject -> loadPreviewForCover(videoObject));
            }

            private void loadPreviewForCover(VirtualVideo videoObject) {
                DataManager.loadPreviewCopy(videoObject, viewModel.getScenes(), editHandler, false);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                exportHelper.setCover(cover);
                // The export uses the watermark flag, the config and the panel's video type.
                exportHelper.start(watermarkEnabled, config, false, exportSettings.getExportInfo().getVideoType());
            }
        });
    }

    private void applyPipMedia(MediaObject mediaObject, CollageInfo src) {
        if (mediaObject != null && src != null) {
            // A collage with added text is rendered with its texts into an image file on a worker
            // thread, and that image replaces the collage media; without texts the media is
            // applied directly with properties copied.
            if (src.getAddTextList().size() > 0) {
                ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                    String outputPath = null;

                    @Override
                    public void onBackground() {
                        for (WordInfoExt wordInfo : src.getAddTextList()) {
                            if (wordInfo.isTemplate()) {
                                wordInfo.recoverBubble();
                            }
                        }
                        // The render keeps the media's aspect. Example: 1080×1920 gives 0.5625.
                        float ratio = mediaObject.getWidth() * 1f / mediaObject.getHeight();
                        outputPath = BitmapCapture.captureToFile(TemplateUseActivity.this, ratio, 0,
                            videoObject -> addTextScene(mediaObject, src, videoObject));
                    }

                    private void addTextScene(MediaObject mediaObject, CollageInfo src, VirtualVideo videoObject) {
                        viewModel.addSceneWithSubTemplates(mediaObject.copy(), videoObject, src.getAddTextList());
                    }

                    @Override
                    public void onEnd() {
                        super.onEnd();
                        try {
                            MediaObject textObject = new MediaObject(outputPath);
                            // The old collage is removed and the rendered image applied without
                            // copying properties, then inserted again in list order.
                            DataManager.removeCollage(virtualVideo, src, false);
                            applyWatermark(textObject, src, false);
                            upInsertPip(src);
                            mediaAdapter.updateMediaObject(textObject);
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                applyWatermark(mediaObject, src, true);
            }
        }
    }

    /**
     * 开始导出视频。
     *
     * @param config 导出时使用的视频参数。
     */
    private void startExport(VideoConfig config) {
        // Pending MSG_REFRESH_PREVIEW messages are dropped so playback is not toggled during
        // export.
        exportSettings.hide();
        uiHandler.removeMessages(MSG_REFRESH_PREVIEW);
        stopPlayback();
        exportVideo(config);
    }

    private void applyWatermark(MediaObject mediaObject, CollageInfo oldInfo, boolean copyProperties) {
        // The media is rebuilt for the collage at the view model ratio and the handler's edit
        // info, and the adapter gets the result.
        MediaObject resultObject = MediaCopyUtils.copyCollageMedia(mediaObject, oldInfo, copyProperties, viewModel.getRatio(), editHandler.getEditInfo());
        mediaAdapter.updateMediaObject(resultObject);
    }

    /**
     * 返回编辑器的画面比例。
     */
    @Override
    public float getProgress() {
        return editHandler.getProportion();
    }

    @Override
    public int getDuration() {
        // Total length in milliseconds, as prepared by the player.
        return durationMs;
    }

    @Override
    public ParamHandler getParamHandler() {
        return editHandler;
    }

    @Override
    public int getCurrentPosition() {
        // 0 before the player exists and after onDestroy.
        return editorView != null ? TimeUtils.secondsToMs(editorView.getCurrentPosition()) : 0;
    }

    @Override
    public boolean isPlaying() {
        return editorView != null && editorView.isPlaying();
    }

    @Override
    public List<Scene> getSceneList() {
        return null;
    }

    /**
     * 替换媒体。
     *
     * <p>按锁定类型选择图片、视频或不限类型的媒体。
     */
    @Override
    public void onReplace() {
        // Locked or missing selections do nothing. Image-locked slots open the picker with type 2,
        // video-locked with 1 and unlocked with 0, each with the slot's duration.
        ReplaceMedia item = mediaAdapter.getSelectedMedia();
        if (item == null || item.isLocking()) {
            return;
        }
        if (item.getLockingType() == LockingType.LockingImage) {
            selectMediaLauncher.launch(new SelectMediaContract.SelectMediaInput(2, false, item.getDuration(), false));
        } else if (item.getLockingType() == LockingType.LockingVideo) {
            selectMediaLauncher.launch(new SelectMediaContract.SelectMediaInput(1, false, item.getDuration(), false));
        } else if (item.getLockingType() == LockingType.LockingNone) {
            selectMediaLauncher.launch(new SelectMediaContract.SelectMediaInput(0, false, item.getDuration(), false));
        }
    }

    /**
     * 处理文字编辑。
     */
    @Override
    public void onText() {
        // Needs a selected text row with at least one added text and a collage at its position;
        // the result comes back with code 622.
        ReplaceMedia item = textAdapter.getSelectedMedia();
        if (item == null || item.getAddTextList().size() < 1) {
            return;
        }
        int group = item.getPosition();
        CollageInfo info = editHandler.getCollage(group);

        if (info == null) {
            return;
        }
        PipSubtitleActivity.start(this, info, false, 622);
    }

    /**
     * 调整音量。
     *
     * <p>音量面板会根据当前选中的媒体显示。
     */
    @Override
    public void onVolume() {
        // The volume panel is created once; a locked or missing selection still returns after
        // that.
        if (volumeFragment == null) {
            volumeFragment = VolumeNewFragment.newInstance();
            volumeFragment.setListener(new VolumeNewFragment.VolumeListener() {
                @Override
                public void onPause() {
                    onVideoPause();
                }

                @Override
                public void onSure() {
                    hideMenuFragment();
                }
            });
        }
        ReplaceMedia item = mediaAdapter.getSelectedMedia();
        if (item == null || item.isLocking()) {
            return;
        }
        ReplaceType type = item.getMediaType();
        int index = item.getPosition();
        if (type == ReplaceType.TypeScene) {
            if (index < 0 || index >= viewModel.getScenes().size()) {
                return;
            }
            // Scenes and collages give the panel their own media; other types open nothing.
            volumeFragment.setScene(viewModel.getScenes().get(index));
        } else if (type == ReplaceType.TypePip) {
            CollageInfo info = editHandler.getCollage(index);
            if (info == null) {
                return;
            }
            volumeFragment.setCollage(info);
        } else {
            return;
        }
        showMenuFragment(volumeFragment);
    }

    /**
     * 处理媒体裁剪。
     *
     * <p>场景、画中画和水印从不同的地方取媒体。
     */
    @Override
    public void onCrop() {
        // The media to crop comes from the scene, the collage or the watermark, depending on the
        // slot type.
        ReplaceMedia item = mediaAdapter.getSelectedMedia();
        if (item == null || item.isLocking()) {
            return;
        }
        ReplaceType type = item.getMediaType();
        int index = item.getPosition();
        MediaObject mediaObject = null;
        if (type == ReplaceType.TypeScene) {
            if (index < 0 || index >= viewModel.getScenes().size()) {
                return;
            }
            mediaObject = viewModel.getScenes().get(index).getAllMedia().get(0);
        } else if (type == ReplaceType.TypePip) {
            CollageInfo info = editHandler.getCollage(index);
            if (info == null) {
                return;
            }
            mediaObject = info.getMediaObject();
        } else if (type == ReplaceType.TypeWater) {
            CollageInfo info = editHandler.getWatermark();
            if (info == null) {
                return;
            }
            mediaObject = info.getMediaObject();
        }
        if (mediaObject == null) {
            showToast2(getString(R.string.unknown_mistake));
            return;
        }
        MediaObject sameMedia = null;
        // The adapter holds copies, so the template's original media is found through isSame and
        // copied for the crop screen.
        for (ReplaceMedia resource : replaceMediaList) {
            if (item.isSame(resource)) {
                sameMedia = resource.getMediaObject().copy();
                break;
            }
        }
        if (sameMedia == null) {
            showToast2(getString(R.string.unknown_mistake));
            return;
        }
        // The crop screen gets a copy wrapped in its own scene, with both animations cleared,
        // effects, mask and animation list removed; the copy's length is passed in milliseconds.
        MediaObject correctObject = mediaObject.copy();
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(correctObject);
        correctObject.setAnimation_2(2, 0, 0);
        correctObject.setAnimation_2(1, 0, 0);
        correctObject.setEffectInfos(null);
        correctObject.setMaskObject(null);
        correctObject.setAnimationList_2(null);

        cropLauncher.launch(new CropMediaContract.CropMediaInput(correctObject, TimeUtils.secondsToMs(correctObject.getDurationNoneSpeed()),
            sameMedia, viewModel.getRatio(), containerLayout.getWidth(), containerLayout.getHeight()));
    }

    /**
     * 处理录制媒体。
     *
     * <p>可以录制视频，也可以拍摄图片。
     */
    @Override
    public void onRecord() {
        // The slot's original entry is found through isSame. Image-locked opens the recorder with
        // type 2, video-locked with 1 and the slot duration, unlocked with -1 and the duration;
        // other locking types return.
        ReplaceMedia item = mediaAdapter.getSelectedMedia();
        if (item == null || item.isLocking()) {
            return;
        }
        ReplaceMedia sameMedia = null;
        for (ReplaceMedia resource : replaceMediaList) {
            if (item.isSame(resource)) {
                sameMedia = resource.copy();
                break;
            }
        }
        if (sameMedia == null) {
            showToast2(getString(R.string.unknown_mistake));
            return;
        }
        int type;
        int duration = 0;
        if (sameMedia.getLockingType() == LockingType.LockingImage) {
            type = 2;
        } else if (sameMedia.getLockingType() == LockingType.LockingVideo) {
            type = 1;
            duration = sameMedia.getDuration();
        } else if (sameMedia.getLockingType() == LockingType.LockingNone) {
            type = -1;
            duration = sameMedia.getDuration();
        } else {
            return;
        }
        exportLauncher.launch(RecorderActivity.createTemplateIntent(this, type, duration));
    }

    @Override
    protected void onPermissionGranted() {
        // Loading starts only after permissions are granted.
        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request code 619 carries an edited scene and 622 carries collage text.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 619) {
            applyEditedScene(resultCode, data);
        } else if (requestCode == 622) {
            applyPipText(resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // An open panel gets the back press first and closes only when its handler returns 0.
        if (findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
            if (currentFragment == null || currentFragment.onBackPressed2() != 0) {
                return;
            }
            this.hideMenuFragment();
            return;
        }
        if (exportSettings != null) {
            // A non-zero result from hiding the export panel means it consumed the press; then an
            // open popup is closed; otherwise the exit dialog is shown.
            int result = exportSettings.hide();
            if (result != 0) {
                return;
            }
            if (menuHelper.isPopupShowing()) {
                menuHelper.dismissPopup();
                return;
            }
        }
        confirmExit();
    }

    /**
     * 显示底部功能面板。
     *
     * @param fragment 要显示的底部面板。
     */
    private void showMenuFragment(BaseFragment fragment) {
        if (fragment == null) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        // The current panel is hidden; a panel not yet added is removed, then added to the
        // container and shown.
        if (currentFragment != null) {
            fm.beginTransaction().hide(currentFragment).commitAllowingStateLoss();
        }
        if (!fragment.isAdded()) {
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
            fm.beginTransaction().add(R.id.ll_menu_fragment, fragment).show(fragment).commitAllowingStateLoss();
        } else {
            fm.beginTransaction().show(fragment).commitAllowingStateLoss();
        }
        findViewById(R.id.ll_menu_fragment).setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
        findViewById(R.id.ll_menu_fragment).startAnimation(animation);
        // The container is made clickable and remembers the panel, so back presses and
        // hideMenuFragment act on it.
        findViewById(R.id.ll_menu_fragment).setClickable(true);
        currentFragment = fragment;
    }

    /**
     * 隐藏底部功能面板。
     */
    private void hideMenuFragment() {
        // The panel is hidden and the container gone only when the slide-out ends; currentFragment
        // is cleared then.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
        findView(R.id.ll_menu_fragment).startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (currentFragment != null) {
                    getSupportFragmentManager().beginTransaction().hide(currentFragment).commitAllowingStateLoss();
                }
                currentFragment = null;
                findViewById(R.id.ll_menu_fragment).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * 退出当前页面前的确认。
     */
    private void confirmExit() {
        // Cancel closes the dialog; sure saves every draft and exits.
        Dialog dialog = DialogUtils.createDialog(this,
            getString(R.string.dialog_tips),
            getString(R.string.vemultitrack_exit_without_save),
            getString(R.string.cancel),
            R.color.confirm_exits,
            (di, which) -> dismissDialogSimple(di, which),
            getString(R.string.sure),
            R.color.cancel,
            (di, which) -> onDraftExitConfirm(di, which),
            false,
            null);

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The result launchers are registered here, as AndroidX requires before the activity
        // starts. Permissions are requested next, and init runs from onPermissionGranted.
        super.onCreate(savedInstanceState);
        this.tag = getClass().getSimpleName();
        setContentView(R.layout.activity_template_use);
        viewModel = new ViewModelProvider(this).get(TemplateUseActivityViewModel.class);
        cropLauncher = registerForActivityResult(new CropMediaContract(), result -> onCropResult(result));
        exportLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onExportResult(result));
        selectMediaLauncher = registerForActivityResult(new SelectMediaContract(), list -> onSelectMediaResult(list));
        AppInitializer.init(this);
        requestAllPermissions();
        menuHelper = new MediaMenuPopup();
    }

    @Override
    protected void onDestroy() {
        // Pending handler messages are removed and the receiver unregistered before the player and
        // video are released and set to null, which the null checks elsewhere rely on.
        super.onDestroy();
        uiHandler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exportReceiver);
        if (editorView != null) {
            editorView.cleanUp();
            editorView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
        AnalyzerManager.getInstance().release();
    }

    @Override
    protected void onPause() {
        // Leaving the screen pauses the preview and closes the loading dialog.
        super.onPause();
        pausePlayback();
        dismissLoading();
    }

    @Override
    public void onSuccess() {
        // Schedules the loading-close and playback toggle after 200 ms.
        uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_PREVIEW, 200);
    }

    @Override
    public void onSeekTo(int globalTimeMs, boolean fromRoll) {
        // The player seeks to the clamped time in seconds, while onProgress gets the raw value and
        // clamps only its label. Example: durationMs 8000 and a request of 9500 seek to 8.0
        // seconds.
        int target = Math.max(0, Math.min(globalTimeMs, durationMs));
        if (editorView != null) {
            editorView.seekTo(TimeUtils.msToSeconds(target));
        }
        onProgress(globalTimeMs);
    }

    @Override
    public void onVideoPause() {
        pausePlayback();
    }

}
