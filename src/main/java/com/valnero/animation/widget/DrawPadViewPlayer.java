/*
 * Shows a caption-editing preview as a stack of full-frame child views laid inside one content
 * rectangle of a chosen width-to-height ratio, and drives them all from a single play time in
 * microseconds. A main-thread handler tick works that time out from the uptime clock and the play
 * speed, pushes it into every layer and the listeners through setCurrentUs, and pauses at the
 * duration. The video and audio MediaPlayers are started, paused and sought alongside it, but the
 * time is never read back from them. restartVideo stops and releases the old players, rebuilds the
 * caption styles from the line lists and opens new players. startCompose reuses the same drawers,
 * styles and edit infos to render the frames of an exported video through a canvas layer.
 */
package com.valnero.animation.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.valnero.animation.captions.CaptionAnimationStyles;
import com.valnero.animation.captions.CaptionStyle;
import com.valnero.animation.data.ApngObject;
import com.lansosdk.box.CanvasLayer;
import com.lansosdk.box.LSOVideoOption;
import com.lansosdk.box.OnBridaTixSDKCompletedListener;
import com.lansosdk.box.OnBridaTixSDKErrorListener;
import com.lansosdk.box.OnBridaTixSDKProgressListener;
import com.lansosdk.videoeditor.archApi.DrawPadAllExecute2;
import com.valnero.animation.data.AudioConfig;
import com.valnero.animation.data.BitmapBackground;
import com.valnero.animation.data.ColorBackground;
import com.valnero.animation.data.EditInfo;
import com.valnero.animation.data.IndicatorInfo;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.data.LogoInfo;
import com.valnero.animation.data.ProgressBarInfo;
import com.valnero.animation.data.RongTu;
import com.valnero.animation.data.TimeInfo;
import com.valnero.animation.data.Video3D;
import com.valnero.animation.data.VideoBackground;
import com.valnero.animation.data.WordProgress;
import com.valnero.animation.interfaces.IDragListener;
import com.valnero.animation.interfaces.IPlayerController;
import com.valnero.animation.widget.handdraw.HandDrawInfo;
import com.valnero.animation.widget.handdraw.HandDrawObject;
import com.valnero.animation.widget.handdraw.IHandDrawEditListener;
import com.valnero.animation.widget.handdraw.SceneInfo;
import com.valnero.animation.widget.handdraw.TextHandDrawObject;
import com.valnero.animation.widget.material.DrawUnit;
import com.valnero.animation.widget.material.MaterialDrawer;
import com.valnero.animation.widget.material.MaterialTemplateTouchView;
import com.valnero.animation.widget.material.OpenAnimationDrawer;
import com.valnero.animation.widget.material.template.MaterialTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The caption editors' preview: the video (or a plain background) in a frame of the chosen
 * ratio, the caption styles drawn over it by a {@link DrawView} at the play time, and the logos
 * on top. The play time runs on its own clock at the play speed, up to the duration; the media
 * players follow it. The play bar (an {@link IPlayerController}) shows the progress and drives
 * the player back by its drag listener.
 */
public class DrawPadViewPlayer extends FrameLayout implements IDragListener {

    /** What the user does to the captions and logos in the preview. */
    public interface EditListener {
        void onDelete(String id, boolean isTitle);

        void onEdit(String id, boolean isTitle);

        void onSetGesture(String id, boolean isTitle);

        void onEdit(EditInfo editInfo);

        void onDeleteEditInfo(EditInfo editInfo);

        void onMove(CaptionStyle captionStyle);

        void onLineInfoSelectChange();

        /**
         * Offset, scale and rotation changes for captions carry a list of ids, so one gesture can
         * apply to several lines at once; the title variants below carry a single id.
         */
        void onOffsetXChange(List<String> ids, float offsetX);

        void onOffsetYChange(List<String> ids, float offsetY);

        void onScaleChange(List<String> ids, float scale);

        void onRotateChange(List<String> ids, int rotateDegree);

        void onTitleOffsetXChange(String id, float offsetX);

        void onTitleOffsetYChange(String id, float offsetY);

        void onTitleScaleChange(String id, float scale);

        void onTitleRotateChange(String id, int rotateDegree);
    }

    /** The play time and the whole length, both in seconds. */
    public interface PreviewListener {
        void onProgress(float currentSecond, float totalSecond);
    }

    /**
     * Period of the play-time tick: 40 ms gives about 25 time updates a second while playing.
     */
    private static final long FRAME_MS = 40;

    /**
     * Bound to the main looper, so the tick, setCurrentUs and the listeners it calls all run on
     * the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SurfaceView mSurfaceView;
    private final MaterialDrawer mMaterialDrawer = new MaterialDrawer();
    /**
     * Draws the material template in a space 600 units wide, scaled to the frame's width.
     */
    private View mMaterialView;
    private MaterialTemplateTouchView mMaterialTouchView;
    private HandDrawLayer mHandDrawLayer;
    private ApngView mApngView;
    private ApngView mStickerView;
    private DrawView mDrawView;
    /**
     * Holds the edit infos drawn over everything else: logos, the timer, the indicator and the
     * progress bar.
     */
    private LogoView mEditView;

    private EditListener mEditListener;
    private PreviewListener mPreviewListener;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private IPlayerController mPlayerController;

    private MediaPlayer mVideoPlayer;
    private MediaPlayer mAudioPlayer;
    private SurfaceHolder mSurfaceHolder;
    private float mVideoVolume = 1f;

    private float mScaleRatio = 0f; // width / height of the frame; 0 fills the view
    /**
     * Length in seconds; at 0 or below the tick never ends playback, and restartVideo fills it
     * from the prepared player.
     */
    private float mDurationS;
    private float mPlaySpeed = 1f;
    /**
     * The play time every layer draws from; it changes only through setCurrentUs or a direct reset
     * to 0.
     */
    private long mCurrentUs;
    private boolean mPlaying;
    /**
     * Clock anchor: the uptime in ms and the play time at the last start, seek or speed change;
     * the tick measures elapsed time from here.
     */
    private long mClockStartMs;
    private long mClockStartUs;
    private TimeInfo mTimeInfo;
    /**
     * Top of the frame in view pixels; -1 centres the frame vertically.
     */
    private int mVideoFrameY = -1;

