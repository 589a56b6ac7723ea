/*
 * Lets the user choose a fixed-length time window and a crop rectangle for the first media of a
 * Scene passed in the intent, then returns the edited Scene as the activity result. onCreate reads
 * the extras, caps the window length at the source duration and wires the trim view. initTrimState
 * then builds a VirtualVideo whose preview plays an uncropped copy of the media. When the player
 * reports it is prepared, the crop overlay is laid out and thumbnails are requested once through
 * the Handler. Trim-view callbacks write the chosen times into trimInfo, and confirming maps the
 * on-screen crop back to unrotated source coordinates before copying times, angle and flip onto
 * the source media.
 */
package com.dalrivio.lite.demo.ae;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vecore.PlayerControl;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.base.lib.ui.ExtButton;
import com.vecore.base.lib.ui.PreviewFrameLayout;
import com.vecore.exception.InvalidStateException;
import com.vecore.models.AspectRatioFitMode;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.vecore.utils.MiscUtils;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.TrimConfiguration;
import com.dalrivio.lite.R;
import com.dalrivio.lite.crop.CropView;
import com.dalrivio.publik.BaseActivity;
import com.pelvovik.model.VideoOb;
import com.dalrivio.publik.ui.extrangseekbar.VideoTrimFixedView;
import com.dalrivio.publik.utils.DialogUtils;
import com.dalrivio.publik.utils.PlayStateUtils;
import com.dalrivio.publik.utils.TimeUtils;

/**
 * Media Trim Page
 */
public class AETrimMediaActivity extends BaseActivity {
    private final String logTag = "AETrimMediaActivity";
    private VideoTrimFixedView trimView;
    /**
     * Window length in seconds, taken from the launch extra; onCreate caps it at the source
     * duration, and it is converted to milliseconds for the trim view.
     */
    private float fixedTrimDuration = 0f;
    /**
     * Supplies the confirm and cancel button texts, the cancel button colour and trimDuration1.
     */
    private TrimConfiguration trimConfig;

    /**
     * First media of the incoming scene; onTrimChanged reads it and the confirm button mutates it
     * before returning it.
     */
    private MediaObject sourceMedia;
    private Scene sourceScene;
    /**
     * Owned player model; initTrimState releases any previous one before creating a new one, and
     * onDestroy releases it.
     */
    private VirtualVideo virtualVideo;
    /**
     * Uncropped copy shown in the player; rotation and flip are applied to it, then copied back to
     * sourceMedia on confirm.
     */
    private MediaObject previewMedia;

    private VirtualVideoView videoView;
    private PreviewFrameLayout previewLayout;
    /**
     * Times in seconds: nStart/nEnd are window positions on the trim timeline, while rStart/rEnd
     * and TStart/TEnd are the same positions scaled by the media speed.
     */
    private VideoOb trimInfo;

    private CropView cropView;
    private TextView frontTimeText, behindTimeText, remainDurationText;
    private ImageView playStateIcon;
    private View rotateButton, resetButton;

    /**
     * Requested crop width/height ratio, 1 when the extra is absent; the crop view is given 1 :
     * 1/ratio.
     */
    private float cropAspectRatio = 1.0f;
    private int configTrimDuration = 2;
    /**
     * onCreate sets this to true and cropModeFixed to false, so initViews always takes the
     * movable-crop branch.
     */
    private boolean cropEnabled = false;
    private boolean cropModeFixed = true;
    private final boolean keepAspectEnabled = true;
    private float aspectRatio;
    /**
     * Crop rectangle in displayed (rotated) coordinates; onPlayerPrepared replaces it with a
     * freshly fitted rectangle when the crop is not fixed.
     */
    private RectF clipRect;
    /**
     * Display rotation in degrees; rotateMedia keeps it in 0..270 in steps of 90.
     */
    private int showAngle = 0;

    /**
     * One-shot flag so thumbnails are loaded only on the first onPlayerPrepared, not after later
     * rebuilds.
     */
    private boolean needsTrimFrames = true;
    private boolean needsSeekToStart;
    /**
     * Last position in ms that was actually sought, used to throttle scrubbing seeks.
     */
    private long lastSeekPosition;

    // ==================== Initialization ====================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();

        // Crop flags are set here because initViews reads them when it decides how to show the
        // crop view.
        cropEnabled = true;
        cropModeFixed = false;
        cropAspectRatio = intent.getFloatExtra("crop_aspectratio", 1.0f);

