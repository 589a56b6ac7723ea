/*
 * Plays one video, taken either from an ACTION_VIEW intent's data URI or from the "action_path"
 * extra that launch and launchWithPreview set. onCreate puts that media into a single scene,
 * passes its path to the share menu and builds the VirtualVideo into the view. Once the player is
 * prepared, the first-time setup sets the seek bar range, labels and preview aspect ratio, and
 * playback starts after a short delay. Tapping the preview toggles play and pause, dragging the
 * seek bar seeks, and onPause and onResume save and restore the position.
 */
package com.pelvovik.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.ui.ExtSeekBar2;
import com.vecore.PlayerControl;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.base.lib.ui.PreviewFrameLayout;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.exception.InvalidStateException;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.vecore.utils.MiscUtils;

import app.media.TimeUtils;
import app.media.TimeFormatter;

import app.editor.ShareMenu;

@SuppressLint("HandlerLeak")
public class VideoPreviewActivity extends BaseActivity {
    private PreviewFrameLayout previewLayout;      // 预览的FrameLayout
    private ImageView playStateIcon;               // 播放键
    private VirtualVideoView videoView;            // 播放的View
    private TextView currentPosText;               // 当前播放的pos
    private TextView durationText;                 // 当时的时间总长
    private ExtSeekBar2 seekBar;                 // 滑动条

    private ShareMenu mediaLoader;

    private TextView sureButton;                   // 确定按钮

    private String mediaPath;
    private VirtualVideo virtualVideo;
    /**
     * -1 means no saved position. onPause stores the current position here, onResume consumes it
     * when it is above 0, and onPlayerPrepared skips its first-time setup while it is not -1.
     */
    private int resumePosition = -1;

    public static void launch(Context context, String path) {
        Intent intent = new Intent(context, VideoPreviewActivity.class);
        intent.putExtra("action_path", path);
        context.startActivity(intent);
    }

    /**
     * With preview true, onCreate hides the more, share and confirm controls and sets the preview
     * title.
     */
    public static void launchWithPreview(Context context, String path, boolean preview) {
        Intent intent = new Intent(context, VideoPreviewActivity.class);
        intent.putExtra("action_path", path);
        intent.putExtra("video_preview", preview);
        context.startActivity(intent);
    }