    private ArrayList<LineInfo> mLineInfos = new ArrayList<>();
    private ArrayList<LineInfo> mTitleLineInfos = new ArrayList<>();
    private int mTextEffect;
    private boolean mKaraoke2Line;
    private Bitmap mJumpIcon;
    /**
     * Final and handed by reference to the DrawView in the constructor, so clearing and refilling
     * it here is what the DrawView draws.
     */
    private final ArrayList<CaptionStyle> mStyles = new ArrayList<>();
    private final ArrayList<CaptionStyle> mTitleStyles = new ArrayList<>();

    private VideoBackground mBackground;
    private String mVideoPath;
    private String mAudioPath;
    private RongTu mRongTu;
    private AudioConfig mAudioConfig;
    private Video3D mVideo3D;
    private int mOpenAnimationType;
    private float mOpenAnimationDuration;
    private final OpenAnimationDrawer mOpenAnimationDrawer = new OpenAnimationDrawer();

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mPlaying) {
                return;
            }
            // Play time from the anchor: anchored at 2,000,000 us, 500 ms later at speed 1.5 gives
            // 2,000,000 + 500 x 1000 x 1.5 = 2,750,000 us.
            long us = mClockStartUs + (long) ((SystemClock.uptimeMillis() - mClockStartMs) * 1000L * mPlaySpeed);
            long endUs = (long) (mDurationS * 1000000L);
            // The end check needs a known duration; without one, playback runs on with no end.
            if (endUs > 0 && us >= endUs) {
                // Clamps to the exact end so the bar and listeners see the full length, e.g. 10.0
                // of 10.0 seconds.
                setCurrentUs(endUs);
                pause();
                if (mOnCompletionListener != null) {
                    // Passes the video player, else the audio player, which is null when neither
                    // was opened.
                    mOnCompletionListener.onCompletion(mVideoPlayer != null ? mVideoPlayer : mAudioPlayer);
                }
                return;
            }
            setCurrentUs(us);
            // Reposts itself; start removes any queued tick before posting, so only one chain runs
            // at a time.
            mHandler.postDelayed(this, FRAME_MS);
        }
    };

    public DrawPadViewPlayer(Context context) {
        this(context, null);
    }

    public DrawPadViewPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawPadViewPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        mSurfaceView = new SurfaceView(context);
        // Keeps the holder so players opened later attach to it in openPlayer; a player opened
        // before the surface existed gets its display here.
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceHolder = holder;
                if (mVideoPlayer != null) {
                    mVideoPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSurfaceHolder = null;
                // Detaches the player from the surface that is going away; a new surface
                // reattaches it in surfaceCreated.
                if (mVideoPlayer != null) {
                    mVideoPlayer.setDisplay(null);
                }
            }
        });
        // Children are added bottom to top, so each later one draws over the earlier ones and gets
        // touches first: video, material, touch frame, hand draw, announcers, stickers, captions,
        // logos.
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mMaterialView = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                canvas.save();
                // The template works in units of a 600-wide frame: a 1080 px wide view scales by
                // 1.8.
                canvas.scale(getWidth() / 600f, getWidth() / 600f);
                mMaterialDrawer.draw(getContext(), canvas, mCurrentUs);
                canvas.restore();
            }
        };
        addView(mMaterialView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mMaterialTouchView = new MaterialTemplateTouchView(context);
        addView(mMaterialTouchView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mHandDrawLayer = new HandDrawLayer(context);
        addView(mHandDrawLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mApngView = new ApngView(context);
        addView(mApngView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mStickerView = new ApngView(context);
        addView(mStickerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mDrawView = new DrawView(context);
        mDrawView.setStyle(mStyles);
        mDrawView.setTitleStyle(mTitleStyles);
        // Lets the DrawView pause playback.
        mDrawView.setCallback(this::pause);
        addView(mDrawView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mEditView = new LogoView(context);
        addView(mEditView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    // ---- listeners and the play bar ----

    public void setEditListener(EditListener listener) {
        mEditListener = listener;
        // The same listener goes to both the caption view and the logo view.
        mDrawView.setEditListener(listener);
        mEditView.setEditListener(listener);
    }

    public void setPreviewListener(PreviewListener listener) {
        mPreviewListener = listener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setPlayerController(IPlayerController controller) {
        mPlayerController = controller;
        if (controller != null) {
            // Makes the bar's drags come back here as onDragBegin, onDragging and onDragEnd.
            controller.setDragListener(this);
        }
    }

    @Override
    public void onStart() {
        start();
    }

    @Override
    public void onPause() {
        pause();
    }

    @Override
    public void onDragBegin() {
        // Pausing stops the tick from moving the time while the user drags; setCurrentUs also
        // leaves the bar's progress alone while it reports dragging.
        pause();
    }

    @Override
    public void onDragging(float progress) {
        // Progress is a fraction of the duration, clamped to 0..1 in seekTo.
        seekTo(progress);
    }

    @Override
    public void onDragEnd(float progress) {
        seekTo(progress);
    }

    // ---- the frame ----

    /** The frame's width over its height; the frame is centred in the view. Any thread may call it. */
    public void setScaleRatio(float scaleRatio) {
        mScaleRatio = scaleRatio;
        post(this::requestLayout);
    }

    /**
     * Fits the ratio into the view by width first, then by height when too tall. In a 1080 x 1920
     * view, ratio 16/9 gives 1080 x 607.5 centred at top 656.25; ratio 0.5 gives height 2160, too
     * tall, so 960 x 1920 at left 60. Ratio 0 or an unmeasured view gives the whole view.
     */
    private RectF getContentRect() {
        int w = getWidth();
        int h = getHeight();
        if (mScaleRatio <= 0 || w == 0 || h == 0) {
            return new RectF(0, 0, w, h);
        }
        float cw = w;
        float ch = w / mScaleRatio;
        if (ch > h) {
            ch = h;
            cw = h * mScaleRatio;
        }
        float left = (w - cw) / 2f;
        // A set frame top is clamped to h - ch so the frame never runs past the bottom of the
        // view.
        float top = mVideoFrameY >= 0 ? Math.min(mVideoFrameY, h - ch) : (h - ch) / 2f;
        return new RectF(left, top, left + cw, top + ch);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Every child, the video surface included, is measured and placed exactly on the frame
        // rectangle regardless of its LayoutParams, so all layers share one coordinate space.
        RectF rect = getContentRect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Sizes are truncated to whole pixels, e.g. 607.5 becomes 607.
            int cw = (int) rect.width();
            int ch = (int) rect.height();
            child.measure(MeasureSpec.makeMeasureSpec(cw, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(ch, MeasureSpec.EXACTLY));
            child.layout((int) rect.left, (int) rect.top, (int) rect.left + cw, (int) rect.top + ch);
        }
    }

    public int getCanvasWidth() {
        return (int) getContentRect().width();
    }

    public int getCanvasHeight() {
        return (int) getContentRect().height();
    }

    public int getVideoFrameHeight() {
        return getCanvasHeight();
    }

    /** Moves the frame to y pixels from the top of the view. */
    public void setVideoFrameY(int y) {
        mVideoFrameY = y;
        requestLayout();
    }

    /** The frame's place on the screen. */
    public RectF getContentLocationInWindow() {
        // Adds this view's window position to the frame rectangle, giving the frame in window
        // coordinates.
        int[] location = new int[2];
        getLocationInWindow(location);
        RectF rect = getContentRect();
        rect.offset(location[0], location[1]);
        return rect;
    }

    // ---- time ----

    public void setDurationS(float durationS) {
        mDurationS = durationS;
        // Pushes the new length into any progress bar already shown; a bar added later takes it in
        // addProgressBar.
        for (EditInfo info : mEditView.getEditInfos()) {
            if (info instanceof ProgressBarInfo) {
                ((ProgressBarInfo) info).setDurationUs((long) (durationS * 1000000L));
            }
        }
    }

    public void setPlaySpeed(float speed) {
        // Re-anchors the clock at the current time before the speed changes, so only time from now
        // on runs at the new speed. Without it, all time since the last anchor would be rescaled
        // and the play time would jump: 4 s played at 1x then switched to 2x would read 8 s at
        // once.
        mClockStartUs = mCurrentUs;
        mClockStartMs = SystemClock.uptimeMillis();
        mPlaySpeed = speed;
        applyPlaySpeed(mVideoPlayer);
        applyPlaySpeed(mAudioPlayer);
    }

    private void applyPlaySpeed(MediaPlayer player) {
        if (player == null) {
            return;
        }
        try {
            // Setting a speed can set a paused player running, so the player is paused again when
            // the preview is not playing.
            player.setPlaybackParams(player.getPlaybackParams().setSpeed(mPlaySpeed));
            if (!mPlaying && player.isPlaying()) {
                player.pause();
            }
        } catch (RuntimeException ignored) {
            // a player not yet prepared keeps its speed until the next restart
        }
    }

    public void setVideoVolume(float volume) {
        // Kept for players opened later and for the export's video layer.
        mVideoVolume = volume;
        if (mVideoPlayer != null) {
            mVideoPlayer.setVolume(volume, volume);
        }
    }

    /** Shows the play time over the video (a {@link TimeInfo} the user can move and edit). */
    public void showTimer(boolean show) {
        // Adds a timer only when none is shown and removes it only when one is, so repeated calls
        // with the same flag change nothing.
        if (show && mTimeInfo == null) {
            mTimeInfo = new TimeInfo();
            mEditView.add(mTimeInfo);
        } else if (!show && mTimeInfo != null) {
            mEditView.remove(mTimeInfo);
            mTimeInfo = null;
        }
        mEditView.postInvalidate();
    }

    private void setCurrentUs(long us) {
        // Layers with their own time get it pushed; the material, touch and hand-draw views read
        // mCurrentUs in onDraw, so they only need a redraw.
        mCurrentUs = us;
        mDrawView.setCurrentUs(us);
        mApngView.setTimeUs(us);
        mMaterialView.postInvalidate();
        mMaterialTouchView.postInvalidate();
        mHandDrawLayer.postInvalidate();
        mStickerView.setTimeUs(us);
        mEditView.setTimeUs(us);
        mDrawView.postInvalidate();
        // Redrawing this view lets dispatchDraw update the opening animation.
        postInvalidate();
        float total = mDurationS;
        if (mPreviewListener != null) {
            // Reports seconds: 2,750,000 us becomes 2.75.
            mPreviewListener.onProgress(us / 1000000f, total);
        }
        // Skips the bar when the length is unknown, which also avoids dividing by zero, and while
        // the user drags it.
        if (mPlayerController != null && total > 0 && !mPlayerController.isDragging()) {
            mPlayerController.setProgress(us / 1000000f / total);
        }
    }

    private void seekTo(float progress) {
        // Clamps the fraction and scales it to microseconds: with 10 s, 0.25 gives 2,500,000 us
        // and 1.3 gives 10,000,000 us.
        long us = (long) (Math.max(0f, Math.min(1f, progress)) * mDurationS * 1000000L);
        // Re-anchoring the clock makes a running tick carry on from the sought time.
        mClockStartUs = us;
        mClockStartMs = SystemClock.uptimeMillis();
        // MediaPlayer seeks in milliseconds, so 2,500,000 us becomes 2500.
        seekMedia((int) (us / 1000));
        setCurrentUs(us);
    }

    private void seekMedia(int ms) {
        try {
            if (mVideoPlayer != null) {
                mVideoPlayer.seekTo(ms);
            }
            if (mAudioPlayer != null) {
                mAudioPlayer.seekTo(ms);
            }
        } catch (IllegalStateException ignored) {
            // not prepared yet: it starts from 0
        }
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void start() {
        if (mPlaying) {
            return;
        }
        // Starting at or past the end rewinds to 0, so play after completion replays from the
        // start.
        if (mDurationS > 0 && mCurrentUs >= (long) (mDurationS * 1000000L)) {
            mCurrentUs = 0;
            seekMedia(0);
        }
        mPlaying = true;
        // Anchors the clock at the current time for the tick.
        mClockStartUs = mCurrentUs;
        mClockStartMs = SystemClock.uptimeMillis();
        try {
            if (mVideoPlayer != null) {
                mVideoPlayer.start();
            }
            if (mAudioPlayer != null) {
                mAudioPlayer.start();
            }
        } catch (IllegalStateException ignored) {
            // not prepared: the clock still runs the captions
        }
        if (mPlayerController != null) {
            mPlayerController.start();
        }
        // Removing any queued tick first keeps a second start from running two tick chains.
        mHandler.removeCallbacks(mTick);
        mHandler.post(mTick);
    }

    public void pause() {
        // Clearing the flag also makes a tick already running return without reposting.
        mPlaying = false;
        mHandler.removeCallbacks(mTick);
        try {
            if (mVideoPlayer != null && mVideoPlayer.isPlaying()) {
                mVideoPlayer.pause();
            }
            if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
                mAudioPlayer.pause();
            }
        } catch (IllegalStateException ignored) {
            // nothing plays
        }
        if (mPlayerController != null) {
            mPlayerController.pause();
        }
    }

    /** Plays again from the start. */
    public void restart() {
        pause();
        // Resets the time before seeking and pushing 0 to the layers; start then anchors its clock
        // at 0.
        mCurrentUs = 0;
        seekMedia(0);
        setCurrentUs(0);
        start();
    }

    /** Stops and lets the media players go. */
    public void stop() {
        pause();
        releasePlayers();
    }

    private void releasePlayers() {
        if (mVideoPlayer != null) {
            // Fields are nulled after release, so later calls skip players that are gone.
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
        if (mAudioPlayer != null) {
            mAudioPlayer.release();
            mAudioPlayer = null;
        }
    }

    /** The opening animation over the video and captions, for its first seconds. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the opening animation covers video, captions and logos
        // alike.
        super.dispatchDraw(canvas);
        long durationUs = (long) (mOpenAnimationDuration * 1000000L);
        // Only during the first durationUs of play time: with 2 s, at 0.5 s the drawer gets
        // progress 0.25.
        if (mOpenAnimationType == OpenAnimationDrawer.STYLE_NONE || durationUs <= 0 || mCurrentUs >= durationUs) {
            return;
        }
        RectF rect = getContentRect();
        canvas.save();
        // This canvas covers the whole view, so it is moved and clipped to the frame.
        canvas.translate(rect.left, rect.top);
        canvas.clipRect(0, 0, rect.width(), rect.height());
        mOpenAnimationDrawer.draw(canvas, mOpenAnimationType, mCurrentUs * 1f / durationUs, rect.width(), rect.height());
        canvas.restore();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Leaving the window stops playback and releases the media players.
        stop();
        super.onDetachedFromWindow();
    }

    /**
     * Opens and prepares a player synchronously, so the caller waits until the media is ready; any
     * failure releases the player and returns null, which callers treat as no media.
     */
    private MediaPlayer openPlayer(String path, boolean video) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            if (video && mSurfaceHolder != null) {
                player.setDisplay(mSurfaceHolder);
            }
            player.prepare();
            // Speed is applied only when not 1, since a new player already plays at normal speed.
            if (mPlaySpeed != 1f) {
                applyPlaySpeed(player);
            }
            // Only the video player gets the stored volume; the audio player keeps the player's
            // default.
            if (video) {
                player.setVolume(mVideoVolume, mVideoVolume);
            }
            return player;
        } catch (Exception e) {
            player.release();
            return null;
        }
    }

    /**
     * Loads the media and the captions, and plays from the start when autoStart is set. The
     * prepared listener hears when the media is ready (with the player, or null when there is
     * no media to open).
     */
    public void restartVideo(String videoPath, String audioPath, ArrayList<LineInfo> lineInfos,
                             ArrayList<LineInfo> titleLineInfos, int textEffect, Bitmap jumpIcon,
                             boolean autoStart, VideoBackground background, RongTu rongTu,
                             AudioConfig audioConfig, Video3D video3D, boolean karaoke2Line) {
        // Stops first, which also releases the old players before new ones are opened.
        stop();
        mBackground = background;
        mVideoPath = videoPath;
        mAudioPath = audioPath;
        mRongTu = rongTu;
        mAudioConfig = audioConfig;
        mVideo3D = video3D;
        mKaraoke2Line = karaoke2Line;
        mJumpIcon = jumpIcon;
        // A null list keeps the previous lines rather than clearing them.
        if (lineInfos != null) {
            mLineInfos = lineInfos;
        }
        if (titleLineInfos != null) {
            mTitleLineInfos = titleLineInfos;
        }
        mTextEffect = textEffect;
        initCaption();
        initTitleCaptions();
        // The video path falls back to the Video3D's video when none is given.
        String video = !TextUtils.isEmpty(videoPath) ? videoPath
                : (video3D != null ? video3D.getVideoPath() : null);
        if (!TextUtils.isEmpty(video)) {
            mVideoPlayer = openPlayer(video, true);
        }
        if (!TextUtils.isEmpty(audioPath)) {
            mAudioPlayer = openPlayer(audioPath, false);
        }
        MediaPlayer prepared = mVideoPlayer != null ? mVideoPlayer : mAudioPlayer;
        // A length set before is kept; the media's length, in ms from getDuration, fills it only
        // when it is 0 or less.
        if (mDurationS <= 0 && prepared != null) {
            setDurationS(prepared.getDuration() / 1000f);
        }
        // The time is reset to 0 before the prepared listener hears and before any start.
        mCurrentUs = 0;
        setCurrentUs(0);
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(prepared);
        }
        if (autoStart) {
            start();
        }
    }

    // ---- captions ----

    /** Keeps the lines and effect for the next caption build. */
    public void initTextAnimation(ArrayList<LineInfo> lineInfos, ArrayList<LineInfo> titleLineInfos,
                                  int textEffect, Bitmap jumpIcon) {
        // Unlike restartVideo, null lists become empty lists here; nothing is rebuilt until
        // initCaption or refreshCaption runs.
        mLineInfos = lineInfos != null ? lineInfos : new ArrayList<>();
        mTitleLineInfos = titleLineInfos != null ? titleLineInfos : new ArrayList<>();
        mTextEffect = textEffect;
        mJumpIcon = jumpIcon;
    }

    /** Builds the caption style of the lines for the current effect. */
    public void initCaption() {
        // Old styles are released before the list is cleared, so their resources do not outlive
        // them.
        for (CaptionStyle style : mStyles) {
            style.release();
        }
        mStyles.clear();
        if (mLineInfos != null && !mLineInfos.isEmpty()) {
            int type = mTextEffect;
            // The karaoke effect switches to its two-line type when the two-line flag is set.
            if (mKaraoke2Line && type == CaptionAnimationStyles.TYPE_KARAOKE) {
                type = CaptionAnimationStyles.TYPE_KARAOKE_2;
            }
            // All caption lines go into a single style of the chosen effect; no lines leaves no
            // caption style.
            mStyles.add(CaptionAnimationStyles.getCaptionStyle(getContext(), type, mLineInfos, false));
        }
        mDrawView.postInvalidate();
    }

    /** Builds one title style per title line. */
    public void initTitleCaptions() {
        for (CaptionStyle style : mTitleStyles) {
            style.release();
        }
        mTitleStyles.clear();
        if (mTitleLineInfos != null) {
            for (LineInfo lineInfo : mTitleLineInfos) {
                // Each title gets its own style over a one-line list, so getTitleDrawArea can find
                // a title by its style's first line id.
                ArrayList<LineInfo> lines = new ArrayList<>();
                lines.add(lineInfo);
                CaptionStyle style = CaptionAnimationStyles.getCaptionStyle(getContext(), CaptionAnimationStyles.TYPE_TITLE, lines, false);
                style.setIsTitle(true);
                mTitleStyles.add(style);
            }
        }
        mDrawView.postInvalidate();
    }

    /** Rebuilds the captions and titles from their lines (after their times or texts changed). */
    public void refreshCaption() {
        initCaption();
        initTitleCaptions();
    }

    public void onEffectChange(int textEffect, boolean karaoke2Line) {
        mTextEffect = textEffect;
        mKaraoke2Line = karaoke2Line;
        initCaption();
    }

    /** Drops the caption line with that id. */
    public void deleteCaption(String id) {
        if (removeLine(mLineInfos, id)) {
            initCaption();
        }
    }

    /** Drops the title with that id. */
    public void onTitleDelete(String id) {
        if (removeLine(mTitleLineInfos, id)) {
            initTitleCaptions();
        }
    }

    /**
     * Removes only the first line with the id and reports whether one went, so callers rebuild
     * only when something changed.
     */
    private static boolean removeLine(ArrayList<LineInfo> lines, String id) {
        if (lines == null) {
            return false;
        }
        for (int i = 0; i < lines.size(); i++) {
            if (TextUtils.equals(lines.get(i).getId(), id)) {
                lines.remove(i);
                return true;
            }
        }
        return false;
    }

    /** A title's drawn area, or null when it is not drawn. */
    public RectF getTitleDrawArea(String id) {
        for (CaptionStyle style : mTitleStyles) {
            if (TextUtils.equals(style.getFirstLineId(), id)) {
                return style.getDrawArea();
            }
        }
        return null;
    }

    /** Each caption style's lines and the area it last drew them in. */
    public ArrayList<LinesDrawArea> getDrawArea() {
        ArrayList<LinesDrawArea> areas = new ArrayList<>();
        // Styles that have not drawn yet, with no area, are left out; every line of a style maps
        // to that style's one area.
        for (CaptionStyle style : mStyles) {
            RectF area = style.getDrawArea();
            if (area == null) {
                continue;
            }
            LinesDrawArea linesDrawArea = new LinesDrawArea();
            for (String lineId : style.getLineIdList()) {
                linesDrawArea.put(lineId, area);
            }
            areas.add(linesDrawArea);
        }
        return areas;
    }

    /** Sets every caption's alignment, and the offsets that go with it by line id. */
    public void setCaptionAlignIndex(int alignIndex, HashMap<String, float[]> offsets) {
        for (LineInfo lineInfo : mLineInfos) {
            lineInfo.setCaptionAlignIndex(alignIndex);
            // Offsets are keyed by line id as {x, y}; a line without an entry, or with a shorter
            // array, keeps its offsets but still takes the new alignment.
            float[] offset = offsets == null ? null : offsets.get(lineInfo.getId());
            if (offset != null && offset.length >= 2) {
                lineInfo.setOffsetX(offset[0]);
                lineInfo.setOffsetY(offset[1]);
            }
        }
        initCaption();
    }

    public void setWordMargin(float wordMargin) {
        for (LineInfo lineInfo : mLineInfos) {
            lineInfo.setWordMargin(wordMargin);
        }
        initCaption();
    }

    public void setLineMargin(float lineMargin) {
        for (LineInfo lineInfo : mLineInfos) {
            lineInfo.setLineMargin(lineMargin);
        }
        initCaption();
    }

    public void setEmojiColor(String emojiColor) {
        for (LineInfo lineInfo : mLineInfos) {
            lineInfo.setEmojiColor(emojiColor);
        }
        initCaption();
    }

    public void setJumpIcon(Bitmap jumpIcon) {
        mJumpIcon = jumpIcon;
        initCaption();
    }

    public Bitmap getJumpIcon() {
        return mJumpIcon;
    }

    /** Sets the word timings of one line. */
    public void changeWordProgress(String lineId, ArrayList<WordProgress> wordProgress) {
        // Only the first line with the id is changed; when none matches, nothing is rebuilt.
        for (LineInfo lineInfo : mLineInfos) {
            if (TextUtils.equals(lineInfo.getId(), lineId)) {
                lineInfo.setWordProgressRange(wordProgress);
                initCaption();
                return;
            }
        }
    }

    public void setOpenAnimationType(int type) {
        // Read at each draw; the new type shows at the next redraw.
        mOpenAnimationType = type;
    }

    public void setOpenAnimationDuration(float durationS) {
        mOpenAnimationDuration = durationS;
    }

    // ---- material template ----

    /** The material template (pictures, shapes, texts) drawn under the captions, editable by touch. */
    public void setMaterialTemplate(MaterialTemplate template, MaterialTemplateTouchView.OperateListener listener) {
        // One drawer is shared by the material view, the touch view and the export, so all three
        // see the same template.
        mMaterialDrawer.setMaterialTemplate(getContext(), template);
        mMaterialTouchView.setData(mMaterialDrawer, listener);
        mMaterialView.postInvalidate();
        mMaterialTouchView.postInvalidate();
    }

    public void onMaterialDrawUnitRemoved(DrawUnit drawUnit) {
        mMaterialDrawer.removeDrawUnit(drawUnit);
        mMaterialTouchView.onDrawUnitRemoved(drawUnit);
        mMaterialView.postInvalidate();
        mMaterialTouchView.postInvalidate();
    }

    // ---- hand-draw scenes ----

    /** The hand-drawn elements and the scenes (backgrounds) they play in, and who hears the edits. */
    public void setHandDrawObject(ArrayList<HandDrawObject> objects, ArrayList<SceneInfo> scenes,
                                  IHandDrawEditListener listener) {
        mHandDrawLayer.set(objects, scenes, listener);
    }

    /**
     * Plays a hand-draw video: the audio, the captions and titles over the scenes. With needSeek
     * it goes on from where it was, else from the start.
     */
    public void startHandDraw(String audioPath, ArrayList<LineInfo> lineInfos, int textEffect, Bitmap jumpIcon,
                              ArrayList<LineInfo> titleLineInfos, boolean needSeek, VideoBackground background,
                              boolean karaoke2Line, AudioConfig audioConfig) {
        // The time is kept before restartVideo resets it to 0.
        long keepUs = needSeek ? mCurrentUs : 0;
        restartVideo(null, audioPath, lineInfos, titleLineInfos, textEffect, jumpIcon, false, background,
                null, audioConfig, null, karaoke2Line);
        // Turns the kept time back into a fraction for seekTo: 3,000,000 us of a 12 s length gives
        // 0.25.
        if (keepUs > 0 && mDurationS > 0) {
            seekTo(keepUs / (mDurationS * 1000000f));
        }
        start();
    }

    /** A scene's background changed: it is read again. */
    public void onSceneBgChanged() {
        mHandDrawLayer.clearBackgrounds();
        mHandDrawLayer.postInvalidate();
    }

    /** The selected title changed: the captions are drawn again. */
    public void onTitleSelectChange() {
        mDrawView.postInvalidate();
    }

    /**
     * Draws the scene of the time (its colour or cropped picture) and its hand-drawn elements, in
     * a scene 600 units wide. A tap selects an element; its frame has buttons at the corners:
     * delete (top left), edit a text (top right), mirror (bottom left), hand gesture (bottom
     * right). Dragging moves it.
     */
    private class HandDrawLayer extends View {

        /**
         * In scene units of a 600-wide frame; on screen it scales with the view, e.g. 28.8 px on a
         * 1080 px wide view.
         */
        private static final float BUTTON_RADIUS = 16;

        private ArrayList<HandDrawObject> mObjects = new ArrayList<>();
        private ArrayList<SceneInfo> mScenes = new ArrayList<>();
        private IHandDrawEditListener mListener;
        private HandDrawObject mSelected;
        /**
         * Scene backgrounds cached by image path, so each picture is loaded once until
         * onSceneBgChanged clears the cache.
         */
        private final HashMap<String, Bitmap> mBackgrounds = new HashMap<>();
        private final android.graphics.Paint mFramePaint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        private final android.graphics.Paint mButtonPaint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        private float mLastX;
        private float mLastY;
        private boolean mMoved;
        /**
         * The index of the corner button pressed on ACTION_DOWN, or -1 when the touch began
         * elsewhere.
         */
        private int mButton = -1;

        HandDrawLayer(Context context) {
            super(context);
            mFramePaint.setStyle(android.graphics.Paint.Style.STROKE);
            mFramePaint.setStrokeWidth(2);
            mFramePaint.setColor(0xFF2196F3);
        }

        void set(ArrayList<HandDrawObject> objects, ArrayList<SceneInfo> scenes, IHandDrawEditListener listener) {
            mObjects = objects != null ? objects : new ArrayList<>();
            mScenes = scenes != null ? scenes : new ArrayList<>();
            mListener = listener;
            // Drops the selection when the selected object is not in the new list.
            if (mSelected != null && !mObjects.contains(mSelected)) {
                select(null);
            }
            postInvalidate();
        }

        void clearBackgrounds() {
            mBackgrounds.clear();
        }

        /** Marks object (or none) as the selected element and tells the listener when that changed. */
        private void select(HandDrawObject object) {
            // Reselecting the same object does nothing, so the listener hears only real changes.
            if (object == mSelected) {
                return;
            }
            if (mSelected != null) {
                mSelected.setSelected(false);
            }
            mSelected = object;
            if (object != null) {
                object.setSelected(true);
            }
            if (mListener != null) {
                mListener.onItemSelectChange();
            }
        }

        /**
         * Scenes span [begin, end) in ms; the first that holds the time wins, and null means no
         * background.
         */
        private SceneInfo sceneAt(long timeMs) {
            for (SceneInfo scene : mScenes) {
                if (timeMs >= scene.getBeginTime() && timeMs < scene.getEndTime()) {
                    return scene;
                }
            }
            return null;
        }

        /** The scene of timeMs and its elements, on a canvas already scaled to 600 units wide. */
        void drawScene(Canvas canvas, long timeMs, float sceneHeight) {
            SceneInfo scene = sceneAt(timeMs);
            if (scene != null) {
                Bitmap bitmap = null;
                if (!TextUtils.isEmpty(scene.getBgImgPath())) {
                    // Looks in the cache first and stores a newly read bitmap; a bitmap that reads
                    // as null is not cached and is read again next time.
                    bitmap = mBackgrounds.get(scene.getBgImgPath());
                    if (bitmap == null) {
                        bitmap = scene.getBgBitmap();
                        if (bitmap != null) {
                            mBackgrounds.put(scene.getBgImgPath(), bitmap);
                        }
                    }
                }
                if (bitmap != null) {
                    RectF crop = scene.getBgImgCropPercent();
                    // The crop is given as fractions of the bitmap's size: 0.1 to 0.9 across a
                    // 1000 px wide picture takes pixels 100 to 900. A null crop draws the whole
                    // picture.
                    android.graphics.Rect src = crop == null ? null : new android.graphics.Rect(
                            (int) (crop.left * bitmap.getWidth()), (int) (crop.top * bitmap.getHeight()),
                            (int) (crop.right * bitmap.getWidth()), (int) (crop.bottom * bitmap.getHeight()));
                    // The picture is stretched to the scene's full 600 x sceneHeight.
                    canvas.drawBitmap(bitmap, src, new RectF(0, 0, 600, sceneHeight), null);
                } else if (!TextUtils.isEmpty(scene.getBgColor())) {
                    try {
                        canvas.drawColor(android.graphics.Color.parseColor(scene.getBgColor()));
                    } catch (IllegalArgumentException ignored) {
                        // an unreadable colour leaves the scene clear
                    }
                }
            }
            // Iterates a copy, so changes to the list during drawing do not disturb the loop;
            // every object gets the time, scene or not.
            for (HandDrawObject object : new ArrayList<>(mObjects)) {
                object.draw(canvas, timeMs);
            }
        }

        private float scale() {
            return getWidth() / 600f;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (getWidth() == 0) {
                return;
            }
            canvas.save();
            canvas.scale(scale(), scale());
            // Scene height in units is the view height over the scale: a 1080 x 607 view scales by
            // 1.8, giving about 337.2.
            drawScene(canvas, mCurrentUs / 1000, getHeight() / scale());
            RectF area = mSelected != null ? mSelected.getHandDrawInfo().getDrawArea() : null;
            if (area != null) {
                canvas.drawRect(area, mFramePaint);
                // One colour per button, in the index order of corners().
                int[] colors = {android.graphics.Color.RED, 0xFF4CAF50, 0xFF2196F3, 0xFFFF9800, 0xFF9C27B0};
                float[][] corners = corners(area);
                for (int i = 0; i < corners.length; i++) {
                    // Buttons 1 and 4 are drawn only for text elements.
                    if ((i == 1 || i == 4) && !(mSelected instanceof TextHandDrawObject)) {
                        continue;
                    }
                    mButtonPaint.setColor(colors[i]);
                    canvas.drawCircle(corners[i][0], corners[i][1], BUTTON_RADIUS, mButtonPaint);
                }
            }
            canvas.restore();
        }

        /**
         * Button positions in a fixed index order shared by onDraw, findButton and press: 0 top
         * left, 1 top right, 2 bottom left, 3 bottom right, 4 top centre.
         */
        private float[][] corners(RectF area) {
            return new float[][]{{area.left, area.top}, {area.right, area.top}, {area.left, area.bottom},
                    {area.right, area.bottom}, {area.centerX(), area.top}};
        }

        private int findButton(float x, float y) {
            RectF area = mSelected != null ? mSelected.getHandDrawInfo().getDrawArea() : null;
            if (area == null) {
                return -1;
            }
            float[][] corners = corners(area);
            for (int i = 0; i < corners.length; i++) {
                // The hit radius is 1.5 times the drawn radius, 24 units; where circles overlap,
                // the lower index wins.
                if (Math.hypot(x - corners[i][0], y - corners[i][1]) <= BUTTON_RADIUS * 1.5f) {
                    return i;
                }
            }
            return -1;
        }

        private void press(int button) {
            HandDrawObject object = mSelected;
            if (object == null || mListener == null) {
                return;
            }
            if (button == 0) {
                mListener.onDelete(object);
            } else if (button == 1 && object instanceof TextHandDrawObject) {
                mListener.onEdit((TextHandDrawObject) object);
            } else if (button == 2) {
                // Mirroring flips the flag on the element's info before the listener hears.
                object.getHandDrawInfo().setInverse(!object.isInverse());
                mListener.onInverse(object);
            } else if (button == 3) {
                mListener.onSetGesture(object);
            } else if (button == 4 && object instanceof TextHandDrawObject) {
                mListener.onSetMultiLineAlign(object);
            }
        }

        @Override
        public boolean onTouchEvent(android.view.MotionEvent event) {
            // Returning false with no elements lets the touch go to the views below.
            if (getWidth() == 0 || mObjects.isEmpty()) {
                return false;
            }
            // Touch points are turned into scene units to match the drawn elements.
            float x = event.getX() / scale();
            float y = event.getY() / scale();
            long timeMs = mCurrentUs / 1000;
            switch (event.getActionMasked()) {
                case android.view.MotionEvent.ACTION_DOWN:
                    mLastX = x;
                    mLastY = y;
                    mMoved = false;
                    mButton = findButton(x, y);
                    if (mButton >= 0) {
                        return true;
                    }
                    HandDrawObject hit = null;
                    // Searches from last to first, so the element drawn on top wins; only elements
                    // whose time span holds the current time can be hit.
                    for (int i = mObjects.size() - 1; i >= 0; i--) {
                        HandDrawObject object = mObjects.get(i);
                        HandDrawInfo info = object.getHandDrawInfo();
                        if (timeMs >= info.getBeginTime() && timeMs < info.getEndTime() && object.contains(x, y)) {
                            hit = object;
                            break;
                        }
                    }
                    select(hit);
                    invalidate();
                    // The gesture is kept only when an element is selected; otherwise the rest of
                    // it goes to other views.
                    return mSelected != null;
                case android.view.MotionEvent.ACTION_MOVE:
                    // A drag starts only after a 3-unit move, so a tap does not nudge the element;
                    // once started, every move shifts the centre by the finger's step.
                    if (mButton < 0 && mSelected != null && (mMoved || Math.hypot(x - mLastX, y - mLastY) > 3)) {
                        HandDrawInfo info = mSelected.getHandDrawInfo();
                        info.setCenterX(info.getCenterX() + x - mLastX);
                        info.setCenterY(info.getCenterY() + y - mLastY);
                        mLastX = x;
                        mLastY = y;
                        mMoved = true;
                        invalidate();
                    }
                    return true;
                case android.view.MotionEvent.ACTION_UP:
                    // A button fires only when the finger lifts on the same button it went down
                    // on.
                    if (mButton >= 0 && findButton(x, y) == mButton) {
                        press(mButton);
                        invalidate();
                    } else if (mButton < 0 && mMoved && mSelected != null && mListener != null) {
                        // A finished drag is reported once, on lift.
                        mListener.onAreaChange(mSelected);
                    }
                    mButton = -1;
                    return true;
                default:
                    // Cancel and other actions drop the pressed button without firing it.
                    mButton = -1;
                    return true;
            }
        }
    }

    // ---- animated pictures ----

    /** The announcers (animated people) over the video. */
    public void setApngPos(ArrayList<ApngObject> announcers, ApngView.ChangeListener listener) {
        // Announcers and stickers live in two separate views, so setting one leaves the other
        // alone.
        mApngView.setInfo(announcers, listener);
    }

    public void setApngPos(ArrayList<ApngObject> announcers) {
        setApngPos(announcers, null);
    }

    /** The stickers over the video. */
    public void setStickerPos(ArrayList<ApngObject> stickers, ApngView.ChangeListener listener) {
        mStickerView.setInfo(stickers, listener);
    }

    public void setStickerPos(ArrayList<ApngObject> stickers) {
        setStickerPos(stickers, null);
    }

    // ---- logos, timer and indicator ----

    /** Puts these logos in place of the ones shown; the timer and indicator stay. */
    public void setLogoInfos(ArrayList<LogoInfo> logoInfos) {
        // Iterates a copy because logos are removed from the live list during the loop.
        for (EditInfo info : new ArrayList<>(mEditView.getEditInfos())) {
            if (info instanceof LogoInfo) {
                mEditView.remove(info);
            }
        }
        if (logoInfos != null) {
            for (LogoInfo logoInfo : logoInfos) {
                mEditView.add(logoInfo);
            }
        }
    }

    public void removeEditInfo(EditInfo info) {
        mEditView.remove(info);
        // Forgetting the removed timer lets showTimer(true) add a new one later.
        if (info == mTimeInfo) {
            mTimeInfo = null;
        }
        mEditView.postInvalidate();
    }

    /** Adds the indicator lights; there is one at most, so false when one is there already. */
    public boolean addIndicator(Bitmap bitmap, int count, int shapeType, long beginTimeUs, long endTimeUs) {
        if (getIndicatorInfo() != null) {
            return false;
        }
        mEditView.add(new IndicatorInfo(bitmap, count, shapeType, beginTimeUs, endTimeUs));
        return true;
    }

    /** Shows the play progress bar in this style (1 to 11); there is one at most. */
    public void addProgressBar(Context context, int style) {
        // An existing bar takes the new style rather than a second bar being added; a new bar gets
        // the current length.
        for (EditInfo info : mEditView.getEditInfos()) {
            if (info instanceof ProgressBarInfo) {
                ((ProgressBarInfo) info).setStyle(style);
                mEditView.postInvalidate();
                return;
            }
        }
        mEditView.add(new ProgressBarInfo(style, (long) (mDurationS * 1000000L)));
    }

    public IndicatorInfo getIndicatorInfo() {
        for (EditInfo info : mEditView.getEditInfos()) {
            if (info instanceof IndicatorInfo) {
                return (IndicatorInfo) info;
            }
        }
        return null;
    }

    // ---- export ----

    /**
     * Exports what the preview shows as a width x height video at frameRate: the background, the
     * video with its sound, the audio, the captions and titles, the logos and the opening animation.
     */
    public void startCompose(int width, int height, int frameRate, OnBridaTixSDKProgressListener progressListener,
                             OnBridaTixSDKCompletedListener completedListener,
                             OnBridaTixSDKErrorListener errorListener) {
        // The preview is paused; the export draws at the times its exporter passes in, not at
        // mCurrentUs.
        pause();
        // Sizes are rounded down to even numbers, as 4:2:0 video encoding needs: 721 x 1281
        // becomes 720 x 1280.
        int outWidth = width / 2 * 2;
        int outHeight = height / 2 * 2;
        try {
            DrawPadAllExecute2 execute = new DrawPadAllExecute2(getContext(), outWidth, outHeight, (long) (mDurationS * 1000000L));
            execute.setFrameRate(frameRate);
            execute.setOnBridaTixSDKProgressListener(progressListener);
            execute.setOnBridaTixSDKCompletedListener(completedListener);
            execute.setOnBridaTixSDKErrorListener(errorListener);
            // The background is flattened into one output-sized bitmap layer: a colour, black when
            // it cannot be parsed, or a picture stretched to fill.
            Bitmap background = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            Canvas backgroundCanvas = new Canvas(background);
            if (mBackground instanceof ColorBackground) {
                try {
                    backgroundCanvas.drawColor(android.graphics.Color.parseColor(((ColorBackground) mBackground).getColor()));
                } catch (RuntimeException e) {
                    backgroundCanvas.drawColor(android.graphics.Color.BLACK);
                }
            } else if (mBackground instanceof BitmapBackground && ((BitmapBackground) mBackground).getBitmap() != null) {
                backgroundCanvas.drawBitmap(((BitmapBackground) mBackground).getBitmap(), null, new RectF(0, 0, outWidth, outHeight), null);
            } else {
                backgroundCanvas.drawColor(android.graphics.Color.BLACK);
            }
            execute.addBitmapLayer(background);
            // The same video choice as restartVideo: the video path, else the Video3D's video.
            String video = !TextUtils.isEmpty(mVideoPath) ? mVideoPath : (mVideo3D != null ? mVideo3D.getVideoPath() : null);
            if (!TextUtils.isEmpty(video)) {
                LSOVideoOption option = new LSOVideoOption(video);
                option.setAudioVolume(mVideoVolume);
                execute.addVideoLayer(option);
            }
            if (!TextUtils.isEmpty(mAudioPath)) {
                // The audio's volume comes from the audio config, else 1.
                execute.addAudioLayer(mAudioPath, false, mAudioConfig != null ? mAudioConfig.getAudioVolume() : 1f);
            }
            CanvasLayer canvasLayer = execute.addCanvasLayer();
            // Runs for each output frame with its time in microseconds, drawing material and
            // scene, then titles, captions, logos and the opening animation.
            canvasLayer.addCanvasRunnable((layer, canvas, timeUs) -> {
                canvas.save();
                canvas.scale(outWidth / 600f, outWidth / 600f);
                mMaterialDrawer.draw(getContext(), canvas, timeUs);
                // Scene height in units for the output: 720 x 1280 gives 1280 x 600 / 720, about
                // 1066.7.
                mHandDrawLayer.drawScene(canvas, timeUs / 1000, outHeight * 600f / outWidth);
                canvas.restore();
                // the caption drawables scale themselves to the canvas width
                for (CaptionStyle style : new ArrayList<>(mTitleStyles)) {
                    for (com.valnero.animation.AnimationDrawable drawable : style.getAllDrawables()) {
                        if (drawable != null) {
                            drawable.draw(canvas, timeUs);
                        }
                    }
                }
                for (CaptionStyle style : new ArrayList<>(mStyles)) {
                    for (com.valnero.animation.AnimationDrawable drawable : style.getAllDrawables()) {
                        if (drawable != null) {
                            drawable.draw(canvas, timeUs);
                        }
                    }
                }
                mEditView.drawForCompose(canvas, timeUs);
                long openUs = (long) (mOpenAnimationDuration * 1000000L);
                if (mOpenAnimationType != OpenAnimationDrawer.STYLE_NONE && openUs > 0 && timeUs < openUs) {
                    mOpenAnimationDrawer.draw(canvas, mOpenAnimationType, timeUs * 1f / openUs);
                }
            });
            // An exporter that fails to start is reported as a write error, as is any exception
            // while setting it up.
            if (!execute.start() && errorListener != null) {
                errorListener.onBridaTixSDKError(DrawPadAllExecute2.ERROR_WRITE);
            }
        } catch (Exception e) {
            if (errorListener != null) {
                errorListener.onBridaTixSDKError(DrawPadAllExecute2.ERROR_WRITE);
            }
        }
    }
}
