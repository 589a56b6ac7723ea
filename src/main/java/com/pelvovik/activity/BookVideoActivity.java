/*
 * Edits a multi-page video in which each page is one Scene in sceneList, all played end to end as
 * one VirtualVideo in a VirtualVideoView, with subtitles, stickers, background music, speech clips
 * and export. init loads the template on a pool thread into sceneList and paramHandler, then
 * rebuildVideo builds the player. Each onPlayerPrepared finishes whatever is pending: first load,
 * a page turn after add or delete, or a backward preview. Page bounds come from summed scene
 * durations in getSceneRange, and the view model's play offset holds the selected page. Most edits
 * change the data, then onRefresh pauses, rebuilds and seeks back.
 */
package com.pelvovik.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.PageAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.SdkEntryHandler;
import com.pelvovik.contracts.ClipImageContract;
import com.pelvovik.demo.beats.TrimMusicFragment;
import com.pelvovik.fragment.book.DurationFragment;
import com.pelvovik.fragment.book.ModifySceneFragment;
import com.pelvovik.fragment.book.MusicBackgroundFragment;
import com.pelvovik.fragment.book.TTSFragment;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.MusicFragment;
import com.pelvovik.fragment.edit.StickerFragment;
import com.pelvovik.fragment.subtitle.AnimPaintFragment;
import com.pelvovik.fragment.subtitle.SubtitleNewFragment;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.TemplateManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.PageInfo;
import com.pelvovik.model.PermissionInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.model.tts.TTSItem;
import com.pelvovik.ui.CropMusicView;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.TextColorpickerView;
import com.pelvovik.ui.dialog.AudioToastDiaog;
import com.pelvovik.ui.dialog.ClipMusicDialog;
import com.pelvovik.ui.dialog.LoadingDialog;
import com.pelvovik.ui.dialog.PermissionDialog;
import com.pelvovik.ui.edit.EditAllDragView;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.vm.BookViewModel;
import com.vecore.BaseVirtual;
import com.vecore.Music;
import com.vecore.PlayerControl;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.base.lib.ui.PreviewFrameLayout;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.InputUtls;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.exception.InvalidStateException;
import com.vecore.listener.ExportListener;
import com.vecore.models.EffectInfo;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.vecore.models.Transition;
import com.vecore.models.VideoConfig;

import app.edit.ui.ExportHelper;
import app.edit.ui.SubtitleEditPanel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.edit.data.EditController;
import app.edit.data.ParamHandler;

import app.edit.callback.LabelProvider;
import app.edit.callback.PlayerListener;
import app.edit.callback.PositionListener;
import app.edit.callback.TimelineCallback;
import app.edit.callback.EditorView;

import paint.PaintCallback;

import app.audio.ClipAudioInfo;

import app.media.TimeUtils;
import app.media.PathUtils2;
import app.media.BackupRecoverHelper;
import app.media.BitmapCapture;
import app.media.DialogUtils;

import app.editor.MediaCopyHelper;

import app.effect.EffectType2;

/**
 * Serves as EditorView, TimelineCallback and LabelProvider for the edit helpers; the callbacks
 * that carry logic read or drive the shared videoView, videoEditor, sceneList and paramHandler.
 */
public class BookVideoActivity extends BaseActivity implements EditorView, TimelineCallback, LabelProvider {
    /**
     * Obtained in onCreate before init runs. It holds the selected page index (the play offset)
     * and a loading flag that is true while playing and drives the play button icon through
     * observeViewModel.
     */
    private BookViewModel bookViewModel;

    private UIConfiguration uiConfig;
    /**
     * Pages in playback order; page i starts at the sum of the durations of pages 0 to i-1. The
     * same list object is handed to the view model by setScenes and returned by getSceneList, so
     * inserts and removals here are seen by both.
     */
    private final ArrayList<Scene> sceneList = new ArrayList<>();
    /**
     * Keyed by each listener's hashCode, so registering the same listener again, or another with
     * an equal hash code, overwrites the earlier entry instead of adding a second one.
     */
    private final SparseArray<PositionListener> positionListeners = new SparseArray<>();
    // Aspect ratio of the previews
    private float aspectRatio;
    // Player and editor objects
    private VirtualVideoView videoView;
    /**
     * Reset and refilled by every rebuildVideo, built into videoView, and released then nulled in
     * onDestroy.
     */
    private VirtualVideo videoEditor = new VirtualVideo();
    /**
     * Lets ParamHandler reach the player, the preview container and the page list through this
     * activity. isLocked reports false in every state, and refresh ignores its flag and does the
     * full onRefresh rebuild.
     */
    private final ParamHandler.EditorListener editorListener = new ParamHandler.EditorListener() {
        @Override
        public boolean isLocked() {
            return false;
        }

        @Override
        public int getPositionMs() {
            // Editor's current position in milliseconds
            return TimeUtils.toMillis(videoView.getCurrentPosition());
        }

        @Override
        public void onSeekTo(int timeMs, boolean updateUi) {
            // Routed through the activity so the seek bar and page selection stay in step with the
            // editor's seeks.
            BookVideoActivity.this.onSeekTo(timeMs, updateUi);
        }

        @Override
        public FrameLayout getContainer() {
            return previewContainer;
        }

        @Override
        public VirtualVideoView getEditor() {
            return BookVideoActivity.this.getEditor();
        }

        @Override
        public void refresh(boolean b) {
            onRefresh();
        }

        @Override
        public void setSelectedScenes(ArrayList<Scene> selectedScenes) {
        }

        @Override
        public VirtualVideo getEditorVideo() {
            return BookVideoActivity.this.getEditorVideo();
        }

        @Override
        public List<Scene> getSceneList() {
            return BookVideoActivity.this.getSceneList();
        }

        @Override
        public void onLoading(boolean showLoading) {
        }

        @Override
        public void onReload() {
        }

        @Override
        public void onAction(int action, boolean b) {

        }

        @Override
        public void onTimeData(TimeDataInfo timeDataInfo, int times) {

        }

        @Override
        public void onUpdate() {
        }

        @Override
        public void setScale(float scale) {

        }

        @Override
        public void selectScene(int index) {

        }
    };

    private ParamHandler paramHandler;
    private FrameLayout previewContainer;
    private PageAdapter pageAdapter;
    /**
     * Set in init's onEnd right before the first rebuildVideo and cleared by the first prepare,
     * which then dismisses the loading dialog, schedules refreshAfterBackground and syncs the UI
     * to time 0.
     */
    private boolean pendingFirstPrepare = false; // 是否首次prepare
    /**
     * 1 after a page is added, 2 after one is deleted. The next non-suppressed prepare turns
     * forward or backward from pendingTurnIndex and resets this to 0, unless a backward preview is
     * pending, in which case it waits for a later prepare.
     */
    private int pendingTurnMode = 0; // 添加或删除页面回调
    private int pendingTurnIndex = 0; // 添加或删除页面回调索引
    private com.pelvovik.ui.LoadingDialog loadingDialog;
    private EditDragView dragView;

    /**
     * Template's first music path and mix, put back into sound entry 0 when the background panel
     * completes with no new choice. bgMusicChoice and bgMixFactor2 describe the user-picked track
     * kept as sound entry 1, with an empty string meaning none.
     */
    private String bgMusicPath = "";    // 背景音乐
    private int bgMixFactor = 100;
    private String bgMusicChoice = "";
    private int bgMixFactor2 = 100;

    private EditAllDragView dragAllView;
    /**
     * Tells the permission flow what a grant leads to: true continues into exportVideo, false
     * opens the music picker.
     */
    private boolean pendingExport = false;                  // 权限
    private PermissionDialog permissionDialog;              // 权限对话框

    // 区间预览状态
    private boolean playbackPaused = false;
    /**
     * The icon is set by updatePlayButton. The playbackPaused flag above is the range-preview
     * flag: true from updateRange until the next onVideoPause, and while true isPlayable returns
     * false so play, page and edit actions return early.
     */
    private ImageView playButton;
    /**
     * Set by onTxtToVoiceClick to the word matching dragAllView.wordId; the speech panel's
     * callbacks mark this word as voiced or not.
     */
    private WordInfoExt selectedWord;

    /**
     * Uses the page under the current play position, not the view model's play offset.
     */
    @Override
    public Scene getCurrentScene() {
        return (sceneList.get(getCurrentSceneIndex()));
    }

