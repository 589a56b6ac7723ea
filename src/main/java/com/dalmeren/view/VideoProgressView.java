/*
 * Shows a video as a horizontally scrolling strip of frames with the current and total time.
 * setVideoPath measures the file, shows the total, and starts frame extraction, which adds each
 * frame to the frames list on the UI thread. FrameAdapter lays that list out between two
 * half-screen spacers. The scroll listener adds up the scrolled distance in scrollOffset, and the
 * same offset drives both the on-screen time and getBegin.
 */
package com.dalmeren.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import utils.PermissionUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.dalmeren.ui.R;
import com.lansosdk.videoeditor.MediaInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import callback.FrameCallback;

import videoedit.VideoUtils;

import tasks.TaskRunner;

public class VideoProgressView extends FrameLayout {
    private TextView playTimeText;
    private TextView totalTimeText;
    private TextView songText;
    private RecyclerView thumbList;
    private FrameAdapter frameAdapter;
    private List<Bitmap> frames = new ArrayList<>();
    /**
     * This is the media length in milliseconds. It stays 0 until setVideoPath succeeds, so the
     * time readouts show zero until then.
     */
    private long durationMs = 0;
    private LinearLayoutManager layoutManager;
    private int screenWidth;
    /**
     * This is the total horizontal distance scrolled, built up from the scroll deltas rather than
     * read back from the list.
     */
    private int scrollOffset = 0;
    private int thumbWidth;

    public VideoProgressView(@NonNull Context context) {
        this(context, null);
    }

    public VideoProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.view_video_progress, this);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        thumbWidth = PermissionUtils.dp2px(context, 40);
        playTimeText = findViewById(R.id.tv_progress);
        totalTimeText = findViewById(R.id.tv_duration);
        songText = findViewById(R.id.tv_song);
        thumbList = findViewById(R.id.recycler_progress);
        frameAdapter = new FrameAdapter();
        layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        thumbList.setLayoutManager(layoutManager);
        thumbList.setAdapter(frameAdapter);

        thumbList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The ratio is the offset over the strip width, thumbWidth × frames.size(). For
                // example, 400px over 80px × 10 frames gives 0.5; with 10,000 ms that is 5,000 ms,
                // which becomes 5 s and displays as "00:00:05".
                scrollOffset += dx;
                float ratio = scrollOffset * 1.0f / thumbWidth / frames.size();
                playTimeText.setText(formatTime((long) (ratio * durationMs / 1000)));
            }
        });
    }

    private void extractFrames(Context context, String videoPath, int frameNum, long startTimeMs, long endTimeMs) {
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            Toast.makeText(context, "视频加载失败，请重试", Toast.LENGTH_SHORT).show();
            return;
        }

        VideoUtils.extractFrames(videoPath, frameNum, startTimeMs, endTimeMs, new FrameCallback<Bitmap, Integer>() {
            @Override
            public void onResult(Bitmap frame, Integer i) {
                // Null frames are skipped. Each kept frame is added on the UI thread because the
                // adapter reads the list there.
                if (frame != null) {
                    TaskRunner.runOnUiThread("", new Runnable() {
                        @Override
                        public void run() {
                            frames.add(frame);
                            frameAdapter.notifyDataSetChanged();
                        }
                    }, 0);
                }
            }
        });
    }

    public void setSong(String song) {
        songText.setText(song);
    }

    public void setVideoPath(String videoPath) {
        MediaInfo mediaInfo = new MediaInfo(videoPath);
        if(mediaInfo.prepare()) {
            // Duration is converted from microseconds to milliseconds. The total is shown in
            // seconds, and one frame is requested per whole second: 10,500 ms asks for 10 frames.
            this.durationMs = mediaInfo.getDurationUs() / 1000;
            totalTimeText.setText(formatTime(this.durationMs / 1000));
            extractFrames(getContext(), videoPath, (int)durationMs / 1000, 0, durationMs);
        }
    }

    public long getBegin() {
        // This uses the same fraction as the on-screen time, but returns milliseconds instead of
        // seconds.
        float ratio = scrollOffset * 1.0f / thumbWidth / frames.size();
        return (long) (ratio * durationMs);
    }

    private class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int TYPE_EDGE = 1;
        private final int TYPE_FRAME = 2;

        @Override
        public int getItemCount() {
            // The two extra items are the spacers at each end.
            return frames.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            // The first and last positions are the spacers, so the strip's first frame starts at
            // screen centre.
            if(position == 0 || position == getItemCount() - 1) {
                return TYPE_EDGE;
            }
            return TYPE_FRAME;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if(holder instanceof FrameHolder) {
                // Position is shifted by one to skip the leading spacer. Glide centre-crops the
                // bitmap into the fixed-width cell.
                ImageView img = (ImageView) holder.itemView;
                ((RequestBuilder) Glide.with(img)
                        .load(frames.get(position - 1))
                        .centerCrop())
                        .into(img);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if(viewType == TYPE_EDGE) {
                return new SpacerHolder(new View(parent.getContext()));
            }
            return new FrameHolder(new ImageView(parent.getContext()));
        }
    }

    private class SpacerHolder extends RecyclerView.ViewHolder {
        public SpacerHolder(@NonNull View itemView) {
            super(itemView);
            // Each spacer is half the screen wide, which lets the first and last frames reach the
            // middle of the screen.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(screenWidth / 2, RecyclerView.LayoutParams.MATCH_PARENT));
        }
    }

    private class FrameHolder extends RecyclerView.ViewHolder {
        public FrameHolder(@NonNull View itemView) {
            super(itemView);
            // Every frame cell has the same width, thumbWidth, which is what makes offset /
            // (thumbWidth × count) a fraction of the duration.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(thumbWidth, RecyclerView.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Takes whole seconds and returns HH:MM:SS. For example, 125 gives "00:02:05" and 3725 gives
     * "01:02:05" (3725 − 3600 − 120 = 5). Zero or less gives "00:00:00", and more than 99 hours
     * gives "99:59:59".
     */
    private String formatTime(long secondsTotal) {
        if(secondsTotal <= 0) {
            return "00:00:00";
        }
        int seconds = 0;
        int minuteTotal = (int)secondsTotal / 60;
        if(minuteTotal < 60) {
            seconds = (int)secondsTotal % 60;
            return "00:" + padTwo(minuteTotal) + ":" + padTwo(seconds);
        }
        int hour = minuteTotal / 60;
        if(hour > 99){
            return "99:59:59";
        }
        int minute = minuteTotal % 60;
        seconds = (int)(secondsTotal - hour * 3600 - minute * 60);
        return padTwo(hour) + ":" + padTwo(minute) + ":" + padTwo(seconds);
    }

    private String padTwo(int time) {
        // Only 0 to 9 get a leading zero; anything else is printed as is.
        return time >= 0 && time < 10 ? "0" + Integer.toString(time) : time + "";
    }
}
