/*
 * Runs a subtitle-animation editor on a VirtualVideo preview. Text nodes from the intent or the
 * subtitle list are measured one caption at a time by processNextWord and CaptionReceiver,
 * collected as AnimNodes, then turned by generateAnimations into words with chained entry
 * keyframes before a full rebuild. onPlayerPrepared and syncPreviewState drive this through the
 * firstPlayback, backupDone and pendingSeekReset flags, so aspect and subtitle edits just set
 * pendingSeekReset and rebuild. Bottom panels edit music, volume, background and proportion
 * through the view models, and export builds separate videos from the same scene.
 */
package com.pelvovik.demo.text;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.SdkEntryHandler;
import com.pelvovik.demo.recorder.activity.ExtractAudioActivity;
import com.pelvovik.demo.text.bean.MusicInfo;
import com.pelvovik.demo.text.fragment.CanvasFragment;
import com.pelvovik.demo.text.fragment.MusicFragment;
import com.pelvovik.demo.text.fragment.ProportionFragment;
import com.pelvovik.demo.text.fragment.SubtitleListFragment;
import com.pelvovik.demo.text.fragment.VolumeFragment;
import com.pelvovik.demo.text.vm.CanvasFragmentViewModel;
import com.pelvovik.demo.text.vm.ProportionFragmentViewModel;
import com.pelvovik.demo.text.vm.TextAnimActivityViewModel;
import com.pelvovik.demo.textToSpeech.vm.TTSViewModel;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.subtitle.SubtitleColorFragment;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.TextNode;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.ui.TextColorpickerView;
import com.vecore.BaseVirtual;
import com.vecore.Music;
import com.vecore.PlayerControl;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.base.lib.ui.PreviewFrameLayout;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.exception.InvalidStateException;
import com.vecore.models.AnimationObject;
import com.vecore.models.Scene;
import com.vecore.models.VideoConfig;
import com.vecore.models.caption.CaptionExtObject;
import com.vecore.models.internal.LabelStatusUpdatedIntent;

import app.edit.ui.ExportHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.edit.data.ExportPanel;

import app.edit.callback.VideoCallback;
import app.edit.callback.TimelineCallback;
import app.edit.callback.PlaybackSource;

import app.media.TimeUtils;
import app.media.CanvasSizeUtils;
import app.media.BitmapCapture;
import app.media.TimeFormatter;
import app.media.DialogUtils;

import app.edit.anim.AnimNode;
import app.edit.anim.CanvasState;

/**
 * Implements PlaybackSource and TimelineCallback by reporting preview times in milliseconds and
 * routing the loading title and refresh callbacks to its own dialog and mask. All player calls go
 * to previewView and the single virtualVideo built for it; other VirtualVideo instances are
 * created only for export, cover capture and color picking.
 */
public class TextAnimActivity extends BaseActivity implements PlaybackSource, TimelineCallback {
    /*region 组件声明*/
    private CheckBox zoomCheck;
    private FrameLayout wordsContainer;
    private TextView curTimeView,totalTimeView;
    private View maskView;
    private CanvasFragmentViewModel canvasViewModel;
    private TextAnimActivityViewModel viewModel;
    private PreviewFrameLayout previewLayout;
    private ProportionFragmentViewModel proportionViewModel;
    private VirtualVideoView previewView;

    private ExportPanel exportConfigHelper;
    private RadioGroup menuGroup;

    private BaseFragment currentFragment;
    private MusicFragment musicFragment;
    private com.pelvovik.fragment.edit.MusicFragment editMusicFragment;
    private SubtitleListFragment subtitleListFragment;
    private CanvasFragment canvasFragment;

    private TTSViewModel ttsViewModel;
    private LoadingDialog loadingDialog;
    /**
     * Converts the preview's position, read in seconds, to whole milliseconds; the times passed
     * between this activity's helpers (seekTo, updateProgress, formatTime3) are all in
     * milliseconds.
     */
    public int getCurrentPosition () {
        return TimeUtils.secondsToMs(previewView.getCurrentPosition());
    }

    /**
     * Reports the preview length in milliseconds, using the same conversion as getCurrentPosition.
     */
    @Override
    public int getDuration() {
        return TimeUtils.secondsToMs(previewView.getDuration());
    }

    /**
     * 显示加载中提示
     */
    @Override
    public void onReset() {
        // Each rebuild path calls this first, so the loading dialog and the mask cover the preview
        // until onRefresh2 hides them after the player is prepared.
        onTitleChanged(getString(R.string.loading));
    }

    /**
     * Returns the current aspect ratio stored in the view model, as width over height.
     */
    @Override
    public float getProgress() {
        return viewModel.aspectRatio;
    }

    /**
     * @param title 正在加载
     */
    @Override
    public void onTitleChanged(String title) {
        // The dialog is created lazily and cannot be cancelled by the user; onRefresh2 nulls it,
        // so each loading phase after a dismissal gets a fresh instance.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(this)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false).create();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadingDialog.setProgress(title);

        // The mask is shown together with the dialog and hidden again in onRefresh2; the null
        // check covers calls made before initViews assigns it.
        if (maskView!=null) maskView.setVisibility(View.VISIBLE);

    }

    @Override
    public void onRefresh2() {
        // Dismisses both the shared loading dialog from DialogUtils and this activity's own
        // dialog, then drops the reference so onTitleChanged builds a new one next time.
        DialogUtils.dismissLoading();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (maskView!=null) maskView.setVisibility(View.GONE);
    }


