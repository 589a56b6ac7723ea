/*
 * Plays back one media file given by the "action_path" extra and hands a path back to the caller
 * when the confirm view is tapped. onCreate wraps the file in a one-scene VirtualVideo and builds
 * it into the video view. The player listener then sizes the seek bar, starts playback and keeps
 * the seek bar and time label in step with the position. Seek-bar drags, view taps and lifecycle
 * callbacks all go through the small pause, start and seek helpers. savedPosition is shared by
 * onPause, onResume and the prepared callback, and tells a pending restore apart from a fresh
 * preparation.
 */
package com.pelvovik.album;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.ui.ExtSeekBar2;
import com.vecore.PlayerControl;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.exception.InvalidStateException;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.vecore.utils.MiscUtils;
import app.editor.MediaUtils;

import app.media.TimeFormatter;
import app.media.TimeUtils;

@SuppressLint("HandlerLeak")
public class TemplatePreviewActivity extends BaseActivity {

    private VirtualVideoView videoView;
    private TextView currentTimeView;
    private TextView durationView;
    private ExtSeekBar2 seekBar;
    private String mediaPath;
    private VirtualVideo virtualVideo;
    private View sureView;
    /**
     * Position captured in onPause, in the same millisecond units as the seek bar; -1 means
     * nothing is waiting to be restored, and the prepared callback reads it to decide whether to
     * reset the labels and the seek-bar range.
     */
    private int savedPosition = -1;

