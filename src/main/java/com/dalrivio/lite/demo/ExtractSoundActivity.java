/*
 * Lets the user choose a time range from a media file's sound, preview it, and save that range as
 * an MP3 or AAC audio file. A VirtualVideoView plays the source while a range seek bar picks the
 * start and end, and the player's position callbacks keep the bar, the time labels and the play
 * icons in step. When the user confirms and the source has an audio track, startExport encodes the
 * selected range with VirtualAudio into either a MediaStore audio row (Android Q and later with
 * album saving on) or a plain file. The export listener and a main-looper Handler share the
 * exporting flag, the snapshot bitmap and the dialog fields to show progress, handle cancelling
 * and clean up. On success the output path is returned to the caller.
 */
package com.dalrivio.lite.demo;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.vecore.BaseVirtual;
import com.vecore.Music;
import com.vecore.PlayerControl;
import com.vecore.VirtualAudio;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.exception.InvalidStateException;
import com.vecore.listener.ExportListener;
import com.vecore.models.AudioConfig;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.vecore.models.VideoConfig;
import com.vecore.utils.MiscUtils;
import com.dalrivio.api.BaseSdkEntry;
import com.pelvovik.manager.ExportConfiguration;
import com.dalrivio.lite.R;
import com.dalrivio.lite.base.LiteBaseActivity;
import com.dalrivio.lite.ui.extrangseekbar.InterceptToolTrimRangeSeekbarPlus;
import com.dalrivio.publik.ui.VideoThumbNailAlterView;
import com.dalrivio.publik.ui.LoadingDialog2;
import com.dalrivio.publik.ui.extrangseekbar.RangSeekBarBase;
import com.dalrivio.publik.utils.FileUtils2;
import com.dalrivio.publik.utils.DialogUtils;
import com.dalrivio.publik.utils.TimeUtils;
import com.dalrivio.publik.utils.MediaStoreUtils;
import com.dalrivio.publik.utils.AnimationUtils;

public class ExtractSoundActivity extends LiteBaseActivity {
    private VideoThumbNailAlterView thumbnailView;
    private InterceptToolTrimRangeSeekbarPlus trimSeekBar;
    private TextView tailTimeText;
    private TextView headTimeText;
    private TextView remainDurationText;

    private VirtualAudio audioExporter;
    private VirtualVideoView playerView;
    private String audioFormat = "mp3";

    private ImageView playStateIcon;
    private ImageView playButton;
    private TextView currentPosText;
    private TextView durationText;

    private TextView aacOption;
    private TextView mp3Option;

    /**
     * Cover image for the progress dialog, filled on a worker thread when export starts and read
     * when message 100 is handled.
     */
    private Bitmap snapshot;

    /**
     * Set per export: true means outputPath is a content URI string for a pending MediaStore row,
     * false means it is a file path.
     */
    private boolean useMediaStore;
    private ContentValues mediaValues;
    private String outputPath;
    /**
     * Position in ms of the last real player seek, used by seekPreview to skip seeks that are too
     * close together.
     */
    private long lastSeekMs = 0;
    private Music sourceMusic;
    /**
     * Smallest duration shown in the remaining-duration label, so a very short selection reads as
     * at least 1000 ms.
     */
    private final int minRangeMs = 1000;
    private VirtualVideo virtualVideo;
    /**
     * Player position saved in onPause and restored in onResume; -1 means nothing was saved.
     */
    private float savedPosition = -1f;

    private LoadingDialog2 exportDialog;
    /**
     * True from the start of an export until onExportEnd, so a snapshot that arrives late cannot
     * open the progress dialog.
     */
    private boolean exporting;

