/*
 * Lets the user preview one video clip reversed in one of three modes and then export it. onCreate
 * takes the scene from the intent and rebuildVideo builds it into the preview view. The preview
 * button runs ExportUtils.reverseExport into a temp file for each mode, caches that path in
 * reversedPaths and sets useReversed, so the rebuilt video plays the reversed file instead of the
 * source scene. Export clicks grab a cover frame on a worker thread and post message 1100 to
 * exportHandler. The handler then shows a progress dialog, reverses into outputPath and opens
 * ExportCoverDialog, which gets its scene from the same addSourceScene logic. outputPath,
 * useReversed, exportCancelled and reversedPaths are shared by both flows and are only ever
 * touched as a group.
 */
package com.dalrivio.lite.demo;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vecore.BaseVirtual;
import com.vecore.PlayerControl;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.base.lib.ui.PreviewFrameLayout;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.exception.InvalidStateException;
import com.vecore.listener.ExportListener;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.vecore.models.VideoConfig;
import com.vecore.utils.ExportUtils;
import com.vecore.utils.MiscUtils;
import com.dalrivio.api.BaseSdkEntry;
import com.pelvovik.manager.ExportConfiguration;
import com.dalrivio.lite.R;
import com.dalrivio.lite.ExportCoverDialog;
import com.dalrivio.lite.base.LiteBaseActivity;
import com.dalrivio.publik.ui.LoadingDialog2;
import com.dalrivio.publik.utils.FileUtils2;
import com.dalrivio.publik.utils.DialogUtils;
import nm.ProgressDialog;

import java.util.HashMap;

/**
 * 视频倒放
 */
public class VideoReverseActivity extends LiteBaseActivity {

    /**
     * Shows the play icon after pauseVideo and the pause icon after startPlayback, so it mirrors
     * the player state only when those two methods are used.
     */
    private ImageView playButton;
    /**
     * The composition that is reset and rebuilt each time the preview switches between source and
     * reversed video; released in onDestroy.
     */
    private VirtualVideo virtualVideo;
    private VirtualVideoView previewView;
    private PreviewFrameLayout playerContainer;
    /**
     * The source scene from the intent; only its first media object is previewed and reversed.
     */
    private Scene scene;
    private TextView previewReverseButton;
    private RadioGroup reverseGroup;
    private TextView playTimeView;
    private TextView totalTimeView;
    private SeekBar timeSeekBar;
    /**
     * Set from the cache or a temp path before each reverse, and set back to null after a failed
     * or cancelled export.
     */
    private String outputPath; //反转后的视频

    /**
     * When true, addSourceScene builds from outputPath instead of the source scene.
     */
    private boolean useReversed = false;

    /**
     * 是否取消导出
     */
    private boolean exportCancelled = false;

    /**
     * Maps a reverse mode (0, 1 or 2 from selectedMode) to the file of a reverse that finished,
     * and is only filled after a successful export.
     */
    private HashMap<Integer, String> reversedPaths = new HashMap<>();

    /**
     * Written on the worker thread in captureSnapshot and read on the main thread as the export
     * dialog cover.
     */
    private Bitmap snapshot;