    @Override
    protected void onPause() {
        super.onPause();
        if (null != videoView) {
            // Stored in seek-bar units so onResume can pass it straight to seekToPosition.
            savedPosition = TimeUtils.secondsToMs(videoView.getCurrentPosition());
            pauseVideo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A saved position of 0 or -1 skips the restore and does not restart playback here; after
        // a restore the marker goes back to -1.
        if (savedPosition > 0 && null != videoView) {
            seekToPosition(savedPosition);
            savedPosition = -1;
            startPlayback();
        }
    }

    /**
     * Toggles between pause and play, the same as a tap on the video view.
     */
    @Override
    public void clickView(View v) {
        if (videoView.isPlaying()) {
            pauseVideo();
        } else {
            startPlayback();
        }
    }

    @Override
    public String formatTime(int timeMs) {
        return TimeFormatter.format(timeMs, true, true);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logTag = getString(R.string.priview_title);
        setContentView(R.layout.vemutitrack_activity_template_part_preview_layout);
        Intent intent = getIntent();
        mediaPath = intent.getStringExtra("action_path");
        initViews();
        virtualVideo = new VirtualVideo();
        Scene scene = VirtualVideo.createScene();
        // A missing or empty path leaves the scene with no media, and a path the media loader
        // rejects calls finish.
        if (!TextUtils.isEmpty(mediaPath)) {
            try {
                MediaObject media = new MediaObject(this, mediaPath);
                media.setClearImageDefaultAnimation(true);
                scene.addMedia(media);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
                finish();
            }
        }
        virtualVideo.addScene(scene);
        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                // When no position is waiting to be restored, the time label restarts at zero and
                // the seek-bar maximum becomes the duration in milliseconds, so progress values
                // map directly to seek targets.
                if (savedPosition == -1) {
                    currentTimeView.setText(formatTime(0));
                    //后台需要的是s,前台显示的需要的是ms
                    int duration = MiscUtils.s2ms(videoView.getDuration());
                    durationView.setText(formatTime(duration));
                    seekBar.setMax(duration);
                }
                Log.e(tag, "onPlayerPrepared: " + videoView.getDuration());
                // Playback starts 100 ms after preparation, through the resume helper, rather than
                // at once.
                videoView.postDelayed(this::resume, 100);
            }

            private void resume() {
                startPlayback();
            }

            @Override
            public void onGetCurrentPosition(float position) {
                // Progress set here reaches the seek-bar listener with fromUser false, so position
                // updates do not trigger a seek back into the player.
                int p = TimeUtils.secondsToMs(position);
                seekBar.setProgress(p);
                currentTimeView.setText(formatTime(p));
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                // Any player error shows a toast and leaves through onBackPressed, which pauses
                // first.
                TimeUtils.showToast(TemplatePreviewActivity.this, R.string.preview_error);
                onBackPressed();
                return false;
            }

            @Override
            public void onPlayerCompletion() {
                // At the end the view rewinds to zero and resets the bar and the label, but
                // playback is not restarted.
                resetPlayback();
            }
        });
        try {
            // A build failure shows the same error toast and closes the activity.
            virtualVideo.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
            TimeUtils.showToast(this, R.string.preview_error);
            finish();
        }
    }

    private void initViews() {
        findViewById(R.id.btnLeft).setOnClickListener(this::onBackClicked);
        sureView = findView(R.id.ivSure);
        sureView.setOnClickListener(this::onSureClicked);
        currentTimeView = (TextView) findViewById(R.id.tvEditorCurrentPos);
        durationView = (TextView) findViewById(R.id.tvEditorDuration);
        seekBar = (ExtSeekBar2) findViewById(R.id.sbEditor);
        videoView = (VirtualVideoView) findViewById(R.id.vvPriview);
        videoView.setOnClickListener(this::onVideoClicked);
        seekBar.setHidePrompt();
        // A drag pauses playback, seeks on every thumb move and restarts playback only if the
        // video was playing when the drag began.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private boolean wasPlaying;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; progress set from position updates is ignored here.
                if (fromUser) {
                    currentTimeView.setText(formatTime(progress));
                    seekToPosition(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                wasPlaying = false;
                if (videoView.isPlaying()) {
                    wasPlaying = true;
                    pauseVideo();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (wasPlaying)
                    startPlayback();
            }
        });
        // Provisional range until onPlayerPrepared replaces it with the real duration.
        seekBar.setMax(100);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Returns the path with RESULT_OK. When the save-to-album box is ticked, the file is saved to
     * the album and the path resolved for that copy is returned; if saving throws, the original
     * path is returned instead.
     */
    private void onSureClicked(View view) {
        String path = mediaPath;
        CheckBox cbSaveAlbum = (CheckBox) findView(R.id.cbSaveAlbum);
        if (cbSaveAlbum.isChecked())
            try {
                String newPath = MediaUtils.saveToAlbum(this, path);
                path = MediaUtils.getMediaPath(this, newPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        Log.e(tag, "initView: " + path + " > " + mediaPath);
        Intent intent = new Intent();
        intent.putExtra("action_path", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void onVideoClicked(View v) {
        if (videoView.isPlaying()) {
            pauseVideo();
        } else {
            startPlayback();
        }
    }

    /**
     * Guarded so that lifecycle and back handling can call it on an already paused view with no
     * effect.
     */
    private void pauseVideo() {
        if (videoView.isPlaying())
            videoView.pause();
    }

    private void resetPlayback() {
        seekToPosition(0);
        seekBar.setProgress(0);
        currentTimeView.setText(formatTime(0));
    }

    private void seekToPosition(int position) {
        // Positions travel through the activity in milliseconds and are converted back to the
        // player's unit only here.
        videoView.seekTo(TimeUtils.msToSeconds(position));
    }

    private void startPlayback() {
        videoView.start();
    }

    /**
     * Uses the same "action_path" key that onCreate reads and onSureClicked writes back.
     */
    public static Intent createIntent(Context context, String path) {
        Intent intent = new Intent(context, TemplatePreviewActivity.class);
        intent.putExtra("action_path", path);
        return intent;
    }

    @Override
    public void onBackPressed() {
        if (videoView != null && videoView.isPlaying()) {
            pauseVideo();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stops and resets the player when the activity is destroyed, before the base teardown
        // runs.
        if (videoView != null) {
            videoView.stop();
            videoView.reset();
        }
        super.onDestroy();
    }
}
