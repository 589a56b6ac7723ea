/*
 * play releases any earlier players, opens the video and the music with MediaPlayer and works out
 * a loop length. restartPlayback then starts both players and a 40 ms tick on the main thread. The
 * tick takes the pad time from the uptime clock since the restart, not from the players. It then
 * redraws, and starts everything over once the loop length is reached. The background is drawn in
 * onDraw before the SurfaceView child that shows the video, and the title and lyrics in
 * dispatchDraw after it. startCompose stops the preview and rebuilds the same picture as engine
 * layers, reusing drawBackground and drawForeground at the output size.
 */
package com.valnero.animation.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.lansosdk.box.AudioLayer;
import com.lansosdk.box.BitmapLayer;
import com.lansosdk.box.CanvasLayer;
import com.lansosdk.box.LSOVideoOption;
import com.lansosdk.box.OnBridaTixSDKCompletedListener;
import com.lansosdk.box.OnBridaTixSDKErrorListener;
import com.lansosdk.box.OnBridaTixSDKProgressListener;
import com.lansosdk.videoeditor.archApi.DrawPadAllExecute2;
import com.valnero.animation.AnimationDrawable;
import com.valnero.animation.captions.CaptionAnimationStyles;
import com.valnero.animation.captions.CaptionStyle;
import com.valnero.animation.data.AudioConfig;
import com.valnero.animation.data.BitmapBackground;
import com.valnero.animation.data.ColorBackground;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.data.RongTu;
import com.valnero.animation.data.VideoBackground;

import java.util.ArrayList;

/**
 * The music video pad: a background (colour, picture or melt picture), the video over it, the
 * song title at the top and the lyrics sung karaoke style. It plays the video with its own sound
 * and the chosen music range together, looping, and exports the same picture and sound through
 * the video engine.
 */
public class MtvDrawPadView extends FrameLayout {

    /**
     * Tick period of the preview; the short startCompose exports at 1000 / 40 = 25 frames a
     * second.
     */
    private static final long FRAME_MS = 40;
    /**
     * Loop length when there is neither a video length nor a valid music range, or when the length
     * found is zero or less.
     */
    private static final long DEFAULT_DURATION_MS = 30000;
    private static final int OUT_WIDTH = 720;

    /**
     * On the main looper, so the tick runs on the UI thread and may call invalidate.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final SurfaceView mSurfaceView;
    /**
     * Null until the surface exists and again once it is destroyed; a video player opened in
     * between gets its display in surfaceCreated.
     */
    private SurfaceHolder mSurfaceHolder;
    private MediaPlayer mVideoPlayer;
    private MediaPlayer mAudioPlayer;