    /**
     * Registered only by exportVideo when the custom export guide is on; it unregisters itself on
     * the first msg_export, so one broadcast yields one export. A watermark is used only when the
     * extra (true if absent) and the export config both ask for it.
     */
    private final BroadcastReceiver exportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context1, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "msg_export")) {
                final boolean hasWatermark = intent.getBooleanExtra("msg_export_watermark", true);
                LocalBroadcastManager.getInstance(BookVideoActivity.this).unregisterReceiver(BookVideoActivity.this.exportReceiver);
                // Built at receive time so the output aspect follows the current video size.
                final VideoConfig config = buildVideoConfig();
                ExportConfiguration exportConfig = SdkEntry.getSdkService().getExportConfig();
                if (!hasWatermark || !exportConfig.isWatermark()) {
                    exportWithWatermark(false, config);
                } else {
                    exportWithWatermark(true, config);
                }

            }
        }
    };
    /**
     * Temp file written by each crop export; package-visible because TrimMusicListener sets it and
     * TrimExportListener reads it back to add the clip.
     */
    String cropAudioPath;
    private ClipMusicDialog clipMusicDialog;
    /**
     * Filled in showAlertLater when the user chooses to clip; its duration is the clip length in
     * milliseconds from the view model.
     */
    ClipAudioInfo clipAudioInfo;

    // 裁剪音乐后试听
    private final CropMusicView.UpListener cropMusicUpListener = new CropMusicView.UpListener() {
        @Override
        public void onUp(float lengthRatio, float startRatio) {
            // Releases any earlier preview player so only one crop preview plays at a time.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // Clip length in seconds as a share of the whole clip. With a 20000 ms source,
            // lengthRatio 0.25 and startRatio 0.5, clipDuration is 5 s, start is 10 s and the
            // export covers 10 s to 15 s.
            float clipDuration = TimeUtils.toSeconds(clipAudioInfo.getDuration()) * lengthRatio;
            clipMusicDialog.setMusicTime(clipDuration * 1000.0F / 100.0F / 10.0F);
            float min = ClipMusicDialog.min;
            // Selections shorter than ClipMusicDialog.min are refused with a toast and nothing is
            // exported.
            if (clipDuration < min) {
                Toast.makeText(BookVideoActivity.this, getString(R.string.duikouxing_min3, min), Toast.LENGTH_SHORT).show();
            } else {
                float start = clipAudioInfo.getDuration() * startRatio / 1000.0F;
                cropAudioPath = PathUtils2.createTempPath("audio_crop", "mp3");
                LoadingDialog dialog = new LoadingDialog(BookVideoActivity.this);
                dialog.setText(getString(R.string.vemultitrack_book_trim_music));
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                // Start and end are passed in seconds; the listener plays the cropped file once
                // the export ends, whatever result code it reports.
                exportAudioClip(clipAudioInfo.getSourcePath(), cropAudioPath, start, start + clipDuration, new ExportListener() {
                    private void startPlayback(LoadingDialog loading) {
                        if (loading.isShowing()) {
                            loading.dismiss();
                        }
                        mediaPlayer.start();
                    }

                    @Override
                    public void onExportEnd(int result, int extra, String info) {
                        // prepareAsync returns before the player is ready. Start runs once the
                        // player reports it is prepared, which also dismisses the loading dialog.
                        mediaPlayer = new MediaPlayer();
                        try {
                            mediaPlayer.setDataSource(cropAudioPath);
                            mediaPlayer.setOnPreparedListener(mp -> startPlayback(dialog));
                            mediaPlayer.prepareAsync();
                        } catch (IOException e) {
                            e.printStackTrace();
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Toast.makeText(BookVideoActivity.this,
                                    "\u64ad\u653e\u5f02\u5e38\uff0c\u8bf7\u91cd\u65b0\u64cd\u4f5c", 0).show();
                        }
                    }

                    @Override
                    public void onExportStart() {
                    }

                    @Override
                    public boolean onExporting(int progress, int max) {
                        return true;
                    }
                });
            }
        }
    };

    /**
     * Looks up videoView and previewFrame, which rebuildVideo and the hit tests need, and installs
     * the callbacks that finish each build; init calls it before any rebuild so the first prepare
     * is caught.
     */
    private void initPlayerListener() {
        videoView = (VirtualVideoView) findView(R.id.vvp_video);
        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                Log.e(tag, "onPlayerPrepared: "+suppressPrepare+pendingFirstPrepare+" "+pendingPreviewStart+" "+pendingTurnMode+" "+videoView.getDuration() );

                // Hides the mask that covers the preview until the built video is ready.
                findView(R.id.mask).setVisibility(View.GONE);
                // Total length in ms is pushed on every prepare, because add, delete and duration
                // edits change it.
                paramHandler.setDuration(TimeUtils.toMillis(videoView.getDuration()));
                // Skipped when onProgress rebuilt the video to undo a reversed transition. The
                // skipped prepare clears the flag.
                if (suppressPrepare) {
                    suppressPrepare = false;
                } else {
                    // The watermark collage is stretched to the full new length and set again,
                    // which can only happen once prepare has reported the duration.
                    CollageInfo subtitle = paramHandler.getWatermark();
                    if (subtitle != null) {
                        subtitle.fixMediaLine(0, videoView.getDuration());
                        videoEditor.setWatermark(subtitle.getMediaObject());
                    }
                    notifyPrepared();
                    // First load only: dismisses the loading dialog, schedules the
                    // backup-and-recover pass 500 ms later and syncs listeners and page selection
                    // to time 0.
                    if (pendingFirstPrepare) {
                        onRefresh2();
                        pendingFirstPrepare = false;
                        delayedRefresh();
                        onProgress(0);
                    }
                    // A value above 0 means a backward turnPage rebuilt the video and is waiting;
                    // posting runs the preview after this callback returns.
                    if (pendingPreviewStart > 0) {
                        videoView.postDelayed(() -> playPendingRange(),0);
                    } else {
                        // Page turn queued by addOrDeletePage, run only now so it uses the rebuilt
                        // page ranges.
                        if (pendingTurnMode == 1) {
                            turnPage(true, pendingTurnIndex);
                        } else if (pendingTurnMode == 2) {
                            turnPage(false, pendingTurnIndex);
                        }
                        pendingTurnMode = 0;
                    }
                }
            }

            @Override
            public void onGetCurrentPosition(float currentPosition) {
                // Seek bar position is the played share of the duration scaled to its max; at 3 s
                // of 12 s with max 100 it shows 25.
                onProgress(TimeUtils.toMillis(currentPosition));
                seekBar.setProgress((int) (currentPosition / videoView.getDuration() * seekBar.getMax()));
            }

            @Override
            public void onPlayerCompletion() {
                Log.e(tag, "onPlayerCompletion: "+this );
                // Playback ended: pausing also clears the range-preview flag, then only
                // PlayerListener instances are told.
                onVideoPause();
                setPlaybackFlag(false);
                notifyPlaybackCompletion();
            }

            // Resets the start to -1 so a later prepare does not run the same preview again.
            private void playPendingRange() {
                updateRange(pendingPreviewStart,pendingRangeStart,pendingRangeEnd);
                pendingPreviewStart = -1;
            }
        });
        previewFrame = (PreviewFrameLayout) findView(R.id.pfl_video);
    }

    /**
     * Also looks up views used by later steps (drag views, play and page buttons, preview
     * container), so it has to run before initEditors binds the drag views.
     */
    private void initClickListeners() {
        findView(R.id.btnClose).setOnClickListener(this::onCloseClick);
        findView(R.id.btnExport).setOnClickListener(this::onExportClick);
        findView(R.id.rl_music_bg).setOnClickListener(this::onMusicBgClick);
        findView(R.id.rl_text_edit).setOnClickListener(this::onTextEditClick);
        dragView = (EditDragView) findView(R.id.dragView);
        dragAllView = (EditAllDragView) findView(R.id.dragAllView);
        playButton = (ImageView) findView(R.id.btn_play);
        playButton.setOnClickListener(this::onPlayClick);
        previousPageButton = (TextView) findView(R.id.btnPreviousPage);
        nextPageButton = (TextView) findView(R.id.btnNextPage);
        previousPageButton.setOnClickListener(this::onPreviousPageClick);
        nextPageButton.setOnClickListener(this::onNextPageClick);
        findView(R.id.ll_delete_page).setOnClickListener(this::onDeletePageClick);
        findView(R.id.ll_add_page).setOnClickListener(this::onAddPageClick);
        previewContainer = (FrameLayout) findView(R.id.linear_container);
        RecyclerView recyclerView = (RecyclerView) findView(R.id.rvScene);
        // A Glide request manager tied to this activity loads the page thumbnails.
        pageAdapter = new PageAdapter(this, Glide.with(this));
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(pageAdapter);
        pageAdapter.setOnItemClickListener(this::onPageItemClick);
        findView(R.id.ll_add_text).setOnClickListener(this::onAddTextClick);
        findView(R.id.ll_long_time).setOnClickListener(this::onLongTimeClick);
        findView(R.id.ll_change_bg).setOnClickListener(this::onChangeBgClick);
        findView(R.id.ll_add_image).setOnClickListener(this::onAddImageClick);
        findView(R.id.ll_txt_to_voice).setOnClickListener(this::onTxtToVoiceClick);
        dragAllView.setCheckedStart();
    }

    /**
     * The loading state is true after onVideoStart and false after pause or stop, so the button
     * shows pause while playing.
     */
    private void observeViewModel() {
        bookViewModel.getLoadingState().observe(this, this::updatePlayButton);
    }

    private AnimPaintFragment animPaintFragment;

    /**
     * Passes the subtitle panel as the paint callback, so confirming in the paint panel shows the
     * subtitle panel again.
     */
    private void showAnimPaint(AnimInfo animInfo) {
        showAnimPaintFragment(animInfo, subtitleFragment);
    }

    /**
     * At least one page has to remain; addOrDeletePage checks this as well.
     */
    private void onDeletePageClick(View deleteView) {
        if (sceneList.size() <= 1) {
            TimeUtils.showToast(this, R.string.vemultitrack_delete_one_scene);
            return;
        }
        addOrDeletePage(false);
        dragAllView.setCheckedPosition();
    }

    private void onAddPageClick(View addView) {
        addOrDeletePage(true);
        dragAllView.setCheckedPosition();
    }

    /**
     * Ignored during a range preview. Otherwise selects the page and seeks 500 ms before its end;
     * for a page spanning 3000 to 7000 ms that is 6500 ms.
     */
    private void onPageItemClick(int position, Object item) {
        Log.e(tag, "initView: "+playbackPaused+" "+position+" "+item );
        if (playbackPaused) return;
        hideStickerFragment();
        selectedStickerIndex = -1;
        onVideoPause();
        bookViewModel.setPlayOffset(position);
        selectPage(position,false);
        onSeekTo(getSceneRange(position)[1]-500,false);
    }

    private void onAddTextClick(View addTextView) {
        onVideoPause();
        if (isPlayable()) {
            showSubtitleFragment();
        }
    }

    /**
     * The duration panel opens only when the play offset names an existing page; -1 or an index
     * past the list gets a toast.
     */
    private void onLongTimeClick(View longTimeView) {
        if (videoView.isPlaying()) {
            onVideoPause();
        }
        if (bookViewModel.getPlayOffset() != -1 && bookViewModel.getPlayOffset() < sceneList.size()) {
            showDurationFragment();
        } else {
            Toast.makeText(this,getString(R.string.vemultitrack_book_select_edit_page),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Seeks one second into the selected page using the summed durations of the pages before it:
     * with pages of 3 s and 4 s and offset 2, start is 7 s and the seek goes to 8000 ms.
     */
    private void onChangeBgClick(View changeBgView) {
        if (isPlayable()) {
            Scene selScen = sceneList.get(bookViewModel.getPlayOffset());
            float start = 0f;
            for (int i = 0; i < bookViewModel.getPlayOffset(); i++) {
                start = start + sceneList.get(i).getDuration();
            }
            onSeekTo((int)(start*1000+1000),false);
            if (videoView.isPlaying()) {
                onVideoPause();
            }
            showModifyScene(selScen, bookViewModel.getCollagesOfScene(selScen));
        }
    }

    // 添加音乐
    private MusicFragment musicFragment;

    /**
     * Opened after storage permission is granted with pendingExport false. A picked sound is only
     * remembered in bgMusicChoice and shown in the background panel; it reaches the sound list
     * when that panel completes.
     */
    private void showMusicFragment() {
        musicFragment = MusicFragment.newInstanceWithAuth(uiConfig.soundTypeUrl, uiConfig.soundUrl, uiConfig.mCloudAuthorizationInfo,true);
        musicFragment.setMusicListener(new MusicFragment.MusicListener() {
            @Override
            public void onMusicSelected(SoundInfo soundItemInfo) {
                bgMusicFragment.setAddMusicVisible(false);
                bgMusicChoice = soundItemInfo.getPath();
                bgMusicFragment.setPathInfoVisible(true);
                bgMusicFragment.setMusicPath(soundItemInfo.getName());
            }

            @Override
            public void onCancel() {
                hideMusicFragment();
            }
        });
        findView(R.id.musicfragment).setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.musicfragment,musicFragment).commitAllowingStateLoss();
    }

    private void onAddImageClick(View addImageView) {
        showStickerFragment();
    }

    /**
     * Finds the word whose id matches dragAllView.wordId; without a match, or with empty caption
     * text, it shows a toast and stops.
     */
    private void onTxtToVoiceClick(View txtToVoiceView) {
        dragAllView.setVisibility(View.VISIBLE);
        onVideoPause();
        ArrayList<WordInfoExt> filteredWords = paramHandler.getWordList();
        int selectedId = dragAllView.wordId;
        String selectText = "";
        for (int i = 0; i < filteredWords.size(); i++) {
            WordInfoExt wordItem = filteredWords.get(i);
            if (wordItem.getId() == selectedId) {
                selectText = wordItem.getCaption().getText();
                selectedWord = wordItem;
                break;
            }
        }
        if (TextUtils.isEmpty(selectText)) {
            Toast.makeText(this,getString(R.string.vemultitrack_book_select_sub_text),Toast.LENGTH_SHORT).show();
            return;
        }
        if (isPlayable()) {
            showTtsFragment(selectedId, selectText);
        }
    }

    private void onCloseClick(View closeView) {
        onBackPressed();
    }

    /**
     * Stops rather than pauses before export. Below Android Q with album saving on, write
     * permission is requested first and pendingExport sends a grant on to exportVideo; otherwise
     * export starts at once.
     */
    private void onExportClick(View exportClick) {
        pausePlaybackAndStop();
        ExportConfiguration exportConfig = SdkEntry.getSdkService().getExportConfig();
        // If "export to album" is enabled
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && exportConfig.saveToAlbum) {
            pendingExport = true;
            ArrayList<PermissionInfo> permissions = new ArrayList<>();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                permissions.add(new PermissionInfo(R.drawable.ic_permission_storage, "android.permission.WRITE_EXTERNAL_STORAGE", getString(R.string.vemultitrack_permission_storage_write), getString(R.string.vemultitrack_permission_storage_write_memo)));
            requestPermissions2(permissions, true);
        } else       // 导出
            exportVideo();
    }


    // 音乐背景控制面板
    private MusicBackgroundFragment bgMusicFragment;

    private void onMusicBgClick(View musicBgView) {
        showMusicBackgroundFragment();
    }
    // 字幕编辑面板
    private SubtitleNewFragment subtitleFragment;

    private void onTextEditClick(View textEditView) {
        showSubtitleEdit();
    }

    /**
     * Blocked during a range preview. Before starting, sound entry 0 gets bgMixFactor and entry 1,
     * when present, bgMixFactor2, so volumes chosen in the background panel apply.
     */
    private void onPlayClick(View playClick) {
        if (playbackPaused) return;
        selectedStickerIndex = -1;
        hideStickerFragment();
        if (videoView.isPlaying()) {
            onVideoPause();
        } else {
            if (paramHandler.getSoundList().size() > 1){
                paramHandler.getSoundList().get(0).getMusic().setMixFactor(bgMixFactor);
                paramHandler.getSoundList().get(1).getMusic().setMixFactor(bgMixFactor2);
            } else if (paramHandler.getSoundList().size()>0){
                paramHandler.getSoundList().get(0).getMusic().setMixFactor(bgMixFactor);
            }
            onVideoStart();
        }
    }

    private TextView previousPageButton;
    private TextView nextPageButton;
    private void onPreviousPageClick(View prevPageClick) {
        turnPageByButton(false);
        dragAllView.setCheckedPosition();
    }

    private void onNextPageClick(View nextPageClick) {
        turnPageByButton(true);
        dragAllView.setCheckedPosition();
    }

    /**
     * Skipped during a range preview so the icon does not change while that preview plays.
     */
    private void updatePlayButton(Boolean isPlaying) {
        if (playbackPaused) return;
        if (isPlaying) {
            playButton.setImageResource(R.drawable.btn_edit_pause);
        } else {
            playButton.setImageResource(R.drawable.btn_edit_play);
        }
    }

    // 时间轴回调

    @Override
    public int getSelectedIndex() {
        return 0;
    }

    @Override
    public void setTransitions(ArrayList<Transition> transitions) {

    }

    @Override
    public void setMuted(boolean muted) {

    }
    @Override
    public void refreshTimeline() {

    }

    @Override
    public void setSceneText(int index, String text) {
    }

    /** Rebuilds the preview. */
    public void refresh(boolean enabled) {
        // Ignores enabled and always does the full pause, rebuild and seek of onRefresh.
        onRefresh();
    }

    @Override
    public void setLoopEnabled(boolean loop) {
        // The loop flag goes straight to the player's auto repeat.
        videoView.setAutoRepeat(loop);
    }

    @Override
    public boolean isSceneValid(int index) {
        return (true);
    }
    @Override
    public void seekToIndex(int index) {
    }


    @Override
    public void onReset() {
        // Shows the shared loading dialog with the loading text through onTitleChanged.
        onTitleChanged(getString(R.string.isloading)); // Set the title with a loading message
    }

    @Override
    public String getLabel() {
        // Label is the identifier of the selected page, or of the page under the playhead when the
        // play offset is negative.
        int playOffset = bookViewModel.getPlayOffset();
        if (playOffset >= 0) {
            return sceneList.get(playOffset).identifier;
        } else {
            int currentScene = getCurrentSceneIndex();
            return sceneList.get(currentScene).identifier;
        }
    }

    @Override
    public boolean isModified() {
        return (true);
    }

    private float getVideoAspect() {
        // Width over height of the built video, used as the export aspect; 1080 by 1920 gives
        // 0.5625.
        return (videoView.getVideoWidth() * 1f / videoView.getVideoHeight());
    }

    // 权限相关

    private ActivityResultLauncher permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionResult);

    /**
     * An empty result counts as granted. A single denial dismisses open dialogs and shows a toast;
     * a full grant continues into export or the music picker depending on pendingExport. The
     * launcher is registered while the activity is constructed, as the Activity Result API needs
     * registration before the activity starts.
     */
    private void onPermissionResult(Map<String, Boolean> result) {
        boolean allGranted = true;

        // Check whether all permissions are granted
        for (String permission : result.keySet()) {
            if (!result.get(permission)) {
                allGranted = false;
                break;
            }
        }

        // Handle the result accordingly
        if (allGranted) {
            if (pendingExport) {
                exportVideo();
            } else {
                showMusicFragment();
            }
        } else {
            DialogUtils.dismissAll();
            showToast2(getString(R.string.vecamera_permission_alert_cancel));
        }
    }

    @Override
    public void requestPermissions2(ArrayList<PermissionInfo> permissions, boolean showDialog) {
        // Below Android M, with a null list, or when nothing is denied, it proceeds at once.
        // Otherwise only the denied permissions are requested, behind an explanatory dialog when
        // showDialog is true or straight through the system launcher when false.
        int sdkVersion = Build.VERSION.SDK_INT;
        // 有权限需要检查，则走检测流程
        if (sdkVersion >= Build.VERSION_CODES.M) {
            if (permissions != null) {
                ArrayList<PermissionInfo> deniedPermissions = new ArrayList<>();
                ArrayList<String> deniedPermissionNames = new ArrayList<>();
                for (final PermissionInfo permissionInfo : permissions) {
                    String permission = permissionInfo.getPermission();
                    if (checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                        deniedPermissions.add(permissionInfo);
                        deniedPermissionNames.add(permission);
                    }
                }
                if (deniedPermissions.isEmpty()) {
                    if (pendingExport) {
                        exportVideo();
                    } else {
                        showMusicFragment();
                    }
                } else {
                    {
                        if (showDialog)
                            showPermissionDialog(deniedPermissions);
                        else
                            permissionLauncher.launch(deniedPermissionNames.toArray(new String[0]));
                    }
                }
            } else {
                // 如果请求的权限为空,则不需要检测
                if (pendingExport) {
                    exportVideo();
                } else {
                    showMusicFragment();
                }
            }
        } else {
            if (pendingExport) {
                exportVideo();
            } else {
                showMusicFragment();
            }
        }
    }

    /**
     * Registered in onCreate; sends an image path out and delivers the returned path to
     * onClipImageResult.
     */
    private ActivityResultLauncher<String> clipImageLauncher;

    private void onClipImageResult(String imagePath) {
        // Ignored when the sticker panel was never created.
        if (stickerFragment != null)
            stickerFragment.importStyleFromPath(imagePath);
    }

    private void launchClipImage(String imagePath) {
        clipImageLauncher.launch(imagePath);
    }

    private void refreshAfterBackground() {
        // Backs up the editor state on a pool thread using the preview container size; onEnd then
        // re-registers recovered animations, re-binds words and templates to pages, and rebuilds.
        // Reached 500 ms after the first prepare through delayedRefresh.
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                int width = previewContainer.getWidth();
                int height = previewContainer.getHeight();
                BackupRecoverHelper helper = new BackupRecoverHelper();
                helper.backup(BookVideoActivity.this, videoEditor, videoView, paramHandler, sceneList, width, height);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // Recovered in and out animations are registered before being set on the word,
                // which keeps its animation group.
                for (WordInfoExt wordInfo : paramHandler.getWordList()) {
                    AnimInfo in = wordInfo.getRecoverInAnim();
                    AnimInfo out = wordInfo.getRecoverOutAnim();
                    if (in != null || out != null) {
                        if (in != null) {
                            TemplateUtils.registeredAnim(in);
                        }
                        if (out != null) {
                            TemplateUtils.registeredAnim(out);
                        }
                        wordInfo.setAnim(in, out, wordInfo.getAnimGroup());
                    }
                }
                for (Scene sceneInfo : sceneList) {
                    for (WordInfoExt wordInfo : paramHandler.getWordList()) {
                        // Binding matches on scene identifier, so each page needs an identifier of
                        // its own.
                        if (wordInfo.isBindScene() && wordInfo.getIdentifierScene().equals(sceneInfo.identifier)) {
                            wordInfo.setApplyScene(sceneInfo, true);
                        }
                    }
                    for (WordTemplateInfo wordTemplateInfo : paramHandler.getTemplateList()) {
                        // bindScene
                        if (wordTemplateInfo.isBindScene() && wordTemplateInfo.getIdentifierScene().equals(sceneInfo.identifier)) {
                            wordTemplateInfo.setApplyScene(sceneInfo, true);
                        }
                    }
                }
                // Page 0 is selected and the video rebuilt so the restored bindings show in the
                // preview.
                refreshPageList();
                selectPage(0,true);
                // Build and update the video and preview
                rebuildVideo();
                onRefresh2();
            }
        });
    }

    private void rebuildVideo() {
        // Every rebuild starts from a reset editor and view, re-adds all pages and sounds and
        // builds into the view; the outcome arrives later in onPlayerPrepared.
        videoEditor.reset();
        videoView.reset();
        videoView.setBackgroundColor(Color.BLACK);
        videoView.setPreviewAspectRatio(aspectRatio);
        addDataSourceToVideo(videoEditor, false);
        try {
            videoEditor.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    private ModifySceneFragment modifySceneFragment;

    // 显示修改场景的页面
    private void showModifyScene(Scene scene, List<CollageInfo> collages) {
        // Create a new ModifySceneFragment if it doesn't already exist
        if (modifySceneFragment == null) {
            // The fragment and its host are made once; each call only swaps in the page and its
            // collages before showing it.
            modifySceneFragment = ModifySceneFragment.newInstance();
            modifySceneFragment.setHost(new ModifySceneFragment.SceneEditHost() {
                @Override
                public void onClose() {
                    setLocked(false);
                }

                @Override
                public void onComplete() {
                    setLocked(false);
                }

                @Override
                public ViewGroup getContainer() {
                    return previewContainer;
                }

                @Override
                public ArrayList<ExtEffectInfo> getEffects() {
                    return paramHandler.getEffectList();
                }

                @Override
                public float getAspectRatio() {
                    // Aspect of the on-screen preview, not of the source video.
                    return videoView.getPreviewWidth() * 1f / videoView.getPreviewHeight(); // Get the aspect ratio
                }

                @Override
                public void onApply() {
                    // Pauses, seeks one second into the selected page, re-binds words to pages,
                    // rebuilds and refreshes thumbnails so the edited page shows.
                    if (videoView.isPlaying()) {
                        onVideoPause();
                    }
                    float start = 0f;
                    for (int i = 0; i < bookViewModel.getPlayOffset(); i++) {
                        start = start + sceneList.get(i).getDuration();
                    }
                    onSeekTo((int)(start*1000+1000),false);
                    MediaCopyHelper.bindScenes(paramHandler.getWordList(),sceneList);
                    onRefresh();
                    refreshPageList();
                }
            });
        }
        // Set scenes and collages
        modifySceneFragment.scene = scene;
        modifySceneFragment.collages = collages;

        showFragment(modifySceneFragment);
    }

    /**
     * Set by onProgress before its own rebuild so that prepare is ignored; cleared by that prepare
     * or by a backward turnPage.
     */
    private boolean suppressPrepare = false;
    /**
     * Preview queued by a backward turnPage while the video rebuilds; onPlayerPrepared runs it
     * when pendingPreviewStart is above 0, then sets that to -1.
     */
    private int pendingPreviewStart;
    private int pendingRangeStart;
    private int pendingRangeEnd;

    /**
     * Sized to the video aspect in init; isInside divides tap coordinates by its size.
     */
    private PreviewFrameLayout previewFrame;

    /**
     * Only listeners that are PlayerListener get completion, buffering and prepared events, while
     * notifyPosition sends positions to every listener.
     */
    private void notifyPlaybackCompletion() {
        if (null == positionListeners) {
            return;
        }
        int size = positionListeners.size();
        for (int i = 0; i < size; i++) {
            PositionListener listener = positionListeners.valueAt(i);
            if (listener instanceof PlayerListener) {
                ((PlayerListener) listener).onCompletion();
            }
        }
    }

    private void notifyPlaybackState() {
        if (null == positionListeners) {
            return;
        }
        int size = positionListeners.size();
        for (int i = 0; i < size; i++) {
            PositionListener listener = positionListeners.valueAt(i);
            if (listener instanceof PlayerListener) {
                ((PlayerListener) listener).onBuffering(isPlaying());
            }
        }
    }

    private void notifyPosition(int position) {
        if (null == positionListeners) {
            return;
        }
        int size = positionListeners.size();
        for (int i = 0; i < size; i++) {
            PositionListener listener = positionListeners.valueAt(i);
            listener.onGetPosition(position);
        }
    }

    private void notifyPrepared() {
        if (null == positionListeners) {
            return;
        }
        int size = positionListeners.size();
        for (int i = 0; i < size; i++) {
            PositionListener listener = positionListeners.valueAt(i);
            if (listener instanceof PlayerListener) {
                ((PlayerListener) listener).onPrepared();
            }
        }
    }

    final void addTtsSound(int id,String path1,TTSItem item1){
        // Adds or replaces the speech clip for word id on the selected page. start is the sum of
        // earlier page lengths in ms, and a clip longer than the page passes seconds/1000f to
        // adjustSceneTimings for that page. With pages of 3 s and 4 s, offset 1 and a 5200 ms
        // clip, start is 3000, end is 8200 and 5.2 goes to page 1. Reached from showAlertLater and
        // TrimExportListener.
        int start = 0;
        for(int i = 0; i< bookViewModel.getPlayOffset(); i++){
            start = start + (int)(sceneList.get(i).getDuration()*1000);
        }
        int seconds = bookViewModel.getMediaDuration(path1);
        int end = 0;
        if (seconds>sceneList.get(bookViewModel.getPlayOffset()).getDuration()*1000) {
            end =  seconds + start;
            bookViewModel.adjustSceneTimings(false,seconds/1000f, bookViewModel.getPlayOffset());
        } else{
            end = seconds + start;
        }
        Music backgroundMusic = BaseVirtual.createMusic(path1);
        backgroundMusic.setMixFactor(100);
        SoundInfo item;
        // Copies the first sound entry so the new one starts from its settings, then overwrites
        // id, path, span and music.
        if (paramHandler.getSoundList().size() > 0) {
            item = paramHandler.getSoundList().get(0).copy();
        } else {
            item = new SoundInfo();
        }
        item.setId(id);
        item.setPath(path1);
        item.setStart(start);
        item.setEnd(end);
        item.setMusic(backgroundMusic);
        item.updateTTS(item1);
        // One clip per id: an existing entry for this id is removed before adding.
        SoundInfo info = paramHandler.findSoundInfo(id);
        if (info != null){ // 存在则移除
            paramHandler.getSoundList().remove(info);
        }
        paramHandler.getSoundList().add(item);
        // Rebuilds, selects page 0 and refreshes thumbnails, then closes the panel through
        // setLocked.
        onRefresh();
        selectPage(0, true);
        refreshPageList();
        setLocked(false);
    }

    private void showPermissionDialog(ArrayList<PermissionInfo> permissions) {
        // Returns when the dialog is already showing, so repeated taps do not stack dialogs.
        // Cancel dismisses every dialog with a toast; confirm hands all listed permissions to the
        // system request.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        permissionDialog = new PermissionDialog.Builder(this)
                .setPermissionList(permissions)
                .setListener(new PermissionDialog.OnClickItemListener() {
                    @Override
                    public void onCancel() {
                        permissionDialog.dismiss();
                        DialogUtils.dismissAll();
                        showToast2(getString(R.string.vecamera_permission_alert_cancel));
                    }

                    @Override
                    public void onSure() {
                        permissionDialog.dismiss();
                        String[] item = new String[permissions.size()];
                        for (int i = 0; i < permissions.size(); i++) {
                            PermissionInfo permissionInfo = permissions.get(i);
                            item[i] = permissionInfo.getPermission();
                        }
                        permissionLauncher.launch(item);
                    }
                })
                .create();
        permissionDialog.show();
    }

    /**
     * Bounds of the running range preview: reaching previewEndMs stops it and seeks back to
     * previewStartMs.
     */
    private int previewEndMs;
    private int previewStartMs;

    private void exportVideo() {
        // Clears pendingExport and reapplies the saved mix factors as onPlayClick does. With the
        // custom export guide, export waits for the msg_export broadcast handled by
        // exportReceiver; otherwise it starts at once with the configured watermark setting.
        pendingExport = false;
        if (paramHandler.getSoundList().size() > 1){
            paramHandler.getSoundList().get(0).getMusic().setMixFactor(bgMixFactor);
            paramHandler.getSoundList().get(1).getMusic().setMixFactor(bgMixFactor2);
        } else if (paramHandler.getSoundList().size()>0){
            paramHandler.getSoundList().get(0).getMusic().setMixFactor(bgMixFactor);
        }
        ExportConfiguration exportConfig = SdkEntry.getSdkService().getExportConfig();
        // 启用自定义导出引导时
        if (exportConfig.isUseCustomExportGuide()) {
            LocalBroadcastManager.getInstance(this).registerReceiver(exportReceiver, new IntentFilter("msg_export"));
            SdkEntryHandler.getInstance().onExportClick(this);
        } else {
            exportWithWatermark(exportConfig.isWatermark(), buildVideoConfig());
        }
    }
    private void addOrDeletePage(boolean isAdd) {
        // Works on the page under the playhead, not on the play offset. Both paths queue a page
        // turn for the next prepare through pendingTurnMode and pendingTurnIndex, rebuild with
        // onRefresh, and select pageOffset.
        if (!isPlayable()) return; // 不可编辑时，直接返回
        onVideoPause();
        int currentSceneIndex = getCurrentSceneIndex();
        int[] selectedSceneRange = getSceneRange(currentSceneIndex);
        int currentSceneTime = getDuration();
        int pageOffset;

        if (isAdd) {
            Scene selectedScene = sceneList.get(currentSceneIndex);
            // 后添加页面
            Scene copyScene = selectedScene.copy(); // 场景拷贝
            // Words and templates are matched to pages by identifier, so the copy gets one of its
            // own.
            copyScene.identifier = "scene_" + TimeUtils.generateIdentifier();
            int copyDuration = TimeUtils.toMillis(copyScene.getDuration()); // 场景长度拷贝
            // Inserts the copy's length at the end of the current page within the current total.
            paramHandler.insertDuration(selectedSceneRange[1], currentSceneTime, copyDuration); // 空白
            bookViewModel.copySceneElements(paramHandler, selectedScene, selectedSceneRange, copyScene); // 场景拷贝
            sceneList.add(currentSceneIndex + 1,copyScene);
            pendingTurnMode = 1;
            // Turn forward from the source page, landing on the copy after prepare.
            pendingTurnIndex = currentSceneIndex;
            pageOffset = currentSceneIndex+1;
            bookViewModel.updatePipsForScenes(sceneList,paramHandler.getPipList());
            // 总时长
            currentSceneTime += copyDuration;
            // Running total kept in pageDurationMs for the seek check below.
            paramHandler.setDuration(pageDurationMs = currentSceneTime);
        } else {
            // Repeats the one-page guard for callers other than onDeletePageClick.
            if (sceneList.size() <= 1) return;
            // 删除当前场景的媒体
            paramHandler.removeRange(selectedSceneRange[0], selectedSceneRange[1], selectedSceneRange[1],currentSceneTime,selectedSceneRange[0] - selectedSceneRange[1]);
            // The call above removes the page's span, passing its negative length. deleteScene
            // returns a removed length; above 0 it lowers pageDurationMs, otherwise pageDurationMs
            // stays as it was.
            int removeTime = bookViewModel.deleteScene(paramHandler,sceneList,currentSceneIndex,selectedSceneRange,currentSceneTime); // 删除场景
            if (removeTime > 0) {
                pageDurationMs = currentSceneTime - removeTime;
            }
            pageOffset = Math.max(currentSceneIndex - 1, 0);
            pendingTurnMode = 2;
            // pendingTurnIndex is one above pageOffset, so the backward turn lands on pageOffset:
            // deleting page 2 gives offset 1, index 2 and target 1; deleting page 0 gives offset
            // 0, index 1 and target 0.
            pendingTurnIndex = pageOffset + 1;
        }
        // Position is read before the rebuild; when it lies past the new total, the playhead moves
        // to the start of the page before the current one, or to 0 when the current index is 0 or
        // 1.
        int currentPosition = getCurrentPosition();
        onRefresh();
        if (currentPosition > pageDurationMs) {
            if (currentSceneIndex > 1) {
                onSeekTo(getSceneRange(currentSceneIndex-1)[0],false);
            } else {
                onSeekTo(0,false);
            }
        }
        bookViewModel.setPlayOffset(pageOffset);
        selectPage(pageOffset,true);
        refreshPageList();
    }
    /**
     * Total length in ms as tracked by addOrDeletePage, the only place it is assigned.
     */
    private int pageDurationMs = 0;

    // 字幕贴纸
    private StickerFragment stickerFragment;
    /**
     * Index of the sticker opened by a tap, -1 when none; tapping the same sticker again does not
     * reopen it.
     */
    private int selectedStickerIndex = -1;
    /**
     * Read by onBackPressed: when replaceMode is 1 as an edit panel closes, the selected page's
     * first media is replaced by pendingReplacePath and the mode returns to 0.
     */
    String pendingReplacePath = "";
    int replaceMode = 0; // 1 替换， 0 正常

    private void showStickerFragment() {
        hideStickerFragment();
        if (stickerFragment == null) {
            stickerFragment = StickerFragment.newInstance(false);
        }
        // Picked images go through the clip-image launcher and return via onClipImageResult.
        stickerFragment.setMediaCallback(path -> launchClipImage(path));
        stickerFragment.setStickerListener(textEditHelper);
        // When the playhead is within 600 ms of the page end it moves to the page start before the
        // panel opens; with a page spanning 2000 to 6000 ms and the playhead at 5500, the seek
        // goes to 2000.
        int[] range = getSceneRange(getCurrentSceneIndex());
        if (range != null) {
            int t = getCurrentPosition();
            if (range[1] - t <= 600) {
                onSeekTo(range[0],false);
            }
        }
        showFragment(stickerFragment);
    }

    /**
     * stickerHelper works over dragAllView for taps across the page, and textEditHelper over
     * dragView for editing one selected item. closeEditPanel is the fragment now shown in
     * fragmentContainer, hidden when another one is shown.
     */
    private SubtitleEditPanel stickerHelper;
    private EditController textEditHelper;
    private BaseFragment closeEditPanel;
    private ViewGroup fragmentContainer;

    private void turnPageByButton(boolean toggle) {
        // Ignored during a range preview; turns from the page under the playhead.
        if (!isPlayable()) return;
        onVideoPause();
        turnPage(toggle, getCurrentSceneIndex());
    }

    private SeekBar seekBar;
    private TTSFragment ttsFragment;
    private void init(){
        // Leaves the activity when no template is loaded. Data is loaded off the main thread, and
        // onEnd sets pendingFirstPrepare before rebuildVideo so the first prepare runs the
        // first-load steps.
        TemplateInfo templateInfo = TemplateManager.getInstance().getTemplateInfo();
        if (templateInfo == null){
            onBackPressed();
            return;
        }
        onTitleChanged(getString(R.string.recovery_template));
        AnalyzerManager.getInstance().init(this);
        // 初始化点击事件
        initClickListeners();
        initEditors();
        initPlayerListener();
        observeViewModel();
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                // 初始化数据
                ShortVideoInfoImp shortVideoInfoImp = templateInfo.getShortInfoImp();
                // 设置画中画
                bookViewModel.updatePipsForScenes(shortVideoInfoImp.getSceneList(),shortVideoInfoImp.getPipList());
                // The template's first music gives the base path and mix that the background panel
                // restores.
                if (shortVideoInfoImp.getMusicInfos().size() >0) {
                    SoundInfo soundInfo = shortVideoInfoImp.getMusicInfos().get(0);
                    bgMixFactor = soundInfo.getMixFactor();
                    bgMusicPath = soundInfo.getPath();
                }
                sceneList.addAll(shortVideoInfoImp.getSceneList());
                // An ending adds one blank page after the template pages when a blank media can be
                // made.
                if(shortVideoInfoImp.isEnding()) {
                    MediaObject mediaObject = bookViewModel.createBlankMedia(BookVideoActivity.this);
                    if (mediaObject != null){
                        paramHandler.setEnding(mediaObject);
                        Scene scene = VirtualVideo.createScene();
                        scene.addMedia(mediaObject);
                        sceneList.add(scene);
                    }
                }
                bookViewModel.setScenes(sceneList);
                aspectRatio = shortVideoInfoImp.getProportionAsp();
                paramHandler.loadShortInfo(shortVideoInfoImp);
                bookViewModel.prepareTransition(BookVideoActivity.this);
                DraftManager.getInstance().setShortInfo(shortVideoInfoImp);
                // Saves a draft straight after loading.
                DraftManager.getInstance().onSaveDraft(0);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                previewFrame.setAspectRatio(aspectRatio);
                pendingFirstPrepare = true;
                rebuildVideo();
            }
        });
    }

    private void addDataSourceToVideo(VirtualVideo video, boolean isExport) {
        Log.e(tag,"addDataSource: "+video);
        for (Scene scene : sceneList){
            video.addScene(scene);
            Log.e(tag,"addDataSource: "+scene.getDuration());
        }
        // Extract and add media resources from the scenes to the video
        AnalyzerManager.getInstance().extraMedia(sceneList, isExport);
        List<SoundInfo> musicList = paramHandler.getSoundList();
        for (SoundInfo music : musicList) {
            // Set the line time and trim time of the SoundInfo object
            music.setLineTime(0, 0);
            music.setTrimTime(0, 0);
            // Enable repeat mode for the music
            music.getMusic().setEnableRepeat(true);
        }
        // Iterate through the TTS list
        for (SoundInfo info: paramHandler.getSoundList()){
            if (info.getEnd()>getSceneRange(sceneList.size()-1)[1]){
                info.setLineTime(info.getStart(),getDuration());
            }
        }
        DataManager.loadPreview(video, paramHandler, 0, isExport);
    }

    private void showTrimMusicFragment(String path, int id, TTSItem item1) {
        // The listener carries id, item and path, so a confirmed trim adds the clip for the right
        // word.
        TrimMusicFragment musicFragment = TrimMusicFragment.newInstance();
        musicFragment.setListener(new TrimMusicListener(this, id, item1, path));
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_crop_music,musicFragment).show(musicFragment).commitAllowingStateLoss();
        findView(R.id.fl_crop_music).setVisibility(View.VISIBLE);

    }

    private void showSubtitleFragment() {
        // Clears any selection and swaps to the single-item drag view; the subtitle panel is built
        // once and reused.
        textEditHelper.clearSelection();
        dragView.setVisibility(View.VISIBLE);
        dragAllView.setVisibility(View.GONE);
        if (subtitleFragment == null) {
            UIConfiguration ui = SdkEntry.getSdkService().getUIConfig();
            subtitleFragment = SubtitleNewFragment.newBookInstance(ui.mResTypeUrl, ui.subUrl, ui.fontUrl, ui.mMinVerSub,false, Boolean.TRUE);
            subtitleFragment.setContainers(fragmentContainer, null);
            subtitleFragment.setSubtitleController(textEditHelper);
            subtitleFragment.setColorPicker((TextColorpickerView) findView(R.id.text_color_picker));
        }
        showSubtitlePanel();
    }

    private void showSubtitlePanel() {
        // The callback is set on every show so the paint panel returns to this subtitle panel.
        subtitleFragment.setCallback(this::showAnimPaint);
        showFragment(subtitleFragment);
    }

    // 显示音乐背景面板
    private void showMusicBackgroundFragment() {
        // Built once with the template mix. Sound entry 0 is the template music and entry 1 the
        // user's added track; the host callbacks keep bgMusicPath, bgMusicChoice and the two mix
        // factors in step with those entries.
        if (bgMusicFragment == null) {
            bgMusicFragment = MusicBackgroundFragment.newInstance(bgMixFactor);
            bgMusicFragment.setHost(new MusicBackgroundFragment.BackgroundHost() {
                @Override
                public void onClose() {
                    setLocked(false);
                }

                @Override
                public void onComplete() {
                    // 如果没选中直接取消
                    if ("".equals(bgMusicChoice) && paramHandler.getSoundList().size() > 0) {
                        // With no new choice, entry 0 is reset to the template path with a fresh
                        // Music at bgMixFactor.
                        paramHandler.getSoundList().get(0).setPath(bgMusicPath);
                        Music bgMusic = BaseVirtual.createMusic(bgMusicPath);
                        bgMusic.setMixFactor(bgMixFactor);
                        paramHandler.getSoundList().get(0).setMusic(bgMusic);
                        onRefresh();
                        selectPage(0,true);
                        refreshPageList();
                        setLocked(false);
                    } else {
                        applyMusic();
                    }
                }

                public void applyMusic() {
                    // 判断媒体当中是否存在音乐
                    if (paramHandler.getSoundList().size() > 1) {
                        // Replaces the added track when one exists; otherwise a non-empty choice
                        // is appended as a copy of entry 0 with the new path. With an empty choice
                        // and no sounds nothing is added, yet the preview is still rebuilt.
                        paramHandler.getSoundList().get(1).setPath(bgMusicChoice);
                        Music bgMusic = BaseVirtual.createMusic(bgMusicChoice);
                        bgMusic.setMixFactor(bgMixFactor2);
                        paramHandler.getSoundList().get(1).setMusic(bgMusic);
                    } else if (!"".equals(bgMusicChoice)) {
                        Music bgMusic = BaseVirtual.createMusic(bgMusicChoice);
                        bgMusic.setMixFactor(bgMixFactor2);
                        SoundInfo info;
                        if (paramHandler.getSoundList().size() > 0) {
                            info = paramHandler.getSoundList().get(0).copy();
                        } else {
                            info = new SoundInfo();
                        }
                        info.setPath(bgMusicChoice);
                        info.setMusic(bgMusic);
                        paramHandler.getSoundList().add(info);
                    }
                    onRefresh();
                    selectPage(0,true);
                    refreshPageList();
                    setLocked(false);
                }

                @Override
                public void onAddMusic() {
                    // Routes the coming grant to the music picker.
                    pendingExport = false;
                    // 检查权限
                    ArrayList<PermissionInfo> permissions = new ArrayList<>();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && CoreUtils.getAppTargetApi() >= Build.VERSION_CODES.TIRAMISU) {
                        // 在API级别33+上且目标API为33+，不需要权限
                    } else {
                        // Read permission is only asked before API 33 or for older target APIs;
                        // with an empty list requestPermissions2 opens the picker directly.
                        permissions.add(new PermissionInfo(R.drawable.ic_permission_storage, "android.permission.READ_EXTERNAL_STORAGE", getString(R.string.vemultitrack_permission_storage), getString(R.string.vemultitrack_permission_storage_memo)));
                    }
                    requestPermissions2(permissions, true);
                }

                @Override
                public void onClosePath() {
                    // Removes the added track (entry 1) and resets the choice and its mix to 100.
                    bgMusicFragment.setAddMusicVisible(true);
                    if (paramHandler.getSoundList().size() > 1) {
                        paramHandler.getSoundList().remove(1);
                        onRefresh();
                    }
                    bgMusicChoice = "";
                    bgMixFactor2 = 100;
                }

                @Override
                public void onMusicVolumeChanged(int volume) {
                    // bgMixFactor changes only while a track exists; the new mix goes onto the
                    // live Music after pausing, without a rebuild.
                    if (paramHandler.getSoundList().size()>0){
                        bgMixFactor = volume;
                        onVideoPause();
                        paramHandler.getSoundList().get(0).getMusic().setMixFactor(volume);
                    }
                }

                @Override
                public void onBackgroundVolumeChanged(int volume) {
                    // bgMixFactor2 is kept even without an entry 1, so a track added later picks
                    // it up.
                    bgMixFactor2 = volume;
                    onVideoPause();
                    if (paramHandler.getSoundList().size()>1) {
                        paramHandler.getSoundList().get(1).getMusic().setMixFactor(volume);
                    }
                }
            });

        }
        showFragment(bgMusicFragment);
    }

    private void hideStickerFragment(){
        if (stickerFragment != null)
            stickerFragment.onBackPressed2();
    }

    private void showAlertLater(int id,String path1,TTSItem item1) {
        // Clip length in ms, compared with the page length in ms.
        int ttsd = bookViewModel.getMediaDuration(path1);
        // Too long for the page: a dialog offers adding anyway or clipping. Adding a clip over 60
        // s only shows a warning; up to 60 s it is added. With a 4 s page, a 5 s clip gets the
        // dialog and is added on confirm.
        if (ttsd > sceneList.get(bookViewModel.getPlayOffset()).getDuration() * 1000) {
            // 添加弹窗提示
            AudioToastDiaog toast = new AudioToastDiaog(this);
            toast.setOnButtonClickChangeListener(new AudioToastDiaog.OnButtonClickChangeListener() {
                @Override
                public void onClickSure() {
                    if (ttsd > 60 * 1000) {// 超过 1分钟显示警示标志
                        toast.setWarning();
                    } else {
                        addTtsSound(id,path1, item1);
                        toast.dismiss();
                    }
                }

                @Override
                public void onClipAudio() {
                    clipAudioInfo = new ClipAudioInfo();
                    clipAudioInfo.setSourcePath(path1);
                    clipAudioInfo.setDuration(ttsd);
                    toast.dismiss();
                    // 进入裁剪页面
                    showTrimMusicFragment(path1,id,item1);
                }
            });
            toast.show();
        } else {
            // Fits the page, so it is added with no prompt.
            addTtsSound(id,path1, item1);
        }
    }

    private void showSubtitleEdit() {
        // Opens the first subtitle starting inside the selected page. If the playhead is before
        // 95% of the word's in-animation, capped at the word's end, it seeks there first: a word
        // from 3000 ms with a 0.8 s in-animation moves the playhead to 3760 ms.
        int[] playRange = getSceneRange(bookViewModel.getPlayOffset());
        ArrayList<WordInfoExt> wordsInfo = paramHandler.getWordList();
        int position = getCurrentPosition();
        for (int s = 0; s < wordsInfo.size(); s++) {
            WordInfoExt wordInfo = wordsInfo.get(s);
            if (wordInfo.getStart()>=playRange[0] && wordInfo.getStart()<playRange[1]){
                int smallInTime = 0;
                AnimInfo in = wordInfo.getAnimIn();
                if (null != in) {
                    smallInTime = (int) (1000f * in.getAnimDuration() * 0.95f);
                }
                int recoversMs = Math.min(wordInfo.getEnd(),wordInfo.getStart() + smallInTime);
                if (position < recoversMs) {
                    onSeekTo(recoversMs,true);
                }
                openSubtitleEdit(s);
                break;
            }
        }
    }

    private void showFragment(BaseFragment fragment) {
        // A null fragment is ignored. Otherwise the previous panel is hidden, this one added to
        // the menu container or just shown if already added, the container slides in, and the
        // panel is recorded as closeEditPanel for back handling; commitAllowingStateLoss lets this
        // run after state is saved.
        if (fragment == null) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (null != closeEditPanel) {
            ft.hide(closeEditPanel);
        }
        if (!fragment.isAdded()) {
            ft.remove(fragment);
            ft.add(R.id.ll_menu_fragment, fragment).show(fragment);
        } else {
            ft.show(fragment);
        }
        ft.commitAllowingStateLoss();

        fragmentContainer.setVisibility(View.VISIBLE);

        Animation slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
        fragmentContainer.startAnimation(slideInAnimation);

        fragmentContainer.setClickable(true);
        closeEditPanel = fragment;
    }

    private void pausePlaybackAndStop() {
        // Stops rather than pauses, then resets the loading flag, tells listeners and leaves
        // range-preview mode; used before export.
        videoView.stop();
        bookViewModel.setLoadingState(false);
        notifyPlaybackState();
        setPlaybackFlag(false);
    }

    private void showAnimPaintFragment(AnimInfo info, PaintCallback callback) {
        // A fresh paint panel each time. On confirm it is removed, and when the callback is a
        // fragment, that fragment is shown again and becomes closeEditPanel.
        animPaintFragment = AnimPaintFragment.newInstance();
        animPaintFragment.setCallback(new AnimPaintFragment.PaintCallback() {
            @Override
            public void onPaintPicked(AnimPaint animPaint) {
                if (null != callback) {
                    callback.onPaintPicked(animPaint);
                }
            }

            @Override
            public AnimInfo getParent() {
                return info;
            }

            @Override
            public void onSure() {
                if (null != animPaintFragment) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    if (callback instanceof Fragment) {
                        fragmentManager.beginTransaction().remove(animPaintFragment).show((Fragment) callback).commitAllowingStateLoss();
                        closeEditPanel = (BaseFragment) callback;
                    } else {
                        fragmentManager.beginTransaction().remove(animPaintFragment).commitAllowingStateLoss();
                    }
                    animPaintFragment = null;
                }
            }
        });
        showFragment(animPaintFragment);
    }

    private void delayedRefresh() {
        // Waits 500 ms on the preview container before the backup-and-recover pass.
        previewContainer.postDelayed(this::refreshAfterBackground, 500L);
    }

    private void onProgress(int timeMs) {
        // Ignored until the player reports a duration. During a range preview, reaching
        // previewEndMs ends it: pausing clears the preview flag, mixes return to 100, a reversed
        // transition on the page at previewStartMs is switched back with a rebuild whose prepare
        // is skipped, and the playhead returns to previewStartMs. Otherwise listeners get the time
        // and, outside a preview, the page under it is selected.
        if (videoView.getDuration() <= 0) return;
        // 区间预览到达终点
        if (playbackPaused && timeMs >= previewEndMs) {
            // 停止播放
            Log.e(tag, "onProgress: "+timeMs+" "+previewEndMs+ " >" +previewStartMs);
            onVideoPause();
            videoEditor.setOriginalMixFactor(100);
            videoEditor.setMusicMixFactor(100);
            // The page is taken from the preview start, the page the preview crosses into.
            Scene startScene = sceneList.get(getSceneIndexByTime(TimeUtils.toSeconds(previewStartMs)));
            Transition transition = startScene.getTransition();
            if (transition != null && transition.isReverse()){
                transition.setReverse(false);
                // Set before rebuilding so the resulting prepare does not rerun first-load or
                // pending turn steps.
                suppressPrepare = true;
                rebuildVideo();
            }
            onSeekTo(previewStartMs,false);
        } else {
            // 常规同步进度
            notifyPosition(timeMs);
            if (isPlayable()) {
                selectPage(getCurrentSceneIndex(),true);
            }
        }
    }

    private void onRefresh() {
        // Position is read before the rebuild and sought again after it, so the playhead survives
        // edits.
        int old = getCurrentPosition();
        onProgress(old);
        onVideoPause();
        rebuildVideo();
        onSeekTo(old,false);
    }

    final void exportAudioClip(String sourcePath,String crop, float start, float end, ExportListener listener){
        // Start and end are in seconds; the listener receives the export result.
        bookViewModel.exportMusicTrack(this, sourcePath, crop,start,end,listener);
    }

    private void replaceSceneMedia(String path) {
        // Seeks one second into the selected page, then swaps its first media for one at path
        // carrying the page's duration, so page length and later timings stay the same. The old
        // media path is tagged on the scene and words are re-bound before the rebuild.
        float total = 0f;
        for (int i = 0; i < bookViewModel.getPlayOffset();i++){
            total+= sceneList.get(i).getDuration();
        }
        onSeekTo((int)(total*1000+1000),false);
        if (videoView.isPlaying()) {
            onVideoPause();
        }
        try {
            Scene selScen = sceneList.get(bookViewModel.getPlayOffset());
            // The page must hold at least one media.
            MediaObject mo = selScen.getAllMedia().get(0);
            float duration = selScen.getDuration();
            MediaObject newMo = new MediaObject(path);
            newMo.setIntrinsicDuration(duration);
            selScen.getAllMedia().set(0,newMo);
            bookViewModel.tagSceneSource(selScen,mo.getMediaPath());
            MediaCopyHelper.bindScenes(paramHandler.getWordList(),sceneList);
            onRefresh();
            selectPage(bookViewModel.getPlayOffset(), true);
            refreshPageList();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public ImageView getPreviewImage() {
        return null;
    }

    private void openStickerEdit(int i) {
        textEditHelper.selectByType(i, 31);
    }

    private void openSubtitleEdit(int i) {
        // Stops when nothing got selected; otherwise opens the style editor for that word, showing
        // the panel when hidden or only the keyboard when it already shows.
        textEditHelper.selectByType(i, 3002);
        if (textEditHelper.selectedWord == null) {
            return;
        }
        dragView.setVisibility(View.VISIBLE);
        dragAllView.setVisibility(View.GONE);
        if (subtitleFragment == null) {
            UIConfiguration ui = SdkEntry.getSdkService().getUIConfig();
            subtitleFragment = SubtitleNewFragment.newBookInstance(ui.mResTypeUrl, ui.subUrl, ui.fontUrl, ui.mMinVerSub,false, Boolean.TRUE);
            subtitleFragment.setContainers(fragmentContainer, null);
            subtitleFragment.setSubtitleController(textEditHelper);
            subtitleFragment.setColorPicker((TextColorpickerView) findView(R.id.text_color_picker));
        }
        subtitleFragment.editWord(textEditHelper.selectedWord, EffectType2.STYLE, true);
        int visibility = fragmentContainer.getVisibility();
        if (visibility == View.GONE) {
            showFragment(subtitleFragment);
        } else {
            subtitleFragment.showKeyboard();
        }
    }

    private int getSceneIndexByTime(float seconds) {
        // Returns the first page whose cumulative timeline end is past the time, so a boundary
        // belongs to the next page. With pages of 3, 4 and 5 s, 3.0 gives 1, 6.9 gives 1 and 20
        // gives the last index 2. An empty list gives -1.
        float cumulativeDuration = 0.0f;
        for (int i = 0; i < sceneList.size(); i++) {
            Scene scene = sceneList.get(i);
            cumulativeDuration += scene.getTimeLineDuation();
            if (cumulativeDuration > seconds) {
                return i; // Found the scene within the specified time range
            }
        }
        // If the specified time is beyond the total duration of all scenes, return the last scene index
        return sceneList.size() - 1;
    }

    private void setPlaybackFlag(boolean b) {
        // Sets the range-preview flag read by isPlayable and passes it to the text helper; only
        // updateRange sets it true.
        this.playbackPaused = b;
        textEditHelper.setPlaying(b);
    }

    private void hideMusicFragment(){
        // Removes the picker and drops it, so the next open creates a new one.
        getSupportFragmentManager().beginTransaction().remove(musicFragment).commitAllowingStateLoss();
        findView(R.id.musicfragment).setVisibility(View.GONE);
        musicFragment = null;
    }

    @Override
    public void updateBounds(boolean scaleOnly, int[] align) {

    }

    private void refreshPageList() {
        // Thumbnails are rebuilt from the current pages and params after each page or media
        // change.
        ArrayList<PageInfo> pageList = bookViewModel.buildPageInfoList(sceneList, paramHandler);
        pageAdapter.setPages(pageList);
    }

    private void exportWithWatermark(boolean hasWatermark1, VideoConfig videoConfig) {
        // Stops playback, then on a pool thread captures a cover of the video size from a copy
        // loaded with pages and params; export starts in onEnd after the cover is set. The export
        // video is filled by addDataSourceToVideo in export mode, and cancelling rebuilds the
        // preview.
        pausePlaybackAndStop();

        ExportHelper helper = new ExportHelper(this, new ExportHelper.ExportListener2() {
            @Override
            public void onSuccess(String outputPath) {
                ExportHelper.openResult(BookVideoActivity.this, outputPath);
            }

            @Override
            public void onCancel() {
                pendingExport = false;
                showToast2(getString(R.string.export_canceled));
                refresh(true);
            }

            @Override
            public void onVideoReady(VirtualVideo video) {
                addDataSourceToVideo(video, true);
            }
        });

        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            private Bitmap bitmap = null;

            @Override
            public void onBackground() {
                int width = videoView.getVideoWidth();
                int height = videoView.getVideoHeight();
                bitmap = BitmapCapture.capture(BookVideoActivity.this, width, height, video -> {
                    loadCopy(video);
                });
            }

            private void loadCopy(VirtualVideo video) {
                DataManager.loadPreviewCopy(video, sceneList, paramHandler, true);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                helper.setCover(bitmap);
                // 开始导出
                helper.startExport(hasWatermark1, videoConfig, false, 0);
            }
        });
    }

    // 设置翻页按钮的可见性和处理选择页面
    private void selectPage(int index, boolean bl) {
        // Previous is hidden on the first page and next on the last; with one page both are
        // hidden. When bl is true the sticker panel is limited to the page's time range, and the
        // play offset and highlighted thumbnail follow index in every case.
        int textLen = sceneList.size();
        // Show or hide the previous and next buttons based on the current page index
        if (textLen > 1) {
            if (index <= 0) {
                // On the first page
                previousPageButton.setVisibility(View.INVISIBLE); // 隐藏
                nextPageButton.setVisibility(View.VISIBLE);
            } else if (index >= textLen-1) {
                // On the last page
                previousPageButton.setVisibility(View.VISIBLE);
                nextPageButton.setVisibility(View.INVISIBLE); //  隐藏
            } else {
                // On a middle page
                previousPageButton.setVisibility(View.VISIBLE);
                nextPageButton.setVisibility(View.VISIBLE);
            }
        } else {
            previousPageButton.setVisibility(View.INVISIBLE);
            nextPageButton.setVisibility(View.INVISIBLE);
        }
        // Limit the sticker panel to the selected page's time range
        if (bl && index != pageAdapter.getItemCount()) {
            int[] range = getSceneRange(index);
            stickerHelper.refreshLocations(range[0],range[1]);
        }
        bookViewModel.setPlayOffset(index);
        pageAdapter.setCurrentPosition(index);
        dragAllView.setCheckedPosition();
    }

    // 手动或自动翻页的处理方法
    private void turnPage(boolean isForward, int position) {
        // Forward previews the boundary at the end of the current page into the next; backward
        // reverses the previous page's transition and previews across its end. With pages of 3 s
        // and 4 s, forward from page 0 gives a window of 2500 to 3500 ms and target 1; a 1 s
        // transition before it puts previewStart at 3000 + 500 = 3500 ms.
        Log.e(tag, "turnPage: "+isForward+" "+position);
        int rangeStart;
        int rangeEnd;
        int targetIndex;
        if (isForward) {
            int sceneEnd = getSceneRange(position)[1];
            rangeStart = sceneEnd - 500;
            rangeEnd = sceneEnd + 500;
            // Capped at the last index.
            targetIndex = Math.min(position + 1, sceneList.size() - 1);
        } else {
            // Backward stops at page 0.
            targetIndex = Math.max(position - 1, 0);
            int sceneEnd = getSceneRange(targetIndex)[1];
            rangeStart = sceneEnd - 500;
            rangeEnd = sceneEnd + 500;
            Transition selectedTransition = sceneList.get(targetIndex).getTransition();
            if (selectedTransition != null) {
                selectedTransition.setReverse(true);
            }
        }
        int[] pageRange = getSceneRange(targetIndex);
        Scene selectedScene = sceneList.get(targetIndex);
        // Without a preceding transition the preview returns 50 ms into the page; otherwise half
        // the transition, capped by the page length.
        int previewStart = pageRange[0] + 50;
        if (targetIndex > 0) {
            Transition previousTransition = sceneList.get(targetIndex - 1).getTransition();
            if (previousTransition != null) {
                previewStart = pageRange[0] + TimeUtils.toMillis(Math.min(previousTransition.getDuration()/2f,selectedScene.getDuration()));
            }
        }

        selectPage(targetIndex,false);
        // With one page no preview runs.
        if (sceneList.size() >1) {
            if (isForward) {
                updateRange(previewStart, rangeStart, rangeEnd);
            } else {
                // 先重建视频，准备完成后再预览
                pendingPreviewStart = previewStart;
                pendingRangeStart = rangeStart;
                pendingRangeEnd = rangeEnd;
                suppressPrepare = false;
                rebuildVideo();
            }
        }
    }

    // 获取指定场景的开始时间和结束时间
    private int[] getSceneRange(int index) {
        // The index is clamped into the list, so -1 gives page 0 and an index past the end gives
        // the last page. Returns start and end in ms: with pages of 3 s and 4 s, index 1 gives
        // 3000 and 7000.
        int currentTime = 0;
        int index1 = Math.max(0, Math.min(index, sceneList.size() -1 ));
        for (int i = 0; i < index1; i++) {
            currentTime += TimeUtils.toMillis(sceneList.get(i).getDuration());
        }
        return new int[]{currentTime, TimeUtils.toMillis(sceneList.get(index1).getDuration()) + currentTime};
    }

    // 构建视频configuration
    private VideoConfig buildVideoConfig() {
        // Export size comes from the configured minimum side and the video's aspect, with bit rate
        // and frame rate from the export config.
        ExportConfiguration exportConfig = SdkEntry.getSdkService().getExportConfig();
        VideoConfig config = new VideoConfig();
        int scale = exportConfig.getVideoMinSide();
        config.setAspectRatio(scale, getVideoAspect());
        config.setVideoEncodingBitRate(exportConfig.getVideoBitRateBps());
        config.setVideoFrameRate(exportConfig.getVideoFrameRate());
        config.setBackgroundColor(Color.BLUE);  // 设置背景颜色
        return config;
    }

    private void hideEditPanel() {
        // Slides the panel out and hides the fragment when the animation ends; edit mode, preview
        // flag, selection and drag views are reset at once, and the sticker panel is limited to
        // the selected page's range again.
        paramHandler.setEditMode(0);
        Animation slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
        fragmentContainer.startAnimation(slideOutAnimation);
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (closeEditPanel != null) {
                    getSupportFragmentManager().beginTransaction().hide(closeEditPanel).commitAllowingStateLoss();
                }
                closeEditPanel = null;
                fragmentContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        setPlaybackFlag(false);
        textEditHelper.clearSelection();
        dragView.setVisibility(View.GONE);
        dragAllView.setVisibility(View.VISIBLE);
        int[] locationary = getLocation();
        stickerHelper.refreshLocations(locationary[0],locationary[1]);

    }

    private void initEditors(){
        // Needs bookViewModel from onCreate and the drag views from initClickListeners.
        paramHandler = new ParamHandler(this, null, null);
        paramHandler.setListener(editorListener);
        bookViewModel.setEditor(paramHandler);

        // Initializes the subtitle and sticker helpers
        textEditHelper = new EditController(this, this, findView(R.id.ll_input), false,false);
        textEditHelper.bindViews(dragView, (DragBorderLineView) findView(R.id.dbl_view), null);
        textEditHelper.setFrameListener(new EditController.FrameListener() {
            @Override
            public void onEdit(boolean state) {
                if (state && fragmentContainer.getVisibility() == View.VISIBLE && subtitleFragment != null) {
                    subtitleFragment.showKeyboard();
                }
            }

            @Override
            public void onEmptyChanged(boolean isEmpty) {

            }

            @Override
            public void onClickPosition(float x, float y) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onDelete() {
                // A selected word has its caption objects removed before the word itself; a
                // sticker removal rebuilds the preview.
                if (textEditHelper.selectedWord!=null){
                    textEditHelper.selectedWord.getCaption().removeListLiteObject();
                    paramHandler.removeWord(textEditHelper.selectedWord);
                } else if (textEditHelper.selectedSticker != null) {
                    paramHandler.removeSticker(textEditHelper.selectedSticker);
                    onRefresh();
                    selectedStickerIndex = -1;
                }
                // When the panel area shows, the open panel gets the back event; a return of 0
                // means it did not handle it, so the preview refreshes, selection clears and the
                // panel and keyboard close.
                int visibility = findView(R.id.fragment).getVisibility();
                int isBackPressed = 0;
                if (visibility == View.VISIBLE) {
                    if (null != closeEditPanel) {
                        isBackPressed = closeEditPanel.onBackPressed2();
                    }
                }
                if (0 == isBackPressed) {
                    videoView.refresh();
                    textEditHelper.clearSelection();
                    setLocked(false);
                    InputUtls.hideKeyboard(findView(R.id.et_subtitle));
                }
            }
        });
        stickerHelper = new SubtitleEditPanel(this,findView(R.id.ll_input));
        stickerHelper.setDragViews(dragAllView,(DragBorderLineView) findView(R.id.dbl_view));
        stickerHelper.setFrameListener(new SubtitleEditPanel.SubtitleEditCallback(){

            @Override
            public void onDelete(int wordId) {
                // Searches subtitles first and falls back to templates. Locations are refreshed
                // only after a subtitle was removed; the view is refreshed either way.
                boolean hasDelete = false;
                Iterator<WordInfoExt> iterator = paramHandler.getWordList().iterator();
                while (iterator.hasNext()) {
                    WordInfoExt wordInfo = iterator.next();
                    if (wordInfo.getId() == wordId) {
                        wordInfo.getCaption().removeListLiteObject();
                        paramHandler.removeWord(wordInfo);
                        hasDelete = true;
                        break;
                    }
                }
                if (!hasDelete){
                    Iterator<WordTemplateInfo> iterator2 = paramHandler.getTemplateList().iterator();
                    while (iterator2.hasNext()) {
                        WordTemplateInfo wordTemplateInfo = iterator2.next();
                        if (wordTemplateInfo.getId() == wordId) {
                            wordTemplateInfo.getCaption().removeListLiteObject();
                            paramHandler.removeTemplate(wordTemplateInfo);
                            break;
                        }
                    }
                }
                if (hasDelete){
                    int[] lcx = getLocation();
                    stickerHelper.refreshLocations(lcx[0],lcx[1]);
                }
                videoView.refresh();
            }

            @Override
            public void onEdit(int position) {
                // Edit the subtitle at the specified position
                if (position >= 0) {
                    openSubtitleEdit(position);
                }
            }

            @Override
            public void onClickPosition(float x, float y) {
                // 命中当前页的贴纸则选中，否则检查字幕
                boolean hasWord = true;
                // Searched last to first so the topmost sticker wins. A hit must contain the point
                // and start at the selected page's start; tapping the already selected sticker
                // does nothing more.
                int lastSelectedIndex = paramHandler.getStickerList().size() - 1;
                // 从后向前遍历贴纸
                for (int i = lastSelectedIndex; i >= 0; i--) {
                    StickerInfo stickerInfo = paramHandler.getStickerList().get(i);
                    // Contains Points
                    if (stickerInfo.getRectOriginal().contains(x, y) && stickerInfo.getStart() == bookViewModel.getSceneStartMillis(bookViewModel.getPlayOffset())) {
                        hasWord = false;
                        if (selectedStickerIndex != i) {
                            selectedStickerIndex = i;
                            hideStickerFragment();
                            openStickerEdit(i);
                        }
                        // Exit the loop after finding the first intersecting sticker
                        break;
                    }
                }
                // With no sticker hit the tap goes on to the template and subtitle test.
                if (hasWord) {
                   isInside(x,y);
                }
            }
        });
    }

    @Override
    public boolean isInside(float x, float y) {
        // Only runs when no panel is open. Templates are tested before subtitles, each list from
        // last to first, and only items active at the current time count. The tap is normalised by
        // the preview size and rotated by the negated item angle about its rectangle's centre, so
        // the test uses the unrotated rectangle: x 540 on a 1080 wide frame becomes 0.5.
        int visibility = fragmentContainer.getVisibility();
        if (visibility == View.GONE) {
            ArrayList<WordTemplateInfo> wordTemplateInfos = paramHandler.getTemplateList();
            int lastSelectedIndexTemplate = wordTemplateInfos.size() - 1;
            for (int i = lastSelectedIndexTemplate; i >= 0; i--) {
                WordTemplateInfo wordInfo = wordTemplateInfos.get(i);
                if (!(wordInfo.getStart() <= getCurrentPosition() && wordInfo.getEnd() >= getCurrentPosition())) {
                    continue;
                }
                RectF fixRatioShowRectF = wordInfo.getShowRectF();
                Matrix rotateMatrix = new Matrix();
                rotateMatrix.setRotate(-wordInfo.getAngle(), fixRatioShowRectF.centerX(), fixRatioShowRectF.centerY());
                float[] mapPoints = new float[2];
                mapPoints[0] = x / previewFrame.getWidth();
                mapPoints[1] = y / previewFrame.getHeight();
                rotateMatrix.mapPoints(mapPoints);
                // Contains Points
                if (fixRatioShowRectF.contains(mapPoints[0], mapPoints[1])) {
                    onVideoPause();
                    stickerHelper.onParamChanged(i, 3001);
                    return true;
                }
            }
            ArrayList<WordInfoExt> wordInfos = paramHandler.getWordList();
            int lastSelectedIndex = wordInfos.size() - 1;
            for (int i = lastSelectedIndex; i >= 0; i--) {
                WordInfoExt wordInfo = wordInfos.get(i);
                if (!(wordInfo.getStart() <= getCurrentPosition() && wordInfo.getEnd() >= getCurrentPosition())) {
                    continue;
                }
                RectF fixRatioShowRectF = wordInfo.getShowRectF();
                Matrix rotateMatrix = new Matrix();
                rotateMatrix.setRotate(-wordInfo.getAngle(), fixRatioShowRectF.centerX(), fixRatioShowRectF.centerY());
                float[] mapPoints = new float[2];
                mapPoints[0] = x / previewFrame.getWidth();
                mapPoints[1] = y / previewFrame.getHeight();
                rotateMatrix.mapPoints(mapPoints);
                // Contains Points
                if (fixRatioShowRectF.contains(mapPoints[0], mapPoints[1])) {
                    onVideoPause();
                    stickerHelper.onParamChanged(i, 3002);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setTrimMode(boolean trimMode) {

    }

    @Override
    public void setScale(float scale) {

    }

    @Override
    public boolean applyEffect(EffectInfo effectInfo,String identifierScene,boolean bl) {
        return false;
    }

    @Override
    public List<CollageInfo> getCollages() {
        return paramHandler.getCollageList();
    }

    @Override
    public void showShelter() {

    }

    @Override
    public void selectScene(int position) {
    }

    @Override
    public int[] getLocation() {
        // Selected page range, or the range of the page under the playhead when the offset is
        // negative.
        int offSet = bookViewModel.getPlayOffset();
        if (offSet >= 0){
            return  getSceneRange(offSet);
        } else {
            return getSceneRange(getCurrentSceneIndex());
        }
    }

    @Override
    public void onRefresh2() {
        // Closes the loading dialog and every dialog tracked by DialogUtils.
        if (loadingDialog!=null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        DialogUtils.dismissAll();
    }

    @Override
    public void onTitleChanged(String title) {
        // One loading dialog, made on first use and reused; the title becomes its progress text.
        if (loadingDialog == null) {
            loadingDialog = new com.pelvovik.ui.LoadingDialog.Builder(this).setCancelable(false).setCanceledOnTouchOutside(false).create();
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
        return null != videoView ? TimeUtils.toMillis(videoView.getCurrentPosition()) : 0;
    }

    @Override
    public int getDuration() {
        return TimeUtils.toMillis(videoView.getDuration());
    }

    @Override
    public VirtualVideoView getEditor() {
        return videoView;
    }

    @Override
    public VirtualVideo getEditorVideo() {
        return videoEditor;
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
    public void registerPositionListener(PositionListener listener) {
        if (null != positionListeners) {
            positionListeners.append(listener.hashCode(), listener);
        }
    }

    @Override
    public void unregisterPositionListener(PositionListener listener) {
        if (null != positionListeners) {
            positionListeners.remove(listener.hashCode());
        }
    }

    @Override
    public int getSceneNum() {
        return sceneList.size();
    }

    @Override
    public void updateRange(int position, int position1, int position2) {
        Log.e(tag, "onPreview: "+position+" "+position1+ "<>" +position2);
        // position is where the playhead returns when the preview ends, position1 where playback
        // begins and position2 where it stops. Both mixes go to 0 so the preview is silent, and
        // the preview flag blocks edits until onProgress ends it.
        onVideoPause();
        this.previewStartMs = position;
        this.previewEndMs = position2;
        setPlaybackFlag(true);
        videoEditor.setOriginalMixFactor(0);
        videoEditor.setMusicMixFactor(0);
        onSeekTo(position1,false);
        onVideoStart();
    }

    public int getCurrentSceneIndex() {
        // Page under the playhead.
        return getSceneIndexByTime(TimeUtils.toSeconds(getCurrentPosition()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 201 returns a file path in "filepath" that becomes the background choice shown
        // in the panel.
        if (resultCode == RESULT_OK && requestCode == 201) {
            bgMusicFragment.setAddMusicVisible(false);
            bgMusicChoice = data.getStringExtra("filepath");
            bgMusicFragment.setPathInfoVisible(true);
            bgMusicFragment.setMusicPath(bgMusicChoice);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the music picker, then stops a running crop preview; during a range
        // preview nothing more happens. With a panel open it goes to that panel, and a return of 0
        // hides it and runs any pending media replace; with none open the activity finishes.
        if (findView(R.id.musicfragment).getVisibility() == View.VISIBLE){
            // 音乐选择界面
            hideMusicFragment();
            return;
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (!isPlayable()) return;   // 不可编辑时，直接返回
        int fragmentVisibility = fragmentContainer.getVisibility();
        if (fragmentVisibility == View.VISIBLE) {
            if (null != closeEditPanel) {
                int isBackPressed = closeEditPanel.onBackPressed2();
                if (0 == isBackPressed) {
                    hideEditPanel();
                    if (replaceMode == 1){
                        replaceMode = 0;
                        replaceSceneMedia(pendingReplacePath);
                        dragAllView.setCheckedPosition();
                    }
                }
            }
        } else {
            finish();
        }
    }



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout must be set before findView calls, and bookViewModel, the clip-image launcher
        // and fragmentContainer before init, which uses them.
        super.onCreate(savedInstanceState);
        uiConfig = SdkEntry.getSdkService().getUIConfig();
        setContentView(R.layout.vemultitrack_book_video_layout);
        seekBar = (SeekBar) findView(R.id.sbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only user drags seek: the thumb's share of max times the duration in ms. With
                // max 100, progress 40 and a 10 s video the seek goes to 4000 ms.
                if (b){
                    onSeekTo((int)(TimeUtils.toMillis(videoView.getDuration())*(i*1f/seekBar.getMax())),false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
               videoView.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        bookViewModel = new ViewModelProvider(this).get(BookViewModel.class);
        clipImageLauncher = registerForActivityResult(new ClipImageContract(), this::onClipImageResult);
        fragmentContainer = (ViewGroup) findView(R.id.ll_menu_fragment);
        init();
    }

    @Override
    protected void onPermissionGranted() {
    }

    @Override
    protected void onDestroy() {
        // Releases player, editor, helpers and any crop preview player, and unregisters the export
        // receiver in case a custom export never sent its broadcast.
        super.onDestroy();
        if (null != videoView) {
            videoView.cleanUp();
            videoView = null;
        }
        if (null != videoEditor) {
            videoEditor.release();
            videoEditor = null;
        }
        if (null != textEditHelper) {
            textEditHelper.release();
        }
        if (null != stickerHelper) {
            stickerHelper.release();
        }
        if (null != mediaPlayer) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exportReceiver);
        AnalyzerManager.getInstance().release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses playback and closes dialogs when leaving the screen.
        onVideoPause();
        onRefresh2();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(videoView!=null)videoView.refresh();
    }

    @Override
    public void onSeekTo(int time,boolean wordSeek) {
        Log.e(tag, "onSeekTo: "+time );
        // Seeks to the time capped at the duration, then syncs listeners, page selection and the
        // seek bar.
        if (videoView!=null) {
            float seconds = Math.min(TimeUtils.toSeconds(time),videoView.getDuration());
            videoView.seekTo(seconds);
            onProgress(time);
            seekBar.setProgress((int)(time* 1.0f /getDuration() * seekBar.getMax()));
        }
    }

    @Override
    public void onVideoPause() {
        // Pausing also ends a range preview, since the flag is cleared here.
        if(videoView!=null&&bookViewModel!=null){
            videoView.pause();
            bookViewModel.setLoadingState(false);
            notifyPlaybackState();
            setPlaybackFlag(false);
        }
    }

    @Override
    public void onVideoStart() {
        videoView.start();
        bookViewModel.setLoadingState(true);
    }

    @Override
    public void setLocked(boolean unused) {
        // Ignores its argument; closes the edit panel and refreshes the checked state.
        hideEditPanel();
        dragAllView.setCheckedPosition();
    }

    @Override
    public boolean isPlayable() {
        return !playbackPaused; // 不在预览状态就可以
    }

    public void showDurationFragment(){
        // The panel starts from the length of the selected page's first media.
        DurationFragment fragment = DurationFragment.newInstance(sceneList.get(bookViewModel.getPlayOffset()).getAllMedia().get(0).getDuration());
        fragment.setListener(new DurationFragment.DurationListener() {
            @Override
            public void onConfirm(boolean isLong, float seconds) {
                Log.e(tag, "onComplete: "+isLong+" "+seconds);
                // Applies the new length to the selected page, rebuilds, reselects it and
                // refreshes thumbnails before closing.
                int currentSceneIndex = bookViewModel.getPlayOffset();
                bookViewModel.adjustSceneTimings(isLong,seconds,currentSceneIndex);
                onRefresh();
                selectPage(currentSceneIndex, true);
                refreshPageList();
                setLocked(false);
            }
            @Override
            public void onClose() {
                setLocked(false);
            }
        });
        showFragment(fragment);
    }

    @Override
    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    MediaPlayer mediaPlayer;

    public void showTtsFragment(int id,String text) {
        for (int i = 0; i < bookViewModel.getPlayOffset(); i++) {
            sceneList.get(i).getDuration();
        }
        // Built once with the first text; later opens only pass the new text plus the path and
        // speech item of an existing sound for id, or null when none exists.
        if (ttsFragment==null){
            ttsFragment = TTSFragment.newInstance();
            ttsFragment.setup(text, new TTSFragment.TTSHost() {
                @Override
                public void onTtsResult(String path1, TTSItem item1) {
                    // A result stops any crop preview, marks the selected word voiced with the
                    // clip path, then checks the clip length against the page.
                    if (mediaPlayer!=null && mediaPlayer.isPlaying()){
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    selectedWord.setCV(true);
                    selectedWord.setSpeechPath(path1);
                    showAlertLater(selectedWord.getId(),path1,item1);
                }
                @Override
                public void onClose() {
                    // 隐藏面板
                    if (mediaPlayer!=null && mediaPlayer.isPlaying()){
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    // Closing marks the word as not voiced.
                    selectedWord.setCV(false);
                    setLocked(false);
                }
            });
        } else {
            SoundInfo info = bookViewModel.getSoundInfoById(id);
            ttsFragment.setVoice(text,info!=null?info.getPath():null);
            ttsFragment.setItem(info!=null?info.getTTSItem():null);
        }
        ttsFragment.setContainer(fragmentContainer);
        showFragment(ttsFragment);
    }

    @Override
    public void refreshPreview() {

    }
}