        super.onCreate(savedInstanceState);

        // Without an initialized SDK there is no trim configuration to read, so the page closes at
        // once.
        if (!BaseSdkEntry.isInitialized()) {
            Log.e(logTag, "onCreate: SdkEntry not initialized!");
            finish();
            return;
        }
        setContentView(R.layout.velite_activity_ae_trim_layout);

        trimView = (VideoTrimFixedView) findView(R.id.vtfv_fixed);

        needsTrimFrames = true;

        trimConfig = BaseSdkEntry.getSdkService().getTrimConfig();
        configTrimDuration = trimConfig.trimDuration1;
        // Defaults to a 1-second window when the launcher gave no duration.
        fixedTrimDuration = intent.getFloatExtra("param_singlefixtrim_duration", 1.0f);

        // A missing scene closes the page with a toast, so every later step can assume sourceScene
        // is set.
        sourceScene = intent.getParcelableExtra("intent_extra_scene");
        if (sourceScene == null) {
            Log.w(logTag, "Trim media object not exists!");
            showToast(R.string.veliteuisdk_file_not_found);
            finish();
            return;
        }

        // Requires the scene to hold at least one media; only the first is edited and returned.
        sourceMedia = sourceScene.getAllMedia().get(0);
        // Converts any existing crop into rotated display space; when the angle is non-zero the
        // media must already have a clip rectangle.
        clipRect = mapClipRectByAngle(sourceMedia);
        showAngle = sourceMedia.getShowAngle();
        sourceMedia.setShowAngle(showAngle);

        // If duration is larger than source, use source duration
        final float srcDuration = VirtualVideo.getMediaInfo(sourceMedia.getMediaPath(), null);
        if (srcDuration > 0) {
            fixedTrimDuration = Math.min(srcDuration, fixedTrimDuration);
        }

        // A VideoOb left on the media by an earlier trim restores the previous times; null makes
        // initTrimState build one.
        trimInfo = (VideoOb) sourceMedia.getTag();

        aspectRatio = ((float) sourceMedia.getWidth()) / ((float) sourceMedia.getHeight());
        cropEnabled = true;
        showAngle = sourceMedia.getShowAngle();

        // Seek events are throttled, range changes update trimInfo and the labels, and pause
        // requests stop the preview.
        trimView.setListener(new VideoTrimFixedView.OnTrimListener() {
            @Override
            public void OnSeek(long ms) {
                seekToTrimPosition(ms);
            }

            @Override
            public void OnChanged(long startMs, long endMs) {
                onTrimChanged(startMs, endMs);
            }

            @Override
            public void OnPause() {
                pauseVideo();
            }
        });

