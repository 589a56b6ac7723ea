/*
 * Runs a screen that lets the user trim a video's time range, rotate, flip and crop it, set its
 * original audio mix, or swap in other media, and then returns the edited MediaObject as a
 * one-item list under "edit_result". onCreate reads the Scene extra, then initViews wires the
 * player, range-bar and volume listeners before setupMedia calls init. init calls prepareSegments
 * and then rebuildVideo to build the preview. segmentHistory is shared by these methods, and only
 * its last entry, a flat list of start/end seconds, drives rebuilding, thumbnails and the duration
 * sum. When the player is prepared, the range bar is set up and a still frame is made on a
 * background thread; crop gestures on that frame are turned into source-pixel rectangles through
 * toClipRect and rotateRect.
 */
package com.dalrivio.lite.demo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.vecore.PlayerControl;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.base.lib.ui.PreviewFrameLayout;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.exception.InvalidStateException;
import com.vecore.models.FlipType;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.models.Scene;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.lite.R;
import com.dalrivio.lite.demo.cliputil.ClipImageView;
import com.dalrivio.lite.ui.extrangseekbar.InterceptToolTrimRangeSeekbarPlus;
import com.dalrivio.publik.BaseActivity;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.model.VideoOb;
import com.dalrivio.publik.ui.VideoThumbNailAlterView;
import com.dalrivio.publik.ui.extrangseekbar.RangSeekBarBase;
import com.dalrivio.publik.utils.DialogUtils;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.dalrivio.publik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ClipVideoImgActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the music-album flag. When the flag is set, confirming skips the
     * segment rebuild and returns the media with only its angle, flip and crop applied.
     */
    private static final String _MUSIC_ALBUM = "_music_album";
    /**
     * Minimum gap in milliseconds between two snapshot-triggered rebuilds in resumePlayback.
     */
    private static final int _MIN_INTERVAL = 2000;
    /**
     * Margin in milliseconds kept before the trim end in onGetCurrentPosition. For example, with
     * nEnd at 5 s, playback is stopped once the position reaches 4950 ms.
     */
    private static final int _POSITION_PLAY_COMPLETION = 50;
    /**
     * Request code for the replace-media picker; onActivityResult only handles results that carry
     * this code.
     */
    private static final int _REQUEST_REPLACE = 30;
    private PreviewFrameLayout previewFrame;
    private ClipImageView clipImageView;

    private View videoRotateButton;
    private TextView resetButton;
    private SeekBar volumeSeekBar;
    private TextView mixFactorText;
    private ImageView playButton;
    private TextView endTimeText;
    private TextView remainDurationText;
    private TextView startTimeText;
    private VideoThumbNailAlterView thumbnailView;
    private InterceptToolTrimRangeSeekbarPlus trimSeekBar;
    private VirtualVideoView previewView;
    /**
     * Seconds at which the first segment of the latest history entry starts. rebuildVideo sets it,
     * and it is added to range-bar times to form videoOb.TStart and TEnd.
     */
    private float startOffset = 0;
    private boolean musicAlbum;
    private MediaObject mediaObject;
    private VirtualVideo virtualVideo;
    private VideoOb videoOb;
    private Scene scene = null;
    private float totalDuration = 0;
    /**
     * Mode reported by the range bar's beginTouch. Modes 1 and 2 move the range's minimum and
     * maximum and update the trim, mode 3 only moves the play position, and 0 means no drag.
     */
    private int touchMode;
    /**
     * True until the first onPlayerPrepared after setup. Only then are the range bar's duration
     * and full selection set; a replace sets it to true again.
     */
    private boolean firstPrepare = true;
    /**
     * Default mix factor. init also puts it in place when the media reports a mix factor of 100.
     */
    private final int originalMixFactor = 30;
    private int mixFactor = originalMixFactor;
    private int defaultMixFactor = originalMixFactor;
    /**
     * Makes thumbnails load once, on the next prepare. A replace with a video sets it to true
     * again.
     */
    private boolean thumbnailPending = true;

    /**
     * 剪切的时候的一些参数
     */
    private boolean modified = false;
    /**
     * Width-to-height ratio of the media as shown, already inverted for 90 and 270 degree turns.
     */
    private float aspectRatio = 1;
    /**
     * Each entry alternates start and end times in seconds; only the last entry is read.
     */
    private ArrayList<ArrayList<Float>> segmentHistory = new ArrayList<>();// 设置剪切过后，界面显示剪切后的视频
    /**
     * prepareSegments fills this list and appends the same list object to segmentHistory as its
     * newest entry.
     */
    private ArrayList<Float> currentSegments = new ArrayList<>(); // 当前的保存片段
    /**
     * Rotation in degrees: 0, 90, 180 or 270, stepped by 90 on each rotate click.
     */
    private int showAngle = 0;
    private FlipType flipType = FlipType.FLIP_TYPE_NONE;
    /**
     * Still frame shown in clipImageView as the image to crop. generateSnapshot sets it off the
     * main thread, and recycleSnapshot releases it.
     */
    private Bitmap snapshot;
    /**
     * MediaObject of the last scene built by rebuildVideo. Flips and live crop changes are applied
     * to it so the preview updates without a rebuild.
     */
    private MediaObject clipMedia;
    private ExecutorService executorService;

    /**
     * Asks before leaving. Cancel keeps the screen open; confirm finishes without setting a
     * result, so every edit is dropped.
     */
    private void showCancelDialog() {
        DialogUtils.createAlertDialog(this, getString(R.string.veliteuisdk_dialog_tips), getString(R.string.veliteuisdk_cancel_all_changed),
                getString(R.string.veliteuisdk_cancel),
                (dialog, which) -> doNothing(dialog, which),
                getString(R.string.veliteuisdk_sure),
                (dialog, which) -> onExitConfirm(dialog, which), false, null).show();
    }

    private static void doNothing(DialogInterface dialog, int which) {
    }

    /**
     * Inputs are range-bar milliseconds, and negatives are clamped to 0. For example, start 1000
     * and end 4500 show 3500 ms as the duration to intercept.
     */
    private void updateTimeTexts(long start, long end) {
        remainDurationText.setText(getString(R.string.veliteuisdk_to_intercept) + formatTime((int) Math.max(0, end - start)));
        endTimeText.setText(formatTime((int) Math.max(0, end)) + "");
        startTimeText.setText(formatTime((int) Math.max(0, start)) + "");
    }

    /**
     * While paused, the start point depends on the last handle moved. For the max handle (mode 2)
     * play starts 3 s before the range end: a max of 10000 seeks to 7000, and a max of 2500 seeks
     * to 0. For the min handle (mode 1) play starts at the range start.
     */
    private void togglePlay() {
        if (previewView.isPlaying()) {
            pauseVideo();
        } else {
            if (touchMode == 2) {
                if (trimSeekBar.getSelectedMaxValue() - 3000 > 0) {
                    seekTo(trimSeekBar.getSelectedMaxValue() - 3000);
                } else {
                    seekTo(0);
                }
            } else if (touchMode == 1) {
                seekTo(trimSeekBar.getSelectedMinValue());
            }
            trimSeekBar.setProgressMode(0);
            resumePlayback();
        }
    }

    /**
     * When a snapshot exists and more than 2000 ms have passed since the last time this branch
     * ran, the crop is saved into mediaObject and the preview is rebuilt first. The current
     * position is then re-applied before playback starts.
     */
    private void resumePlayback() {
        if (snapshot != null && System.currentTimeMillis() - lastSnapshotTime > _MIN_INTERVAL) {
            lastSnapshotTime = System.currentTimeMillis();
            saveClipRect();
            rebuildVideo();
        }
        float currentPosition = previewView.getCurrentPosition();
        previewView.seekTo(currentPosition);
        trimSeekBar.setPlayingStatus(true);
        startPlayback();
        playButton.setImageResource(R.drawable.veliteuisdk_tool_btn_edit_pause);
    }

    /**
     * start and end are range-bar milliseconds. nStart and nEnd are those times converted to
     * seconds; rStart and rEnd are scaled by the media speed; TStart and TEnd add startOffset. For
     * example, with speed 2 and start 2000 ms, rStart is converted from 4000 ms and TStart is that
     * value plus startOffset. Nothing is written until both mediaObject and videoOb exist.
     */
    private void updateTrimRange(long start, long end) {
        if (mediaObject != null && videoOb != null) {
            videoOb.nStart = TimeUtils.msToSeconds(start);
            videoOb.nEnd = TimeUtils.msToSeconds(end);
            float speed = mediaObject.getSpeed();
            videoOb.rStart = TimeUtils.millisToSeconds((int) (start * speed));
            videoOb.rEnd = TimeUtils.millisToSeconds((int) (end * speed));
            videoOb.TStart = TimeUtils.millisToSeconds((int) (start * speed)) + startOffset;
            videoOb.TEnd = TimeUtils.millisToSeconds((int) (end * speed)) + startOffset;
            updateTimeTexts(start, end);
        }
    }

    /**
     * Setting the field to null after recycling lets later null checks request a new frame.
     */
    private void recycleSnapshot() {
        if (snapshot != null) {
            snapshot.recycle();
            snapshot = null;
        }
    }

    /**
     * Posted to the view's queue so the image is cleared on the UI thread after the current event
     * has been handled.
     */
    private void clearClipImageAsync() {
        clipImageView.post(() -> clearClipImage());
    }

    private void finishWithResult(MediaObject media) {
        ArrayList<MediaObject> mediaObjects = new ArrayList<>();
        Intent intent = new Intent();
        mediaObjects.add(media);
        intent.putParcelableArrayListExtra("edit_result", mediaObjects);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The range bar works in milliseconds, while the player seeks in seconds.
     */
    private void seekTo(long millis) {
        previewView.seekTo(TimeUtils.msToSeconds(millis));
    }

    /**
     * The reset button's selected state mirrors the modified flag, and the reset-all click does
     * nothing while the flag is false.
     */
    private void setModified(boolean state) {
        modified = state;
        if (modified){
            resetButton.setSelected(true);
        }else {
            resetButton.setSelected(false);
        }
    }

    /**
     * Moves clipMedia to its next vertical or horizontal flip type and stores the result in
     * flipType so that later rebuilds and snapshots reuse it. The preview is then rebuilt and
     * returned to its position before the flip.
     */
    private void flipMedia(boolean vertical) {
        setModified(true);
        if (vertical) {
            clipMedia.setFlipType(TimeUtils.nextVerticalFlipType(clipMedia));
        } else {
            clipMedia.setFlipType(TimeUtils.nextHorizontalFlipType(clipMedia));
        }
        flipType = clipMedia.getFlipType();
        float currentPosition = previewView.getCurrentPosition();
        previewView.build();
        previewView.seekTo(currentPosition);
    }

    /**
     * Wall-clock time of the last snapshot-triggered rebuild in resumePlayback, used to throttle
     * rebuilds to _MIN_INTERVAL.
     */
    long lastSnapshotTime;

    /**
     * Playback hides the crop overlay; pauseVideo shows it again.
     */
    private void startPlayback() {
        previewView.start();
        clipImageView.setVisibility(View.INVISIBLE);
    }


    /**
     * Opens this screen for a result with the given request code. The scene goes under
     * "intent_extra_scene", and the music-album flag reads as false because it is not set.
     */
    public static void start(Activity activity, int request, Scene scene) {
        Intent intent = new Intent(activity, ClipVideoImgActivity.class);
        intent.putExtra("intent_extra_scene", scene);
        activity.startActivityForResult(intent, request);
    }

    public static void start(Activity activity, int request, Scene scene, boolean musicAlbum) {
        Intent intent = new Intent(activity, ClipVideoImgActivity.class);
        intent.putExtra(_MUSIC_ALBUM, musicAlbum);
        intent.putExtra("intent_extra_scene", scene);
        activity.startActivityForResult(intent, request);
    }

    /**
     * Builds one scene per start/end pair of the latest history entry, with each scene holding a
     * new MediaObject made from the source path. Pairs that are reversed or shorter than 0.1 s are
     * skipped. For example, [0, 3, 5, 5.05] yields only the 0–3 scene. Reading by pairs with ++i
     * relies on the even length that prepareSegments enforces.
     */
    private void rebuildVideo() {
        // With no history entry there is nothing to build; the preview is left as it was.
        if (segmentHistory.size() <= 0) {
            Log.e(TAG, "build: " + segmentHistory);
            return;
        }
        // Both the view and the VirtualVideo are reset first so that scenes from the previous
        // build are not kept.
        previewView.reset();
        virtualVideo.reset();
        previewView.setPreviewAspectRatio(aspectRatio);
        ArrayList<Float> selected = segmentHistory.get(segmentHistory.size() - 1);
        // startOffset becomes the first boundary, which updateTrimRange and onPlayerPrepared add
        // to the range-bar times.
        startOffset = selected.get(0);
        for (int i = 0; i < selected.size(); i++) {
            float start = selected.get(i);
            float end = selected.get(++i);
            if (start >= end || Math.abs(end - start) < 0.1) {
                continue;
            }
            try {
                clipMedia = new MediaObject(this, mediaObject.getMediaPath());
                clipMedia.setTimeRange(start, end);
                clipMedia.setShowAngle(showAngle);
                clipMedia.setFlipType(flipType);
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(clipMedia);
                virtualVideo.addScene(scene);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        // The build prepares the player, which leads to onPlayerPrepared and the range-bar and
        // snapshot setup there.
        previewView.setAutoRepeat(true);
        try {
            virtualVideo.build(previewView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the mix factor, aspect ratio and trim times from mediaObject, then builds the preview.
     * When the media's tag holds no VideoOb, one is made from the trim start and end, using the
     * intrinsic duration when the trim end is 0.
     */
    private void init() {
        if (mediaObject.getMixFactor() == 100) {
            mediaObject.setMixFactor(originalMixFactor);
        }
        defaultMixFactor = mediaObject.getMixFactor();
        mixFactor = defaultMixFactor;
        updateAspect(mediaObject.getShowAngle(), mediaObject);
        previewFrame.setOnClickListener(this);
        videoOb = (VideoOb) mediaObject.getTag();
        if (videoOb == null) {
            float endTime = mediaObject.getTrimEnd();
            if (endTime == 0) {
                endTime = mediaObject.getIntrinsicDuration();
            }
            videoOb = new VideoOb(mediaObject.getTrimStart(), endTime,
                    mediaObject.getTrimStart(), endTime, mediaObject.getTrimStart(),
                    endTime, 0, null, 0);
        }
        if (virtualVideo == null) {
            virtualVideo = new VirtualVideo();
        }
        // prepareSegments fails on an odd boundary count; the loading dialog is then dismissed and
        // the screen closes.
        if (prepareSegments()) {
            rebuildVideo();
        } else {
            DialogUtils.dismissDialog();
            finish();
        }
    }

    /**
     * clipRect is the displayed image's bounds and border is the crop frame; only the frame's size
     * is used. The absolute image offset gives the frame's corner inside the image. For example,
     * with bounds at (-100, -50) sized 1000×500 and a 400×300 frame, the normalized result is
     * (0.1, 0.1, 0.5, 0.7), which rotateRect then maps to source pixels.
     */
    private RectF toClipRect(RectF clipRect, Rect border) {
        float width = clipRect.width();
        float height = clipRect.height();
        float left = Math.abs(clipRect.left);
        float top = Math.abs(clipRect.top);
        RectF rect = new RectF(left, top, left + border.width(), top + border.height());
        RectF rectF = new RectF();
        int w = mediaObject.getWidth();
        int h = mediaObject.getHeight();
        rectF.left = (rect.left / width);
        rectF.top = (rect.top / height);
        rectF.right = (rect.right / width);
        rectF.bottom = (rect.bottom / height);
        rectF = rotateRect(w, h, showAngle, rectF);
        return rectF;
    }

    /**
     * Switches between the video and photo controls, runs init, and for videos shows the mix
     * factor on the volume bar and applies it to the VirtualVideo.
     */
    private void setupMedia() {
        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            showVideoUi(false);
        } else {
            showVideoUi(true);
        }
        init();
        if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            volumeSeekBar.setProgress(defaultMixFactor);
            mixFactorText.setText(defaultMixFactor + "");
            virtualVideo.setOriginalMixFactor(defaultMixFactor);
        }
    }

    /**
     * The executor is created on first use and has one thread, so snapshot jobs run one at a time.
     */
    private void loadSnapshotAsync() {
        if (executorService == null) {
            executorService = Executors.newFixedThreadPool(1);
        }
        executorService.execute(() -> generateSnapshot());
    }

    /**
     * Writes the crop into mediaObject, the object that is returned, not into clipMedia. It is
     * skipped while the image bounds are empty, that is, when no image is shown.
     */
    private void saveClipRect() {
        if (clipImageView != null && mediaObject != null) {
            RectF matrixRectF = clipImageView.getMatrixRectF();
            if (!matrixRectF.isEmpty()) {
                RectF rect = toClipRect(matrixRectF, clipImageView.getClipBorder());
                mediaObject.setClipRectF(rect);
            }
        }
    }

    /**
     * Maps a normalized rectangle in the shown orientation back to pixel coordinates of the
     * unrotated width × height source. For example, at 90 degrees with 1920×1080 and (0.1, 0.2,
     * 0.5, 0.6), the result is (768, 108, 1536, 540). Angles other than 90, 180 and 270 are scaled
     * as 0.
     */
    private RectF rotateRect(int width, int height, int angle, RectF rectF) {
        if (angle == 90) {
            rectF = new RectF((1 - rectF.bottom) * width, rectF.left * height,
                    (1 - rectF.top) * width, rectF.right * height);
        } else if (angle == 180) {
            rectF = new RectF((1 - rectF.right) * width, (1 - rectF.bottom) * height,
                    (1 - rectF.left) * width, (1 - rectF.top) * height);
        } else if (angle == 270) {
            rectF = new RectF(rectF.top * width, (1 - rectF.right) * height,
                    rectF.bottom * width, (1 - rectF.left) * height);
        } else {
            rectF = new RectF(rectF.left * width, rectF.top * height,
                    rectF.right * width, rectF.bottom * height);
        }
        // Clamps the result into 0..width × 0..height so the crop never leaves the source.
        rectF = new RectF(Math.max(0, rectF.left), Math.max(0, rectF.top),
                Math.min(width, rectF.right), Math.min(height, rectF.bottom));
        return rectF;
    }

    /**
     * Sets the preview ratio and the crop view's media size from the media's dimensions. At 90 or
     * 270 degrees both are swapped; for example, 1920×1080 becomes a 0.5625 ratio and 1080×1920
     * for the crop view.
     */
    private void updateAspect(int angle, MediaObject mediaObject) {
        float aspectRatio = mediaObject.getWidth() / (mediaObject.getHeight() + 0.f);
        if (angle == 90 || angle == 270) {
            aspectRatio = 1 / aspectRatio;
            this.aspectRatio = aspectRatio;
            previewFrame.setAspectRatio(this.aspectRatio);
            clipImageView.setMediaSize(mediaObject.getHeight(), mediaObject.getWidth());
        } else {
            this.aspectRatio = aspectRatio;
            previewFrame.setAspectRatio(this.aspectRatio);
            clipImageView.setMediaSize(mediaObject.getWidth(), mediaObject.getHeight());
        }
    }

    /**
     * Looks up the playback controls and registers the listeners through which all trim, playback
     * and volume state changes.
     */
    private void initViews() {
        resetButton = (TextView) findView(R.id.tv_resets);

        volumeSeekBar = (SeekBar) findView(R.id.seekBarVolume);
        mixFactorText = (TextView) findView(R.id.maxVolume);
        playButton = (ImageView) findView(R.id.btnPlay);
        endTimeText = (TextView) findView(R.id.tvInterceptBehindTime);
        remainDurationText = (TextView) findView(R.id.tvRemainDuration);
        startTimeText = (TextView) findView(R.id.tvInterceptFrontTime);
        thumbnailView = (VideoThumbNailAlterView) findView(R.id.split_videoview);
        trimSeekBar = (InterceptToolTrimRangeSeekbarPlus) findView(R.id.m_extRangeSeekBar);
        previewView = (VirtualVideoView) findView(R.id.epvPreviewHori);


        playButton.setOnClickListener(this);
        previewView.setOnClickListener(this);
        previewView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                DialogUtils.dismissDialog();
                if (videoOb != null) {
                    // Sums (end - start) over the pairs, walking from the back. For example, [1,
                    // 4, 6, 9] gives (9 - 6) + (4 - 1) = 6 s.
                    totalDuration = 0;
                    ArrayList<Float> clips = segmentHistory.get(segmentHistory.size() - 1);
                    for (int i = clips.size() - 1; i >= 0; ) {
                        totalDuration += clips.get(i--) - clips.get(i--);
                    }
                    // The range bar's length is the total in milliseconds divided by speed; for
                    // example, 6000 ms at speed 2 gives a 3000 ms bar with the full range
                    // selected.
                    if (firstPrepare) {
                        startTimeText.setText(formatTime(0));
                        int end = TimeUtils.secondsToMs(totalDuration);
                        endTimeText.setText(formatTime(end));
                        remainDurationText.setText(getString(R.string.veliteuisdk_to_intercept) + formatTime(end));
                        trimSeekBar.setDuration((int) (end / mediaObject.getSpeed()));
                        trimSeekBar.setSelectedRange(0, (int) (end / mediaObject.getSpeed()));
                        trimSeekBar.setProgress(0);
                        firstPrepare = false;
                    }
                }
                if (thumbnailPending) {
                    thumbnailPending = false;
                    updateThumbnails();
                }
                // Refreshes videoOb's n and T times from the current selection; the T times are
                // shifted by startOffset.
                videoOb.nEnd = TimeUtils.msToSeconds(trimSeekBar.getSelectedMaxValue());
                videoOb.nStart = TimeUtils.msToSeconds(trimSeekBar.getSelectedMinValue());
                videoOb.TEnd = TimeUtils.msToSeconds(trimSeekBar.getSelectedMaxValue()) + startOffset;
                videoOb.TStart = TimeUtils.msToSeconds(trimSeekBar.getSelectedMinValue()) + startOffset;
                previewView.seekTo(0.25f);

                // The old overlay image and snapshot are dropped, the overlay is shown, and a new
                // frame is requested on the background thread.
                clearClipImage();
                recycleSnapshot();
                clipImageView.setVisibility(View.VISIBLE);
                if (snapshot == null) {
                    loadSnapshotAsync();
                }
            }

            @Override
            public void onPlayerCompletion() {
                previewView.seekTo(0.0f);
                playButton.setImageResource(R.drawable.veliteuisdk_tool_btn_edit_play);
                trimSeekBar.setProgress(trimSeekBar.getSelectedMinValue());
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                // Shows an alert with the preview error and returns false to the player.
                DialogUtils.dismissDialog();
                DialogUtils.showAlertDialog(ClipVideoImgActivity.this, "", ClipVideoImgActivity.this.getString(R.string.veliteuisdk_preview_error),
                        getString(R.string.veliteuisdk_sure), null, null, null);
                return false;
            }

            @Override
            public void onGetCurrentPosition(float position) {
                int pos = TimeUtils.secondsToMs(position);
                trimSeekBar.setProgress(pos);
                if (pos < TimeUtils.secondsToMs(videoOb.nStart) - _POSITION_PLAY_COMPLETION) {
                    previewView.seekTo(videoOb.nStart);
                }
                if (pos >= TimeUtils.secondsToMs(videoOb.nEnd) - _POSITION_PLAY_COMPLETION) {
                    previewView.seekTo(0.0f);
                    trimSeekBar.setProgress(TimeUtils.secondsToMs(0));
                    touchMode = 0;
                    pauseVideo();
                }
            }
        });

        trimSeekBar.setHorizontalFadingEdgeEnabled(false);
        trimSeekBar.setMoveMode(true);
        trimSeekBar.setOnRangSeekBarChangeListener(new RangSeekBarBase.RangeSeekBarListener() {
            @Override
            public boolean beginTouch(int mode) {
                touchMode = mode;
                if (touchMode != 0) {
                    if (previewView.isPlaying()) {
                        pauseVideo();
                        return touchMode != 3;
                    }
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void rangeSeekBarValuesChanged(long minValue, long maxValue, long playTimeValue) {
                if (playTimeValue == -1) {
                    updateTrimRange(minValue, maxValue);
                } else {
                    switch (touchMode) {
                        case 1:
                            seekTo(minValue);
                            updateTrimRange(trimSeekBar.getSelectedMinValue(), trimSeekBar.getSelectedMaxValue());
                            break;
                        case 2:
                            seekTo(maxValue);
                            updateTrimRange(trimSeekBar.getSelectedMinValue(), trimSeekBar.getSelectedMaxValue());
                            break;
                        case 3:
                            seekTo(playTimeValue);
                            break;
                    }
                }
            }

            @Override
            public void rangeSeekBarValuesChanging(long minValue) {
                switch (touchMode) {
                    case 1:
                    case 2:
                        seekTo((int) minValue);
                        long selectedMinValue = trimSeekBar.getSelectedMinValue();
                        long selectedMaxValue = trimSeekBar.getSelectedMaxValue();
                        updateTimeTexts(selectedMinValue, selectedMaxValue);
                        break;
                    case 3:
                        seekTo((int) minValue);
                        break;
                }
            }
        });
        // Mark type 1 seeks to the range minimum and mark type 2 seeks to the start.
        trimSeekBar.setOnInterceptActivityListener((minValue, maxValue, markType) -> onInterceptAction(minValue, maxValue, markType));
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change mixFactor, so the setProgress call in setupMedia leaves
                // it alone.
                if (fromUser) {
                    mixFactor = progress;
                    mixFactorText.setText(mixFactor + "");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                virtualVideo.setOriginalMixFactor(mixFactor);
            }
        });
    }

    private void pauseVideo() {
        // The overlay and play icon are updated even when nothing was playing, so the crop frame
        // is always visible after this call.
        if (previewView.isPlaying()) {
            trimSeekBar.setPlayingStatus(false);
            previewView.pause();
        }
        clipImageView.setVisibility(View.VISIBLE);
        playButton.setImageResource(R.drawable.veliteuisdk_tool_btn_edit_play);
    }

    /**
     * Clips videoOb's TStart..TEnd against the latest history entry to form a new entry, or uses
     * [TStart, TEnd] when the history is empty. At each even index past 0, the gap before that
     * boundary is added to TStart and TEnd in videoOb. For example, with [0, 4, 6, 10], TStart 1
     * and TEnd 7, the result is [1, 4, 6, 9], with TEnd moved to 9.
     */
    private boolean prepareSegments() {
        int length = segmentHistory.size();
        if (length > 0) {
            ArrayList<Float> selected = segmentHistory.get(length - 1);
            int i = 0;
            for (; i < selected.size(); i++) {
                if (i != 0 && i % 2 == 0) {
                    videoOb.TStart += selected.get(i) - selected.get(i - 1);
                    videoOb.TEnd += selected.get(i) - selected.get(i - 1);
                }
                if (selected.get(i) > videoOb.TStart) {
                    currentSegments.add(videoOb.TStart);
                    break;
                }
            }
            for (; i < selected.size(); i++) {
                if (i != 0 && i % 2 == 0) {
                    videoOb.TEnd += selected.get(i) - selected.get(i - 1);
                }
                if (selected.get(i) > videoOb.TEnd) {
                    currentSegments.add(videoOb.TEnd);
                    break;
                }
                currentSegments.add(selected.get(i));
            }
        } else {
            currentSegments.add(videoOb.TStart);
            currentSegments.add(videoOb.TEnd);
        }

        // Only an even number of boundaries, meaning whole start/end pairs, is pushed as a new
        // history entry; otherwise a toast is shown and false is returned.
        if (currentSegments.size() % 2 == 0) {
            segmentHistory.add(currentSegments);
            return true;
        } else {
            Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private void showSnapshot() {
        clipImageView.setImageBitmap(snapshot);
    }

    /**
     * Runs on the executor thread. It renders a frame of the whole source, using the current angle
     * and flip, into a bitmap the size of the preview frame. The time is the current position
     * clamped to between 0.1 s and duration - 0.05 s; for example, position 0 becomes 0.1, and 10
     * in a 10 s clip becomes 9.95. On success the bitmap is kept and shown on the UI thread;
     * otherwise it is recycled. The temporary VirtualVideo is released in every case.
     */
    private void generateSnapshot() {
        int width = previewFrame.getWidth();
        int height = previewFrame.getHeight();
        VirtualVideo virtualVideo = new VirtualVideo();
        Scene scene = VirtualVideo.createScene();
        try {
            MediaObject media = scene.addMedia(mediaObject.getMediaPath());
            media.setShowAngle(showAngle);
            media.setFlipType(flipType);
            virtualVideo.addScene(scene);
            float max = Math.max(0.1f, Math.min(previewView.getDuration() - 0.05f, previewView.getCurrentPosition()));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (virtualVideo.getSnapshot(this, max, bitmap, true)) {
                snapshot = bitmap;
                runOnUiThread(() -> showSnapshot());
            } else {
                bitmap.recycle();
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        } finally {
            virtualVideo.release();
        }
    }

    private void onInterceptAction(long minValue, long maxValue, int markType) {
        if (markType == 1) {
            seekTo(minValue);
        } else if (markType == 2) {
            seekTo(0);
        }
    }

    private void clearSnapshot() {
        recycleSnapshot();
    }

    private void onExitConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    private void clearClipImage() {
        clipImageView.setImageBitmap(null);
    }

    /**
     * Builds a separate VirtualVideo with one scene per pair of the latest entry, each from a copy
     * of mediaObject, for the thumbnail strip. The value passed first is the preview video's
     * width-to-height ratio.
     */
    private void updateThumbnails() {
        VirtualVideo ve = new VirtualVideo();
        ArrayList<Float> selected = segmentHistory.get(segmentHistory.size() - 1);
        for (int i = 0; i < selected.size(); i++) {
            MediaObject mediaObject = new MediaObject(this.mediaObject);
            mediaObject.setTimeRange(selected.get(i), selected.get(++i));
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(mediaObject);
            ve.addScene(scene);
        }
        float duration = previewView.getVideoWidth() / (previewView.getVideoHeight() + 0.f);
        thumbnailView.setShowThumbnails(true);
        thumbnailView.setVirtualVideo(duration, ve);
        thumbnailView.startLoad();
    }

    /**
     * The play button is hidden in both modes; the title switches between edit and crop preview.
     */
    private void showVideoUi(boolean video) {
        if (video) {
            videoRotateButton.setVisibility(View.VISIBLE);
            findView(R.id.videoUI).setVisibility(View.VISIBLE);
            findView(R.id.photoUI).setVisibility(View.GONE);
            findView(R.id.btnPlay).setVisibility(View.GONE);
            findView(R.id.epvPreviewHori).setVisibility(View.VISIBLE);
            findView(R.id.flParent).setVisibility(View.VISIBLE);
            ((TextView) findView(R.id.tv_b_title)).setText(R.string.edit);
        } else {
            videoRotateButton.setVisibility(View.GONE);
            findView(R.id.photoUI).setVisibility(View.VISIBLE);
            findView(R.id.videoUI).setVisibility(View.GONE);
            findView(R.id.btnPlay).setVisibility(View.GONE);
            ((TextView) findView(R.id.tv_b_title)).setText(R.string.preview_crop);
        }
    }

    /**
     * 根据毫秒转换成字符串，00:00:01
     */
    public String formatTime(int millis) {
        // Negative times are clamped to 0 before formatting.
        return TimeFormatUtils.formatMillis(Math.max(0, millis), true, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a successful pick, the segment lists are cleared, the mix factors, rotation and flip
        // are reset and the UI is set up again for the new media.
        if (requestCode == _REQUEST_REPLACE && resultCode == Activity.RESULT_OK) {
            currentSegments.clear();
            segmentHistory.clear();
            defaultMixFactor = 30;
            mixFactor = 30;
            try {
                // The first picked item's string form is used as the path of the new MediaObject.
                // Images get a new scene built from their path, while videos are wrapped directly
                // and need new thumbnails.
                ArrayList<Parcelable> mediaList = data.getParcelableArrayListExtra("album_result");
                String str = String.valueOf((Object) mediaList.get(0));
                MediaObject media = new MediaObject(str);
                if (media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    String path = media.getMediaPath();
                    scene = VirtualVideo.createScene();
                    scene.addMedia(path);
                } else {
                    scene = new Scene().addMedia(media);
                    thumbnailPending = true;
                }
                showAngle = 0;
                flipType = FlipType.FLIP_TYPE_NONE;
                firstPrepare = true;
                // The new scene's first media replaces the edited one before the UI is set up
                // again.
                mediaObject = scene.getAllMedia().get(0);
                setupMedia();
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        showCancelDialog();
    }

    @Override
    public void onClick(View v) {
        // Rotating steps the angle by 90, so 270 becomes 0. It clears the crop, updates the aspect
        // ratio and rebuilds. Reset works only after a change: it restores angle 0, no flip and a
        // full-frame clip rect, and releases the snapshot.
        int id = v.getId();
        if (id == R.id.btnVideoRotate || id == R.id.ivRotate) {
            setModified(true);
            pauseVideo();
            clearClipImageAsync();
            clipImageView.setVisibility(View.GONE);
            showAngle = (showAngle + 90) % 360;
            updateAspect(showAngle, mediaObject);
            mediaObject.setClipRect(null);
            rebuildVideo();
        } else if (id == R.id.tvResetAll) {
            if (!modified) {
                return;
            }
            setModified(false);
            pauseVideo();
            showAngle = 0;
            flipType = FlipType.FLIP_TYPE_NONE;
            clearClipImageAsync();
            clipImageView.setVisibility(View.GONE);
            updateAspect(showAngle, mediaObject);
            mediaObject.setClipRect(new Rect(0, 0, mediaObject.getWidth(), mediaObject.getHeight()));
            clipImageView.post(() -> clearSnapshot());
            rebuildVideo();
        } else if (id == R.id.ivMirrorUpdown) {
            pauseVideo();
            flipMedia(true);
        } else if (id == R.id.ivMirrorLeftright) {
            pauseVideo();
            flipMedia(false);
        } else if (id == R.id.btnPlay || id == R.id.epvPreviewHori) {
            trimSeekBar.setHandle(0);
            togglePlay();
        } else if (id == R.id.btnLeft) {
            finish();
        } else if (id == R.id.iv_b_sure) {
            // Both lists are cleared first, so prepareSegments takes its empty-history branch and
            // gives the single pair [TStart, TEnd], which becomes mediaObject's time range.
            currentSegments.clear();
            segmentHistory.clear();
            if (musicAlbum) {
                mediaObject.setShowAngle(showAngle);
                mediaObject.setFlipType(flipType);
                saveClipRect();
                finishWithResult(mediaObject);
            } else {
                if (prepareSegments()) {
                    ArrayList<Float> selected = segmentHistory.get(segmentHistory.size() - 1);
                    for (int i = 0; i < selected.size(); i++) {
                        if (mediaObject != null) {
                            float start = selected.get(i);
                            float end = selected.get(++i);
                            if (start != end) {
                                mediaObject.setTimeRange(start, end);
                                mediaObject.setMixFactor(mixFactor);
                                mediaObject.setShowAngle(showAngle);
                                mediaObject.setFlipType(flipType);
                                saveClipRect();
                            }
                        }
                    }
                    finishWithResult(mediaObject);
                }
            }
        } else if (id == R.id.btnRight) {
            int num = musicAlbum ? 2 : 0;
            SelectMediaActivity.startAlbumForResult(this, true, num, 1, _REQUEST_REPLACE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!BaseSdkEntry.isInitialized()) {
            finish();
            return;
        }
        setContentView(R.layout.velite_activity_clip_video);

        findView(R.id.btnLeft).setOnClickListener(this);
        findView(R.id.iv_b_sure).setOnClickListener(this);

        Button button = (Button) findView(R.id.btnRight);
        button.setOnClickListener(this);
        button.setVisibility(View.VISIBLE);
        button.setBackgroundResource(R.drawable.velite_shape_reverse_preview_bg_n);
        button.setTextColor(getResources().getColor(R.color.white));
        button.setText(R.string.replace);

        findView(R.id.ivMirrorUpdown).setOnClickListener(this);
        findView(R.id.ivMirrorLeftright).setOnClickListener(this);
        findView(R.id.ivRotate).setOnClickListener(this);
        findView(R.id.tvResetAll).setOnClickListener(this);

        videoRotateButton = findView(R.id.btnVideoRotate);
        videoRotateButton.setOnClickListener(this);

        previewFrame = (PreviewFrameLayout) findView(R.id.flParent);
        clipImageView = (ClipImageView) findView(R.id.clip_image_view);
        // Crop gestures: both matrix callbacks convert the frame to a source rectangle and apply
        // it to clipMedia, then refresh it so the preview shows the crop; only onMatrixFinished
        // marks the screen as modified. A touch down pauses playback and requests a frame if none
        // is loaded.
        clipImageView.setZoomImgListener(new ClipImageView.ZoomImgListener() {
            @Override
            public void onMatrixFinished(RectF rect1, Rect rect2) {
                final RectF matrixRectF = clipImageView.getMatrixRectF();
                if (!matrixRectF.isEmpty()) {
                    RectF rect = toClipRect(matrixRectF, clipImageView.getClipBorder());
                    setModified(true);
                    if (clipMedia != null) {
                        clipMedia.setClipRectF(rect);
                        clipMedia.refresh();
                    }
                }
            }

            @Override
            public void onDown() {
                pauseVideo();
                if (snapshot == null) {
                    loadSnapshotAsync();
                }
            }

            @Override
            public void onMatrixChanged() {
                final RectF matrixRectF = clipImageView.getMatrixRectF();
                if (!matrixRectF.isEmpty()) {
                    RectF rect = toClipRect(matrixRectF, clipImageView.getClipBorder());
                    if (clipMedia != null) {
                        clipMedia.setClipRectF(rect);
                        clipMedia.refresh();
                    }
                }
            }
        });

        musicAlbum = getIntent().getBooleanExtra(_MUSIC_ALBUM, false);
        scene = (Scene) getIntent().getParcelableExtra("intent_extra_scene");
        if (scene == null) {
            showToast(R.string.no_media);
            finish();
            return;
        }
        mediaObject = scene.getAllMedia().get(0);
        // The angle and flip start from the passed media, so earlier edits carry over.
        showAngle = mediaObject.getShowAngle();
        flipType = mediaObject.getFlipType();

        initViews();
        setupMedia();
    }

    @Override
    protected void onDestroy() {
        if (this.previewView != null) {
            this.previewView.cleanUp();
            this.previewView = null;
        }

        if (this.thumbnailView != null) {
            this.thumbnailView.recycle();
            this.thumbnailView = null;
        }

        if (this.virtualVideo != null) {
            this.virtualVideo.release();
            this.virtualVideo = null;
        }
        if (this.executorService != null) {
            this.executorService.shutdown();
            this.executorService = null;
        }
        recycleSnapshot();
        super.onDestroy();
    }

    /**
     * 当前应用程序停止的时候调用
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The pause is skipped when previewView is already null. With more than one history entry,
        // prepareSegments runs again on videoOb's current times.
        if (this.previewView != null) {
            pauseVideo();
        }
        if (segmentHistory.size() > 1) {
            prepareSegments();
        }
    }
}
