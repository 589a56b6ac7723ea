/*
 * Lets the user pick a fixed-length time window and a crop, rotation and flip for one media
 * object, then returns those choices as an activity result. The incoming object is copied into a
 * single scene. Every control edits that scene's first media object, which is what the preview
 * plays. onCreate runs parseIntent, initViews and init in that order, and init posts the first
 * preview build until the layouts have sizes. Once the player is prepared, the default crop is
 * applied and the video timeline is sized and loaded. The global TimelineConstants.itemTime is
 * saved at start and restored on both exit paths, because the timeline setup overwrites it.
 */
package com.pelvovik.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.ui.edit.FixedInterceptionView;
import com.pelvovik.ui.edit.ProportionalCropView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.vecore.PlayerControl;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.exception.InvalidStateException;
import com.vecore.models.FlipType;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.models.Scene;
import com.vecore.models.caption.CaptionLiteObject;
import com.dalrivio.publik.utils.TimeFormatUtils;

import java.util.ArrayList;
import java.util.List;

import app.edit.data.ParamHandler;
import app.edit.callback.PositionListener;
import app.edit.callback.PlayerControls;

import app.media.TimeUtils;
import app.media.CacheHolder;
import app.media.TimelineConstants;

public class InterceptAndCropActivity extends BaseActivity implements PlayerControls {
    /**
     * Intent extra keys: createIntent writes them and parseIntent reads them back under the same
     * names.
     */
    private final static String EXTRA_MEDIA = "media";
    private final static String TRIM_TIME = "trim_time";
    // 原物料用于定位裁剪框
    private final static String MEDIA_ORIGINAL = "media_original";
    private final static String PREVIEW_ASP = "preview_asp";
    private final static String CONTAINER_WIDTH = "container_width";
    private final static String CONTAINER_HEIGHT = "container_height";
    /**
     * Set in init from the media type. While false, the playback, position and timeline paths are
     * skipped, so an image is only cropped, rotated and flipped.
     */
    private boolean isVideo = true;
    // 裁剪素材起始裁剪时间，默认于0开始
    private int trimStart;
    //裁剪持续时间
    private int trimTime;
    /**
     * Holds TimelineConstants.itemTime as it was at onCreate, because initTimeline replaces that
     * global value. onSure and onBackPressed write it back.
     */
    private float savedState;

    /*
     ****************** 预览部分 ****************************
     */
    private VirtualVideo virtualVideo;

    /**
     * Keyed by each listener's hashCode, so registering a listener with an equal hash code
     * replaces the earlier entry.
     */
    private final SparseArray<PositionListener> positionListeners = new SparseArray<>();
    /**
     * Holds exactly the one scene built in parseIntent. All code here reaches the edited media
     * through sceneList.get(0).getAllMedia().get(0).
     */
    private final ArrayList<Scene> sceneList = new ArrayList<>();
    /**
     * Length in milliseconds, first taken from the copied media and then replaced with the built
     * VirtualVideo's duration on every video prepare.
     */
    private int totalDuration;
    /**
     * Width divided by height of videoLayout. For example, 1080 by 720 gives 1.5.
     */
    private float previewRatio = 1.0F;
    private ImageView playButton;
    private VirtualVideoView videoView;
    private RelativeLayout videoLayout;
    private FixedInterceptionView interceptionView;
    private ProportionalCropView cropView;

    /*
     ****************** 时间轴部分 ****************************
     */
    private TextView trimTimeText;
    private TextView frontTimeText;
    private TextView behindTimeText;
    private ImageView resetButton;
    private TextView resetText;
    private TextView rotateButton;
    private ThumbNailLineGroup thumbnailGroup;
    private ThumbHorizontalScrollView timelineScroll;
    private MediaObject originalMedia;
    /**
     * Width-to-height ratio the crop box is held to, derived in parseIntent from the original
     * media.
     */
    private float cropAspect;
    private float previewAspect;
    private int containerWidth;
    private int containerHeight;
    private MediaObject initialMedia;
    /**
     * Crop rectangle in fractions of the crop view's size. It stays null until the player's first
     * prepare, and rotate and reset both start from it.
     */
    private RectF defaultRect;
    private LinearLayout interceptLayout;
    private LinearLayout rotateMirrorLayout;
    /** 播放器准备完成时的时间戳（ms），用于限制此后滚动对起始时间的更新 */
    private long lastUserSeekTime = 0;