        // Views must be found before initTrimState, because rebuildPreview uses videoView.
        initViews();
        setResetSelected(false);
        initTrimState();
    }

    private MediaObject buildPreviewMedia() {
        // The copy has its crop and show rectangle cleared so the player shows the full frame, and
        // the crop overlay picks the region instead.
        MediaObject newMedia = sourceMedia.copy();
        newMedia.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
        // Clear any existing crop
        newMedia.setClipRectF(null);
        newMedia.setShowRectF(null);
        newMedia.setShowAngle(showAngle);
        return newMedia;
    }

    /**
     * Map clipRect to match showAngle rotation
     */
    private RectF mapClipRectByAngle(MediaObject media) {
        // Maps the source crop into the frame as displayed at the media's angle; angles other than
        // 90, 180 and 270 copy it unchanged. Example at 90 with width 1920 and crop
        // (100,200,500,600): left=200, top=1920-500=1420, right=200+400=600, bottom=1420+400=1820.
        RectF newClipRect = media.getClipRectF();
        if (media.getShowAngle() != 0) {
            // Rotate clip rect based on angle
            int w = media.getWidth();
            int h = media.getHeight();
            RectF rotated = new RectF();
            if (media.getShowAngle() == 90) {
                rotated.set(newClipRect.top, w - newClipRect.right,
                        newClipRect.top + newClipRect.height(),
                        w - newClipRect.right + newClipRect.width());
            } else if (media.getShowAngle() == 180) {
                rotated.set(w - newClipRect.right, h - newClipRect.bottom,
                        w - newClipRect.right + newClipRect.width(),
                        h - newClipRect.bottom + newClipRect.height());
            } else if (media.getShowAngle() == 270) {
                rotated.set(h - newClipRect.bottom, newClipRect.left,
                        h - newClipRect.bottom + newClipRect.height(),
                        newClipRect.left + newClipRect.width());
            } else {
                rotated.set(newClipRect);
            }
            newClipRect = new RectF(rotated);
        } else {
            newClipRect = new RectF(newClipRect);
        }
        return newClipRect;
    }

    /**
     * Rebuild preview with current configuration.
     */
    private void rebuildPreview() {
        // Both the view and the model are cleared before a new scene is added; previewMedia is
        // replaced, so flips applied to the old copy do not carry over.
        videoView.reset();
        virtualVideo.reset();

        Scene scene = VirtualVideo.createScene();
        previewMedia = buildPreviewMedia();
        // The preview spans the whole media; onGetCurrentPosition keeps playback inside the trim
        // window.
        previewMedia.setTimeRange(0, previewMedia.getIntrinsicDuration());
        scene.addMedia(previewMedia);

        virtualVideo.addScene(scene);
        try {
            videoView.setAutoRepeat(true);
            videoView.setPreviewAspectRatio(0);
            virtualVideo.build(videoView);
        } catch (InvalidStateException e1) {
            e1.printStackTrace();
        }
    }

    private void initViews() {
        // Looked up first, because the crop listener and setResetSelected use it.
        resetButton = findView(R.id.tvResetAll);

        rotateButton = findView(R.id.btnRotate);
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotateMedia();
            }
        });

        final String cancelTxt = trimConfig.buttonCancelText;
        final String sureTxt = trimConfig.buttonConfirmText;
        final int co = trimConfig.buttonColor;

        previewLayout = (PreviewFrameLayout) findView(R.id.rlPreview_player);
        videoView = (VirtualVideoView) findView(R.id.epvPreview);
        cropView = (CropView) findView(R.id.cvVideoCrop);

        if (cropEnabled) {
            if (cropModeFixed) {
                cropView.setVisibility(View.GONE);
            } else {
                cropView.setVisibility(View.VISIBLE);
                cropView.setCanMove(true);
                cropView.setIcropListener(new CropView.ICropListener() {
                    @Override
                    public void onMove() {
                        if (resetButton.isSelected()) {
                            return;
                        }
                        // Marks the reset button once the crop differs in size from the preview
                        // media's unrotated pixel size; after that the early return skips the
                        // check.
                        if (cropView.getCrop().width() != previewMedia.getWidth() ||
                                cropView.getCrop().height() != previewMedia.getHeight()) {
                            setResetSelected(true);
                        }
                    }

                    @Override
                    public void onPlayState() {
                        togglePlayback();
                    }
                });
            }
        } else {
            cropView.setVisibility(View.GONE);
        }

        previewLayout.setAspectRatio(aspectRatio);
        videoView.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
        videoView.setBackgroundColor(getResources().getColor(R.color.veliteuisdk_black));

        // A colour of 0 leaves the layout's default cancel background.
        if (co != 0) {
            findView(R.id.public_menu_cancel).setBackgroundColor(co);
        }
        // A null text keeps the layout's button; a custom text also removes the button's icons.
        if (sureTxt != null) {
            ExtButton eb = (ExtButton) findView(R.id.ebtnSure);
            eb.setText(sureTxt);
            eb.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        if (cancelTxt != null) {
            ExtButton eb = (ExtButton) findView(R.id.ebtnCancel);
            eb.setText(cancelTxt);
            eb.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        previewLayout.setOnClickListener(previewClickListener);
        playStateIcon = (ImageView) findView(R.id.ivPlayerState);
        playStateIcon.setOnClickListener(previewClickListener);

        remainDurationText = (TextView) findView(R.id.tvRemainDuration);
        frontTimeText = (TextView) findView(R.id.tvInterceptFrontTime);
        behindTimeText = (TextView) findView(R.id.tvInterceptBehindTime);

        videoView.setOnPlaybackListener(playerListener);
    }

    // ==================== Start ====================

    private void initTrimState() {
        if (trimInfo == null) {
            // With no earlier trim, all three start/end pairs start out as the media's current
            // trim bounds.
            trimInfo = new VideoOb(
                    sourceMedia.getTrimStart(),
                    sourceMedia.getTrimEnd(),
                    sourceMedia.getTrimStart(),
                    sourceMedia.getTrimEnd(),
                    sourceMedia.getTrimStart(),
                    sourceMedia.getTrimEnd(),
                    0, null, 0
            );
        }
        // Applies the stored source times before the preview is built.
        sourceMedia.setTimeRange(trimInfo.TStart, trimInfo.TEnd);

        // Only a reset reaches this branch; the first call comes before any VirtualVideo exists.
        if (virtualVideo != null) {
            videoView.reset();
            virtualVideo.release();
        }
        virtualVideo = new VirtualVideo();
        rebuildPreview();
    }

    static void launch(final Context act, final Scene scene, final float duration,
                       final float aspectRatio, final int requestCode) {
        // act must be an Activity because of the cast below; the result arrives in its
        // onActivityResult with requestCode. The extra keys match the ones onCreate reads.
        final Intent i = new Intent(act, AETrimMediaActivity.class);
        i.putExtra("intent_extra_scene", scene);
        i.putExtra("crop_aspectratio", aspectRatio);
        i.putExtra("param_singlefixtrim_duration", duration);
        ((Activity) act).startActivityForResult(i, requestCode);
    }

    // ==================== Rotation ====================

    /**
     * 旋转视频画面
     */
    private void rotateMedia() {
        // Pauses, drops the stored crop and advances the angle by 90 with wrap-around (270 becomes
        // 0); the loading dialog is dismissed in onPlayerPrepared or onPlayerError.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        clipRect.setEmpty();
        showAngle += 90;
        showAngle = showAngle % 360;
        DialogUtils.showLoading(this, R.string.veliteuisdk_isloading);
        rebuildPreview();
    }


    /**
     * 旋转剪切区域
     */
    private void rotateClip() {
        if (previewMedia == null) {
            return;
        }
        // Rotates the preview copy in place by a further 90 degrees without a modulo and rebuilds
        // only the view, not the scene.
        int angle = previewMedia.getShowAngle();
        previewMedia.setShowRectF(null);
        previewMedia.setClipRectF(null);
        previewMedia.setShowAngle(angle + 90);
        // Keeps the current crop relative to the photo bounds, as computed by
        // TimeUtils.getRelativeRect.
        clipRect = TimeUtils.getRelativeRect(cropView.getCrop(), cropView.getPhoto());

        cropView.setVisibility(View.GONE);
        int previewWidth, previewHeight;
        // When the frame is turned sideways, width and height swap so the layout matches what is
        // shown; e.g. 1920x1080 gives 1080/1920 = 0.5625.
        if (isLandRotate()) {
            previewWidth = previewMedia.getHeight();
            previewHeight = previewMedia.getWidth();
        } else {
            previewWidth = previewMedia.getWidth();
            previewHeight = previewMedia.getHeight();
        }

        double aspectRatio = previewWidth / ((double) previewHeight);
        previewLayout.setAspectRatio(aspectRatio);
        videoView.build();
        videoView.seekTo(trimInfo.nStart);
    }

    /**
     * Takes milliseconds; the third label shows the window length end - start.
     */
    private void updateTimeLabels(long start, long end) {
        frontTimeText.setText(formatTime((int) start));
        behindTimeText.setText(formatTime((int) end));
        remainDurationText.setText(formatTime((int) (end - start)));
    }

    // ==================== Playback ====================

    private void togglePlayback() {
        // Raises the icon above its sibling views before the play state changes.
        playStateIcon.bringToFront();
        if (videoView.isPlaying()) {
            pauseVideo();
        } else {
            if (needsSeekToStart) {
                videoView.seekTo(trimInfo.nStart);
                needsSeekToStart = false;
            }
            startPlayback();
        }
    }

    /**
     * Start playback
     */
    private void startPlayback() {
        videoView.start();
        PlayStateUtils.onStartPlay(this, playStateIcon);
    }

    // ==================== Trim callbacks ====================

    private void onTrimChanged(long startMs, long endMs) {
        // Callbacks that arrive before the media and trimInfo exist are ignored.
        if (sourceMedia == null || trimInfo == null) {
            return;
        }
        // Timeline positions are stored as-is, and source times are scaled by speed. Example:
        // start 2000 ms at speed 2.0 gives nStart 2.0 s, rStart and TStart 4.0 s.
        trimInfo.nStart = TimeUtils.longMs2s(startMs);
        trimInfo.nEnd = TimeUtils.longMs2s(endMs);
        float speed = sourceMedia.getSpeed();
        trimInfo.rStart = TimeUtils.ms2s((int) (startMs * speed));
        trimInfo.rEnd = TimeUtils.ms2s((int) (endMs * speed));
        trimInfo.TStart = TimeUtils.ms2s((int) (startMs * speed));
        trimInfo.TEnd = TimeUtils.ms2s((int) (endMs * speed));
        updateTimeLabels(startMs, endMs);
    }

    // ==================== Frame extraction ====================

    private final int MSG_REFRESH_FRAMES = 106;

    private void refreshTrimFrames(MediaObject media) {
        // Thumbnail aspect comes from the decoded size the player reports.
        float aspectRatio = (0f + videoView.getVideoWidth()) / videoView.getVideoHeight();
        // A separate local VirtualVideo used only for thumbnails; it is distinct from the preview
        // field.
        VirtualVideo virtualVideo = new VirtualVideo();
        Scene scene = VirtualVideo.createScene();
        // The copy has its crop removed and spans the full duration, so the strip covers the whole
        // clip.
        MediaObject fastMediaObject = sourceMedia.copy();
        fastMediaObject.setClipRect(null);
        fastMediaObject.setTimeRange(0, fastMediaObject.getIntrinsicDuration());
        scene.addMedia(fastMediaObject);
        virtualVideo.addScene(scene);
        if (trimInfo != null) {
            // The trim view gets the window length and, when trimInfo exists, the initial start,
            // both in ms.
            trimView.setVirtualVideoWithStart(aspectRatio, virtualVideo,
                    TimeUtils.s2ms(fixedTrimDuration),
                    TimeUtils.s2ms(trimInfo.TStart));
        } else {
            trimView.setVirtualVideo(aspectRatio, virtualVideo,
                    TimeUtils.s2ms(fixedTrimDuration));
        }
        trimView.loadThumbnails();
        // Moves the preview 0.25 s past the window start once thumbnails are requested.
        videoView.seekTo(trimInfo.nStart + 0.25f);
    }

    /**
     * Handles the thumbnail request; msg.obj carries a media copy made in onPlayerPrepared.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_FRAMES) {
                refreshTrimFrames((MediaObject) msg.obj);
            }
        }
    };

    // ==================== Player callbacks ====================

    private final PlayerControl.PlayerListener playerListener = new PlayerControl.PlayerListener() {
        private boolean firstLoad = true;

        @Override
        public void onGetCurrentPosition(float ms) {
            // Player positions arrive in seconds. More than 50 ms before the start, or past the
            // end, jumps back to the start, so playback loops inside the window; e.g. a 3.0-6.0 s
            // window at 6.02 s seeks to 3.0.
            int time = TimeUtils.s2ms(ms);
            if (time < TimeUtils.s2ms(trimInfo.nStart) - 50) {
                videoView.seekTo(trimInfo.nStart);
            }
            if (time > TimeUtils.s2ms(trimInfo.nEnd)) {
                videoView.seekTo(trimInfo.nStart);
            }
            trimView.setProgress(time);
        }

        @Override
        public void onPlayerCompletion() {
            // Returns to the speed-scaled start and shows the play icon again.
            videoView.seekTo(trimInfo.rStart);
            playStateIcon.setImageResource(R.drawable.veliteuisdk_btn_play);
            playStateIcon.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean onPlayerError(int what, int extra) {
            Log.e(logTag, "Player error:" + what + "," + extra);
            // The loading dialog opened by rotation would otherwise stay on screen after a
            // failure.
            DialogUtils.dismissLoading();
            showToast(R.string.veliteuisdk_preview_error);
            return false;
        }

        @Override
        public void onPlayerPrepared() {
            // Matches the preview layout to the decoded frame size.
            updateAspectRatio(videoView.getVideoWidth(), videoView.getVideoHeight());
            if (trimInfo != null) {
                updateTimeLabels(TimeUtils.s2ms(trimInfo.nStart),
                        TimeUtils.s2ms(trimInfo.nEnd));
            }
            if (!cropModeFixed) {
                RectF originalRectF;
                RectF oldClipRect;
                // The full frame in displayed orientation, with dimensions swapped when the media
                // is turned sideways.
                if (previewMedia.checkIsLandRotate()) {
                    originalRectF = new RectF(0, 0, previewMedia.getHeight(), previewMedia.getWidth());
                } else {
                    originalRectF = new RectF(0, 0, previewMedia.getWidth(), previewMedia.getHeight());
                }
                Rect rect = new Rect();
                // MiscUtils.fixClipRect fills rect from cropAspectRatio and the displayed frame
                // size; this replaces any crop set by rotate or mirror.
                if (previewMedia.checkIsLandRotate())
                    MiscUtils.fixClipRect(cropAspectRatio, previewMedia.getHeight(), previewMedia.getWidth(), rect);
                else
                    MiscUtils.fixClipRect(cropAspectRatio, previewMedia.getWidth(), previewMedia.getHeight(), rect);

                oldClipRect = new RectF(rect);
                RectF newClipRect = new RectF(oldClipRect);
                clipRect = newClipRect;

                RectF finalOriginalRectF = originalRectF;
                // Runs 300 ms later on the handler: it lays out the crop view from clipRect,
                // applies the ratio, shows the view and dismisses loading.
                handler.postDelayed(() -> {
                    cropView.initialize(clipRect, finalOriginalRectF, 0);
                    cropView.applyAspect(1.0f, 1.0f / cropAspectRatio);
                    if (!firstLoad) {
                        cropView.setLockSize(true);
                    }
                    cropView.setCanMove(true);

                    cropView.setVisibility(View.VISIBLE);
                    DialogUtils.dismissLoading();
                }, 300);
            } else {
                cropView.setVisibility(View.VISIBLE);
                DialogUtils.dismissLoading();
            }

            // The flag is cleared before the request, so later prepares after rotate or reset do
            // not reload thumbnails.
            if (needsTrimFrames) {
                needsTrimFrames = false;
                MediaObject media = sourceMedia.copy();
                media.setTimeRange(trimInfo.TStart, trimInfo.TEnd);
                handler.sendMessage(handler.obtainMessage(MSG_REFRESH_FRAMES, media));
            }
        }
    };

    private boolean isLandRotate() {
        return previewMedia.checkIsLandRotate();
    }


    private void seekToTrimPosition(long ms) {
        final int time = (int) ms;
        // Seeks only near the start (under 500 ms) or after moving more than 150 ms from the last
        // seek; e.g. last 2000, new 2100 is skipped, new 2200 seeks.
        if (time < 500 || Math.abs(lastSeekPosition - time) > 150) {
            if (videoView != null) {
                videoView.seekTo(TimeUtils.ms2s(time));
            }
            lastSeekPosition = time;
        }
    }

    private void setResetSelected(boolean b) {
        // A selected reset button signals that the user has edits that can be undone.
        resetButton.setSelected(b);
    }

    private final View.OnClickListener previewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            togglePlayback();
        }
    };

    private void applyFlip(boolean b) {
        // true flips vertically and false flips horizontally; the view is rebuilt and returned to
        // 0.
        if (b) {
            previewMedia.setFlipType(TimeUtils.getFlipVertical(previewMedia));
        } else {
            previewMedia.setFlipType(TimeUtils.getFlipHorizontal(previewMedia));
        }
        videoView.build();
        videoView.seekTo(0);
    }

    private void updateAspectRatio(int videoWidth, int videoHeight) {
        // Float division, so a 1920x1080 video gives about 1.778.
        double aspectRatio = videoWidth / (videoHeight + 0.0f);
        previewLayout.setAspectRatio(aspectRatio);
    }

    // ==================== Lifecycle ====================

    private void pauseVideo() {
        // The play icon is shown even if the player was already paused.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        playStateIcon.setImageResource(R.drawable.veliteuisdk_btn_play);
        playStateIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Confirm and cancel both close through here, so they share the fade transition.
        finish();
        overridePendingTransition(R.anim.veliteuisdk_alpha_in,
                R.anim.veliteuisdk_alpha_out);
    }


    // ==================== Click handler ====================

    @Override
    public void clickView(View v) {
        super.clickView(v);
        int vid = v.getId();
        // Every button pauses the preview before acting.
        pauseVideo();

        if (vid == R.id.btnRight) {
            // 确认按钮：将剪切结果写回 scene
            RectF newClipRect;
            // The crop is in displayed coordinates; null or empty leaves the source's existing
            // clip untouched.
            RectF clipRect = cropView.getCrop();
            if (clipRect == null || clipRect.isEmpty()) {
                // 未设置剪切区域，使用全画幅
            } else {
                // 计算原始画幅的剪切区域
                int sw = sourceMedia.getWidth();
                int sh = sourceMedia.getHeight();
                // Takes the angle actually displayed, including any extra turns from rotateClip.
                showAngle = previewMedia.getShowAngle();
                // Inverse of mapClipRectByAngle. Example at 90 with width 1920 and crop
                // (200,1420,600,1820): left=1920-1820=100, top=200, right=500, bottom=600. Other
                // angles, such as 0 or 360, copy the crop directly.
                if (showAngle == 90) {
                    newClipRect = new RectF(sw - clipRect.bottom, clipRect.left,
                            sw - clipRect.bottom + clipRect.height(),
                            clipRect.left + clipRect.width());
                } else if (showAngle == 180) {
                    newClipRect = new RectF(sw - clipRect.right, sh - clipRect.bottom,
                            sw - clipRect.right + clipRect.width(),
                            sh - clipRect.bottom + clipRect.height());
                } else if (showAngle == 270) {
                    newClipRect = new RectF(clipRect.top, sh - clipRect.right,
                            clipRect.top + clipRect.height(),
                            sh - clipRect.right + clipRect.width());
                } else {
                    newClipRect = new RectF(clipRect.left, clipRect.top,
                            clipRect.right, clipRect.bottom);
                }
                sourceMedia.setClipRectF(newClipRect);
            }

            // 同步 trim 时间
            if (trimInfo != null) {
                // The returned range uses the timeline positions nStart/nEnd.
                sourceMedia.setTimeRange(trimInfo.nStart, trimInfo.nEnd);
            }

            Intent data = new Intent();
            // The result is a new Scene holding only this media, returned under the same key as
            // the input.
            sourceMedia.setShowAngle(showAngle);
            sourceMedia.setFlipType(previewMedia.getFlipType());
            Scene scene = new Scene();
            scene.addMedia(sourceMedia);
            data.putExtra("intent_extra_scene", scene);
            setResult(Activity.RESULT_OK, data);
            onBackPressed();

        } else if (vid == R.id.btnLeft) {
            setResult(Activity.RESULT_CANCELED);
            onBackPressed();

        } else if (vid == R.id.tvResetAll) {
            // Hides the crop overlay and rebuilds the player from the current showAngle and
            // trimInfo; the crop is re-laid out when the player is prepared.
            cropModeFixed = false;
            cropView.setVisibility(View.GONE);
            initTrimState();
            setResetSelected(false);

        } else if (vid == R.id.ivRotate) {
            cropModeFixed = false;
            rotateClip();
            setResetSelected(true);

        } else if (vid == R.id.ivMirrorUpdown) {
            // Reflects the crop across the photo's horizontal centre line, truncated to whole
            // pixels; e.g. photo height 1080, top 100, height 400 gives bottom 980, top 580. Needs
            // clipRect to be non-null.
            RectF clipRect = new RectF(cropView.getCrop());
            clipRect.set(cropView.getCrop());
            float bottom = (int) (cropView.getPhoto().height() - clipRect.top);
            float top = (int) (bottom - clipRect.height());
            clipRect.set(clipRect.left, top, clipRect.right, bottom);
            this.clipRect.set(clipRect);
            applyFlip(true);
            setResetSelected(true);

        } else if (vid == R.id.ivMirrorLeftright) {
            // Same reflection across the vertical centre line: right = photoWidth - left, and left
            // = right - width.
            RectF clipRect = new RectF(cropView.getCrop());
            clipRect.set(cropView.getCrop());
            float right = (int) (cropView.getPhoto().width() - clipRect.left);
            float left = (int) (right - clipRect.width());
            clipRect.set(left, clipRect.top, right, clipRect.bottom);
            this.clipRect.set(clipRect);
            applyFlip(false);
            setResetSelected(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Guards against calls after onDestroy has cleared videoView.
        if (videoView != null) {
            pauseVideo();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops and cleans the view, releases the model, then recycles the trim view; the fields
        // are nulled so later null checks see them as gone.
        if (videoView != null) {
            videoView.stop();
            videoView.cleanUp();
            videoView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
        if (trimView != null) {
            trimView.recycle();
            trimView = null;
        }
        super.onDestroy();
    }

    private String formatTime(int ms) {
        // Negative durations are shown as 0.
        return com.dalrivio.publik.utils.TimeFormatUtils.format(Math.max(0, ms), true, true);
    }
}
