/*
 * Lets the user choose compression settings for the first media item of a scene passed in the
 * launching intent, previews that item, shows an estimated output size, and then compresses or
 * exports it. onCreate wires the views, then init reads the scene, builds the preview VirtualVideo
 * and calls loadMetadata to fill the source frame rate, bit rate and size; checking the smart
 * preset after that sets the starting values. Presets and the custom size, fps and bit-rate panels
 * all write the shared fields bitRate, frameRate, targetSize, videoWidth and videoHeight.
 * updateEstimatedSize, initCompressConfig and startExport read those fields. Compression reports
 * back through compressVideoCallback, and the main-looper handler shows the progress dialog and
 * re-enables the export buttons.
 */
package com.dalrivio.lite.demo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vecore.PlayerControl;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.base.lib.ui.PreviewFrameLayout;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.exception.InvalidStateException;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.vecore.models.VideoConfig;
import com.dalrivio.api.BaseSdkEntry;
import com.pelvovik.api.SdkService;
import com.dalrivio.api.manager.CompressConfiguration;
import com.pelvovik.manager.ExportConfiguration;
import com.dalrivio.api.manager.VideoMetadataRetriever;
import com.dalrivio.lite.R;
import com.dalrivio.lite.api.ICompressVideoCallback;
import com.pelvovik.api.SdkEntry;
import com.dalrivio.lite.ExportCoverDialog;
import com.dalrivio.lite.base.LiteBaseActivity;
import com.dalrivio.lite.ui.HorizontalSeekbar;
import com.dalrivio.publik.ui.LoadingDialog2;
import com.dalrivio.publik.utils.FileUtils2;
import app.media.PathUtils2;
import com.dalrivio.publik.utils.DialogUtils;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.dalrivio.publik.utils.TimeUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 视频压缩
 */
public class VideoCompressActivity extends LiteBaseActivity implements View.OnClickListener {
    /**
     * Scene taken from the intent extra "intent_extra_scene"; it also feeds the preview
     * VirtualVideo.
     */
    private Scene scene = null;
    /**
     * First media item of the scene; every size, duration and path calculation reads from it.
     */
    private MediaObject mediaObject = null;
    /**
     * Source width divided by height, used only to shape the preview frame.
     */
    private float aspectRatio = 0;
    private int videoWidth = 480;
    private int videoHeight = 640;

    /**
     * 码率(对应宽高)
     */
    private float bitRate = 0.85f;
    /**
     * 帧率
     */
    private int frameRate;
    /**
     * 0 shows the preset panel and 1 shows the custom panel; set only through setCustomMode.
     */
    private int customMode = 0;
    /**
     * 原视频尺寸
     */
    private int shortSide;
    /**
     * 视频总时间
     */
    private int totalSeconds = 0;


    /**
     * Export button inside the custom panel; a click starts startExport.
     */
    private LinearLayout customPreviewLayout;
    /**
     * Export button inside the preset panel; same action as the custom one.
     */
    private LinearLayout nonCustomLayout;
    /**
     * 自定义码率参数控制
     */
    private LinearLayout customLayout;
    /**
     * Progress maps to bitRate as progress / 100 + 0.2 Mbps, so progress 0 is 0.2 Mbps.
     */
    private SeekBar bitRateSeekBar;
    /**
     * 当前码率的值
     */
    private TextView bitRateText;

    /**
     * Preview container; init sizes it with the source aspect ratio.
     */
    private PreviewFrameLayout previewFrame;
    private VirtualVideoView videoView;
    /**
     * 播放
     */
    private VirtualVideo virtualVideo;

    /**
     * 原始码率
     */
    private float sourceBitRate;
    /**
     * 音频码率
     */
    private float audioBitRate = 0;

    /**
     * The Label and Value text pairs show the same source figures in two places, filled once in
     * loadMetadata.
     */
    private TextView sourceSizeLabel;
    private TextView sourceSizeValue;
    private TextView sourceFrameLabel;
    private TextView sourceFrameValue;
    private TextView sourceBitRateLabel;
    private TextView sourceBitRateValue;
    /**
     * Original file size in MB, also checked after layout in onCreate to decide whether to hide
     * two icons.
     */
    private TextView oldSizeText;
    private TextView playTimeText;
    private TextView totalTimeText;
    /**
     * Holds milliseconds: its max is totalSeconds, which comes from TimeUtils.secondsToMs.
     */
    private SeekBar timeSeekBar;
    /**
     * Four levels: original, 480, 720 and 1080 as the short side.
     */
    private HorizontalSeekbar sizeSeekbar;