    protected String mVideoPath;
    protected VideoBackground mBackground;
    protected RongTu mRongTu;
    protected AudioConfig mAudioConfig;
    private String mSongTitle;
    private CaptionStyle mLyricStyle;
    private float mVideoVolume = 1f;
    private float mAudioVolume = 1f;
    /**
     * Loop length in ms, also the export's duration.
     */
    private long mDurationMs = DEFAULT_DURATION_MS;
    /**
     * Uptime at the last restart; the pad time is measured from it.
     */
    private long mClockStartMs;
    private long mTimeUs;
    /**
     * Cleared by stop so a tick already queued does nothing.
     */
    private boolean mPlaying;

    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mPlaying) {
                return;
            }
            long elapsedMs = SystemClock.uptimeMillis() - mClockStartMs;
            // Reaching the loop length restarts the players and the clock; restartPlayback posts
            // the tick again, so this run does not.
            if (elapsedMs >= mDurationMs) {
                restartPlayback();
                return;
            }
            // 1200 ms elapsed gives a pad time of 1,200,000 µs.
            mTimeUs = elapsedMs * 1000L;
            invalidate();
            mHandler.postDelayed(this, FRAME_MS);
        }
    };

    public MtvDrawPadView(Context context) {
        this(context, null);
    }

    public MtvDrawPadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MtvDrawPadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // FrameLayout skips onDraw unless this is cleared, and onDraw paints the background.
        setWillNotDraw(false);
        mTitlePaint.setColor(Color.WHITE);
        mTitlePaint.setTextAlign(Paint.Align.CENTER);
        mSurfaceView = new SurfaceView(context);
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
                if (mVideoPlayer != null) {
                    mVideoPlayer.setDisplay(null);
                }
            }
        });
        mSurfaceView.setZOrderMediaOverlay(true);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Loads the video, background, title, melt picture, music and lyrics, and plays them. */
    public void startVideo(String videoPath, VideoBackground background, String songTitle, RongTu rongTu,
                           AudioConfig audioConfig, ArrayList<LineInfo> lineInfos) {
        mSongTitle = songTitle;
        // The previous lyric style is released before a new one replaces it; with no lines the pad
        // shows no lyrics.
        if (mLyricStyle != null) {
            mLyricStyle.release();
            mLyricStyle = null;
        }
        if (lineInfos != null && !lineInfos.isEmpty()) {
            mLyricStyle = CaptionAnimationStyles.getCaptionStyle(getContext(), CaptionAnimationStyles.TYPE_KARAOKE, lineInfos, false);
        }
        play(videoPath, background, rongTu, audioConfig);
    }

    protected void play(String videoPath, VideoBackground background, RongTu rongTu, AudioConfig audioConfig) {
        // Stops the tick and releases the players of an earlier call before new ones open.
        stop();
        mVideoPath = videoPath;
        mBackground = background;
        mRongTu = rongTu;
        mAudioConfig = audioConfig;
        // Without a config the volumes set last stay in force.
        if (audioConfig != null) {
            mVideoVolume = audioConfig.getOrgVolume();
            mAudioVolume = audioConfig.getAudioVolume();
        }
        mSurfaceView.setVisibility(TextUtils.isEmpty(videoPath) ? INVISIBLE : VISIBLE);
        mDurationMs = DEFAULT_DURATION_MS;
        // The loop length comes from the video, or without one from the music range: start 15000
        // and end 45000 give 30000 ms. A range whose end is not after its start keeps the default.
        if (!TextUtils.isEmpty(videoPath)) {
            mVideoPlayer = open(videoPath);
            if (mVideoPlayer != null) {
                if (mSurfaceHolder != null) {
                    mVideoPlayer.setDisplay(mSurfaceHolder);
                }
                mVideoPlayer.setVolume(mVideoVolume, mVideoVolume);
                mDurationMs = mVideoPlayer.getDuration();
            }
        } else if (audioConfig != null && audioConfig.getEndPosition() > audioConfig.getStartPosition()) {
            mDurationMs = audioConfig.getEndPosition() - audioConfig.getStartPosition();
        }
        // The music opens whether or not there is a video, and plays alongside it.
        if (audioConfig != null && !TextUtils.isEmpty(audioConfig.getAudioPath())) {
            mAudioPlayer = open(audioConfig.getAudioPath());
            if (mAudioPlayer != null) {
                mAudioPlayer.setVolume(mAudioVolume, mAudioVolume);
            }
        }
        // A length of zero or less, as from a player that cannot tell its duration, falls back to
        // the default.
        if (mDurationMs <= 0) {
            mDurationMs = DEFAULT_DURATION_MS;
        }
        restartPlayback();
    }

    /**
     * Prepares synchronously; on any failure the player is released and null returned, and callers
     * then go on without that source.
     */
    private static MediaPlayer open(String path) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            return player;
        } catch (Exception e) {
            player.release();
            return null;
        }
    }

    private void restartPlayback() {
        // Drops a queued tick so two never run at once.
        mHandler.removeCallbacks(mTick);
        try {
            if (mVideoPlayer != null) {
                // The video starts from 0 and the music from the range start, together with the
                // clock, so lyrics stay in step across loops.
                mVideoPlayer.seekTo(0);
                mVideoPlayer.start();
            }
            if (mAudioPlayer != null) {
                mAudioPlayer.seekTo((int) (mAudioConfig != null ? mAudioConfig.getStartPosition() : 0));
                mAudioPlayer.start();
            }
        } catch (IllegalStateException ignored) {
            // a player that failed to prepare stays silent; the pad still runs
        }
        mPlaying = true;
        mClockStartMs = SystemClock.uptimeMillis();
        mTimeUs = 0;
        mHandler.post(mTick);
    }

    public void setVideoVolume(float volume) {
        mVideoVolume = volume;
        if (mAudioConfig != null) {
            // The config keeps the value too; the export itself reads mVideoVolume.
            mAudioConfig.setOrgVolume(volume);
        }
        if (mVideoPlayer != null) {
            mVideoPlayer.setVolume(volume, volume);
        }
    }

    public void setAudioVolume(float volume) {
        mAudioVolume = volume;
        if (mAudioConfig != null) {
            // As with the video volume, the config keeps the value and the export reads
            // mAudioVolume.
            mAudioConfig.setAudioVolume(volume);
        }
        if (mAudioPlayer != null) {
            mAudioPlayer.setVolume(volume, volume);
        }
    }

    /** Stops playing and lets the players go. */
    public void stop() {
        mPlaying = false;
        mHandler.removeCallbacks(mTick);
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
        if (mAudioPlayer != null) {
            mAudioPlayer.release();
            mAudioPlayer = null;
        }
    }

    /** Stops and clears the pad (before a new video). */
    public void reset() {
        stop();
        // Clearing the path keeps a later export from adding the old video; background, music and
        // lyrics stay set.
        mVideoPath = null;
        mTimeUs = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the tick and releases the players so they do not outlive the view.
        stop();
        super.onDetachedFromWindow();
    }

    /** The background, behind the video. */
    protected void drawBackground(Canvas canvas, int width, int height, long timeUs) {
        // Precedence: a colour, then a background bitmap, then the melt picture, then black.
        if (mBackground instanceof ColorBackground) {
            try {
                // A colour string parseColor cannot read draws black instead.
                canvas.drawColor(Color.parseColor(((ColorBackground) mBackground).getColor()));
            } catch (RuntimeException e) {
                canvas.drawColor(Color.BLACK);
            }
        } else if (mBackground instanceof BitmapBackground && ((BitmapBackground) mBackground).getBitmap() != null) {
            drawCentreCrop(canvas, ((BitmapBackground) mBackground).getBitmap(), width, height);
        } else if (mRongTu != null && mRongTu.getBitmap() != null) {
            drawCentreCrop(canvas, mRongTu.getBitmap(), width, height);
        } else {
            canvas.drawColor(Color.BLACK);
        }
    }

    protected void drawCentreCrop(Canvas canvas, Bitmap bitmap, int width, int height) {
        // The larger ratio makes the bitmap cover the whole area, cropping the overflow evenly: a
        // 1000x500 bitmap on 720x1280 gets scale 2.56, becomes 2560x1280, and its left edge sits
        // at -920.
        float scale = Math.max(width * 1f / bitmap.getWidth(), height * 1f / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        canvas.drawBitmap(bitmap, null, new RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2), mBitmapPaint);
    }

    /** The title and the lyrics, over the video. */
    protected void drawForeground(Canvas canvas, int width, int height, long timeUs) {
        if (!TextUtils.isEmpty(mSongTitle)) {
            // Size and baseline follow the target size, so the title looks alike in preview and
            // export: at 720x1280 the text is 45 px with its baseline at 128.
            mTitlePaint.setTextSize(width / 16f);
            canvas.drawText(mSongTitle, width / 2f, height / 10f, mTitlePaint);
        }
        if (mLyricStyle != null) {
            // the lyric drawables scale themselves to the canvas width
            for (AnimationDrawable drawable : mLyricStyle.getAllDrawables()) {
                if (drawable != null) {
                    drawable.draw(canvas, timeUs);
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // onDraw runs before the children are drawn, so the background lies under them.
        drawBackground(canvas, getWidth(), getHeight(), mTimeUs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // After the children, so the title and lyrics lie over the video.
        drawForeground(canvas, getWidth(), getHeight(), mTimeUs);
    }

    /** Exports the pad at OUT_WIDTH wide, in the pad's proportions. */
    public void startCompose(OnBridaTixSDKProgressListener progressListener,
                             OnBridaTixSDKCompletedListener completedListener,
                             OnBridaTixSDKErrorListener errorListener) {
        // Height in the pad's proportions, rounded down to even: a 400x701 pad gives 1261.8, then
        // 1261, then 1260. Before layout (width 0) it is 720 * 16 / 9 = 1280.
        int height = getWidth() > 0 ? (int) (OUT_WIDTH * 1f * getHeight() / getWidth()) / 2 * 2 : OUT_WIDTH * 16 / 9;
        startCompose(OUT_WIDTH, height, (int) (1000 / FRAME_MS), progressListener, completedListener, errorListener);
    }

    /**
     * Exports the pad as a video width x height at frameRate: background, video with its sound,
     * music, title and lyrics.
     */
    public void startCompose(int width, int height, int frameRate, OnBridaTixSDKProgressListener progressListener,
                             OnBridaTixSDKCompletedListener completedListener,
                             OnBridaTixSDKErrorListener errorListener) {
        // Releases the preview players and tick; nothing here starts the preview again.
        stop();
        try {
            // The engine takes the duration in µs: a 30000 ms loop is 30,000,000.
            DrawPadAllExecute2 execute = new DrawPadAllExecute2(getContext(), width, height, mDurationMs * 1000L);
            execute.setFrameRate(frameRate);
            execute.setOnBridaTixSDKProgressListener(progressListener);
            execute.setOnBridaTixSDKCompletedListener(completedListener);
            execute.setOnBridaTixSDKErrorListener(errorListener);
            // The background is rendered once at the output size at time 0 and used as a still
            // layer.
            Bitmap background = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            drawBackground(new Canvas(background), width, height, 0);
            BitmapLayer backgroundLayer = execute.addBitmapLayer(background);
            // Layers are added in the pad's stacking order: background, video, then title and
            // lyrics.
            if (!TextUtils.isEmpty(mVideoPath)) {
                LSOVideoOption option = new LSOVideoOption(mVideoPath);
                option.setAudioVolume(mVideoVolume);
                execute.addVideoLayer(option);
            }
            if (mAudioConfig != null && !TextUtils.isEmpty(mAudioConfig.getAudioPath())) {
                // The music starts at the range start, converted from ms to µs, and loops to fill
                // the export.
                AudioLayer audioLayer = execute.addAudioLayer(mAudioConfig.getAudioPath(), 0, mAudioConfig.getStartPosition() * 1000L, -1);
                audioLayer.setLooping(true);
                audioLayer.setVolume(mAudioVolume);
            }
            CanvasLayer canvasLayer = execute.addCanvasLayer();
            // The foreground is drawn for each frame at the engine's time and at the output size.
            canvasLayer.addCanvasRunnable((layer, canvas, timeUs) -> drawForeground(canvas, width, height, timeUs));
            // A missing background layer or a failed start is reported as a write error, as is any
            // exception during setup.
            if (backgroundLayer == null || !execute.start()) {
                if (errorListener != null) {
                    errorListener.onBridaTixSDKError(DrawPadAllExecute2.ERROR_WRITE);
                }
            }
        } catch (Exception e) {
            if (errorListener != null) {
                errorListener.onBridaTixSDKError(DrawPadAllExecute2.ERROR_WRITE);
            }
        }
    }
}
