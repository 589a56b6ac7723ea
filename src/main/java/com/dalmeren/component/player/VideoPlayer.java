/*
 * Stacks four children in a FrameLayout: the VideoView at the bottom, then the cover image, a
 * centred spinner and a top-left title. The cover hides the video until onPrepared removes it
 * together with the spinner. The chained setters only store settings or fill views. start() then
 * loads videoUrl, showing the spinner if showProgress allows it. The completion listener reads
 * cyclePlay and onPrepared reads autoSize. pause records the position that resume seeks back to,
 * and release stops playback and brings the cover back.
 */
package com.dalmeren.component.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;

/**
 * A video preview: the cover until the video starts, a spinner while it loads, the title over
 * it, and playback that may repeat. Set it up with the chained setters, then start().
 */
public class VideoPlayer extends FrameLayout {
    private final VideoView videoView;
    private final ImageView coverView;
    private final ProgressBar progressBar;
    private final TextView titleView;
    private String videoUrl;
    private boolean cyclePlay;
    private boolean autoSize;
    private boolean showProgress = true;
    private float duration;
    private int pausedPosition;

    public VideoPlayer(Context context) {
        this(context, null);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        // Added first so every later child draws on top of the video.
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Full size over the video so nothing of it shows before it is prepared.
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        titleView = new TextView(context);
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setVisibility(GONE);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        videoView.setOnPreparedListener(this::onPrepared);
        // Without cyclePlay the video simply stays at its end.
        videoView.setOnCompletionListener(mp -> {
            if (cyclePlay) {
                videoView.seekTo(0);
                videoView.start();
            }
        });
        // Returning true marks the error handled, so VideoView shows no error dialog of its own;
        // only the spinner is hidden and the cover stays.
        videoView.setOnErrorListener((mp, what, extra) -> {
            progressBar.setVisibility(GONE);
            return true;
        });
    }

    private void onPrepared(MediaPlayer mp) {
        progressBar.setVisibility(GONE);
        coverView.setVisibility(GONE);
        // Both video dimensions and the view's width must be positive, which also keeps the
        // division safe from zero. For example, a width of 1080 and a 1920×1080 video give a
        // height of 1080 × 1080 / 1920 = 607 px.
        if (autoSize && mp.getVideoWidth() > 0 && mp.getVideoHeight() > 0 && getWidth() > 0) {
            videoView.getLayoutParams().height = getWidth() * mp.getVideoHeight() / mp.getVideoWidth();
            videoView.requestLayout();
        }
    }

    public VideoPlayer setVideoUrl(String url) {
        this.videoUrl = url;
        return this;
    }

    public VideoPlayer setCover(String cover) {
        // An empty cover keeps whatever image the view already holds, but the cover is still
        // shown.
        if (!TextUtils.isEmpty(cover)) {
            Glide.with(getContext()).load(cover).into(coverView);
        }
        coverView.setVisibility(VISIBLE);
        return this;
    }

    public VideoPlayer setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        return this;
    }

    /** The video's length as its source gives it. */
    public VideoPlayer setDuration(float duration) {
        this.duration = duration;
        return this;
    }

    public float getDuration() {
        return duration;
    }

    public VideoPlayer setCyclePlay(boolean cyclePlay) {
        this.cyclePlay = cyclePlay;
        return this;
    }

    /** Fits the video's height to its own shape at the view's width. */
    public VideoPlayer setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
        return this;
    }

    public void hideProgressBar() {
        showProgress = false;
        progressBar.setVisibility(GONE);
    }

    /** Loads the video set by setVideoUrl and plays it. */
    public void start() {
        // With no URL nothing loads and the spinner is left as it was.
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        if (showProgress) {
            progressBar.setVisibility(VISIBLE);
        }
        // A fresh start forgets any earlier pause point, so resume before any pause seeks to 0.
        pausedPosition = 0;
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.start();
    }

    public void play() {
        if (!videoView.isPlaying()) {
            videoView.start();
        }
    }

    public void pause() {
        if (videoView.isPlaying()) {
            // Saved before pausing because resume seeks to this value rather than relying on
            // VideoView's own position.
            pausedPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    /** Goes on from where pause() or stop() left the video. */
    public void resume() {
        // Acts only once a URL has been set.
        if (videoUrl != null && !videoView.isPlaying()) {
            videoView.seekTo(pausedPosition);
            videoView.start();
        }
    }

    /** Plays the video again from its start. */
    public void restart() {
        // Same as start: reloads the URI and clears the saved pause point.
        start();
    }

    public void stop() {
        pause();
    }

    public void release() {
        // Showing the cover again makes the next start begin hidden behind it, as on first use.
        videoView.stopPlayback();
        coverView.setVisibility(View.VISIBLE);
    }
}
