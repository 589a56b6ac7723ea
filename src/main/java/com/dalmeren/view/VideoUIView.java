/*
 * Wraps a ZVideoView with a play/pause button, a seek bar and a time label. When the player is
 * prepared, the view takes the video's aspect ratio and length and starts playing. While playing,
 * a Handler loop reposts MSG_UPDATE every 100 ms to move the seek bar and the label. Pause,
 * completion and detach stop that loop. Completion can queue MSG_REPLAY to play the video again.
 */
package com.dalmeren.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalmeren.ui.R;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class VideoUIView extends ConstraintLayout {
    private ZVideoView videoView;
    private ImageButton playButton;
    private TextView timeText;
    private SeekBar seekBar;
    /**
     * The mm:ss format is set to UTC so a millisecond count formats as elapsed time with no
     * time-zone shift. Minutes wrap every hour: 3,725,000 ms shows "02:05".
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat ("mm:ss");
    private boolean prepared = false;
    private boolean autoReplay;
    private int durationMs;

    public VideoUIView(@NonNull Context context) {
        this(context, null);
    }

    public VideoUIView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoUIView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // initViews already uses handler and the MSG constants declared below. This is fine
        // because field initializers run before the constructor body calls initViews.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        inflate(context, R.layout.layout_video_ui, this);
        playButton = findViewById(R.id.controllImage);
        timeText = findViewById(R.id.timeTv);
        seekBar = findViewById(R.id.seekBar);
        videoView = findViewById(R.id.videoView);
        playButton.setOnClickListener(v -> onPlayClick(v));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. Without this check, the progress the update loop sets
                // itself would seek the player back to the position it just read.
                if(fromUser) {
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                ConstraintLayout.LayoutParams lp2 = (LayoutParams) videoView.getLayoutParams();
                // The aspect ratio comes from the decoded size, for example "1920:1080", so the
                // view keeps the video's proportions.
                lp2.dimensionRatio = mp.getVideoWidth() + ":" + mp.getVideoHeight();
                videoView.setLayoutParams(lp2);
                durationMs = videoView.getDuration();
                // The seek bar range is the duration in milliseconds, so its progress maps
                // directly to the player position.
                seekBar.setMax(durationMs);
                timeText.setText("00:00/" + timeFormat.format(durationMs));
                prepared = true;
                playVideo();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                timeText.setText(timeFormat.format(durationMs) + "/" + timeFormat.format(durationMs));
                // Completion shows the full time, stops the update loop, and queues a replay 500
                // ms later only when auto replay is on.
                handler.removeCallbacksAndMessages(null);
                playButton.setImageResource(R.drawable.edit_off_ico);
                if(autoReplay) {
                    handler.sendEmptyMessageDelayed(MSG_REPLAY, 500);
                }
            }
        });
    }

    private void onPlayClick(View v) {
        // Clicks are ignored until the player is prepared.
        if(!prepared) {
            return;
        }
        if(isPlaying()) {
            pauseVideo();
        }else{
            playVideo();
        }
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public void pauseVideo() {
        if (videoView.canPause()) {
            videoView.pause();
        }
        handler.removeCallbacksAndMessages(null);
        playButton.setImageResource(R.drawable.edit_off_ico);
    }

    public void playVideo() {
        videoView.start();
        // Pending messages are cleared before posting, so only one update loop is ever running.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(MSG_UPDATE, 100);
        playButton.setImageResource(R.drawable.edit_on_ico);
    }

    public void setAutoRePlay(boolean autoReplay) {
        this.autoReplay = autoReplay;
    }

    public void setVideoPath(String videoPath) {
        videoView.setVideoPath(videoPath);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching cleared the loop. If the video is still playing when the view is attached
        // again, the loop is restarted.
        if (prepared && isPlaying()) {
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(MSG_UPDATE, 100);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    private final int MSG_UPDATE = 1;
    private final int MSG_REPLAY = 2;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE:
                    int position = videoView.getCurrentPosition();
                    seekBar.setProgress(position);
                    timeText.setText(timeFormat.format(position) + "/" + timeFormat.format(durationMs));
                    // Each update posts the next one, which keeps the 100 ms cycle going until
                    // something clears the handler.
                    handler.sendEmptyMessageDelayed(MSG_UPDATE, 100);
                    break;
                case MSG_REPLAY:
                    playVideo();
                    break;
            }
        }
    };
}