    private void initViews() {
        findViewById(R.id.btnLeft).setOnClickListener(VideoPreviewActivity.this::onLeftClick);
        sureButton = findView(R.id.tvSure);
        sureButton.setOnClickListener(VideoPreviewActivity.this::onSureClick);

        previewLayout = (PreviewFrameLayout) findViewById(R.id.rlPreview);
        currentPosText = (TextView) findViewById(R.id.tvEditorCurrentPos);
        durationText = (TextView) findViewById(R.id.tvEditorDuration);
        seekBar = (ExtSeekBar2) findViewById(R.id.sbEditor);
        playStateIcon = (ImageView) findViewById(R.id.ivPlayerState);
        videoView = (VirtualVideoView) findViewById(R.id.vvPriview);
        previewLayout.setClickable(true);
        previewLayout.setOnClickListener(VideoPreviewActivity.this::onPreviewClick);

        seekBar.setHidePrompt();

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Remembers across one drag whether the video was playing when the touch began, so the
            // drag ends by resuming only in that case.
            private boolean wasPlaying;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; progress set from the playback callback arrives with
                // fromUser false and is ignored here.
                if (fromUser) {
                    currentPosText.setText(formatTime(progress));
                    seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (videoView.isPlaying()) {
                    pauseVideo();
                    wasPlaying = true;
                } else {
                    wasPlaying = false;
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (wasPlaying) {
                    playVideo();
                }
            }
        });
        // Placeholder range until onPlayerPrepared sets the max to the video's duration, after
        // which progress is in the same units as the position callback.
        seekBar.setMax(100);
    }

    private void onLeftClick(View view) {
        onBackPressed();
    }

    private void onSureClick(View view) {
        onBackPressed();
    }

    private void onPreviewClick(View view) {
        if (videoView.isPlaying()) {
            pauseVideo();
        } else {
            playVideo();
        }
    }

    /**
     * Called on completion: rewinds the player and the bar to 0 and shows the play icon again.
     */
    private void resetPlayback() {
        seekTo(0);
        seekBar.setProgress(0);
        playStateIcon.setImageResource(R.drawable.btn_play);
        playStateIcon.setVisibility(View.VISIBLE);
        currentPosText.setText(formatTime(0));
    }

    private void seekTo(int time) {
        videoView.seekTo(TimeUtils.ms2s(time));
    }

    private void playVideo() {
        videoView.start();
        playStateIcon.setImageResource(R.drawable.btn_pause);
        // Fades the state icon out as it is hidden during playback.
        Animation animHide = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);
        playStateIcon.setAnimation(animHide);
        playStateIcon.setVisibility(View.INVISIBLE);
    }

    private void updateAspectRatio(int videoWidth, int videoHeight) {
        PreviewFrameLayout previewFrameLayout = previewLayout;
        if (previewFrameLayout != null) {

            // Uses the real ratio when both sides are positive, e.g. 1920x1080 gives about 1.78;
            // otherwise it falls back to 4:3.
            if (videoWidth > 0 && videoHeight > 0) {
                previewFrameLayout.setAspectRatio(videoWidth * 1.0f / videoHeight);
            } else {
                previewFrameLayout.setAspectRatio(4d / 3);
            }
        }
    }

    private void pauseVideo() {
        // Pauses only when playing, but always shows the play icon.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        playStateIcon.setImageResource(R.drawable.btn_play);
        playStateIcon.setVisibility(View.VISIBLE);

    }

    @Override
    public void clickView(View v) {
        if (videoView.isPlaying()) {
            pauseVideo();
        } else {
            playVideo();
        }
    }

    @Override
    public String formatTime(int time) {
        return TimeFormatter.format(time, true, true);
    }

    @Override
    public void onBackPressed() {
        if (videoView != null && videoView.isPlaying()) {
            pauseVideo();
        }
        super.onBackPressed();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logTag = getString(R.string.priview_title);
        setContentView(R.layout.activity_video_prieview);
        mediaLoader = new ShareMenu(this);

        Intent intent = getIntent();
        Uri data = null;
        // A viewed URI and the path extra are exclusive: with ACTION_VIEW the extra is not read,
        // and mediaPath stays null.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            data = intent.getData();
        } else {
            mediaPath = intent.getStringExtra("action_path");
        }

        boolean videoPreview = intent.getBooleanExtra("video_preview", false);
        if (videoPreview) {
            findView(R.id.rlMore).setVisibility(View.GONE);
            findView(R.id.shareLayout).setVisibility(View.GONE);
            findView(R.id.tvSure).setVisibility(View.GONE);
            TextView titleView = findView(R.id.tvTitle);
            titleView.setText(getString(R.string.priview_title));
        }
        initViews();

        virtualVideo = new VirtualVideo();
        Scene scene = VirtualVideo.createScene();
        // If the media object cannot be created, or neither source is present, the scene is still
        // added and built with no media, and the share content is skipped.
        if (data != null) {
            try {
                scene.addMedia(new MediaObject(this, data.toString()));
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(mediaPath)) {
            try {
                scene.addMedia(new MediaObject(this, mediaPath));
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        virtualVideo.addScene(scene);
        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float position) {
                int time = TimeUtils.s2ms(position);
                seekBar.setProgress(time);
                currentPosText.setText(formatTime(time));
            }

            @Override
            public void onPlayerCompletion() {
                resetPlayback();
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                TimeUtils.showToast(VideoPreviewActivity.this, R.string.preview_error);
                onBackPressed();
                return false;
            }

            private void resumePlay() {
                playVideo();
            }

            @Override
            public void onPlayerPrepared() {
                int margin = CoreUtils.dip2px(VideoPreviewActivity.this, 24);
                int right = margin;
                int bottom = margin;
                int top = margin;
                // Landscape videos get a 150dp top margin on the confirm button; otherwise all
                // four margins are 24dp.
                if (videoView.getVideoWidth() > videoView.getVideoHeight()) {
                    top = CoreUtils.dip2px(VideoPreviewActivity.this, 150);
                }
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) sureButton.getLayoutParams();
                layoutParams.setMargins(margin, top, right, bottom);
                sureButton.setLayoutParams(layoutParams);
                if (playStateIcon.getVisibility() != View.VISIBLE) {
                    playStateIcon.setVisibility(View.VISIBLE);
                }
                // The duration, range and aspect setup run only on a first prepare, not when a
                // saved position is pending.
                if (resumePosition == -1) {
                    currentPosText.setText(formatTime(0));
                    int totalTime = MiscUtils.s2ms(videoView.getDuration());
                    durationText.setText(formatTime(totalTime));
                    seekBar.setMax(totalTime);
                    updateAspectRatio(videoView.getVideoWidth(), videoView.getVideoHeight());

                }
                // Playback starts after 100 ms on every prepare.
                videoView.postDelayed(this::resumePlay, 100);
            }
        });
        if (scene.getAllMedia() != null && !scene.getAllMedia().isEmpty()) {
            mediaLoader.setShareContent(scene.getAllMedia().get(0).getMediaPath());
        }
        try {
            virtualVideo.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops and resets the player before the base class tears down.
        if (videoView != null) {
            videoView.stop();
            videoView.reset();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            // The saved value may be 0 at the very start, in which case onResume will not restore
            // it.
            resumePosition = TimeUtils.s2ms(videoView.getCurrentPosition());
            pauseVideo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores only positive positions, then clears the marker to -1 before resuming playback.
        if (resumePosition > 0 && videoView != null) {
            seekTo(resumePosition);
            resumePosition = -1;
            playVideo();
        }
    }
}