    private View.OnClickListener playToggleListener =
            v -> {
                if (playerView.isPlaying()) {
                    pause();
                } else {
                    start();
                }
            };
    /**
     * Message code that opens the "canceling" dialog once the user confirms a cancel.
     */
    private final int cancelingMessageWhat = 233;
    private Dialog cancelingDialog;
    private Handler uiHandler =
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        // Posted by captureCover after the cover snapshot succeeds; it shows a
                        // progress dialog that cannot be dismissed by touch and routes its cancel
                        // button to a confirmation.
                        case 100:
                            // Export may already have ended before the snapshot was ready; in that
                            // case no dialog is opened.
                            if (!exporting) break;
                            exportDialog =
                                    DialogUtils.showProgressDialog(
                                            ExtractSoundActivity.this,
                                            getResources().getString(R.string.veliteuisdk_extract_sound),
                                            false,
                                            false,
                                            this::ignoreDismiss);
                            exportDialog.setCoverBitmap(snapshot);
                            exportDialog.setCanceledOnTouchOutside(false);
                            exportDialog.setOnCancelClickListener(() -> showCancelConfirm());
                            break;
                        case cancelingMessageWhat:
                            // This dialog cannot be cancelled at first; onExportEnd closes it when
                            // the cancelled export reports back.
                            cancelingDialog =
                                    DialogUtils.showLoadingDialog(
                                            ExtractSoundActivity.this,
                                            R.string.veliteuisdk_canceling,
                                            false,
                                            this::onCancelingDismiss);
                            // After 5 s the canceling dialog becomes cancelable, so the user can
                            // close it if it is still showing.
                            uiHandler.postDelayed(this::enableDialogCancel, 5000);
                            break;
                    }
                }

                // Clears the field so enableDialogCancel and onExportEnd do not act on a dialog
                // that is already gone.
                private void onCancelingDismiss(DialogInterface dialog) {
                    cancelingDialog = null;
                }

                private void enableDialogCancel() {
                    if (cancelingDialog != null) cancelingDialog.setCancelable(true);
                }

                // Runs when the user answers yes: closes the progress dialog, asks VirtualAudio to
                // stop, then posts the message that shows the canceling dialog.
                private void cancelExportTask(DialogInterface dialog, int which) {
                    exportDialog.cancel();
                    exportDialog.dismiss();
                    audioExporter.cancelExport();
                    uiHandler.obtainMessage(cancelingMessageWhat).sendToTarget();
                }

                private void showCancelConfirm() {
                    DialogUtils.showAlertDialog(
                            ExtractSoundActivity.this,
                            "",
                            getString(R.string.cancel_export),
                            getString(R.string.veliteuisdk_no),
                            this::ignoreClick,
                            getString(R.string.veliteuisdk_yes),
                            this::cancelExportTask);
                }

                private void ignoreClick(DialogInterface dialog, int which) {
                }

                private void ignoreDismiss(DialogInterface dialog) {
                }
            };

    /**
     * The remaining label shows endTime minus startTime, but never less than minRangeMs; for
     * example start 3000 and end 3400 gives 400, which is raised to 1000.
     */
    private void setTimeTexts(long startTime, long endTime) {
        headTimeText.setText(formatTime((int) startTime));
        tailTimeText.setText(formatTime((int) endTime));
        remainDurationText.setText(formatTime((int) Math.max(minRangeMs, endTime - startTime)));
    }

    private void refreshTimeTexts(long startTime, long endTime) {
        setTimeTexts(startTime, endTime);
    }

    /**
     * Builds one scene from the source path and adds it to the given VirtualVideo; a bad path is
     * only logged, leaving the video with no scene.
     */
    private void addMusicScene(VirtualVideo forMusic) {
        Scene musicScene = VirtualVideo.createScene();
        try {
            musicScene.addMedia(sourceMusic.getMusicPath());
            forMusic.addScene(musicScene);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Limits real seeks while dragging. From 500 ms on, a position within 150 ms of the last seek
     * only updates the label; for example with lastSeekMs 2000, a value of 2100 (gap 100) updates
     * only the text, while 2200 (gap 200) seeks and sets lastSeekMs to 2200. Below 500 ms every
     * call seeks.
     */
    private void seekPreview(long position) {
        int previewMs = (int) position;
        if (previewMs >= 500 && Math.abs(lastSeekMs - previewMs) <= 150) {
            currentPosText.setText(formatTime(previewMs));
        } else {
            playerView.seekTo(TimeUtils.ms2s(previewMs));
            lastSeekMs = previewMs;
            currentPosText.setText(formatTime(previewMs));
        }
    }

    /**
     * Pauses preview, picks the output target, sets up an encoder for the selected range and
     * starts an export whose listener drives the progress UI and the final save or cleanup.
     */
    private void startExport() {
        if (playerView.isPlaying()) pause();
        ExportConfiguration config = BaseSdkEntry.getSdkService().getExportConfig();
        // The MediaStore route is taken only on Android Q or later and only when the export
        // configuration asks to save to the album.
        useMediaStore = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && config.saveToAlbum;
        mediaValues = null;
        if (useMediaStore) {
            mediaValues =
                    MediaStoreUtils.buildMediaValues(
                            0, 0, 3, config.getArtist(), FileUtils2.getDisplayName(audioFormat), 0);
            // The new audio row is marked pending and placed under the configured audio folder;
            // the returned content URI becomes outputPath and the row is finished or deleted in
            // onExportEnd.
            mediaValues.put("relative_path", config.getRelative_path_audio());
            mediaValues.put("is_pending", 1);
            outputPath =
                    getContentResolver()
                            .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaValues)
                            .toString();
        } else {
            // Older systems, or album saving turned off, write to a file in the configured save
            // directory with the chosen format as extension.
            outputPath = FileUtils2.getSavePath(config.saveDir, audioFormat);
        }
        AudioConfig audioConfig = new AudioConfig();
        // Encoder values 2, 44100 and 128 * 1000, which is 128000.
        audioConfig.setAudioEncodingParameters(2, 44100, 128 * 1000);
        audioExporter = new VirtualAudio(this);
        Music music = BaseVirtual.createMusic(sourceMusic.getMusicPath());
        // The seek bar values are in ms; they are converted with TimeUtils.toSeconds and clamped
        // to 0 at the start and to the source duration at the end.
        music.setTimeRange(
                Math.max(0, TimeUtils.toSeconds(trimSeekBar.getSelectedMinValue())),
                Math.min(sourceMusic.getDuration(), TimeUtils.toSeconds(trimSeekBar.getSelectedMaxValue())));
        try {
            // A rejected music item is only logged; export still starts with whatever VirtualAudio
            // holds.
            audioExporter.addMusic(music, true);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }

        // Must be set before export begins so the snapshot message posted from onExportStart is
        // allowed to open the dialog.
        exporting = true;
        audioExporter.export(
                ExtractSoundActivity.this,
                outputPath,
                audioConfig,
                new ExportListener() {
                    @Override
                    public void onExportStart() {
                        // The snapshot is taken off the main thread; the dialog is shown through
                        // uiHandler once it succeeds.
                        ThreadPoolUtils.executeEx(this::captureCover);
                    }

                    // Creates a bitmap the size of the player's video and fills it from
                    // virtualVideo at time 0; any queued message 100 is removed first so the
                    // dialog opens only once.
                    private void captureCover() {
                        snapshot =
                                Bitmap.createBitmap(
                                        playerView.getVideoWidth(),
                                        playerView.getVideoHeight(),
                                        Bitmap.Config.ARGB_8888);
                        if (virtualVideo.getSnapshot(
                                ExtractSoundActivity.this, 0f, snapshot, true)) {
                            uiHandler.removeMessages(100);
                            uiHandler.sendEmptyMessage(100);
                        }
                    }

                    // Runs when export finishes, fails or is cancelled: it always clears the
                    // exporting flag, drops a pending dialog message and closes the progress
                    // dialog before handling the result.
                    @Override
                    public void onExportEnd(int resultCode, int errCode, String msg) {
                        exporting = false;
                        uiHandler.removeMessages(100);
                        if (exportDialog != null) {
                            exportDialog.cancel();
                            exportDialog = null;
                        }
                        DialogUtils.dismissLoadingDialog();
                        if (resultCode >= BaseVirtual.RESULT_SUCCESS) {
                            // For a MediaStore row the real duration is read from the finished
                            // output, stored in ms, and the pending flag is set to 0 so the row
                            // becomes visible.
                            if (useMediaStore) {
                                Music completedMusic = BaseVirtual.createMusic(outputPath);
                                mediaValues.put(
                                        MediaStore.MediaColumns.DURATION,
                                        TimeUtils.s2ms(completedMusic.getDuration()));
                                mediaValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                                getContentResolver()
                                        .update(Uri.parse(outputPath), mediaValues, null, null);
                            } else {
                                // A plain file is registered with MediaStore using its measured
                                // duration in ms and the configured artist.
                                Music completedMusic = BaseVirtual.createMusic(outputPath);
                                MediaStoreUtils.insertToMediaStore(
                                        ExtractSoundActivity.this,
                                        outputPath,
                                        0,
                                        0,
                                        3,
                                        BaseSdkEntry.getSdkService().getExportConfig().getArtist(),
                                        TimeUtils.s2ms(completedMusic.getDuration()));
                            }
                            finishWithResult(outputPath);
                        } else {
                            // Closes the canceling dialog if the user cancelled, before reporting
                            // the result.
                            if (ExtractSoundActivity.this.cancelingDialog != null) {
                                ExtractSoundActivity.this.cancelingDialog.cancel();
                                ExtractSoundActivity.this.cancelingDialog.dismiss();
                                ExtractSoundActivity.this.cancelingDialog = null;
                            }
                            if (resultCode == BaseVirtual.WHAT_EXPORT_CANCEL) {
                                showMessageText(getString(R.string.veliteuisdk_export_canceled));
                            } else {
                                showMessageText(getString(R.string.export_failed));
                            }
                            // A failed or cancelled export leaves partial output, so the pending
                            // MediaStore row or the file is removed.
                            if (useMediaStore) {
                                getContentResolver().delete(Uri.parse(outputPath), null, null);
                            } else {
                                FileUtils.deleteAll(outputPath);
                            }
                        }
                    }

                    @Override
                    public boolean onExporting(int percent, int maxProgress) {
                        if (null != exportDialog) {
                            exportDialog.setMax(maxProgress);
                            exportDialog.setProgress(percent);
                        }
                        return true;
                    }
                });
    }

    /**
     * Binds the player, attaches the playback listener and builds virtualVideo from the source so
     * playback can start; the same virtualVideo later provides the export cover snapshot.
     */
    private void init() {
        playerView = (VirtualVideoView) findView(R.id.mPlayer);
        playerView.setOnClickListener(playToggleListener);
        playerView.setOnPlaybackListener(
                new PlayerControl.PlayerListener() {
                    @Override
                    public void onGetCurrentPosition(float current) {
                        // Player time is in seconds; it is converted to ms to match the seek bar
                        // and labels.
                        int posMs = TimeUtils.s2ms(current);
                        currentPosText.setText(formatTime(posMs));
                        trimSeekBar.setProgress(posMs);
                        // Playback past the selected end pauses and jumps back to the selected
                        // start, so preview never plays beyond the chosen range.
                        if (posMs >= trimSeekBar.getSelectedMaxValue()) {
                            pause();
                            int seekMs = (int) trimSeekBar.getSelectedMinValue();
                            trimSeekBar.setProgress(seekMs);
                            playerView.seekTo(TimeUtils.ms2s(seekMs));
                        }
                    }

                    @Override
                    public void onPlayerPrepared() {
                        DialogUtils.dismissLoadingDialog();
                        int durationMs = MiscUtils.s2ms(playerView.getDuration());
                        durationText.setText(formatTime(durationMs));
                        currentPosText.setText(formatTime(0));
                        setupTrimRange();
                    }

                    @Override
                    public boolean onPlayerError(final int playErrorCause, final int errMsg) {
                        Log.e(TAG, "mute-onPlayerError: " + playErrorCause + "..." + errMsg);
                        // Errors are only logged, and false is returned to the player.
                        return false;
                    }

                    @Override
                    public void onPlayerCompletion() {
                        Log.i(
                                TAG,
                                "onPlayerCompletion: " + " ->" + playerView.getDuration());
                        int seekMs = (int) trimSeekBar.getSelectedMinValue();
                        trimSeekBar.setProgress(seekMs);
                        playerView.seekTo(TimeUtils.ms2s(seekMs));
                        pause();
                    }
                });
        virtualVideo = new VirtualVideo();
        addMusicScene(virtualVideo);
        try {
            virtualVideo.build(playerView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onConfirmClick() {
        pause();
        if (hasAudioTrack(sourceMusic)) {
            requestExport(3);
        } else {
            showMessage(R.string.velite_extract_video_warning);
        }
    }

    @Override
    public void onBackPressed() {
        DialogUtils.showAlertDialog(
                this,
                "",
                getString(R.string.veliteuisdk_quit_edit),
                getString(R.string.veliteuisdk_cancel),
                ExtractSoundActivity::dismissDialog,
                getString(R.string.veliteuisdk_sure),
                this::quitEditor);
    }

    /**
     * Clears both format options before the caller marks one of them as chosen.
     */
    private void resetFormatOptions() {
        mp3Option.setSelected(false);
        aacOption.setSelected(false);
        aacOption.setBackground(getResources().getDrawable(R.drawable.vepub_format_text_bg_transparent));
        mp3Option.setBackground(getResources().getDrawable(R.drawable.vepub_format_text_bg_transparent));
    }

    /**
     * Pauses the player and switches both the overlay icon and the play button to their play
     * state, stopping the overlay's animation.
     */
    private void pause() {
        playerView.pause();
        playStateIcon.clearAnimation();
        playStateIcon.setImageResource(R.drawable.veliteuisdk_btn_play);
        playButton.setImageResource(R.drawable.vepub_btn_edit_play);
        playStateIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "ExtractSoundActivity";
        if (!BaseSdkEntry.isInitialized()) {
            Log.e(TAG, "onCreate: SdkEntry not initialized!");
            finish();
            return;
        }
        // Keeps the screen on while the user previews and exports.
        getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.veliteuisdk_activity_extract_sound);
        MediaObject sourceMedia = getIntent().getParcelableExtra("extra_media_list");
        if (sourceMedia == null) {
            finish();
            return;
        }
        sourceMusic = BaseVirtual.createMusic(sourceMedia.getMediaPath());
        thumbnailView = (VideoThumbNailAlterView) findView(R.id.split_videoview);
        this.trimSeekBar = findViewById(R.id.m_extRangeSeekBar);
        tailTimeText = (TextView) findViewById(R.id.tvInterceptBehindTime);
        remainDurationText = (TextView) findViewById(R.id.tvRemainDuration);
        remainDurationText.setTextColor(getResources().getColor(R.color.vepub_setting_color));
        headTimeText = findViewById(R.id.tvInterceptFrontTime);
        // initViews runs before init so the views used by start, pause and the player callbacks
        // exist before the player is built.
        initViews();
        init();
        trimSeekBar.setHorizontalFadingEdgeEnabled(false);
        trimSeekBar.setMoveMode(true);
        trimSeekBar.setOnRangSeekBarChangeListener(
                new RangSeekBarBase.RangeSeekBarListener() {
                    @Override
                    public boolean beginTouch(int Value) {
                        this.touchedThumb = Value;
                        if (Value == 0) return false;
                        if (playerView.isPlaying()) {
                            ExtractSoundActivity.this.pause();
                            return this.touchedThumb != 3;
                        }
                        return true;
                    }

                    private int touchedThumb;

                    @Override
                    public void rangeSeekBarValuesChanged(long minValue, long maxValue, long valueAtTouch) {
                        switch (touchedThumb) {
                            case 1:
                                seekPreview(minValue);
                                refreshTimeTexts(trimSeekBar.getSelectedMinValue(), trimSeekBar.getSelectedMaxValue());
                                break;
                            case 2:
                                seekPreview(maxValue);
                                refreshTimeTexts(trimSeekBar.getSelectedMinValue(), trimSeekBar.getSelectedMaxValue());
                                break;
                            case 3:
                                seekPreview(valueAtTouch);
                                break;
                        }
                        // Reset so later change events without a new touch do nothing.
                        touchedThumb = 0;
                    }

                    @Override
                    public void rangeSeekBarValuesChanging(long Value) {
                        switch (touchedThumb) {
                            case 1:
                            case 2:
                                seekPreview((int) Value);
                                long startMs = trimSeekBar.getSelectedMinValue();
                                long endMs = trimSeekBar.getSelectedMaxValue();
                                setTimeTexts(startMs, endMs);
                                break;
                            case 3:
                                seekPreview((int) Value);
                                break;
                        }
                    }
                });
    }

    /**
     * Returns the output path, a file path or a content URI string, to the caller under
     * "edit_result".
     */
    private void finishWithResult(String outputPath) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("edit_result", outputPath);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reset first so a null player leaves nothing to restore in onResume.
        savedPosition = -1f;
        if (null != playerView) {
            if (playerView.isPlaying()) {
                pause();
            }
            savedPosition = playerView.getCurrentPosition();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the position captured in onPause; the sentinel -1 means skip.
        if (savedPosition != -1f) {
            playerView.seekTo(savedPosition);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On regaining focus it calls start or pause again according to the player's state so the
        // icons match it.
        if (hasFocus) {
            if (playerView.isPlaying()) {
                start();
            } else {
                pause();
            }
        }
    }

    /**
     * Fills a VideoConfig from the media info of the source path and reports whether it has an
     * audio track.
     */
    private boolean hasAudioTrack(Music sourceMusic) {
        VideoConfig videoConfig = new VideoConfig();
        VirtualVideo.getMediaInfo(sourceMusic.getMusicPath(), videoConfig, true);
        return videoConfig.hasAudio();
    }

    private void initViews() {
        ImageView overlayView = findViewById(R.id.ivPlayerState);
        playStateIcon = overlayView;
        overlayView.setOnClickListener(playToggleListener);
        setTitleText(R.string.veliteuisdk_extract_sound);
        currentPosText = (TextView) findView(R.id.tvEditorCurrentPos);
        durationText = (TextView) findView(R.id.tvEditorDuration);
        playButton = (ImageView) findView(R.id.ivPlay);
        mp3Option = (TextView) findView(R.id.rbSoundMP4);
        // MP3 is the default, matching the initial audioFormat value.
        mp3Option.setSelected(true);
        aacOption = (TextView) findView(R.id.rbSoundAAC);
        playButton.setOnClickListener(
                v -> {
                    togglePlayback();
                });
        mp3Option.setOnClickListener(
                v -> {
                    // The format string set by these handlers is used by startExport for the
                    // output name and extension.
                    audioFormat = "mp3";
                    resetFormatOptions();
                    mp3Option.setSelected(true);
                    mp3Option.setBackground(
                            getResources().getDrawable(R.drawable.vepub_format_text_bg_orange));
                });
        aacOption.setOnClickListener(
                v -> {
                    audioFormat = "AAC";
                    resetFormatOptions();
                    aacOption.setSelected(true);
                    aacOption.setBackground(
                            getResources().getDrawable(R.drawable.vepub_format_text_bg_orange));
                });
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Pauses before finishing so audio stops at once.
     */
    private void quitEditor(DialogInterface dialog, int which) {
        if (null != playerView) {
            playerView.pause();
        }
        finish();
    }

    /**
     * Starts playback, shows the pause icon and animates the overlay icon.
     */
    private void start() {
        playerView.start();
        playButton.setImageResource(R.drawable.vepub_btn_edit_pause);
        AnimationUtils.animatePlayState(this, playStateIcon);
    }

    private void togglePlayback() {
        if (playerView.isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    /**
     * Builds a separate VirtualVideo from the source for the thumbnail strip and sets the seek bar
     * to the full length with the whole range selected.
     */
    private void setupTrimRange() {
        VirtualVideo tempVideo = new VirtualVideo();
        Scene musicScene = VirtualVideo.createScene();
        try {
            musicScene.addMedia(sourceMusic.getMusicPath());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        tempVideo.addScene(musicScene);
        // Adding .0f forces float division; for example 1280 by 720 gives about 1.78 instead of
        // the integer 1.
        float imageInterval =
                (playerView.getVideoWidth() + .0f) / playerView.getVideoHeight();
        thumbnailView.setVirtualVideo(imageInterval, tempVideo);
        thumbnailView.loadThumbnails();
        int durationMs = TimeUtils.s2ms(playerView.getDuration());
        trimSeekBar.setDuration(durationMs);
        trimSeekBar.setSelectedRange(0, durationMs);
        trimSeekBar.setProgress(0);

        tailTimeText.setText(formatTime(durationMs));
        remainDurationText.setText(formatTime(durationMs));
        headTimeText.setText(formatTime(0));
    }

    @Override
    public ExportConfiguration getExportConfiguration() {
        return BaseSdkEntry.getSdkService().getExportConfig();
    }

    @Override
    public void onExport() {
        pause();
        startExport();
    }

    /**
     * Stops and releases the player and virtualVideo, drops every queued handler message and
     * delayed task so none of them runs after destroy, and frees the thumbnails.
     */
    @Override
    protected void onDestroy() {
        if (null != playerView) {
            playerView.stop();
            playerView.cleanUp();
            playerView = null;
        }
        if (null != virtualVideo) {
            virtualVideo.release();
            virtualVideo = null;
        }
        uiHandler.removeCallbacksAndMessages(null);
        if (null != thumbnailView) {
            thumbnailView.recycle();
            thumbnailView = null;
        }
        super.onDestroy();
    }

    /**
     * Negative values are shown as 0 before formatting.
     */
    private String formatTime(int ms) {
        return com.dalrivio.publik.utils.TimeFormatUtils.format(Math.max(0, ms), true, true);
    }
}
