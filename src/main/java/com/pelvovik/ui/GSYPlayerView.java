package com.pelvovik.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * The template detail page's player: it shows the template's cover until the video plays, and
 * in the detail form plays it in a loop.
 */
public class GSYPlayerView extends StandardGSYVideoPlayer {

    private final ImageView coverView;
    private boolean loop;

    public GSYPlayerView(Context context) {
        this(context, null);
    }

    public GSYPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoView.setOnPreparedListener(this::onPrepared);
    }

    private void onPrepared(MediaPlayer mp) {
        mp.setLooping(loop);
        coverView.setVisibility(GONE);
    }

    /** Shows the picture at that url until the video plays. */
    public void loadCoverImage(String url) {
        coverView.setVisibility(VISIBLE);
        Glide.with(getContext()).load(url).into(coverView);
    }

    /** The detail page's form: the video plays in a loop. */
    public void customDetail() {
        loop = true;
    }

    @Override
    public void release() {
        super.release();
        coverView.setVisibility(VISIBLE);
    }
}