    /**
     * 记录之前的值
     */
    private int sizeLevel, fpsLevel;
    /**
     * Level that a rejected "original" choice falls back to; setCustomMode copies it from
     * sizeLevel and fpsLevel.
     */
    private int savedSizeLevel, savedFpsLevel;

    private TextView newSizeText;
    private TextView customiseNewSizeText;
    /**
     * First-frame snapshot used as the cover image of the progress dialog.
     */
    private Bitmap snapshotBitmap;
    /**
     * True between onCompressStart and the end callbacks; a late 0x64 message does nothing once it
     * is false.
     */
    private boolean compressing;
    /**
     * Frame rate read from the source; frameRate changes with user choices but this stays fixed.
     */
    private  int sourceFrameRate;
    private HorizontalSeekbar fpsSeekbar;
    private ImageView playButton;
    /**
     * Target short side in pixels, turned into width and height by setTargetSize.
     */
    private int targetSize;
    private float newSizeMb;
    /**
     * Size of the source in MB: the real file size when it can be read, otherwise an estimate from
     * bit rates.
     */
    private float originalSizeMb;
    /**
     * A delayed message with this code turns the export buttons back on.
     */
    private final int msgEnableControls = 0x65;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0x64: {
                    // The message may arrive after compression ended; without this check a dialog
                    // would open with nothing to track.
                    if (!compressing) break;
                    // The dialog is built only once per compression, so a second 0x64 message only
                    // refreshes the keep-screen-on flag.
                    if (progressDialog == null) {
                        progressDialog = DialogUtils.showProgressDialog(VideoCompressActivity.this,
                                VideoCompressActivity.this.getString(R.string.exporting),
                                false, true, (DialogInterface.OnCancelListener) (dialogInterface -> {
                                }));
                        progressDialog.setCoverBitmap(snapshotBitmap);
                        progressDialog.setCanceledOnTouchOutside(false);
                        // The dialog's cancel button opens a confirmation instead of stopping at
                        // once.
                        progressDialog.setOnCancelClickListener(() -> showCancelDialog());
                    }
                    // Keeps the screen on during compression; the error callback and the cancel
                    // path clear it again.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                }
                case msgEnableControls: {

                    setControlsEnabled(true);
                    break;
                }
            }
        }
        // "Yes" runs cancelCompressVideo, and "No" only closes the dialog.
        private void showCancelDialog() {
            cancelDialog = DialogUtils.showAlertDialog(VideoCompressActivity.this,
                    "",
                    VideoCompressActivity.this.getString(R.string.cancel_export),
                    VideoCompressActivity.this.getString(R.string.veliteuisdk_no),
                    (DialogInterface.OnClickListener) (dialog, which) -> {
                    }, VideoCompressActivity.this.getString(R.string.veliteuisdk_yes), this::cancelCompressVideo);

        }

        // Asks the SDK to cancel only while a progress dialog exists, which is while a compression
        // is shown as running.
        private void cancelCompressVideo(DialogInterface dialog, int which) {
            if (progressDialog != null) {
                SdkEntry.cancelCompressVideo();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    };
    private LoadingDialog2 progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before init, because init and loadMetadata write into the views it
        // looks up.
        setContentView(R.layout.veliteuisdk_activity_video_compress);
        initViews();
        init();
        setupPreviewFrame(previewFrame);
        // Runs after the first layout pass, when getTextSize returns the final pixel size; large
        // text hides the two compress icons so the labels fit.
        oldSizeText.post(new Runnable() {
            @Override
            public void run() {
                if (oldSizeText.getTextSize() > 33) {
                    Log.e(TAG, "run: ===>" + oldSizeText.getTextSize());
                    findView(R.id.iv_compress_ago).setVisibility(View.GONE);
                    findView(R.id.iv_compress_afte).setVisibility(View.GONE);
                }
            }
        });

    }


    /**
     * 初始化控件
     */
    private void initViews() {
        customPreviewLayout = findView(R.id.mCustom_preview);
        customLayout = findView(R.id.mCustom);
        nonCustomLayout = findView(R.id.non_mCustom);
        // Both export buttons lead to startExport; see onClick.
        nonCustomLayout.setOnClickListener(this);
        playButton = findView(R.id.btnPlay);
        sourceSizeLabel = findView(R.id.srcSize);
        sourceSizeValue = findView(R.id.srcSizes);
        sourceFrameLabel = findView(R.id.srcFrame);
        sourceFrameValue = findView(R.id.srcFrames);
        sourceBitRateLabel = findView(R.id.srcBitRate);
        sourceBitRateValue = findView(R.id.srcBitRates);
        oldSizeText = findView(R.id.tv_compress_old_size);

        previewFrame = findView(R.id.rlPreview_playerHori);
        bitRateSeekBar = findView(R.id.sb_compress_bit);
        bitRateText = findView(R.id.tv_compress_bit);
        newSizeText = findView(R.id.tv_compress_new_size);
        customiseNewSizeText = findView(R.id.tv_compress_customise_new_size);
        videoView = findView(R.id.epvPreviewHori);
        playButton.setOnClickListener(this);
        customPreviewLayout.setOnClickListener(this);
        //视频播放拖动条
        playTimeText = findView(R.id.tvPlayTime);
        totalTimeText = findView(R.id.tvTotalTime);
        timeSeekBar = findView(R.id.seekBarTime);
        // Manual seeking through the player time bar.
        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only touches by the user seek; progress set from onProgress during playback must
                // not seek the player back.
                if (fromUser) {
                    seekToProgress(progress);
                }
            }

            /**
             * 拖动条
             */
            private void seekToProgress(int progress) {
                // 限制在0到总时长之间
                int progressTmp = Math.min(totalSeconds, Math.max(0, progress));
                // The bar works in milliseconds, so the clamped value goes back to seconds for the
                // player.
                videoView.seekTo(TimeUtils.msToSeconds(progressTmp));
                // Moves the bar and time label at once instead of waiting for the next position
                // callback.
                onProgress(progressTmp);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks again to the final thumb position so the player matches where the drag
                // ended.
                seekToProgress(seekBar.getProgress());
            }
        });

        RadioGroup rbSize = findView(R.id.rb_size);
        // Switches between the size, fps and bit-rate panels of the custom mode.
        rbSize.setOnCheckedChangeListener((group, checkedId) -> onSizeModeChanged(group, checkedId));
        RadioButton rbCompressSize = findView(R.id.rb_compress_size);
        // The size panel is the one shown at first.
        rbCompressSize.setChecked(true);
        sizeSeekbar = findView(R.id.hs_compress_size);
        ArrayList<String> valueList = new ArrayList<>();
        valueList.add(getResources().getString(R.string.veliteuisdk_compress_size_original));
        valueList.add(getResources().getString(R.string.veliteuisdk_compress_size_480));
        valueList.add(getResources().getString(R.string.veliteuisdk_compress_size_720));
        valueList.add(getResources().getString(R.string.veliteuisdk_compress_size_1080));
        // The order here must match the progress values 0 to 3 handled in onSeek below.
        sizeSeekbar.setValueList(valueList);
        sizeSeekbar.setOnSeekListener(new HorizontalSeekbar.OnSeekListener() {

            @Override
            public void onSeek(int progress) {
                // "Original" is only accepted when the source short side is at most 1080.
                // Otherwise the bar snaps back to the saved level, and the target size follows
                // that level.
                if (progress == 0) {
                    if (shortSide > 1080) {
                        showToast(R.string.veliteuisdk_imgreso_point);
                        sizeSeekbar.setNoise(savedSizeLevel);
                        onSeek(savedSizeLevel);
                        return;
                    } else {
                        // Original resolution keeps the source short side, for example 1080 for a
                        // 1920*1080 video.
                        targetSize = shortSide;
                    }
                } else if (progress == 1) {
                    targetSize = 480;
                } else if (progress == 2) {
                    targetSize = 720;
                } else if (progress == 3) {
                    targetSize = 1080;
                }
                // Recomputes videoWidth and videoHeight; the size estimate does not change,
                // because it depends only on bit rates.
                setTargetSize(targetSize);

            }
        });
        fpsSeekbar = findView(R.id.hs_compress_fps);
        ArrayList<String> valueListf = new ArrayList<>();
        valueListf.add(getResources().getString(R.string.veliteuisdk_compress_size_original));
        valueListf.add("20");
        valueListf.add("24");
        valueListf.add("30");
        // Labels for levels 0 to 3: original, 20, 24 and 30 fps.
        fpsSeekbar.setValueList(valueListf);
        fpsSeekbar.setOnSeekListener(new HorizontalSeekbar.OnSeekListener() {
            @Override
            public void onSeek(int progress) {
                // "Original" frame rate is only accepted up to 30 fps. Otherwise the bar snaps
                // back to the saved level and frameRate follows that level.
                if (progress == 0) {
                    if (sourceFrameRate > 30) {
                        showToast(R.string.veliteuisdk_frame_point);
                        fpsSeekbar.setNoise(savedFpsLevel);
                        onSeek(savedFpsLevel);
                        return;
                    } else {
                        // Frame rate changes do not refresh the size estimate, since it uses only
                        // bit rates and duration.
                        frameRate = sourceFrameRate;
                    }
                } else if (progress == 1) {
                    frameRate = 20;
                } else if (progress == 2) {
                    frameRate = 24;
                } else if (progress == 3) {
                    frameRate = 30;
                }
            }
        });
        RadioGroup rg_hori = findView(R.id.rg_compress_mode);
        // Preset radio group; see onCompressModeChanged.
        rg_hori.setOnCheckedChangeListener((group, checkedId) -> onCompressModeChanged(group, checkedId));
        bitRateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Example: progress 130 gives 1.3 + 0.2 = 1.5 Mbps; rounding to two places
                    // removes float noise such as 1.5000001.
                    BigDecimal b2 = new BigDecimal(progress / 100.0f + 0.2f);
                    //保留两位小数点
                    bitRate = b2.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    // The max is truncated from the source rate, so the computed value can fall
                    // short; a 2.537 Mbps source gives max 233 and 2.53, but the label shows 2.54.
                    if (progress == bitRateSeekBar.getMax()) {
                        bitRateText.setText(formatMbps(sourceBitRate) + "Mbps");
                    } else if (progress == 0) {
                        BigDecimal b5 = new BigDecimal(bitRate);
                        bitRateText.setText(b5.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + "Mbps");
                    } else {
                        bitRateText.setText(bitRate + "Mbps");
                    }
                    // Updates both estimated-size labels from the new bitRate.
                    updateEstimatedSize();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                // Closes whatever DialogUtils has open before the time display is set up.
                DialogUtils.dismissDialog();
                onVideoPrepared();
                // Duration comes in seconds and is stored in milliseconds for the time bar.
                totalSeconds = TimeUtils.secondsToMs(videoView.getDuration());
                //视频总时长更新
                totalTimeText.setText(formatTime(totalSeconds));
                timeSeekBar.setMax(totalSeconds);
            }

            @Override
            public void onPlayerCompletion() {
                // Rewinds to the start and shows the play icon again, ready for another play.
                videoView.seekTo(0);
                pauseVideo();
            }

            @Override
            public void onGetCurrentPosition(float v) {
                // Player positions arrive in seconds, while the bar and label work in
                // milliseconds.
                int progressSeconds = TimeUtils.secondsToMs(v);
                onProgress(progressSeconds);
            }
        });
        previewFrame.setOnClickListener((v) -> onPreviewClicked(v));

    }

    private static void onPreviewClicked(View v) {
    }

    /**
     * Shows one of the three custom panels and hides the other two.
     */
    private void onSizeModeChanged(RadioGroup group, int checkedId) {

        if (checkedId == R.id.rb_compress_size) {
            findView(R.id.customize_bit).setVisibility(View.GONE);
            findView(R.id.l_compress_size).setVisibility(View.VISIBLE);
            findView(R.id.l_compress_fps).setVisibility(View.GONE);

        } else if (checkedId == R.id.rb_compress_fps) {
            findView(R.id.customize_bit).setVisibility(View.GONE);
            findView(R.id.l_compress_size).setVisibility(View.GONE);
            findView(R.id.l_compress_fps).setVisibility(View.VISIBLE);
            // The first time the fps panel opens, the bar's thumb and "original" label are set
            // after the bar has been laid out; the flag stops this from running again.
            if (initialFpsSetup) {
                fpsSeekbar.post(new Runnable() {
                    @Override
                    public void run() {
                        initialFpsSetup = false;
                        fpsSeekbar.setNoise(fpsLevel);
                        fpsSeekbar.setOriginalSize(sourceFrameRate + "");
                    }
                });
            }


        } else if (checkedId == R.id.rb_compress_bitrate) {
            findView(R.id.customize_bit).setVisibility(View.VISIBLE);
            findView(R.id.l_compress_size).setVisibility(View.GONE);
            findView(R.id.l_compress_fps).setVisibility(View.GONE);
        }
    }

    /**
     * Checking any preset sets customMode 0, and only the customize button sets 1.
     */
    private void onCompressModeChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_size_customize) {
            setCustomMode(1);
        } else {
            setCustomMode(0);

        }
        if (checkedId == R.id.rb_smart_mode) {
            // Each preset targets a 720 short side at 24 fps and differs only in the bit-rate cap.
            setTargetSize(720);
            frameRate = 24;
            // Smart mode caps the video rate at 2 Mbps; a 1.5 Mbps source gets 1.5 * 0.6 = 0.9
            // Mbps, and a 5 Mbps source gets 2.
            if (sourceBitRate < 2) {
                bitRate = (float) (sourceBitRate * 0.6);
            } else {
                bitRate = 2;
            }
        } else if (checkedId == R.id.rb_clarity_first) {
            setTargetSize(720);
            frameRate = 24;
            // Clarity-first caps at 3 Mbps, and lower sources are scaled by 0.75, so 2 Mbps
            // becomes 1.5.
            if (sourceBitRate < 3) {
                bitRate = (float) (sourceBitRate * 0.75);
            } else {
                bitRate = 3;
            }
        } else if (checkedId == R.id.rb_shrink_first) {
            setTargetSize(720);
            frameRate = 24;
            // Shrink-first caps at 1 Mbps, and lower sources are halved, so 0.8 Mbps becomes 0.4.
            if (sourceBitRate < 1) {
                bitRate = (float) (sourceBitRate * 0.5);
            } else {
                bitRate = 1;
            }
        }
        updateEstimatedSize();
    }

    /**
     * Passed to ExportCoverDialog: adds a new scene with the same media, cut to the time range 0
     * to 10.
     */
    private void addClip(VirtualVideo video) {
        try {
            Scene scene = VirtualVideo.createScene();
            MediaObject clip = new MediaObject(mediaObject.getMediaPath());
            clip.setTimeRange(0, 10);
            scene.addMedia(clip);
            video.addScene(scene);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * 导出状态
     *
     * @param isExporting 为true时暂时禁用导出按钮
     */
    private void onExportStatus(boolean isExporting) {
        // Disables the export buttons and schedules them to come back after 1000 ms; removing the
        // pending message first keeps only one re-enable scheduled.
        if (isExporting) {
            setControlsEnabled(false);
            handler.removeMessages(msgEnableControls);
            handler.sendEmptyMessageDelayed(msgEnableControls, 1000);
        }
    }

    //导出
    private void startExport() {
        // Export path, separate from compression: the dialog gets a video builder plus the config
        // below.
        final ExportCoverDialog exportCoverDialog = new ExportCoverDialog(this, video -> {
            addClip(video);
        });
        //开始导出
        final VideoConfig config = new VideoConfig();
        // Output shape comes from the chosen short side and the source width-to-height ratio.
        config.setAspectRatio(targetSize,
                (float) mediaObject.getWidth() / mediaObject.getHeight());
        // Mbps to bits per second: 1.5 becomes 1,500,000.
        config.setVideoEncodingBitRate((int) (bitRate * 1000 * 1000));
        config.setVideoFrameRate(frameRate);
        config.setBackgroundColor(Color.BLACK);
        // Buttons are blocked for 1000 ms so a double tap cannot start two exports.
        setControlsEnabled(false);
        handler.removeMessages(msgEnableControls);
        handler.sendEmptyMessageDelayed(msgEnableControls, 1000);
        // The status callback can block the buttons again for another second while the export
        // reports it is running.
        exportCoverDialog.export(false, config,
                BaseSdkEntry.getSdkService().getExportConfig().saveDir,
                (isExporting) -> onExportStatus(isExporting)
        );


    }

    /**
     * Switches between the preset and custom panels; entering custom mode also resets the custom
     * controls from the source metadata.
     */
    public void setCustomMode(int customMode) {
        this.customMode = customMode;

        if (customMode == 0) {
            findView(R.id.ll_no_custom).setVisibility(View.VISIBLE);
            customLayout.setVisibility(View.GONE);
        } else if (customMode == 1) {
            findView(R.id.ll_no_custom).setVisibility(View.GONE);
            customLayout.setVisibility(View.VISIBLE);
            // Custom bit rate starts at half the source, kept between 0.2 Mbps and the source
            // rate: 3 Mbps gives 1.5 (progress 130), and 0.3 gives 0.2 (progress 0).
            float halfSourceBitRate= sourceBitRate / 2;
            bitRate = Math.min(sourceBitRate,
                    Math.max(0.2f, halfSourceBitRate));
            halfSourceBitRate= bitRate;
            bitRateSeekBar.setProgress((int) ((halfSourceBitRate - 0.2f) * 100));
            bitRateText.setText(formatMbps(bitRate) + "Mbps");
            bitRateText.setText(formatMbps(bitRate) + "Mbps");
            // Sources under 720 start at level 0 and keep their own short side; larger ones start
            // at level 2 (720) and keep the current targetSize, which the presets set to 720.
            if (shortSide < 720) {
                sizeLevel = 0;
                setTargetSize(shortSide);
            } else if (shortSide >= 720) {
                sizeLevel = 2;
            }
            // Same rule for frame rate: under 24 fps keeps the source rate, otherwise level 2 (24
            // fps), matching the preset value.
            if (sourceFrameRate < 24) {
                fpsLevel = 0;
                frameRate = sourceFrameRate;
            } else if (sourceFrameRate >= 24) {
                fpsLevel = 2;
            }
            // Stores the fallback levels used when the size or fps bar rejects "original".
            savedFpsLevel = fpsLevel;
            savedSizeLevel = sizeLevel;
            // Posted so the bar is laid out before its thumb is moved; the label shows
            // videoWidth*videoHeight as it stands at that moment.
            sizeSeekbar.post(new Runnable() {
                @Override
                public void run() {
                    sizeSeekbar.setNoise(sizeLevel);
                    sizeSeekbar.setOriginalSize(videoWidth + "*" + videoHeight);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        showExitConfirm();
    }

    private void showExitConfirm() {
        DialogUtils.createAlertDialog(this,
                getString(R.string.veliteuisdk_dialog_tips),
                getString(R.string.veliteuisdk_cancel_all_changed),
                getString(R.string.veliteuisdk_cancel),
                (dialog, which) -> {
                    // 取消，继续编辑
                }, getString(R.string.veliteuisdk_sure),
                (dialog, which) -> {
                    // Only the confirm button leaves the screen, and it discards the chosen
                    // settings.
                    dialog.dismiss();
                    finish();
                }, false, null).show();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnPlay) {
            togglePlay();
        } else if (id == R.id.mCustom_preview) {
            setControlsEnabled(false);
            startExport();
        } else if (id == R.id.non_mCustom) {
            setControlsEnabled(false);
            startExport();
        }
    }

    /**
     * Enables or disables both export buttons together.
     */
    private void setControlsEnabled(boolean isEnabled) {
        findView(R.id.mCustom_preview).setEnabled(isEnabled);
        findView(R.id.non_mCustom).setEnabled(isEnabled);
    }

    /**
     * 播放切换
     */
    private void togglePlay() {
        if (videoView.isPlaying()) {
            pauseVideo();
        } else {
            startPlayback();
        }
    }

    @Override
    protected void onPause() {
        // Stops playback and blocks export while the screen is hidden; onResume turns export back
        // on.
        super.onPause();
        pauseVideo();
        setControlsEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setControlsEnabled(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On regaining focus, the play/pause icon is matched to the player's real state.
        if (hasFocus) {
            if (videoView.isPlaying()) {
                startPlayback();
            } else {
                pauseVideo();
            }
        }
    }

    /**
     * 播放
     */
    private void startPlayback() {
        videoView.start();
        playButton.setImageResource(R.drawable.veliteuisdk_tool_btn_edit_pause);
    }

    /***
     * 暂停播放
     */
    private void pauseVideo() {
        // The icon is reset even if the player was already stopped, so it cannot show pause on a
        // stopped video.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        playButton.setImageResource(R.drawable.veliteuisdk_tool_btn_edit_play);
    }

    /**
     * 设置压缩尺寸
     *
     * @param size 短边尺寸
     */
    private void setTargetSize(int size) {
        targetSize = size;
        float mAspectRatio = (float) mediaObject.getWidth() / mediaObject.getHeight();
        if (mAspectRatio > 1) {//横屏
            videoWidth = (int) (targetSize * mAspectRatio);
            videoHeight = targetSize;
        } else {
            videoWidth = targetSize;
            videoHeight = (int) (targetSize / mAspectRatio);
        }
    }

    /**
     * 进度变化
     *
     * @param time 视频播放时间
     */
    private void onProgress(int time) {
        // Called by both the player callback and manual seeks, so the bar and label stay in step.
        timeSeekBar.setProgress(time);
        playTimeText.setText(formatTime(time));
    }

    /**
     * 格式化mb
     *
     * @param bandWidth 带宽
     * @return 格式化带宽
     */
    private String formatMbps(float bandWidth) {
        // English locale keeps "." as the decimal mark whatever the device locale, for example
        // 1.50 instead of 1,50.
        return String.format(Locale.ENGLISH, "%.2f", bandWidth);
    }

    /**
     * 时间格式化
     *
     * @param time 时间
     * @return 格式化时间
     */
    private String formatTime(int time) {
        // Expects milliseconds, matching the time bar.
        return TimeFormatUtils.formatTime(time, true, true);
    }

    /**
     * 压缩回调
     */
    ICompressVideoCallback compressVideoCallback = new ICompressVideoCallback() {

        @Override
        public void onCompressComplete(String s) {
            // The callback after this returns the output path to the caller and closes the screen.
            compressing = false;
            handler.removeMessages(0x64);
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (cancelDialog != null) {
                cancelDialog.dismiss();
                cancelDialog = null;
            }
            // Hands the output path back as the "edit_result" extra with RESULT_OK.
            returnResult(s);
        }

        @Override
        public void onCompressError(String s) {
            compressing = false;
            handler.removeMessages(0x64);
            // The keep-screen-on flag is cleared here because the screen stays open after an
            // error.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (cancelDialog != null) {
                cancelDialog.dismiss();
                cancelDialog = null;
            }
        }

        @Override
        public void onCompressStart() {
            // The progress dialog is not opened here but only after the cover snapshot is ready,
            // through message 0x64.
            compressing = true;
            ThreadPoolUtils.executeEx(() -> {
                // Runs on a pool thread; the bitmap matches the preview's video size and is filled
                // from time 0.
                snapshotBitmap = Bitmap.createBitmap(videoView.getVideoWidth(), videoView.getVideoHeight(), Bitmap.Config.ARGB_8888);
                if (virtualVideo.getSnapshot(VideoCompressActivity.this, 0, snapshotBitmap, true)) {
                    // Removes any queued copy so only one request to show the dialog is pending.
                    handler.removeMessages(0x64);
                    handler.sendEmptyMessage(0x64);
                }
            });

        }

        @Override
        public void onProgress(int progress, int totalProgress) {
            // Progress that arrives before the dialog exists is dropped; the next update fills it
            // in.
            if (progressDialog != null) {
                progressDialog.setProgress(progress);
                progressDialog.setMax(totalProgress);
            }
        }
    };
    private Dialog cancelDialog = null;

    /**
     * 压缩
     */
    private void startCompress() {
        initCompressConfig();
        SdkEntry.onCompressVideo(this, mediaObject.getMediaPath(), compressVideoCallback);
    }

    private void returnResult(String path) {
        Intent intent = new Intent();
        intent.putExtra("edit_result", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 初始化压缩数据
     */
    private void initCompressConfig() {
        SdkService sdkService = BaseSdkEntry.getSdkService();
        if (sdkService != null) {
            // Uses software encoding, with the chosen bit rate, size and frame rate, and writes to
            // the compress save path.
            sdkService.initCompressConfiguration(new CompressConfiguration.Builder()
                    .enableHWCode(false)
                    .setBitRate(bitRate)
                    .setVideoSize(videoWidth, videoHeight)
                    .setFrameRate(frameRate)
                    .setSavePath(FileUtils2.getCompressSavePath()).get());
        }

    }

    /**
     * 初始化
     */
    private void init() {
        // If the intent has no scene, a toast is shown, the screen finishes and setup stops.
        initTitle(R.string.veliteuisdk_compress);

        scene = getIntent().getParcelableExtra("intent_extra_scene");
        if (null == scene) {
            showToast(R.string.veliteuisdk_no_media);
            finish();
            return;
        }
        mediaObject = scene.getAllMedia().get(0);
        // The added 0.0f makes the division floating point: 1080*1920 gives 0.5625.
        aspectRatio = (float) mediaObject.getWidth() / (mediaObject.getHeight() + +0.0f);
        previewFrame.setAspectRatio(aspectRatio);

        //资源加入到运行工具
        virtualVideo = new VirtualVideo();
        virtualVideo.addScene(scene);
        try {
            // Binds the scene to the preview view; a failure is only logged, leaving the preview
            // empty.
            virtualVideo.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
        /*获取原始视频帧率、码率等信息**/
        loadMetadata();
        // Checked after loadMetadata, because the smart preset computes its bit rate from
        // sourceBitRate.
        RadioButton radioButton = findView(R.id.rb_smart_mode);
        radioButton.setChecked(true);
    }

    /**
     * 加载元数据
     */
    private void loadMetadata() {
        // Reads the source's frame rate, bit rates and size, fills the source labels, bit-rate bar
        // and size labels, and shows a tip when the source rate is very low.
        VideoMetadataRetriever retriever = new VideoMetadataRetriever();
        retriever.setDataSource(mediaObject.getMediaPath());
        //帧率
        frameRate = Integer.parseInt(retriever.extractMetadata(4));
        sourceFrameRate = frameRate;
        //视频码率
        String rotation = retriever.extractMetadata(6);
        String tmpSourceBitRate = retriever.extractMetadata(1);
        // Bits per second to Mbps: 2,500,000 becomes 2.5.
        sourceBitRate = Integer.parseInt(tmpSourceBitRate) / 1000f / 1000f;
        //音频码率
        audioBitRate = Integer.parseInt(rotation) / 1000f / 1000f;
        //使用原视频宽高
        videoWidth = mediaObject.getWidth();
        videoHeight = mediaObject.getHeight();
        //当前码率默认与原始码率一致
        bitRate = sourceBitRate;
        //设置UI显示数据
        sourceBitRateLabel.setText(formatMbps(sourceBitRate) + "Mbps");
        sourceBitRateValue.setText(formatMbps(sourceBitRate) + "Mbps");
        sourceFrameLabel.setText(frameRate + "/s");
        sourceFrameValue.setText(frameRate + "/s");
        sourceSizeLabel.setText(videoWidth + "*" + videoHeight);
        sourceSizeValue.setText(videoWidth + "*" + videoHeight);
        if (videoWidth > videoHeight) {
            shortSide = videoHeight;
        } else {
            shortSide = videoWidth;
        }
        // Example: a 2.5 Mbps source gives max (2.5 - 0.2) * 100 = 230.
        bitRateSeekBar.setMax((int) ((sourceBitRate - 0.2f) * 100));
        bitRateSeekBar.setProgress((int) ((bitRate - 0.2f) * 100));
        bitRateText.setText(formatMbps(bitRate) + "Mbps");
        long mSourceFileSize = getSourceFileSize();
        // When the file size cannot be read, the original size is estimated in the same way as the
        // compressed size.
        if (mSourceFileSize > 0) {
            // Bytes to MB using 1024: 5,242,880 bytes gives 5.00 MB.
            originalSizeMb = (mSourceFileSize / 1024f) / 1024f;
        } else {
            originalSizeMb = (audioBitRate + bitRate) * mediaObject.getDuration() / 8;
        }

        String size = formatMbps(originalSizeMb) + "MB";
        oldSizeText.setText(size);
        updateEstimatedSize();
        // Below 0.5 Mbps the tip dialog offers only an OK that leaves the screen.
        if (sourceBitRate < 0.5f) {
            showBitRateTip();
        }
    }

    private void updateEstimatedSize() {
        // Megabits per second times duration divided by 8, capped at the original size: (0.128 +
        // 2) * 10 / 8 = 2.66, so compression never shows a larger file.
        newSizeMb = Math.min((audioBitRate + bitRate) * mediaObject.getDuration() / 8, originalSizeMb);
        newSizeText.setText(formatMbps(newSizeMb) + "M");
        customiseNewSizeText.setText(formatMbps(newSizeMb) + "M");
    }

    /**
     * Returns the source size in bytes, or 0 when it cannot be read, which makes loadMetadata fall
     * back to an estimate.
     */
    private long getSourceFileSize() {
        // Content URIs are measured through a read-only file descriptor, and plain paths through
        // File.length.
        if (PathUtils2.isUri(mediaObject.getMediaPath())) {
            ParcelFileDescriptor heicsFD = null;
            long size = 0;
            try {
                Uri uri = Uri.parse(mediaObject.getMediaPath());
                ContentResolver resolver = getContentResolver();
                heicsFD = resolver.openFileDescriptor(uri, "r");
                // getStatSize returns -1 when the size is unknown, which the caller's
                // greater-than-zero check also treats as unreadable.
                size = heicsFD.getStatSize();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The descriptor is closed on every path, and a failure while closing is ignored.
                if (heicsFD != null) {
                    try {
                        heicsFD.close();
                    } catch (IOException e) {
                    }
                }

            }
            return size;
        } else {
            File file = new File(mediaObject.getMediaPath());
            // File.length returns 0 for a missing file, which leads to the estimate.
            return file.length();
        }
    }

    /**
     * True until the fps panel has set its thumb once; see onSizeModeChanged.
     */
    private boolean initialFpsSetup = true;

    private void showBitRateTip() {
        DialogUtils.createMessageDialog(this,
                "",
                getString(R.string.veliteuisdk_bit_point),
                "",
                "",
                null,
                getString(R.string.veliteuisdk_album_dialog_ok),
                (DialogInterface.OnClickListener) (dialog, which) -> {
                    // OK sends the "action_filter_compress" local broadcast and then closes the
                    // screen; the dialog cannot be dismissed any other way.
                    LocalBroadcastManager.getInstance(VideoCompressActivity.this)
                            .sendBroadcast(new Intent("action_filter_compress"));
                    finish();
                }, false,
                null, Gravity.CENTER).show();
    }

    @Override
    protected void onBackClick() {
        // Title-bar back: stops playback and finishes through the base class with code 1, without
        // a confirmation.
        pauseVideo();
        finishWithResult(1);
    }

    @Override
    public ExportConfiguration getExportConfig() {
        // Export settings come from the SDK service, the same source that startExport uses for its
        // save directory.
        return BaseSdkEntry.getSdkService().getExportConfig();
    }

    @Override
    public void onExportClick() {
        pauseVideo();
        startCompress();
    }

    @Override
    protected void onDestroy() {
        // Releases the player and drops the scene references before the base class tears down.
        if (videoView != null) {
            videoView.cleanUp();
            videoView = null;
        }
        scene = null;
        mediaObject = null;
        super.onDestroy();
    }
}
