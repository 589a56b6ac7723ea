package com.dalmeren.component.trim;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalmeren.subtitles.entity.AV;

import app.util.ScreenUtils;
import videoedit.VideoEditListener;
import videoedit.VideoUtils;

/**
 * A video trimmer: the video plays the selected range in a loop, and a range bar under it picks
 * the start and end (ms). trimVideo cuts that range into a new file and reports it to the
 * listener; a clip given by setAV carries the range and is marked as clipped.
 */
public class VideoTrimmerView extends LinearLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoView videoView;
    private TextView rangeText;
    private RangeSeekBarView rangeBar;
    private String videoPath;
    private AV av;
    private VideoEditListener listener;
    private long durationMs;
    private long startMs;
    private long endMs;
    private boolean restoreState;

    /** Loops playback inside the selected range. */
    private final Runnable rangeChecker = new Runnable() {
        @Override
        public void run() {
            if (videoView.isPlaying() && videoView.getCurrentPosition() >= endMs) {
                videoView.seekTo((int) startMs);
            }
            handler.postDelayed(this, 100);
        }
    };

    public VideoTrimmerView(Context context) {
        super(context);
        init();
    }

    public VideoTrimmerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoTrimmerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        videoView = new VideoView(getContext());
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT,
                ScreenUtils.dpToPx(getContext(), 300)));
        rangeText = new TextView(getContext());
        rangeText.setGravity(Gravity.CENTER);
        rangeText.setTextColor(0xFF212121);
        addView(rangeText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onVideoPrepared(mp.getDuration());
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.seekTo((int) startMs);
                videoView.start();
            }
        });
    }

    public void setVideoPath(String path) {
        loadVideo(path);
    }

    public void initByPath(String path) {
        loadVideo(path);
    }

    public void loadVideo(String path) {
        videoPath = path;
        durationMs = 0;
        videoView.setVideoPath(path);
    }

    /** The clip that takes the selected range; a range it already has is shown again. */
    public void setAV(AV av) {
        this.av = av;
        if (av != null && av.isClip && durationMs > 0) {
            setRange(av.startPostion, av.endPostion);
        }
    }

    public void setOnTrimVideoListener(VideoEditListener listener) {
        this.listener = listener;
    }

    private void onVideoPrepared(int duration) {
        durationMs = Math.max(duration, 0);
        if (rangeBar != null) {
            removeView(rangeBar);
        }
        rangeBar = new RangeSeekBarView(getContext(), 0, durationMs);
        rangeBar.setNotifyWhileDragging(true);
        rangeBar.setOnRangeSeekBarChangeListener(new RangeSeekBarView.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBarView bar, long minValue, long maxValue,
                                                    int action, boolean clamped, RangeSeekBarView.Thumb pressedThumb) {
                updateRange(minValue, maxValue);
                if (action == MotionEvent.ACTION_DOWN) {
                    videoView.pause();
                } else if (action == MotionEvent.ACTION_MOVE) {
                    videoView.seekTo((int) (pressedThumb == RangeSeekBarView.Thumb.MAX ? maxValue : minValue));
                } else if (action == MotionEvent.ACTION_UP) {
                    videoView.seekTo((int) startMs);
                    videoView.start();
                }
            }
        });
        addView(rangeBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (av != null && av.isClip) {
            setRange(av.startPostion, av.endPostion);
        } else {
            updateRange(0, durationMs);
        }
        videoView.seekTo((int) startMs);
        videoView.start();
        handler.removeCallbacks(rangeChecker);
        handler.post(rangeChecker);
    }

    private void setRange(long start, long end) {
        if (durationMs > 0) {
            rangeBar.setSelectedMinValue(start);
            rangeBar.setSelectedMaxValue(end);
        }
        updateRange(start, end);
    }

    private void updateRange(long start, long end) {
        startMs = start;
        endMs = end;
        rangeText.setText(VideoUtils.formatTimeMs(start / 1000) + " - " + VideoUtils.formatTimeMs(end / 1000));
        // A clip is marked only when the range is less than the whole video.
        if (av != null && durationMs > 0) {
            av.startPostion = start;
            av.endPostion = end;
            av.isClip = start > 0 || end < durationMs;
        }
    }

    /** Cuts the selected range into a new file; the listener gets its path, or null on failure. */
    public void trimVideo() {
        pauseVideo();
        if (videoPath == null || endMs <= startMs) {
            if (listener != null) {
                listener.onFinish2(null);
            }
            return;
        }
        try {
            VideoUtils.cutVideo(getContext(), videoPath, startMs, endMs, listener);
        } catch (Exception e) {
            if (listener != null) {
                listener.onFinish2(null);
            }
        }
    }

    /** Cuts the selected range (trim true), or hands the listener the source unchanged (trim false). */
    public void startTrim(boolean trim) {
        if (trim) {
            trimVideo();
        } else if (listener != null) {
            listener.onFinish2(videoPath);
        }
    }

    public void pauseVideo() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    /** Back to the start of the selected range. */
    public void resetVideo() {
        videoView.seekTo((int) startMs);
    }

    /** When set, the video returns to the range's start once the window regains focus. */
    public void setRestoreState(boolean restoreState) {
        this.restoreState = restoreState;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus && restoreState) {
            restoreState = false;
            videoView.seekTo((int) startMs);
        }
    }

    public void releaseVideo() {
        handler.removeCallbacks(rangeChecker);
        videoView.stopPlayback();
    }

    public void release() {
        releaseVideo();
        listener = null;
    }
}
