package com.dalrivio.lite.ui.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * A template's preview video in a list page: plays its URL muted and in a loop, and tells when the
 * first frame shows so that the page can hide its thumbnail. It plays through the platform's
 * VideoView.
 */
public class ExtExoPlayerView extends FrameLayout {

    /** Told once the video shows its first frame. */
    public interface PlayerListener {
        void onFirstFrame();
    }

    private VideoView videoView;
    private PlayerListener listener;
    private String url;
    private int pausedAt = -1;

    public ExtExoPlayerView(Context context) {
        this(context, null);
    }

    public ExtExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Builds the player view; called once per list row. */
    public void init() {
        if (videoView != null) {
            return;
        }
        videoView = new VideoView(getContext());
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnPreparedListener(mp -> {
            mp.setLooping(true);
            mp.setVolume(0f, 0f);
        });
        videoView.setOnInfoListener((mp, what, extra) -> {
            if (what == android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && listener != null) {
                listener.onFirstFrame();
            }
            return false;
        });
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void start() {
        init();
        if (url != null) {
            videoView.setVideoURI(Uri.parse(url));
            videoView.start();
        }
    }

    public void pause() {
        if (videoView != null && videoView.isPlaying()) {
            pausedAt = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    public void resume() {
        if (videoView != null && pausedAt >= 0) {
            videoView.seekTo(pausedAt);
            videoView.start();
            pausedAt = -1;
        }
    }

    public void stop() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
        pausedAt = -1;
    }
}