    /**
     * Returns true when it has already called finish, so the caller must stop setting up. This
     * happens when the media, the original media or a container size larger than 1 is missing.
     * setContentView must run first because the trim layout is looked up here.
     */
    private boolean parseIntent() {
        Intent intent = getIntent();
        MediaObject mediaObject = intent.getParcelableExtra(EXTRA_MEDIA);
        if (null == mediaObject) {
            finish();
            return true;
        }

        // The incoming trim start is in seconds; everything in this activity keeps times in
        // milliseconds.
        trimStart = TimeUtils.s2ms(mediaObject.getTrimStart());
        trimTime = intent.getIntExtra(TRIM_TIME, TimeUtils.s2ms(mediaObject.getDurationNoneSpeed()));

        // A negative window length hides the trim controls. onGetCurrentPosition then applies no
        // end limit.
        if (trimTime < 0) {
            findViewById(R.id.mTrimLayout).setVisibility(View.GONE);
        }

        originalMedia = intent.getParcelableExtra(MEDIA_ORIGINAL);
        previewAspect = intent.getFloatExtra(PREVIEW_ASP, 0);
        containerWidth = intent.getIntExtra(CONTAINER_WIDTH, 1);
        containerHeight = intent.getIntExtra(CONTAINER_HEIGHT, 1);
        Log.e(tag, "initIntent: " + previewAspect + " " + originalMedia);

        // The incoming object's clip rectangle and angle are cleared before it is copied, so the
        // preview starts from the uncropped, unrotated frame.
        mediaObject.setClipRect(null);
        mediaObject.setShowAngle(0);

        if (null == originalMedia || containerWidth <= 1 || containerHeight <= 1) {
            finish();
            return true;
        }
        // The box ratio comes from the original's clip rectangle if it has one. Otherwise it comes
        // from its show rectangle, which is in preview fractions and so is scaled by
        // previewAspect: 0.5 wide by 1.0 tall at 16/9 gives about 0.889. Failing both, it is the
        // media's pixel width over height.
        RectF originalClipRectF = originalMedia.getClipRectF();
        if (null != originalClipRectF && !originalClipRectF.isEmpty()) {
            cropAspect = originalClipRectF.width() / originalClipRectF.height();
        } else {
            RectF originalShow = originalMedia.getShowRectF();
            if (null != originalShow && !originalShow.isEmpty()) {
                cropAspect = originalShow.width() / originalShow.height() * previewAspect;
            } else {
                cropAspect = originalMedia.getWidth() * 1.0f / originalMedia.getHeight();
            }
        }

        // When checkIsLandRotate is true the ratio is inverted, so 1.778 becomes 0.5625.
        if (originalMedia.checkIsLandRotate()) {
            cropAspect = 1.0f / cropAspect;
        }
        Log.e(tag, "initIntent: " + cropAspect);

        // The copy's clip, ranges, speed, alpha, angle and flip are reset, so the preview and
        // thumbnails are not shaped by the values the incoming object carried.
        MediaObject copyMedia = mediaObject.copy();
        copyMedia.setClipRectF(null);
        copyMedia.setTimeRange(0, 0);
        copyMedia.setSpeed(1);
        copyMedia.setAlpha(1);
        copyMedia.setTimelineRange(0, 0);
        copyMedia.setShowAngle(0);
        copyMedia.setFlipType(null);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(copyMedia);
        sceneList.add(scene);

        totalDuration = TimeUtils.s2ms(copyMedia.getDuration());
        return false;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intercept_and_crop);
        // Saved before initTimeline changes the shared item time, so both exit paths can put it
        // back.
        savedState = TimelineConstants.itemTime;
        // parseIntent has already finished the activity, so views must not be set up.
        if (parseIntent()) {
            return;
        }
        initViews();
        init();
    }

    private void initViews() {
        findView(R.id.ivCancel).setOnClickListener(this::onCancelClick);
        findView(R.id.ivSure).setOnClickListener(this::onSureClick);
        rotateButton = (TextView) findView(R.id.btn_rotate);
        interceptLayout = (LinearLayout) findView(R.id.ll_intercept);
        rotateMirrorLayout = (LinearLayout) findView(R.id.llRotateMirror);
        interceptionView = (FixedInterceptionView) findView(R.id.fiv);
        timelineScroll = (ThumbHorizontalScrollView) findView(R.id.hsv_timeline);
        thumbnailGroup = (ThumbNailLineGroup) findView(R.id.thumbnail);
        resetButton = (ImageView) findView(R.id.iv_resets);
        resetText = (TextView) findView(R.id.tv_resets);
        // Reset stays disabled until a crop drag, rotation or flip enables it; a reset disables it
        // again.
        resetButton.setEnabled(false);
        resetText.setEnabled(false);
        trimTimeText = (TextView) findView(R.id.tv_trim_time);
        frontTimeText = (TextView) findView(R.id.tvInterceptFrontTime);
        behindTimeText = (TextView) findView(R.id.tvInterceptBehindTime);
        updateTimeTexts();

        videoLayout = (RelativeLayout) findView(R.id.rl_video);
        videoView = (VirtualVideoView) findView(R.id.vvp_video);

        timelineScroll.setScrollViewListener((progress, fromUser, fromFling) -> onTimelineScroll(progress, fromUser, fromFling));
        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            private boolean firstPrepare = true;

            @Override
            public void onPlayerPrepared() {
                // The default crop is applied only on the first prepare. Later prepares, caused by
                // rebuildPreview after a rotate or reset, keep the current crop. Posting lets
                // cropView's width and height be read once pending layout work has run.
                if (firstPrepare) {
                    cropView.post(this::applyDefaultCrop);
                    firstPrepare = false;
                }

                // Runs on every video prepare: the timeline is resized to the real duration,
                // thumbnails load from copied scenes, and a forced seek moves both the player and
                // the timeline to trimStart. The timestamp then starts the 3 second guard in
                // onTimelineScroll.
                if (isVideo) {
                    totalDuration = TimeUtils.s2ms(virtualVideo.getDuration());
                    setupTimelineDuration(totalDuration);

                    List<Scene> sceneList2 = new ArrayList<>();
                    for (Scene c : InterceptAndCropActivity.this.sceneList)
                        sceneList2.add(c.copy());
                    thumbnailGroup.startLoadPicture(sceneList2);
                    onSeekTo(trimStart, true);
                    lastUserSeekTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onPlayerCompletion() {
            }

            @Override
            public void onGetCurrentPosition(float v) {
                if (isVideo) {
                    thumbnailGroup.startLoadPicture(1);
                    int current = TimeUtils.s2ms(v);

                    // Keeps playback inside the window. With trimStart 2000 and trimTime 5000,
                    // position 1500 seeks to 2000 and scrolls the timeline there. Position 7100
                    // jumps back to 2000 without scrolling, so the window loops.
                    if (current < trimStart) {
                        onSeekTo(trimStart, true);
                    } else if (trimTime >= 0 && current > trimStart + trimTime) {
                        onSeekTo(trimStart, false);
                    }
                    // The interception view is given time relative to the window start, so 0 marks
                    // the window's left edge.
                    interceptionView.setProgress(current - trimStart);
                    notifyPosition(current);
                }
            }

            // cropView computes the initial box for cropAspect, and px2F turns it into fractions
            // of the view size. The result becomes defaultRect and the media's show rectangle.
            private void applyDefaultCrop() {
                MediaObject ob = sceneList.get(0).getAllMedia().get(0);
                RectF initialRect = cropView.initDefaultCrop(cropAspect, ob);
                defaultRect = new RectF(cropView.px2F(initialRect, cropView.getWidth(), cropView.getHeight()));
                ob.setShowRectF(defaultRect);
                ob.refresh();
            }
        });


        // Most thumbnail callbacks are empty or return null or constants. The ones used supply the
        // scene list and scroll view, pause on long press, forward seeks without scrolling, and
        // manage the position listeners.
        thumbnailGroup.setBase(true);
        thumbnailGroup.setListener(new ThumbNailLineGroup.OnThumbNailListener() {
            @Override
            public List<Scene> getSceneList() {
                return sceneList;
            }

            @Override
            public ArrayList<Float> getTimeList() {
                return null;
            }

            @Override
            public ThumbHorizontalScrollView getScroll() {
                return timelineScroll;
            }

            @Override
            public MediaObject getEnding() {
                return null;
            }

            @Override
            public CaptionLiteObject getCover() {
                return null;
            }

            @Override
            public boolean isCanvasCover() {
                return false;
            }

            @Override
            public int getIndexStartTime(int index) {
                return 0;
            }

            @Override
            public boolean onLongBegin(int i) {
                onVideoPause();
                return false;
            }

            @Override
            public void onLongSort(int oldPosition, int newPosition) {
                onVideoPause();
            }

            @Override
            public void onLongUp(boolean needPause, int index) {
            }

            @Override
            public void onMute(boolean mute) {
            }

            @Override
            public void onScene(int index) {
            }

            @Override
            public void onSeekTo(int time) {
                InterceptAndCropActivity.this.onSeekTo(time, false);
            }

            @Override
            public void onTransition(int index) {
            }

            @Override
            public void onLoad(int index, boolean isBegin) {
            }

            @Override
            public void onEnding() {
            }

            @Override
            public void onClickCover() {
            }

            @Override
            public void onSaveDraft(int index) {
            }

            @Override
            public void onSaveMediaStep(String path, int index) {
            }

            @Override
            public boolean isShowMenu() {
                return true;
            }

            @Override
            public void unregisterPositionListener(PositionListener listener) {
                if (null != positionListeners)
                    positionListeners.remove(listener.hashCode());
            }

            @Override
            public void registerPositionListener(PositionListener listener) {
                if (null != positionListeners)
                    positionListeners.append(listener.hashCode(), listener);
            }
        });

        cropView = (ProportionalCropView) findView(R.id.pcv);
        cropView.setListener(new ProportionalCropView.OnProportionalListener() {
            // Records the playing state at touch-down, because onDown pauses at once and isPlaying
            // would read false by the time of onClick.
            boolean wasPlaying;

            @Override
            public void onDown() {
                wasPlaying = isPlaying();
                onVideoPause();
            }

            @Override
            public void onChange(RectF showRectF) {
                // Any crop drag enables reset and writes the new rectangle straight into the
                // previewed media; refresh applies it without rebuilding the preview.
                resetButton.setEnabled(true);
                resetText.setEnabled(true);
                MediaObject ob = sceneList.get(0).getAllMedia().get(0);
                ob.setShowRectF(showRectF);
                ob.refresh();
            }



            @Override
            public FlipType getFlipType() {
                return sceneList.get(0).getAllMedia().get(0).getFlipType();
            }

            @Override
            public int getAngle() {
                final MediaObject mediaObject = sceneList.get(0).getAllMedia().get(0);
                // Integer division drops any remainder, so 135 is reported as 90.
                return (mediaObject.getShowAngle() / 90) * 90;
            }

            @Override
            public int[] getMediaSize() {
                final MediaObject mediaObject = sceneList.get(0).getAllMedia().get(0);
                return new int[]{mediaObject.getWidth(), mediaObject.getHeight()};
            }

            @Override
            public void onClick() {
                // The toggle uses the state from touch-down. A tap on playing video leaves it
                // paused, because onDown already paused it, and a tap on paused video starts it.
                if (isVideo) {
                    if (wasPlaying) {
                        onVideoPause();
                    } else {
                        onVideoStart();
                    }
                }
            }

        });


        findView(R.id.btn_rotate).setOnClickListener(this::onRotateClick);
        playButton = (ImageView) findView(R.id.btn_play);
        playButton.setOnClickListener(this::onPlayClick);

    }

    private void initTimeline() {
        // interceptionView.init sizes itself for the window length and returns the item time,
        // which becomes the shared value for thumbnail spacing. The thumbnail width is twice its
        // left value. This runs posted from init, after the interception view is laid out.
        TimelineConstants.setItemTime(interceptionView.init(trimTime));
        thumbnailGroup.setScreenWidth((int) (interceptionView.getLeftValue() * 2));
        thumbnailGroup.zoomChange();
    }

    private void updatePreviewRatio() {
        // Posted from init so the layout has real dimensions. This call performs the first preview
        // build.
        previewRatio = videoLayout.getWidth() * 1.0f / videoLayout.getHeight();
        rebuildPreview();
    }

    private void onCancelClick(View view) {
        onBackPressed();
    }

    private void onSureClick(View view) {
        onSure();
    }

    /**
     * A user scroll pauses playback. If the player is still playing, the scroll came from
     * playback, and the window start is left alone.
     */
    private void onTimelineScroll(int progress, boolean fromUser, boolean fromFling) {
        if (fromUser) onVideoPause();

        if (isPlaying())
            return;

        // 播放器准备完成3秒后，或与当前起始时间相差不足3秒时，才采用滚动进度作为起始时间
        if ((lastUserSeekTime > 0 && System.currentTimeMillis() - lastUserSeekTime > 3000)
                || Math.abs(timelineScroll.getProgress() - trimStart) < 3000) {
            trimStart = timelineScroll.getProgress();
        }
        // Keeps the window inside the media. With totalDuration 10000 and trimTime 4000, a start
        // of 7000 becomes 6000, and the forced seek scrolls the timeline back to it.
        if (trimStart + trimTime > totalDuration) {
            trimStart = totalDuration - trimTime;
            onSeekTo(trimStart, true);
        } else {
            onSeekTo(trimStart, false);
        }
        // Flings use the seek-mode thumbnail loading; slow scrolls use startLoadPicture(2).
        if (fromFling) {
            thumbnailGroup.startLoadPictureSeek();
        } else {
            thumbnailGroup.startLoadPicture(2);
        }
        interceptionView.setProgress(0);
        updateTimeTexts();
        notifyPosition(getCurrentPosition());
    }

    private void onRotateClick(View view) {
        rotateMedia();
    }

    private void onPlayClick(View view) {
        if (isVideo)
            onVideoStart();
    }

    /**
     * Reuses the VirtualVideo after a reset, or creates it the first time, and rebuilds from the
     * single scene. Each build prepares the player again, so onPlayerPrepared seeks back to
     * trimStart.
     */
    private void rebuildPreview() {
        if (videoView == null) return;

        if (virtualVideo == null) {
            virtualVideo = new VirtualVideo();
        } else {
            virtualVideo.reset();
        }
        videoView.reset();
        videoView.setPreviewAspectRatio(previewRatio);
        virtualVideo.setPreviewAspectRatio(previewRatio);
        videoView.setBackgroundColor(Color.parseColor("#101010"));
        virtualVideo.addScene(sceneList.get(0));
        // A mix factor of 0 is passed to the player, set before build like the aspect ratio above.
        virtualVideo.setOriginalMixFactor(0);
        try {
            virtualVideo.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the intent parseIntent expects. containerWidth and containerHeight must both exceed 1
     * or the activity finishes at once. A negative trimTime hides the trim controls.
     */
    public static Intent createIntent(Context context, MediaObject data, int trimTime, MediaObject originalMedia, float previewAsp, int containerWidth, int containerHeight) {
        Intent intent = new Intent(context, InterceptAndCropActivity.class);
        intent.putExtra(EXTRA_MEDIA, data);
        intent.putExtra(TRIM_TIME, trimTime);
        intent.putExtra(MEDIA_ORIGINAL, originalMedia);
        intent.putExtra(PREVIEW_ASP, previewAsp);
        intent.putExtra(CONTAINER_WIDTH, containerWidth);
        intent.putExtra(CONTAINER_HEIGHT, containerHeight);
        return intent;
    }

    private void rotateMedia() {
        MediaObject ob = sceneList.get(0).getAllMedia().get(0);
        // The angle cycles 0, 90, 180, 270 and back to 0.
        int target = (ob.getShowAngle() + 90) % 360;
        ob.setShowAngle(target);
        Log.e(tag, "onRotate: " + defaultRect);
        // 旋转到90或270度时，按素材宽高比放大默认裁剪框
        if (target == 90 || target == 270) {
            RectF rectF = new RectF(defaultRect);
            int w = cropView.getWidth();
            int h = cropView.getHeight();
            rectF.set(rectF.left * w, rectF.top * h, rectF.right * w, rectF.bottom * h);
            float scale = Math.max(ob.getWidth() * 1.0f / ob.getHeight(), ob.getHeight() * 1.0f / ob.getWidth());
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale, rectF.centerX(), rectF.centerY());
            RectF scaleRect = new RectF();
            matrix.mapRect(scaleRect, rectF);
            Log.e(tag, "onRotate: " + rectF + " " + scaleRect);
            rectF.set(scaleRect.left / w, scaleRect.top / h, scaleRect.right / w, scaleRect.bottom / h);
            ob.setShowRectF(rectF);
            cropView.setShowRectF(rectF);
        } else {
            ob.setShowRectF(defaultRect);
            cropView.setShowRectF(defaultRect);
        }
        // The angle change is applied by rebuilding the preview rather than by refresh.
        rebuildPreview();
    }

    /**
     * Pushes the current time in milliseconds to every registered listener, in index order.
     */
    private void notifyPosition(int current) {
        if (null == positionListeners) return;
        for (int i = 0; i < positionListeners.size(); i++) {
            PositionListener positionListener = positionListeners.valueAt(i);
            positionListener.onGetPosition(current);
        }
    }


    /**
     * A negative time is treated as 0. The time is turned into a scroll offset before scrolling
     * the timeline.
     */
    private void scrollTimelineTo(int progress) {
        progress = Math.max(0, progress);
        timelineScroll.appScrollTo(timelineScroll.getScrollX(progress), false);
    }

    private void setupTimelineDuration(int duration) {
        int screenWidth = (int) (interceptionView.getLeftValue() * 2);
        thumbnailGroup.setScreenWidth(screenWidth);
        // Line width is the duration in item units times the item width, rounded up. With 10000
        // ms, an item time of 1 second and an item width of 100, it is 1000 px. The group is then
        // widened by the screen width on top of that.
        int thumbnailLineWidth = (int) (Math.ceil((duration * 1.0f / TimeUtils.s2ms(TimelineConstants.itemTime)) * TimelineConstants.itemWidth));
        timelineScroll.setDuration(duration);
        timelineScroll.setLineWidth(thumbnailLineWidth);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) thumbnailGroup.getLayoutParams();
        params.width = thumbnailLineWidth + screenWidth;
        thumbnailGroup.setLayoutParams(params);
    }

    private void init() {
        // Paired with the release in onDestroy.
        CacheHolder.getInstance().init();
        final MediaObject mediaObject = sceneList.get(0).getAllMedia().get(0);
        initialMedia = mediaObject.copy();
        // Images hide the trim and play controls; videos show trim, post timeline sizing until the
        // interception view has a size, and size the thumbnail line from the initial duration. The
        // rotate button is hidden in both cases, so rotation is reached through clickView.
        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            interceptLayout.setVisibility(View.GONE);
            rotateMirrorLayout.setVisibility(View.VISIBLE);
            rotateButton.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            isVideo = false;
        } else {
            rotateButton.setVisibility(View.GONE);
            interceptLayout.setVisibility(View.VISIBLE);
            rotateMirrorLayout.setVisibility(View.VISIBLE);
            interceptionView.setShadowColor(Color.parseColor("#cc101010"));
            interceptionView.post(this::initTimeline);
            isVideo = true;
            setupTimelineDuration(totalDuration);
            thumbnailGroup.setSceneList(sceneList);
        }
        cropView.setShadowColor(Color.parseColor("#99101010"));
        // The preview is built only after videoLayout has a size, via updatePreviewRatio.
        videoLayout.post(this::updatePreviewRatio);
    }

    @Override
    public void clickView(View view) {
        int id = view.getId();
        if (id == R.id.ivRotate) { // 旋转
            resetButton.setEnabled(true);
            resetText.setEnabled(true);
            rotateMedia();
        } else if (id == R.id.ivMirrorUpdown) { // 上下镜像
            resetButton.setEnabled(true);
            resetText.setEnabled(true);

            MediaObject ob = sceneList.get(0).getAllMedia().get(0);
            FlipType flipType = ob.getFlipType();
            if (flipType == FlipType.FLIP_TYPE_VERTICAL) { // 如果之前已经是上下镜像
                ob.setFlipType(FlipType.FLIP_TYPE_NONE); // 则恢复没有任何镜像
            } else if (ob.getFlipType() == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) { // 如果之前上下左右镜像
                ob.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL); // 则需要取消上下镜像，还原左右镜像
            } else {
                ob.setFlipType(FlipType.FLIP_TYPE_VERTICAL); // 则设置成镜像
            }

            // A flip is applied with refresh and needs no rebuild, unlike rotation.
            ob.refresh();
        } else if (id == R.id.ivMirrorLeftright) { // 左右镜像
            resetButton.setEnabled(true);
            resetText.setEnabled(true);
            MediaObject ob = sceneList.get(0).getAllMedia().get(0);
            FlipType flipType = ob.getFlipType();
            if (flipType == FlipType.FLIP_TYPE_HORIZONTAL) { // 如果之前已经是左右镜像
                ob.setFlipType(FlipType.FLIP_TYPE_NONE); // 则恢复成没有镜像
            } else if (ob.getFlipType() == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) { // 如果之前上下左右镜像
                ob.setFlipType(FlipType.FLIP_TYPE_VERTICAL); // 则需要取消左右镜像，还原上下镜像
            } else {
                ob.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL); // 则设置成镜像
            }

            ob.refresh();
        } else if (id == R.id.ivReset) {
            // Restores angle 0, the default box and no flip, then rebuilds because the angle
            // changed. A copy of defaultRect is given to the media so later edits to its show
            // rectangle cannot reach defaultRect through it.
            MediaObject ob = sceneList.get(0).getAllMedia().get(0);
            ob.setShowAngle(0);
            ob.setShowRectF(new RectF(defaultRect));
            ob.setFlipType(FlipType.FLIP_TYPE_NONE);
            rebuildPreview();
            resetButton.setEnabled(false);
            resetText.setEnabled(false);
            cropView.setShowRectF(defaultRect);
        }
    }

    @Override
    public int getDuration() {
        return totalDuration;
    }

    /** This screen crops one media outside a draft, so there is no draft handler. */
    @Override
    public ParamHandler getParamHandler() {
        return null;
    }

    @Override
    public int getCurrentPosition() {
        // Returns milliseconds; after onDestroy clears videoView it reports 0.
        if (videoView != null)
            return TimeUtils.s2ms(videoView.getCurrentPosition());
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    private void updateTimeTexts() {
        // The end label is start plus length; with trimStart 2000 and trimTime 5000 the labels
        // read the times for 5000, 2000 and 7000 ms.
        trimTimeText.setText(formatTime(trimTime));
        frontTimeText.setText(formatTime(trimStart));
        behindTimeText.setText(formatTime(trimTime + trimStart));
    }

    @Override
    public String formatTime(int time) {
        // Negative values show as zero, so a negative trimTime is displayed as 0.
        return TimeFormatUtils.formatTime(Math.max(0, time), true, true);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Playback is stopped before the view and player are released. The fields are then nulled
        // so later calls to getCurrentPosition, isPlaying, onSeekTo or the pause and start methods
        // do nothing.
        stopPreview();

        if (videoView != null) {
            videoView.cleanUp();
            videoView = null;
        }

        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
        if (null != thumbnailGroup) {
            thumbnailGroup.recycler();
        }
        CacheHolder.getInstance().release();
    }

    private void stopPreview() {
        if (videoView != null && virtualVideo != null)
            videoView.stop();
    }

    private void onSure() {
        // Restores the shared item time before returning, as onBackPressed does.
        TimelineConstants.setItemTime(savedState);
        Intent intent = new Intent();
        RectF rectF = cropView.getMediaCropRectF();

        RectF rectOriginal = originalMedia.getShowRectF();
        final MediaObject mediaObject = sceneList.get(0).getAllMedia().get(0);
        // show, crop and flip are added only when the original has a non-empty show rectangle;
        // trim_start in seconds and angle are always added.
        if (null != rectOriginal && !rectOriginal.isEmpty()) {
            if (originalMedia.checkIsLandRotate()) {
                int angle = originalMedia.getShowAngle();
                Matrix matrix = new Matrix();
                // The fractional rectangle is rotated in a 1080-wide reference frame whose height
                // is 1080 divided by previewAspect, which is 607 for 16/9, so the rotation keeps
                // the preview's proportions. It is then divided back into fractions.
                int w = 1080;
                int h = (int) (w / previewAspect);
                RectF rect = new RectF(rectOriginal.left * w, rectOriginal.top * h, rectOriginal.right * w, rectOriginal.bottom * h);
                matrix.postRotate(angle, rect.centerX(), rect.centerY());
                RectF delta = new RectF();
                matrix.mapRect(delta, rect);
                delta.set(delta.left / w, delta.top / h, delta.right / w, delta.bottom / h);
                rectOriginal = new RectF(delta);
            } else {
                Log.e(tag, "onSure: >>>mMediaOriginal: " + originalMedia);
            }
            // 如果角度是90度或270度
            int angle = mediaObject.getShowAngle();
            RectF showRectF = new RectF(rectOriginal);
            // For 90 or 270 the show rectangle is rotated by the negative of the current angle
            // about its centre, in the same 1080-wide reference frame.
            if (angle == 90 || angle == 270) { // 竖向
                Matrix matrix = new Matrix();
                int w = 1080;
                int h = (int) (w / previewAspect);
                RectF rect = new RectF(showRectF.left * w, showRectF.top * h, showRectF.right * w, showRectF.bottom * h);
                matrix.postRotate(-angle, rect.centerX(), rect.centerY());
                matrix.mapRect(rect, rect);
                showRectF.set(rect.left / w, rect.top / h, rect.right / w, rect.bottom / h);
            }
            intent.putExtra("show", showRectF);
            intent.putExtra("crop", rectF);
            // The flip is sent as its enum ordinal, or 0 when the media has no flip type.
            intent.putExtra("flip", mediaObject.getFlipType() != null ? mediaObject.getFlipType().ordinal() : 0); // 设置翻转
        }

        intent.putExtra("trim_start", TimeUtils.ms2s(trimStart));
        int angle = sceneList.get(0).getAllMedia().get(0).getShowAngle();
        intent.putExtra("angle", angle); // 设置旋转角度
        setResult(RESULT_OK, intent);
        finish();
    }

    private void onVideoStart() {
        if (videoView == null) return;

        // Playback ending at the end of the media restarts from the timeline's start rather than
        // from the last frame.
        if (Math.abs(getCurrentPosition() - totalDuration) < 100) { // 允许100毫秒之间的误差
            scrollTimelineTo(0);
        }
        videoView.start();
        playButton.setVisibility(View.GONE);
    }

    @Override
    public void onVideoPause() {
        if (videoView == null) return;
        videoView.pause();
        // The play button comes back only for video, since images never play.
        playButton.setVisibility(isVideo ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Restores the shared item time; the super call has already started finishing the
        // activity.
        TimelineConstants.setItemTime(savedState);
    }

    @Override
    public void onSeekTo(int target, boolean force) {
        int duration = this.totalDuration;
        // The player seek is clamped to 0 through totalDuration. With a target of 12000 and a
        // duration of 10000 it seeks to 10 s. The timeline scroll receives the unclamped target,
        // which scrollTimelineTo limits only below 0, and only when force is true.
        int seekTime = Math.max(0, Math.min(target, duration));
        if (videoView != null) {
            videoView.seekTo(TimeUtils.ms2s(seekTime));
        }
        if (force)
            scrollTimelineTo(target);
    }
}