    /**
     * 视频暂停时的位置
     */
    private int pausedPosition;
    /**
     * Pauses playback while the thumb is dragged and resumes it afterwards only if it was playing
     * when the drag began.
     */
    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        // Remembers whether a drag interrupted playback.
        private boolean wasPlaying;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // onGetCurrentPosition calls setProgress on every tick, so without this check each
            // tick would also seek the player back to where it already is.
            if (fromUser) {
                seekPlayback(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (previewView.isPlaying()) {
                pauseVideo();
                wasPlaying = true;
            } else {
                wasPlaying = false;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (wasPlaying) {
                startPlayback();
            }
        }
    };

    private final View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (previewView.isPlaying()) {
                pauseVideo();
            } else {
                startPlayback();
            }
        }
    };

    /**
     * startReverse pauses again, so pausing here only makes sure the icon updates at once.
     */
    @Override
    protected void onExportClick() {
        pauseVideo();
        onExport();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velite_activity_video_reverse_layout);
        // Without a scene there is nothing to reverse, so the activity closes before any view or
        // player is set up.
        scene = getIntent().getParcelableExtra("intent_extra_scene");
        if (scene == null) {
            // Scene not found, finish activity
            showToast(R.string.select_media_hint);
            finish();
            return;
        }

        initViews();
        setupPlaybackListener();
        virtualVideo = new VirtualVideo();
        MediaObject clip = scene.getAllMedia().get(0);
        // Adding 0.0f forces float division; a 1920x1080 clip gives 1.777…, where integer division
        // would give 1.
        playerContainer.setAspectRatio(clip.getWidth() / (clip.getHeight() + 0.0f));
        initPreviewLayout((RelativeLayout) findViewById(R.id.rlPreview));
        // Closed in onPlayerPrepared, in onPlayerError or when build throws in rebuildVideo.
        DialogUtils.showLoadingDialog(this, R.string.veliteuisdk_loading);
        rebuildVideo();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        // Any export still running sees this flag in onExporting, returns false and stops.
        exportCancelled = true;
        if (previewView != null) {
            previewView.stop();
            previewView.cleanUp();
            previewView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (previewView != null) {
            // Saved in milliseconds; onResume seeks back to it because the player may not keep its
            // position while paused.
            pausedPosition = MiscUtils.s2ms(previewView.getCurrentPosition());
            pauseVideo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pausedPosition > 0) {
            if (previewView != null) {
                seekPlayback(pausedPosition);
            }
            // -1 stops a later resume from seeking again; a position of exactly 0 is never
            // restored, since the start is already 0.
            pausedPosition = -1;
        }
    }

    /**
     * The player takes seconds and the labels take milliseconds, so the time is converted here;
     * the label is set directly because no position callback may come while paused.
     */
    private void seekPlayback(int timeMs) {
        previewView.seekTo(MiscUtils.ms2s(timeMs));
        playTimeView.setText(formatTime(timeMs));
    }

    @Override
    public ExportConfiguration getExportConfiguration() {
        return BaseSdkEntry.getSdkService().getExportConfig();
    }

    @Override
    public void onExport() {
        startReverse();
    }

    /*
     * ui - video preview and control
     */

    private void initViews() {
        playerContainer = (PreviewFrameLayout) getViewById(R.id.rlPlayerContainer);
        playTimeView = (TextView) getViewById(R.id.tvPlayTime);
        totalTimeView = (TextView) getViewById(R.id.tvTotalTime);
        timeSeekBar = (SeekBar) getViewById(R.id.seekBarTime);
        playButton = (ImageView) getViewById(R.id.btnPlay);
        previewView = (VirtualVideoView) getViewById(R.id.epvPreview);
        setTitleText(R.string.veliteuisdk_reverse_play);

        playerContainer.setClickable(true);
        playButton.setOnClickListener(playClickListener);
        playerContainer.setOnClickListener(playClickListener);
        timeSeekBar.setOnSeekBarChangeListener(seekListener);
    }

    /**
     * The icon is reset even if the player was already paused, so callers can use this as a plain
     * "show paused" step.
     */
    private void pauseVideo() {
        if (previewView.isPlaying()) {
            previewView.pause();
        }
        playButton.setImageResource(R.drawable.veliteuisdk_tool_btn_edit_play);
    }

    private void setupPlaybackListener() {
        previewView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                // Preview view is ready.
                DialogUtils.dismissLoadingDialog();
                // The duration is converted to milliseconds so that seek bar progress, seek
                // positions and labels all use the same unit.
                final int videoTotalTime = MiscUtils.s2ms(previewView.getDuration());
                timeSeekBar.setMax(videoTotalTime);
                totalTimeView.setText(formatTime((videoTotalTime)));
                playTimeView.setText(formatTime((0)));

                onPreviewReady();
            }

            @Override
            public void onPlayerCompletion() {
                onPlaybackCompleted();
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                Log.e(TAG, "onPlayerError: " + what + " extra:" + extra);
                DialogUtils.dismissLoadingDialog();
                showToast(R.string.veliteuisdk_preview_error);
                // Returning false passes the error on to the player's own handling.
                return false;
            }

            @Override
            public void onGetCurrentPosition(float positionSeconds) {
                final int time = MiscUtils.s2ms(positionSeconds);
                playTimeView.setText(formatTime((time)));
                timeSeekBar.setProgress(time);
            }
        });
    }

    /**
     * Rewinds to the start and leaves playback paused, so the next play click starts from the
     * beginning.
     */
    private void onPlaybackCompleted() {
        pauseVideo();
        seekPlayback(0);
        timeSeekBar.setProgress(0);
    }

    private void startPlayback() {
        previewView.start();
        playButton.setImageResource(R.drawable.veliteuisdk_tool_btn_edit_pause);
    }

    /*
     * preview reverse
     */

    private void initListeners() {
        previewReverseButton = (TextView) getViewById(R.id.btnPreviewReverse);
        previewReverseButton.setOnClickListener(view -> onPreviewClicked(view));
        reverseGroup = (RadioGroup) getViewById(R.id.rgReverse);
        reverseGroup.setOnCheckedChangeListener((group, checkedId) -> onReverseModeChanged(group, checkedId));
    }

    /**
     * Turns the checked radio button into the reverse mode passed to ExportUtils: rbOriginal gives
     * 1, rbOriginalReverse gives 2, and any other state gives 0.
     */
    private int selectedMode() {
        int mode = 0;
        int checkedRadioButtonId = reverseGroup.getCheckedRadioButtonId();
        if (checkedRadioButtonId == R.id.rbOriginal) {
            mode = 1;
        } else if (checkedRadioButtonId == R.id.rbOriginalReverse) {
            mode = 2;
        }
        return mode;
    }

    /**
     * Picks the cached file for the current mode or a temp path named after that mode; the handler
     * then always runs a new reverse export into that path.
     */
    private void startReverse() {
        pauseVideo();
        final int mode = selectedMode();
        outputPath = reversedPaths.get(mode);
        exportCancelled = false;
        if (TextUtils.isEmpty(outputPath)) {
            outputPath = FileUtils2.getTempFilePath(tempFileName(selectedMode()), "mp4");
        }

        // Grabbing the frame runs off the main thread, and the dialog and export continue on the
        // main thread through exportHandler.
        ThreadPoolUtils.executeEx(() -> captureSnapshot());
    }

    /**
     * Reads the first clip's media info into a fresh VideoConfig and reverses that clip into
     * reversePath with the given mode, passing every callback straight to listener.
     */
    private void reverseExport(final int reverse, String reversePath, final ExportListener listener) {
        VideoConfig config = new VideoConfig();
        String mediaPath = scene.getAllMedia().get(0).getMediaPath();
        VirtualVideo.getMediaInfo(mediaPath, config, true);
        ExportUtils.reverseExport(this, mediaPath, reversePath, config, reverse, new ExportListener() {
            @Override
            public void onExportStart() {
                listener.onExportStart();
            }

            @Override
            public boolean onExporting(final int progressValue, final int maxValue) {
                return listener.onExporting(progressValue, maxValue);
            }

            @Override
            public void onExportEnd(final int resultCode, final int srcFileDuration,
                                    final String exportPath) {
                listener.onExportEnd(resultCode, srcFileDuration, exportPath);
            }
        });
    }

    /**
     * Adds either a new scene made from the reversed file or the source scene itself; if
     * MediaObject rejects outputPath, the exception is printed and the video is left with no
     * scene.
     */
    private void addSourceScene(VirtualVideo view) {
        if (useReversed) {
            try {
                MediaObject mediaObject = new MediaObject(outputPath);
                // This local scene hides the field, so the source scene is not changed.
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(mediaObject);
                view.addScene(scene);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }

        } else {
            view.addScene(scene);
        }
    }

    /**
     * Mode 2 gives "temp_reverse_2"; updatePreviewButton looks for this same text in outputPath to
     * check which mode the file belongs to.
     */
    private String tempFileName(int reverse) {
        return "temp_reverse_" + reverse;
    }

    private void attachScene(final VirtualVideo virtualVideo) {
        addSourceScene(virtualVideo);
    }

    /**
     * The aspect ratio comes from the preview's video size, and the export progress dialog is
     * handed on so the cover dialog can keep using it.
     */
    private void showPreviewDialog(final LoadingDialog2 dialog) {
        new ExportCoverDialog(this, video -> attachScene(video))
                .show(previewView.getVideoWidth() / (float) previewView.getVideoHeight(),
                        exportParams, Color.BLACK, dialog);
    }


    /**
     * The button text holds the state: the preview text means reverse and play that mode, and any
     * other text (the reset label) goes back to the source clip.
     */
    private void onPreviewClicked(View view) {
        int currentMode = selectedMode();
        if (previewReverseButton.getText().equals(getString(R.string.vepub_reverse_preview))) {
            exportAndPreview(currentMode);

        } else {
            useReversed = false;
            rebuildVideo();
            updatePreviewButton(currentMode, true);
        }

    }

    /**
     * Uses the same id-to-mode mapping as selectedMode; canPreview is false, so the button shows
     * reset only when the playing reversed file belongs to the newly checked mode.
     */
    private void onReverseModeChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rbOriginal) {
            updatePreviewButton(1, false);
        } else if (checkedId == R.id.rbOriginalReverse) {
            updatePreviewButton(2, false);
        } else {
            // none
            updatePreviewButton(0, false);
        }
    }

    /**
     * Plays the reversed clip for a mode, exporting it first unless a cached file for that mode
     * still exists on disk.
     */
    private void exportAndPreview(final int mode) {
        pauseVideo();
        outputPath = reversedPaths.get(mode);
        if (TextUtils.isEmpty(outputPath)) {
            outputPath = FileUtils2.getTempFilePath(tempFileName(mode), "mp4");
        }

        // Temp paths depend only on the mode, so a file left by an earlier reverse of the same
        // mode in this activity is reused without exporting again.
        if (!reversedPaths.containsKey(mode) || !FileUtils.isExist(outputPath)) {
            exportCancelled = false;
            // The dialog cannot be dismissed by back or by touching outside, so stopping goes only
            // through cancelExport.
            final ProgressDialog progress = new ProgressDialog.Builder(this)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setOnCancelListener(() -> cancelExport())
                    .create();
            progress.show();
            final String title = getString(R.string.reversing_video);
            progress.setMessage(title + "0%");

            reverseExport(mode, outputPath, new ExportListener() {
                @Override
                public void onExportStart() {
                    // Keeps the screen on while exporting so the device does not sleep during a
                    // long reverse.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                @Override
                public boolean onExporting(final int progressValue, int maxValue) {
                    // Shows integer percent; for example 250 of 1000 gives "25%".
                    progress.setMessage(title + progressValue * 100 / maxValue + "%");
                    // Returning false stops the export once cancelExport or onDestroy has set the
                    // flag.
                    return !exportCancelled;
                }

                @Override
                public void onExportEnd(final int resultCode, final int srcFileDuration, final String exportPath) {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }

                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    // A null previewView means onDestroy has already run, so the result is thrown
                    // away even on success.
                    if (resultCode >= BaseVirtual.RESULT_SUCCESS && previewView != null) {
                        useReversed = true;
                        // The path is cached only after success, so a failed or cancelled mode is
                        // exported again next time.
                        reversedPaths.put(mode, outputPath);
                        rebuildVideo();
                        updatePreviewButton(mode, false);
                    } else {
                        useReversed = false;
                        outputPath = null;
                    }
                }
            });
        } else {
            // Cached file still exists: switch to it without exporting.
            useReversed = true;
            rebuildVideo();
            updatePreviewButton(mode, false);
        }
    }

    /**
     * Captures the frame at time 0 at the video's own size; if getSnapshot fails, no message is
     * sent and the export does not start.
     */
    private void captureSnapshot() {
        snapshot = Bitmap.createBitmap(previewView.getVideoWidth(), previewView.getVideoHeight(), Bitmap.Config.ARGB_8888);
        if (virtualVideo.getSnapshot(this, 0.0f, snapshot, true)) {
            // Dropping any message already waiting keeps repeated export clicks from opening two
            // progress dialogs.
            exportHandler.removeMessages(1100);
            exportHandler.sendEmptyMessage(1100);
        }
    }

    /**
     * reset clears the previous scenes before the new one is added; without it, source and
     * reversed clips would pile up in one composition.
     */
    private void rebuildVideo() {
        pauseVideo();
        virtualVideo.reset();
        addSourceScene(virtualVideo);
        try {
            virtualVideo.build(previewView);
            // Playback starts right after each rebuild, so switching modes plays at once.
            startPlayback();
        } catch (InvalidStateException e) {
            e.printStackTrace();
            DialogUtils.dismissLoadingDialog();
        }
    }

    /**
     * With canPreview true the button always shows preview; otherwise it shows reset only when
     * this mode has a cached file, the reversed video is playing and outputPath holds this mode's
     * temp name.
     */
    private void updatePreviewButton(int checkedId, boolean canPreview) {
        if (canPreview) {
            previewReverseButton.setText(R.string.vepub_reverse_preview);
            previewReverseButton.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.velite_reverse_preview_draw_left, 0, 0, 0);

        } else if (reversedPaths.containsKey(checkedId) && useReversed) {
            // outputPath belongs to this mode
            if (!TextUtils.isEmpty(outputPath) && outputPath.contains(tempFileName(checkedId))) {
                // The reversed file for this mode is playing, so the button offers to go back to
                // the source.
                previewReverseButton.setText(R.string.vepub_reverse_reset);
                previewReverseButton.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.velite_reverse_restore, 0, 0, 0);
            } else {
                previewReverseButton.setText(R.string.vepub_reverse_preview);
                previewReverseButton.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.velite_reverse_preview_draw_left, 0, 0, 0);
            }

        } else {
            previewReverseButton.setText(R.string.vepub_reverse_preview);
            previewReverseButton.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.velite_reverse_preview_draw_left, 0, 0, 0);
        }
    }


    /**
     * 取消导出
     */
    private void cancelExport() {
        resetState();
    }

    /**
     * Stops the running export and drops the current path; the preview is not rebuilt here, so it
     * keeps showing what it was showing.
     */
    private void resetState() {
        exportCancelled = true;
        useReversed = false;
        outputPath = null;
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    /**
     * Runs the export flow on the main thread after captureSnapshot posts message 1100.
     */
    private Handler exportHandler = new Handler() {
        private void markCancelled(DialogInterface v) {
            exportCancelled = true;
        }

        private void markCancelledAndDismiss(LoadingDialog2 dialog) {
            exportCancelled = true;
            dialog.dismiss();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1100) {
                final LoadingDialog2 dialog = DialogUtils.showExportProgressDialog(VideoReverseActivity.this,
                        getResources().getString(R.string.exporting), false, true, v -> markCancelled(v));
                dialog.setCover(snapshot);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelClickListener(() -> markCancelledAndDismiss(dialog));
                // The bar runs to 1000 and export progress is halved, so a raw progress of 800
                // shows as 400.
                dialog.setMax(1000);

                reverseExport(selectedMode(), outputPath, new ExportListener() {
                    @Override
                    public void onExportEnd(int resultCode, int srcFileDuration, String exportPath) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        // The dialog is dismissed here on cancel or failure. On success it is handed to
                        // showPreviewDialog.
                        if (exportCancelled || resultCode < BaseVirtual.RESULT_SUCCESS || previewView == null) {
                            dialog.dismiss();
                        }

                        if (resultCode >= BaseVirtual.RESULT_SUCCESS && previewView != null) {
                            useReversed = true;
                            // The mode is read again when the export ends, so the file is cached
                            // under whichever radio button is checked at that moment.
                            reversedPaths.put(selectedMode(), outputPath);
                            showPreviewDialog(dialog);
                        } else {
                            useReversed = false;
                            outputPath = null;
                        }
                    }

                    @Override
                    public void onExportStart() {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }

                    @Override
                    public boolean onExporting(int progressValue, int maxValue) {
                        dialog.setProgress((int) (progressValue * 0.5f));
                        return !exportCancelled;
                    }
                });
            }
        }
    };

    private String formatTime(int ms) {
        // Negative times are clamped to 0 before formatting, so the labels never show a negative
        // value.
        return com.dalrivio.publik.utils.TimeFormatUtils.format(Math.max(0, ms), true, true);
    }
}