    /**
     * Passed to ExportHelper.export; stays true unless a custom export guide sends a msg_export
     * broadcast with the watermark extra set to false.
     */
    private boolean watermarkEnabled = true;
    /**
     * One-shot receiver registered in onExportClick only when the SDK's export config asks for a
     * custom export guide; it unregisters itself on the first msg_export it receives, so each
     * export click needs a fresh registration.
     */
    private BroadcastReceiver exportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean fromImport = false;
            if (TextUtils.equals(intent.getAction(), "msg_export")) {
                watermarkEnabled = intent.getBooleanExtra("msg_export_watermark", true);
                fromImport = intent.getBooleanExtra("msg_export_config", false);
                LocalBroadcastManager.getInstance(TextAnimActivity.this).unregisterReceiver(this);

                VideoConfig videoConfig = null;
                // When the guide reports an imported config, the export panel's settings are used
                // as they are; otherwise a config is built from the SDK defaults, with the short
                // side from getVideoMinSide and the other side derived from the current aspect
                // ratio, plus the configured bit rate, frame rate and a black background.
                if (fromImport) {
                    videoConfig = exportConfigHelper.getVideoConfig();
                } else {
                    videoConfig = new VideoConfig();
                    ExportConfiguration config = SdkEntry.getSdkService().getExportConfig();
                    videoConfig.setAspectRatio(config.getVideoMinSide(), viewModel.aspectRatio);
                    videoConfig.setVideoEncodingBitRate(config.getVideoBitRateBps());
                    videoConfig.setVideoFrameRate(config.getVideoFrameRate());
                    videoConfig.setBackgroundColor(Color.BLACK);
                }
                exportVideo(videoConfig);
            }
        }
    };


    private ImageView playButton;
    private ExtSeekBar2 progressBar;

    private TextColorpickerView colorPicker;
    private SubtitleColorFragment subtitleColorFragment;
    /*endregion 组件声明*/

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Setup order matters: view models and observers first, then views and the player listener
        // in initPreview, then the intent extras the view model needs, and only once storage
        // permission is settled does init start the first build. The three playback flags are
        // reset here so the first prepared callback loads text nodes from the intent.
        super.onCreate(savedInstanceState);


        setContentView(R.layout.vemultitrack_text_anim_layout);
        colorPicker = findView(R.id.text_color_picker);
        backupDone = false;
        firstPlayback = true;
        pendingSeekReset = false;
        canvasViewModel = new ViewModelProvider(this).get(CanvasFragmentViewModel.class);
        viewModel = new ViewModelProvider(this).get(TextAnimActivityViewModel.class);
        ttsViewModel = new ViewModelProvider(this).get(TTSViewModel.class);
        // A voice passed by the caller under _anchor takes priority; without one the TTS view
        // model loads its default voice.
        ItemVoice voice = getIntent().getParcelableExtra("_anchor");
        if (voice != null) ttsViewModel.getVoiceLiveData().setValue(voice);
        else ttsViewModel.loadDefaultVoice(this);

        canvasViewModel.videoPath = getIntent().getStringExtra("_video_path");
        // Whenever the canvas view model publishes a video path, onVideoReady shows the loader and
        // fully rebuilds the preview at the current position.
        canvasViewModel.getVideoPathData().observe(this,this::onVideoReady);


        proportionViewModel = new ViewModelProvider(this).get(ProportionFragmentViewModel.class);
        // Proportion changes arrive here through the shared view model; onAspectSelected ignores a
        // ratio equal to the current one.
        proportionViewModel.getProportion().observe(this,this::onAspectSelected);

        initViews();
        initPreview();

        // A missing duration defaults to 0; onPlayerPrepared later overwrites it with the real
        // preview length.
        viewModel.duration = getIntent().getFloatExtra("_duration",0);
        viewModel.musicInfo = getIntent().getParcelableExtra("_music");
        ArrayList<Music> audios = getIntent().getParcelableArrayListExtra("_audio_list");
        if (audios != null) viewModel.audioList.addAll(audios);

        // Asks for at most one permission: write access below Android 10, or read access on
        // Android 10 and later while either the device or the app target is below Android 13. With
        // nothing to ask, init runs at once; otherwise it waits for onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> requestPermissions = new ArrayList<>();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            } else if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || CoreUtils.getAppTargetApi() < Build.VERSION_CODES.TIRAMISU)
                    && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if(!requestPermissions.isEmpty()) {
                requestPermissions(requestPermissions.toArray(new String[0]), 1);
            } else {
                init();
            }
        } else {
            init();
        }


        // The export panel is created after the permission branch, so a synchronous init call runs
        // before this field is set; export and back handling are the code here that reads it.
        exportConfigHelper = new ExportPanel(this, getSupportFragmentManager(), findView(R.id.ll_root), false);
    }

    /**
     * Starts the first load by showing the loading dialog and fully rebuilding the preview; the
     * prepared callback then continues with loadTextNodesFromIntent.
     */
    private void init() {
        onReset();
        rebuildVideo(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the storage request from onCreate; since at most one permission is
        // requested, init runs once on a grant, while a denial shows an alert and closes the
        // activity.
        if (requestCode == 1) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    init();
                } else {
                    DialogUtils.showAlert(this, null, getString(R.string.un_allow_video_photo), 0);
                    finish();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering the export receiver here also covers an export guide that never sent
        // msg_export; the view model is released afterwards.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exportReceiver);
        if( viewModel != null) viewModel.release();
    }

    private void initViews() {
        menuGroup = findView(R.id.rgMenu);
        previewLayout = findView(R.id.rlPreview);
        wordsContainer = findView(R.id.linearWords);
        findView(R.id.btnClose).setOnClickListener(this::onCloseClick);
        findView(R.id.btnExport).setOnClickListener(this::onExportClick);
        maskView = findView(R.id.mask);
        zoomCheck = findView(R.id.zoom);

        playButton = findView(R.id.ivPlayer);
        curTimeView = findView(R.id.tvCurTime);
        totalTimeView = findView(R.id.tvTotalTime);
        progressBar = findView(R.id.sbProgress);
        // The bar works in thousandths of the duration: progress 250 on an 8-second preview maps
        // to 2 seconds, that is 2000 ms.
        progressBar.setMax(1000);
        progressBar.setHidePrompt();
        // Only user drags seek, because updateProgress and seekTo also set the progress and would
        // otherwise feed back into the player.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float time = (float) progress * 1.0f / (float) seekBar.getMax() * previewView.getDuration();
                    seekTo(TimeUtils.secondsToMs(time));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback pauses when a drag starts and is not resumed when it ends.
                pausePlayback();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        playButton.setOnClickListener(this::onPlayClick);
        findView(R.id.btnMusic).setOnClickListener(this::onMusicClick);
        findView(R.id.btnVolume).setOnClickListener(this::onVolumeClick);
        findView(R.id.btnEdit).setOnClickListener(this::onEditClick);
        findView(R.id.btnBackground).setOnClickListener(this::onBackgroundClick);
        findView(R.id.btnProportion).setOnClickListener(this::onProportionClick);
        // The music panel is the initial bottom panel, which also makes musicFragment non-null so
        // pausePlayback and startPlayback can refresh its play state from the start.
        showMusicFragment();
    }

    private void onEditClick(View view) {
        showSubtitleList();
    }

    private void onBackgroundClick(View view) {
        showCanvasFragment();
    }

    private void onProportionClick(View view) {
        showProportionFragment();
    }

    /**
     * The cancel button of the discard dialog only closes the dialog.
     */
    private static void onCancelConfirm(DialogInterface dialog, int which) {
    }

    /**
     * Confirming the discard dialog finishes the activity.
     */
    private void onDiscardConfirm(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Set before a rebuild that must re-measure and re-animate all text nodes; while it is set
     * onPlayerPrepared keeps the loader up, and syncPreviewState clears it and calls
     * resetAnimation.
     */
    private boolean pendingSeekReset;


    /**
     * Applies a new aspect ratio: pauses, shows the loader, re-fits every word to the new preview
     * size, then fully rebuilds with pendingSeekReset set so the prepared player re-measures and
     * re-animates from time 0.
     */
    private void onAspectSelected(Integer proportion) {
        float proportion_new = proportionViewModel.getAspectRatio();
        if (viewModel.aspectRatio != proportion_new) {
            pausePlayback();
            onReset();
            int maxSide = previewView.getPreviewMaxWH();
            // The preview box keeps its longest side at getPreviewMaxWH: with maxSide 1080 a 16:9
            // ratio (about 1.78) gives 1080 x 607 and 9:16 (0.5625) gives 607 x 1080; a ratio of
            // exactly 1 falls to the second branch and gives a square.
            BaseVirtual.Size previewSize =  proportion_new>1 ? new BaseVirtual.Size(maxSide, (int) (maxSide/proportion_new)) : new BaseVirtual.Size((int) (maxSide*proportion_new), maxSide);
            animNodes.clear();
            pendingSeekReset = true;
            previewLayout.setAspectRatio(proportion_new);
            // The re-fit runs 200 ms later on the words container's handler, after setAspectRatio
            // has been applied. fixAsp must receive the old ratio, so viewModel.aspectRatio is
            // overwritten only after the loop.
            wordsContainer.postDelayed(()->{
                int parentWidth = previewSize.width;
                int parentHeight = previewSize.height;
                if (viewModel.words != null && viewModel.words.size()>0) {
                    for (WordInfoExt w : viewModel.words) {
                        w.setParentSize(parentWidth, parentHeight);
                        w.setPreviewAsp(proportion_new);
                        w.fixAsp(viewModel.aspectRatio, proportion_new);
                    }
                }

                viewModel.aspectRatio = proportion_new;
                rebuildVideo(false);
                seekTo(0);
                updateProgress(0);
            },200);
        }
    }

    private final int permissionRequestCode = 1;

    /**
     * Any newly published video path triggers the loader and a full rebuild that restores the
     * current position.
     */
    private void onVideoReady(String videoPath) {
        onReset();
        refreshPreview(true);
    }

    /**
     * Filled with one entry per measured caption by CaptionReceiver, in processing order, and
     * sorted by generateAnimations; cleared whenever a full re-measure starts.
     */
    private ArrayList<AnimNode> animNodes = new ArrayList<>();
    /**
     * Index into viewModel.textNodes of the next node to measure; it only grows during a measuring
     * run and is set back to 0 before each run.
     */
    private int currentWordIndex = 0;

    /**
     * Entry style cycle for following words: style 1 at six of the eight positions, style 2 at
     * index 3 and style 3 at index 7.
     */
    private final int[] animPattern = new int[] { 1,1,1,2,1,1,1,3 };
    /**
     * Picks a style from the sum of the word index and the offset within its window, wrapping at
     * the pattern length: i 2 and j 1 give index 3 and style 2; i 5 and j 3 wrap to index 0 and
     * style 1.
     */
    private int pickAnimPattern(int i, int j) {
        int idx = (i+j) % animPattern.length;
        return animPattern[idx];
    }

    /**
     * Keeps deep copies of the text nodes and the current duration so the subtitle list's restore
     * can return to this state; it runs once, on the first prepared callback after the initial
     * one.
     */
    private void backupTextNodes() {
        ArrayList<TextNode> list = new ArrayList<>();
        if (viewModel.textNodes.size()>0) {
            for (TextNode _t : viewModel.textNodes) list.add(_t.copy());
        }
        viewModel.backupNodes.clear();
        viewModel.backupNodes.addAll(list);
        viewModel.backupDuration = previewView.getDuration();
    }

    // 开启字幕动画
    private void generateAnimations() {
        // AnimNode's natural ordering decides the sequence, and the words list is rebuilt from
        // scratch so its entries follow the sorted nodes.
        Collections.sort(animNodes);

        viewModel.words.clear();

        // All captions share one baseline: the largest bottom edge among the nodes, at least 0.5
        // and at most 0.85 of the height. Bottoms of 0.55 and 0.6 give 0.6, any bottom past 0.85
        // is held at 0.85, and bottoms all less than 0.5 still give 0.5.
        float min_y = 0.5f;
        for (AnimNode node:animNodes) {
            min_y = Math.max(node.getRect().bottom,min_y);
        }
        min_y = Math.min(0.85f,min_y);
        for (AnimNode node:animNodes) {
            node.alignBottom(min_y);
        }

        // Each node becomes one word whose animation list starts with its own entry and then, for
        // each of up to four following non-skipped nodes, a pair of keyframes computed by that
        // node's nextAnimation from the previous keyframe.
        for (int i = 0; i < animNodes.size(); i++) {
            List<AnimationObject> list = new ArrayList<>();

            AnimNode node = animNodes.get(i);
            // end is how long this word stays: its own end time, stretched to the start of the
            // last following node in its window, or to the last node's end when the window reaches
            // the end of the list.
            float end = node.getEndTime();
            AnimationObject a = null;
            // 在一行上显示不超过5行
            if (!node.isSkipped()) {
                // Holds the first non-1 style found by the look-ahead below; -1 means no
                // look-ahead has run yet for this word.
                int last_anim_style = -1;
                a = node.createAnimation();
                list.add(a);
                int idx = -1;
                // j runs from i+1 while j is below i+5, so at most four following nodes; idx is
                // their offset, 0 for j equal to i+1, and it advances even for skipped nodes.
                for (int j = i+1; i+5>j && j < animNodes.size(); j++) {
                    AnimNode node2 = animNodes.get(j);

                    idx += 1;
                    if (node2.isSkipped()) { continue; }
                    AnimationObject copy = a.copy();

                    int anim_style = pickAnimPattern(i,idx);

                    // 保证前后不能连续进入动画效果类似
                    if (last_anim_style == anim_style || last_anim_style == -1) {
                        // When the picked style repeats the remembered one, or none is remembered,
                        // the pattern is scanned from the next index to its end for a style other
                        // than 1. Trace i 0, idx 0: the style is 1, nothing is remembered, and the
                        // scan from index 1 finds style 2 at index 3. If the scan reaches the end
                        // without a hit, the remembered style stays as it was.
                        int len = animPattern.length;
                        for (int ii = (i+idx+1)%len; ii < len; ii++) {
                            if (animPattern[ii] == 1) { continue; }
                            last_anim_style = animPattern[ii];
                            break;
                        }
                    }

                    // The next keyframe is derived from a copy of the previous one, with the
                    // chosen style, a flag telling whether the remembered style is 2, the group's
                    // start time and the current aspect ratio.
                    a = node2.nextAnimation(copy, anim_style, last_anim_style == 2, node.getStartTime(), viewModel.aspectRatio);

                    float duration = 0.2f;
                    // The copy becomes a hold keyframe 0.2 before the new one, but never earlier
                    // than its own time; otherwise it sits at the new keyframe's time. With the
                    // new keyframe at 2.0 and the copy at 1.5 the copy moves to 1.8; with the copy
                    // at 1.9 it moves to 2.0.
                    float start = a.getAtTime() - duration;
                    if (start < copy.getAtTime()) {
                        start = a.getAtTime();
                    }
                    copy.setAtTime(start);

                    // The new keyframe is pushed later by 90 percent of the entering node's
                    // duration, capped at 0.4: a duration of 0.3 adds 0.27, and anything from
                    // about 0.45 up adds 0.4.
                    duration = Math.min(node2.getDuration() * 0.9f,0.4f);
                    a.setAtTime(a.getAtTime()+duration);
                    list.add(copy);
                    list.add(a);
                    end = Math.max(end,node2.getStartTime());
                }

                // Only windows that reach the last node are extended to its end, so the final
                // group stays until the last word finishes.
                if (i+5 >= animNodes.size()) {
                    end = Math.max(end, animNodes.get(animNodes.size() - 1).getEndTime());
                }
            }

            // Skipped nodes still produce a word, with an empty animation list and their own end
            // time.
            viewModel.words.add(node.apply(end,list));
        }

        // A full rebuild puts the new words into the preview; its prepared callback hides the
        // loader, because firstPlayback and pendingSeekReset are both false by then.
        refreshPreview(true);
    }


    /**
     * 初始化播放器
     */
    private boolean backupDone;
    /**
     * firstPlayback stays true until the first prepared callback reads the intent's text nodes;
     * backupDone records that backupTextNodes has run.
     */
    private boolean firstPlayback;
    /**
     * The player listener drives the editor's state: position updates move the time label and bar,
     * completion pauses, and each prepared callback records the duration, may hide the loader and
     * schedules syncPreviewState.
     */
    private void initPreview() {
        previewView = findView(R.id.epvPreview);

        // The single VirtualVideo that feeds previewView; rebuildVideo resets and reuses it rather
        // than creating a new one.
        virtualVideo = new VirtualVideo();
        previewView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float timeStamp) {
                updateProgress(TimeUtils.secondsToMs(timeStamp));
            }

            @Override
            public void onPlayerCompletion() {
                pausePlayback();
            }

            @Override
            public void onPlayerPrepared() {
                viewModel.duration = previewView.getDuration();
                Log.e("TextAnimActivity", "onPlayerPrepared: "+firstPlayback+" "+backupDone+" "+this+" "+viewModel.duration);
                // The loader is left up on the very first prepare and while pendingSeekReset is
                // set; the rebuild started by generateAnimations produces a later prepare that
                // hides it.
                if (!firstPlayback && !pendingSeekReset) {
                    onRefresh2();
                    maskView.setVisibility(View.GONE);
                }
                // syncPreviewState is posted to the preview layout's message queue, so it runs
                // later on the main thread.
                previewLayout.post(()->syncPreviewState());
                //设置总共时间
                totalTimeView.setText(formatTime3(TimeUtils.secondsToMs(viewModel.duration)));
            }

            // Publishes the overlay's pixel size through CanvasSizeUtils before any measuring
            // starts. Then the first call loads the intent's nodes, the next call backs them up,
            // and any call with pendingSeekReset set starts a re-measure.
            private void syncPreviewState(){
                // 设置上层的控制大小
                CanvasSizeUtils.setSize(wordsContainer.getWidth(), wordsContainer.getHeight());

                if (firstPlayback){
                    firstPlayback = false;
                    loadTextNodesFromIntent();
                } else {
                    if (!backupDone) {
                        backupDone = true;
                        backupTextNodes();
                    }
                }

                if (pendingSeekReset) {
                    pendingSeekReset = false;
                    resetAnimation();
                }
            }
        });
    }

    /**
     * Restarts the measuring chain from viewModel.textNodes rather than from the intent, so edits
     * and aspect changes are kept.
     */
    private void resetAnimation(){
        animNodes.clear();
        currentWordIndex = 0;
        seekTo(0);
        processNextWord();
    }

    /**
     * Packs every extra that onCreate and loadTextNodesFromIntent read; the keys must stay in step
     * with those reads.
     */
    public static Intent createLaunchIntent(Context context,float duration, ItemVoice voice,ArrayList<Music> musics ,ArrayList<TextNode> nodes, String videoPath, MusicInfo music){
        Intent intent = new Intent(context, TextAnimActivity.class);
        intent.putExtra("_anchor",voice);
        intent.putExtra("_duration",duration);
        intent.putExtra("_audio_list",musics);
        intent.putExtra("_text_list",nodes);
        intent.putExtra("_video_path",videoPath);
        intent.putExtra("_music",music);
        return intent;
    }

    /**
     * Copies the intent's nodes into the view model and starts measuring the first one; without a
     * _text_list extra nothing is measured and generateAnimations is not reached.
     */
    private void loadTextNodesFromIntent() {
        ArrayList<TextNode> nodes = getIntent().getParcelableArrayListExtra("_text_list");
        if (nodes == null)  return;

        currentWordIndex = 0;
        viewModel.textNodes.clear();
        viewModel.textNodes.addAll(nodes);
        processNextWord();
    }

    /**
     * Restores the playhead after rebuilding: build true does a full reset and rebuild, build
     * false only swaps the music tracks and keeps the current video build.
     */
    private void refreshPreview(boolean build) {
        pausePlayback();
        // The position is clamped at zero so a negative reading never becomes a negative seek.
        int pos = Math.max(0,TimeUtils.secondsToMs(previewView.getCurrentPosition()));
        rebuildVideo(!build); // 不需要进入清除，使用偏移速度更快
        seekTo(pos);
        updateProgress(pos);
    }

    /**
     * Builds the scene from the view model and canvas settings into any VirtualVideo; only the
     * preview's own video updates currentScene, so export, cover and snapshot builds leave it
     * alone.
     */
    private void applyScene(VirtualVideo video) {
        Scene scene = viewModel.buildScene(video,canvasViewModel,true);
        if (video == virtualVideo) currentScene = scene;
    }

    private VirtualVideo virtualVideo;
    /**
     * Scene last built into virtualVideo; the background and color callbacks change it and push it
     * back with updateScene without a rebuild.
     */
    private Scene currentScene;
    private void rebuildVideo(boolean refresh) {
        if (refresh) { // 仅刷新音频
            // Audio-only path: music is cleared, re-added from the view model and applied to the
            // preview.
            virtualVideo.clearMusic();
            viewModel.addMusic(virtualVideo);
            virtualVideo.updateMusic(previewView);
        }else {
            // 开始加载视频到平台
            virtualVideo.reset(); // 重新设置
            // Full path: both the video and the view are reset, and the build itself runs on the
            // thread pool.
            previewView.reset();

            //设置预览view背景颜色
            previewView.setViewBackgroundColor(ContextCompat.getColor(this, R.color.vemultitrack_main_bg_color));
            previewView.setPreviewAspectRatio(viewModel.aspectRatio);
            previewLayout.setAspectRatio(viewModel.aspectRatio);
            ThreadPoolUtils.executeEx(this::buildVirtualVideo);
        }
    }

    private void buildVirtualVideo() {
        applyScene(virtualVideo);
        try {
            // Runs off the main thread; an InvalidStateException is only shown as a toast.
            virtualVideo.build(previewView);
        } catch (InvalidStateException e) {
            showToast2(e.toString());
        }
    }

    /**
     * One step of the measuring chain: creates a caption for the current text node and starts its
     * measurement. CaptionReceiver calls back into this method when the measurement is reported,
     * so nodes are handled strictly one after another until the index passes the end and
     * generateAnimations runs.
     */
    private void processNextWord() {
        if (currentWordIndex >= viewModel.textNodes.size()) {
            generateAnimations();
        } else {
            TextNode node = viewModel.textNodes.get(currentWordIndex);
            WordInfoExt ext = createWordExt(node);
            // 复用已有的字幕样式
            if (viewModel.words != null && currentWordIndex < viewModel.words.size()) {
                // A word already at the same index lends its style to the new caption, so styling
                // carries over when nodes are re-measured.
                ext.setWordInfoExt(viewModel.words.get(currentWordIndex));
            }
            // The index moves on before measuring starts, so the callback's processNextWord call
            // picks the next node.
            currentWordIndex++;
            ext.refreshMeasuring();
        }
    }

    /**
     * Per-caption listener for the measuring chain, registered on one caption in createWordExt and
     * bound to that caption's word and text node.
     */
    class CaptionReceiver extends BroadcastReceiver
    {
        WordInfoExt wordExt;
        TextNode textNode;

        /**
         * Scales the rect about its center so its width becomes 0.8, then shifts it back so the
         * left edge stays put; the height scales by the same factor. A rect from 0.1 to 0.6 across
         * gets scale 1.6 and becomes 0.1 to 0.9.
         */
        private RectF shrinkRect(RectF rect) {
            float scale = 0.8f/rect.width();
            Matrix matrix = new Matrix();
            RectF dst = new RectF();
            matrix.postScale(scale,scale,rect.centerX(),rect.centerY());
            matrix.mapRect(dst,rect);

            dst.offset(rect.left-dst.left,0);
            return dst;
        }

        public void bind(WordInfoExt ext, TextNode node) {
            wordExt = ext;
            textNode = node;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent instanceof LabelStatusUpdatedIntent) {
                if (wordExt != null) {
                    CaptionExtObject caption = wordExt.getCaption();
                    // The receiver removes itself first so a later status update for the same
                    // caption cannot add a second AnimNode or advance the chain twice.
                    caption.unRegistered(this);
                    caption.refreshSize(false);
                    RectF rect = wordExt.getShowRectF();
                    // With the zoom box checked, the shown caption is resized to a width of 0.8;
                    // the AnimNode is still given the rect object read before shrinking.
                    if (zoomCheck.isChecked()) {
                        RectF fixRect = shrinkRect(rect);
                        wordExt.refreshShow(fixRect);
                    }

                    animNodes.add(new AnimNode(textNode,wordExt, rect));
                    wordExt.getCaption().removeListLiteObject();
                    processNextWord();
                }
            }
        }
    }

    // 请求标记单词信息
    private WordInfoExt createWordExt(TextNode node) {
        // Builds a measuring caption for one node: bound to the preview video, given the node's
        // text, an initial box from 0.1 to 0.6 across and 0.45 to 0.55 down, and a timeline of 0
        // to 1000.
        WordInfoExt ext = new WordInfoExt(); // 文字内容
        ext.setVirtualVideo(virtualVideo, previewView); // 设置预览载体
        ext.initDefault(node.getText());

        ext.setText(node.getText());
        ext.refreshShow(new RectF(0.1f,0.45f,0.6f,0.55f));
        ext.setTimeline(0,1000);

        CaptionReceiver receiver = new CaptionReceiver();
        // The receiver is registered here, before the caller starts measuring with
        // refreshMeasuring, so the status broadcast for this caption has a listener.
        ext.getCaption().registered(receiver);
        receiver.bind(ext,node);
        // Linking the node to its word lets the subtitle list reach the caption through
        // getWordExt.
        node.setWord(ext);
        return ext;
    }

    /**
     * 格式化时间
     *
     * @param time 时间毫秒
     * @return 返回时间格式
     */
    private String formatTime3(int time) {
        // Formats a millisecond count for the two time labels.
        return TimeFormatter.format(time, true, true);
    }

    /**
     * The close button goes through onBackPressed, so open panels close before the discard dialog
     * appears.
     */
    private void onCloseClick(View v) {
        onBackPressed();
    }

    private void onExportClick(View view) {
        // With a custom export guide the SDK handler runs first and the receiver waits for its
        // msg_export; otherwise export starts at once with the export panel's settings.
        if (SdkEntry.getSdkService().getExportConfig().isUseCustomExportGuide()) {
            LocalBroadcastManager.getInstance(this).registerReceiver(exportReceiver, new IntentFilter("msg_export"));
            SdkEntryHandler.getInstance().onExportClick(this);
        } else {
            exportVideo(exportConfigHelper.getVideoConfig());
        }
    }

    /**
     * Export runs in two phases: a cover frame is captured on the thread pool from the scene built
     * into a separate video of the preview's size, and only after that does ExportHelper export,
     * building its own video through onPrepare.
     */
    private void startExport(VideoConfig builder) {
        pausePlayback();
        ExportHelper helper = new ExportHelper(this, new ExportHelper.ExportListener2() {


            @Override
            public void onPrepare(VirtualVideo v) {
                applyScene(v);
            }

            float progress = 0;
            @Override
            public void onCancel() {
                showToast2(getString(R.string.export_canceled));
                if (progress>0){
                    progress = 0;
                }

                // After a cancel the preview is fully rebuilt at the current position.
                refreshPreview(true);
            }

            @Override
            public void onSuccess(String path) {
                ExportHelper.onExported(TextAnimActivity.this, path);
            }
        });

        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            Bitmap bitmap = null;
            @Override
            public void onBackground() {
                bitmap = BitmapCapture.capture(TextAnimActivity.this,previewView.getVideoWidth(),previewView.getVideoHeight(),new VideoCallback() {

                    @Override
                    public void onVideoReady(VirtualVideo v) {
                        applyScene(v);
                    }
                });
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // onEnd runs after onBackground, so the cover bitmap is set before the export
                // begins.
                helper.setCover(bitmap);
                helper.export(watermarkEnabled, builder,false,0);
            }

        });

    }

    private void onPlayClick(View v) {
        // Toggles on the view's own playing state, not on the button image.
        if (previewView.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }


    private void exportVideo(VideoConfig builder) {
        pausePlayback();
        startExport(builder);
    }


    private void onMusicClick(View v) {
        showMusicFragment();
    }

    private void onVolumeClick(View v) {
        showVolumeFragment();
    }

    /**
     * Only one bottom panel lives in flContainer; replacing it and recording currentFragment lets
     * the show methods skip re-opening the panel already shown.
     */
    private void showFragment(BaseFragment fragment) {
        currentFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, fragment).commitAllowingStateLoss();
    }

    private void showVolumeFragment() {

        // Opening volume while it is already the current panel does nothing; otherwise a new
        // instance is wired to the view model's volume getters and setters.
        if (currentFragment == null || !(currentFragment instanceof VolumeFragment)) {
            VolumeFragment volumeFragment = VolumeFragment.newInstance();
            volumeFragment.setVolumeListener(new VolumeFragment.VolumeListener() {
                @Override
                public int[] getVolumes() {
                    return viewModel.getVolumes();
                }

                @Override
                public void setOriginalVolume(int progress) {
                    viewModel.setOriginalVolume(progress);
                }

                @Override
                public void setMusicVolume(int progress) {
                    viewModel.setMusicVolume(progress);
                }

                @Override
                public void onClickSure() {
                    removeCurrentFragment();
                }
            });
            showFragment(volumeFragment);
        }
    }

    /**
     * Clears flContainer and currentFragment, so the next show call for any panel creates and
     * shows it again.
     */
    private void removeCurrentFragment() {
        if (currentFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
        }
        currentFragment = null;
    }


    private void showCanvasFragment() {
        if (currentFragment == null || !(currentFragment instanceof CanvasFragment)) {
            // One canvas fragment instance is reused across openings, while its listener is
            // replaced on each.
            if (canvasFragment == null) {
                canvasFragment = CanvasFragment.newInstance();
            }
            canvasFragment.setListener(new CanvasFragment.CanvasListener() {
                @Override
                public void applyColor(int color) {
                    showSubtitleColorPicker(color);
                }

                @Override
                public void startStraw() {
                    //吸管
                    showColorPicker();
                }

                @Override
                public void applyBackground(String path, int color) {
                    // Stores the background in the view model, refreshes the words against
                    // currentScene, pushes that scene into the running video and redraws, all
                    // without a rebuild.
                    applyWordStyle(color,path);
                    applySceneToWords(currentScene);
                    virtualVideo.updateScene(currentScene);
                    previewView.refresh();
                }


                @Override
                public CanvasState getTextStyle() {
                    return viewModel.canvasState;
                }

                @Override
                public void onClickSure() {
                    removeCurrentFragment();
                }
            });
            showFragment(canvasFragment);
        }
    }

    /**
     * The color pickers pass a null background path.
     */
    private void applyWordStyle(int color,String background){
        viewModel.setBackground(color, background);
    }

    private void showSubtitleList() {
        // The list fragment and its callbacks are created only when the field is null; onClickSure
        // and onBackPressed null it, so the next edit starts with a new one. Playback pauses only
        // when a new one is created.
        if (subtitleListFragment == null) {
            subtitleListFragment = SubtitleListFragment.newInstance();
            subtitleListFragment.setListener(new SubtitleListFragment.EditorCallback() {

                @Override
                public float getFrameRate() {
                    // Returns the current aspect ratio from the view model.
                    return viewModel.aspectRatio;
                }

                @Override
                public TextNode insertNodeAt(int time) {
                    // New subtitles last 3000 ms from the given time, and the text node stores the
                    // same span in seconds: time 5000 gives a word from 5000 to 8000 and a node
                    // from 5.0 to 8.0.
                    int duration = 3000;
                    WordInfoExt _word = new WordInfoExt(); // 文字内容
                    _word.setVirtualVideo(virtualVideo, previewView); // 设置预览载体
                    _word.initDefault(getString(R.string.sub_hint));
                    _word.setTimeline(time,time+duration);

                    viewModel.words.add(_word);

                    TextNode _node = new TextNode(_word.getStart()/1000.0f, _word.getEnd()/1000.0f,_word.getText());
                    _node.setWord(_word);
                    viewModel.textNodes.add(_node);
                    return _node;
                }

                @Override
                public void onClickSure() {
                    // Both lists are ordered by the word start time so textNodes and words line up
                    // by index again.
                    Collections.sort(viewModel.textNodes, (obj1, obj2) -> obj1.getWordExt().getStart() > obj2.getWordExt().getStart() ? 1:-1);
                    Collections.sort(viewModel.words, (a,b) -> a.getStart() > b.getStart() ? 1 : -1);
                    // Same re-measure path as an aspect change: pendingSeekReset plus a full
                    // rebuild, so the prepared callback runs resetAnimation over the edited nodes.
                    pendingSeekReset = true;
                    animNodes.clear();
                    onReset();
                    rebuildVideo(false);
                    seekTo(0);
                    updateProgress(0);
                    // Re-checks the menu button that matches the panel still in flContainer.
                    if (currentFragment instanceof MusicFragment) {
                        menuGroup.check(R.id.btnMusic);
                    } else if (currentFragment instanceof VolumeFragment) {
                        menuGroup.check(R.id.btnVolume);
                    } else if (currentFragment instanceof CanvasFragment) {
                        menuGroup.check(R.id.btnBackground);
                    } else if (currentFragment instanceof ProportionFragment) {
                        menuGroup.check(R.id.btnProportion);
                    }
                    // Removing the list and nulling the field makes the next showSubtitleList
                    // build a new fragment.
                    if (subtitleListFragment != null) {
                        getSupportFragmentManager().beginTransaction().remove(subtitleListFragment).commitAllowingStateLoss();
                        subtitleListFragment = null;
                    }
                }

                @Override
                public void deleteNode(TextNode node) {
                    // Deleting removes the caption object, the word and the node, then redraws;
                    // animations are regenerated only when onClickSure runs.
                    node.getWordExt().getCaption().removeListLiteObject();
                    viewModel.words.remove(node.getWordExt());
                    viewModel.textNodes.remove(node);
                    previewView.refresh();
                }

                @Override
                public void clearNodes() {
                    // Only textNodes are cleared; words keep their entries until the next
                    // generateAnimations.
                    viewModel.textNodes.clear();
                }

                @Override
                public void restore(){
                    // Restores from backupNodes by copying each node again, so the backup stays
                    // usable for a later restore.
                    viewModel.textNodes.clear();
                    for (TextNode node:viewModel.backupNodes){
                        viewModel.textNodes.add(node.copy());
                    }
                }

                @Override
                public float getDuration() {
                    // Returns the preview length in seconds, unlike the activity's getDuration,
                    // which returns milliseconds.
                    return previewView.getDuration();
                }
            });

            pausePlayback();
        }

        // Shown in the separate editFragment container, leaving the bottom panel in flContainer in
        // place.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.editFragment, subtitleListFragment)
                .commitAllowingStateLoss();
    }

    private void showMusicFragment() {
        if (currentFragment == null || !(currentFragment instanceof MusicFragment)) {
            // A new music panel is built on each opening; musicFragment always points at the
            // latest one, which pausePlayback, startPlayback and onActivityResult use.
            musicFragment = MusicFragment.newInstance();
            musicFragment.setMusicListener(new MusicFragment.MusicListener() {
                @Override
                public MusicInfo getMusicInfo() {
                    return viewModel.musicInfo;
                }

                @Override
                public boolean isPlaying() {
                    return previewView.isPlaying();
                }

                @Override
                public void onSourceSelected(MusicInfo.SourceType type) {
                    // Network and local sources open a picker in editFragment fed with the UI
                    // config's sound URLs, the third argument being true for local files. A VIDEO
                    // source instead starts the SDK's video picker with request 201, continued in
                    // onActivityResult.
                    if (type == MusicInfo.SourceType.NETWORK || type == MusicInfo.SourceType.LOCAL) {
                        UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
                        String typeUrl = config.soundTypeUrl;
                        String listUrl = config.soundUrl;
                        editMusicFragment = com.pelvovik.fragment.edit.MusicFragment.newInstanceLocal(typeUrl, listUrl,type == MusicInfo.SourceType.LOCAL,false);
                        editMusicFragment.setMusicListener(new com.pelvovik.fragment.edit.MusicFragment.MusicListener() {
                            @Override
                            public void onMusicSelected(SoundInfo music) {
                                musicFragment.setMusic(music, type);
                            }

                            @Override
                            public void onCancel() {
                                if (editMusicFragment != null) {
                                    getSupportFragmentManager().beginTransaction().remove(editMusicFragment).commitAllowingStateLoss();
                                    editMusicFragment = null;
                                }
                            }
                        });
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.editFragment, editMusicFragment).commitAllowingStateLoss();

                    } else if (type == MusicInfo.SourceType.VIDEO) {
                        SdkEntry.extractMusic(TextAnimActivity.this, 201);
                    }
                }

                @Override
                public void onMusicChanged(MusicInfo musicInfo) {
                    viewModel.musicInfo = musicInfo;
                    // A music change needs only the audio rebuilt, so the video build and the
                    // position are kept.
                    refreshPreview(false);
                }

                @Override
                public void onClickSure() {
                    removeCurrentFragment();
                }
            });
            showFragment(musicFragment);
        }
    }

    private void showProportionFragment() {
        // The chosen ratio reaches this activity through the proportion LiveData observed in
        // onCreate, not through a listener.
        if (currentFragment == null || !(currentFragment instanceof ProportionFragment)) {
            ProportionFragment proportionFragment = ProportionFragment.newInstance();
            showFragment(proportionFragment);
        }
    }

    /**
     * Eyedropper: renders the frame at the playhead into a bitmap the size of the overlay using a
     * throwaway VirtualVideo, then shows the picker over it. The listener is installed right away,
     * before the bitmap is ready.
     */
    private void showColorPicker() {
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            Bitmap bitmap;
            @Override
            public void onBackground() {
                VirtualVideo vv = new VirtualVideo();
                applyScene(vv);
                vv.setPreviewAspectRatio(viewModel.aspectRatio);
                bitmap = Bitmap.createBitmap(wordsContainer.getWidth(), wordsContainer.getHeight(), Bitmap.Config.ARGB_8888);
                // The position is clamped at 0 before conversion to seconds for getSnapshot.
                float time = Math.max(0, TimeUtils.msToSeconds(getCurrentPosition()));
                vv.getSnapshot(TextAnimActivity.this, time, bitmap, true);
                // The snapshot video is released in the same background step; only the bitmap is
                // kept.
                vv.release();
            }

            @Override
            public void onEnd() {
                super.onEnd();
                colorPicker.setVisibility(View.VISIBLE);
                colorPicker.setOriginalDrawable(bitmap,0,new RectF(0,0,1,1),wordsContainer.getWidth(), wordsContainer.getHeight());
                canvasFragment.updateColorPanel(true,colorPicker.getColor());
            }
        });

        colorPicker.setListener(new TextColorpickerView.ColorListener() {
            @Override
            public void onColorSelected(int color) {
                // Each picked color is applied live as a plain color background and pushed into
                // the running scene.
                applyWordStyle(color, null);
                applySceneToWords(currentScene);

                virtualVideo.updateScene(currentScene);
                canvasFragment.updateColorPanel(true,color);
            }

            @Override
            public void onUp() {
                // Lifting the finger hides the picker and reports its final color to the canvas
                // panel.
                colorPicker.setVisibility(View.GONE);
                int color = colorPicker.getColor();
                canvasFragment.updateColorPanel(true,color);
            }
        });

    }

    private void showSubtitleColorPicker(int color) {
        // The color panel lives in ll_fragment, whose visibility onBackPressed checks first; the
        // fragment is added only once and afterwards only recolored.
        findView(R.id.ll_fragment).setVisibility(View.VISIBLE);
        if (subtitleColorFragment == null) {
            subtitleColorFragment = SubtitleColorFragment.newInstance(color);
            getSupportFragmentManager().beginTransaction().add(R.id.ll_fragment, subtitleColorFragment).show(subtitleColorFragment).commitAllowingStateLoss();
        }
        subtitleColorFragment.setColor(color);

        subtitleColorFragment.setOnSubtitleColorListener(new SubtitleColorFragment.SubtitleColorListener() {
            @Override
            public void onConfirm(boolean ok, int color) {
                canvasFragment.updateColorPanel(ok,color);
                // The back press here only hides ll_fragment, since it is visible at this point.
                onBackPressed();
            }

            @Override
            public void onColorChanged(int color) {
                // Same live update as the eyedropper, followed by an explicit redraw.
                applyWordStyle(color, null);
                applySceneToWords(currentScene);

                virtualVideo.updateScene(currentScene);
                previewView.refresh();
            }
        });
    }

    /**
     * 更新进度
     */
    private void updateProgress(int progress) {
        curTimeView.setText(formatTime3(progress));
        // The bar value is the position's share of the duration in thousandths: 2000 ms of an
        // 8-second preview gives 250.
        progressBar.setProgress((int) (TimeUtils.msToSeconds(progress) / previewView.getDuration() * progressBar.getMax()));
    }

    private void applySceneToWords(Scene scene) {
        viewModel.updateScene(scene);
    }

    /**
     * 暂停播放
     */
    private void pausePlayback() {
        // Pause and play keep the button image and the music panel's play state in step with the
        // player.
        previewView.pause();
        playButton.setImageResource(R.drawable.btn_edit_play);
        if (musicFragment != null) {
            musicFragment.refreshPlayState();
        }
    }

    /**
     * 开始播放
     */
    private void startPlayback() {
        previewView.start();
        playButton.setImageResource(R.drawable.btn_edit_pause);
        if (musicFragment != null) {
            musicFragment.refreshPlayState();
        }
    }

    private void seekTo(int time) {
        curTimeView.setText(formatTime3(time));
        // The bar is updated only for a positive duration, which avoids dividing by zero before
        // the first build is prepared; the label and the seek itself always happen.
        if (previewView.getDuration() > 0) {
            progressBar.setProgress((int) (TimeUtils.msToSeconds(time) / previewView.getDuration() * progressBar.getMax()));
        }
        // The player takes seconds, so milliseconds are converted back here.
        previewView.seekTo(TimeUtils.msToSeconds(time));
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 100 and 101 belong to the music picker and are passed on only while it is open.
        // 201 is the video chosen for audio extraction, whose first path opens
        // ExtractAudioActivity as 202; the 202 result is a path handed to the music panel as a
        // VIDEO source.
        if(requestCode == 100 || requestCode == 101) {
            if(editMusicFragment != null) {
                editMusicFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        if (requestCode == 201) {
            if (resultCode == RESULT_OK) {
                ArrayList<String> mList = data.getStringArrayListExtra("album_result");
                // An empty result list does nothing.
                if (mList.size() > 0) {
                    String path = mList.get(0);
                    Intent intent = new Intent(this, ExtractAudioActivity.class);
                    intent.putExtra("album_result", path);
                    startActivityForResult(intent, 202);
                }
            }
        } else if (requestCode == 202) {
            if (resultCode == RESULT_OK) {
                String url = data.getStringExtra("album_result");
                SoundInfo soundInfo = new SoundInfo();
                soundInfo.setPath(url);
                musicFragment.setMusic(soundInfo, MusicInfo.SourceType.VIDEO);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is consumed by the first open layer in this order: the color panel, the music
        // picker, the subtitle list, the export panel; only with none of them open does the
        // discard dialog appear.
        if (findView(R.id.ll_fragment).getVisibility() == View.VISIBLE) {
            findView(R.id.ll_fragment).setVisibility(View.GONE);
            return;
        }
        if(editMusicFragment != null) {
            // A non-zero result means the fragment handled the back press; the field is then
            // cleared so the next opening creates a new one.
            if(editMusicFragment.onBackPressed2() != 0) {
                editMusicFragment = null;
                return;
            }
        }
        if (subtitleListFragment != null && subtitleListFragment.onBackPressed2() != 0) {

            subtitleListFragment = null;
            return;
        }
        if (exportConfigHelper != null && exportConfigHelper.hide() != 0) {
            return;
        }
        Dialog dialog = DialogUtils.createConfirmDialog(this, getString(R.string.cancel_all_changed),
                getString(R.string.cancel), (dialog1, which) -> onCancelConfirm(dialog1, which), getString(R.string.sure), (dialog12, which) -> onDiscardConfirm(dialog12, which));
        // Touching outside closes the dialog without finishing the activity.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public List<Scene> getSceneList() {
        return null;
    }


    /**
     * Leaving the screen pauses the preview and resets the play button.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pausePlayback();
    }

    /**
     * An external pause request takes the same path as the play button.
     */
    @Override
    public void onVideoPause() {
        pausePlayback();
    }
}
