package com.pelvovik.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that plays one part (trim start..end, ms) of its video: restart() starts again at
 * the part's start, and it pauses at the part's end. Its volume can be set once it is prepared.
 */
public class ExtVideoView extends VideoView {

    private static final int CHECK_MS = 30;

    private int trimStart;
    private int trimEnd;
    private MediaPlayer player;
    private float volume = 1f;
    private MediaPlayer.OnPreparedListener preparedListener;

    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            if (isPlaying() && trimEnd > trimStart && getCurrentPosition() >= trimEnd) {
                pause();
                return;
            }
            if (isPlaying()) {
                postDelayed(this, CHECK_MS);
            }
        }
    };

    public ExtVideoView(Context context) {
        this(context, null);
    }

    public ExtVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPreparedListener(mp -> {
            player = mp;
            applyVolume();
            if (preparedListener != null) {
                preparedListener.onPrepared(mp);
            }
        });
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    /** The part to play, ms; an end not after the start plays to the video's end. */
    public void setTrim(int start, int end) {
        trimStart = Math.max(0, start);
        trimEnd = end;
    }

    /** Plays the part again from its start. */
    public void restart() {
        seekTo(trimStart);
        start();
    }

    @Override
    public void start() {
        if (getCurrentPosition() < trimStart || (trimEnd > trimStart && getCurrentPosition() >= trimEnd)) {
            seekTo(trimStart);
        }
        super.start();
        removeCallbacks(endCheck);
        post(endCheck);
    }

    @Override
    public void pause() {
        removeCallbacks(endCheck);
        super.pause();
    }

    public void setVolume(float volume) {
        this.volume = volume;
        applyVolume();
    }

    private void applyVolume() {
        if (player != null) {
            try {
                player.setVolume(volume, volume);
            } catch (IllegalStateException ignored) {
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(endCheck);
        super.onDetachedFromWindow();
    }
}
