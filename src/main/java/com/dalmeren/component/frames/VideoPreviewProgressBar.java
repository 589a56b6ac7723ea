package com.dalmeren.component.frames;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.ui.R;
import com.dalmeren.view.CustomHorizontalScrollView;
import com.dalmeren.view.ProgressBar;
import com.lansosdk.videoeditor.MediaInfo;

import app.util.ScreenUtils;
import callback.FrameCallback;
import videoedit.VideoUtils;

/**
 * The video's play bar: a strip of frames, one every two seconds, scrolls under a fixed line;
 * the play time and total time stand above it. Dragging the strip reports the progress (0 to 1)
 * to the player's drag listener; the player moves the strip with setProgress or updateProgress.
 */
public class VideoPreviewProgressBar extends ProgressBar {
    private static final int SECONDS_PER_FRAME = 2;
    private FrameLayout frameLayout;
    private View lineView;
    private RecyclerView rvVideoPreview;
    private VideoPreviewAdapter previewAdapter;
    private String videoPath;
    private int bindCount;

    public VideoPreviewProgressBar(Context context) {
        super(context);
        bindListeners();
    }

    public VideoPreviewProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindListeners();
    }

    public VideoPreviewProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bindListeners();
    }

    @Override
    protected void bindListeners() {
        View layoutView = LayoutInflater.from(getContext()).inflate(R.layout.video_preview_progress_bar, null, false);
        addView(layoutView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        editIcon = (ImageView) layoutView.findViewById(R.id.playImage);
        currentTimeView = (TextView) layoutView.findViewById(R.id.playTimeText);
        totalTimeView = (TextView) layoutView.findViewById(R.id.totalTimeText);
        scrollView = (CustomHorizontalScrollView) layoutView.findViewById(R.id.scroll_view);
        frameLayout = (FrameLayout) layoutView.findViewById(R.id.frame_layout);
        lineView = layoutView.findViewById(R.id.line_view);
        rvVideoPreview = (RecyclerView) layoutView.findViewById(R.id.rv_video_preview);
        rvVideoPreview.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        previewAdapter = new VideoPreviewAdapter(getContext());
        rvVideoPreview.setAdapter(previewAdapter);
        editIcon.setImageDrawable(getResources().getDrawable(R.drawable.edit_off_ico));
        currentTimeView.setText(formatTime(0));
        totalTimeView.setText(formatTime(0));
        super.bindListeners();
    }

    /** One 40 dp frame every two seconds: 20 dp a second. */
    @Override
    protected float getWidthPerSecond() {
        return ScreenUtils.dpToPx(getContext(), 40) / (float) SECONDS_PER_FRAME;
    }

    /** Seconds as mm:ss, or hh:mm:ss from an hour on. */
    public static String formatTime(long seconds) {
        if (seconds <= 0) {
            return "00:00";
        }
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(java.util.Locale.US, "%02d:%02d:%02d", h, m, s);
        }
        return String.format(java.util.Locale.US, "%02d:%02d", m, s);
    }

    @Override
    protected void updatePosition(long time) {
        position = time;
        currentTimeView.setText(formatTime(time / 1000000L));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            post(new Runnable() {
                @Override
                public void run() {
                    layoutTrack(rvVideoPreview);
                }
            });
        }
    }

    /**
     * Takes the video's length from its file and fills the strip with its frames. The player is
     * the view that plays it; it drives this bar through setPlayerController.
     */
    public void bindPlayer(View player, String videoPath) {
        this.videoPath = videoPath;
        final int bind = ++bindCount;
        previewAdapter.clear();
        MediaInfo info = new MediaInfo(videoPath);
        if (!info.prepare()) {
            durationUs = 0;
            totalTimeView.setText(formatTime(0));
            return;
        }
        durationUs = info.getDurationUs();
        totalTimeView.setText(formatTime(durationUs / 1000000L));
        layoutTrack(rvVideoPreview);
        long durationMs = durationUs / 1000L;
        int frameCount = Math.max(2, (int) Math.ceil(durationMs / 1000.0 / SECONDS_PER_FRAME));
        final String path = videoPath;
        VideoUtils.extractFrames(videoPath, frameCount, 0, durationMs, new FrameCallback<Bitmap, Integer>() {
            @Override
            public void onResult(final Bitmap bitmap, Integer interval) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Frames of a video bound before this one are dropped.
                        if (bitmap != null && bind == bindCount && path.equals(VideoPreviewProgressBar.this.videoPath)) {
                            previewAdapter.addFrame(bitmap);
                        }
                    }
                });
            }
        });
    }

    /** Length in seconds. */
    public float getDuration() {
        return getDurationS();
    }

    /** The player's elapsed time in seconds. */
    public void updateProgress(float elapsedSeconds) {
        if (durationUs > 0) {
            setProgress(elapsedSeconds * 1000000f / durationUs);
        }
    }

    /** At the end the bar shows the whole length and stops playing. */
    public void onPlayComplete() {
        setProgress(1f);
        pause();
    }

    /** Stops playing and goes back to the start. */
    public void stop() {
        pause();
        setProgress(0f);
    }

    public void release() {
        pause();
        videoPath = null;
        previewAdapter.clear();
    }

    public void setTotalTimeTextVisiable(int visibility) {
        totalTimeView.setVisibility(visibility);
    }

    public TextView getPlayTimeText() {
        return currentTimeView;
    }

    public View getLineView() {
        return lineView;
    }

    public FrameLayout getFrameLayout() {
        return frameLayout;
    }

    public RecyclerView getRvVideoPreview() {
        return rvVideoPreview;
    }
}
