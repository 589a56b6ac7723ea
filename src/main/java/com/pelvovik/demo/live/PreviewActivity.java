/*
 * Plays back a recorded video file named in the launching intent and lets the user export it to
 * the gallery, share it, return it for editing or discard it. onCreate reads the path and closes
 * at once if the file check fails; otherwise init wires the video view, seek bar and buttons, then
 * buildScene loads the file into the player. Playback callbacks drive the seek bar and time
 * labels, and user drags seek the view back. Each of the three finish helpers sets RESULT_OK with
 * a "value" extra (88 export, 89 edit, 0x5a discard) and, for export and edit, the video path.
 * onDestroy stops the view and releases the player.
 */
package com.pelvovik.demo.live;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.ui.ExtSeekBar2;
import com.vecore.PlayerControl;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.lib.utils.InsertToGalleryUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.exception.InvalidStateException;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import java.io.File;

import app.media.DialogUtils;
import app.media.PathUtils2;
import app.media.TimeUtils;

public class PreviewActivity extends BaseActivity {

    private VirtualVideoView videoView;

    private VirtualVideo player;
    /**
     * Path taken from the intent extra; it is also the file deleted when the user chooses discard.
     */
    private String recordPath;
    private ExtSeekBar2 seekBar;
    private TextView startTimeText;
    private TextView endTimeText;

    /**
     * The path goes under "recorderPath", the same key onCreate reads back.
     */
    public static Intent createIntent(Activity context, String recorderFile) {
        Intent intent = new Intent(context, PreviewActivity.class);
        intent.putExtra("recorderPath", recorderFile);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder_preview);

        recordPath = getIntent().getStringExtra("recorderPath");
        // Closing here means init never runs, so no result is set and videoView and player stay
        // null, which onPause and onDestroy check for.
        if (!FileUtils.isExist(recordPath)) {
            finish();
            return;
        }
        init();
    }

    private void init() {
        player = new VirtualVideo();
        videoView = (VirtualVideoView) findView(R.id.epvPreview);

        startTimeText = (TextView) findView(R.id.tv_start);
        endTimeText = (TextView) findView(R.id.tv_end);

        // The callbacks use seekBar, which is assigned further down but before buildScene is
        // called at the end of init.
        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                // The duration goes through s2ms so the seek bar works in the same unit as
                // onGetCurrentPosition's progress, which ms2s converts back when seeking.
                int endTime = TimeUtils.s2ms(player.getDuration());
                seekBar.setMax(endTime);
                videoView.start();
                endTimeText.setText(formatTime(endTime));
            }

            @Override
            public void onPlayerCompletion() {
                // Rewinds to zero and stays paused, so a tap on the preview area replays from the
                // start rather than looping on its own.
                videoView.pause();
                videoView.seekTo(0.0F);
                seekBar.setProgress(0);
                startTimeText.setText(formatTime(0));
            }

            @Override
            public void onGetCurrentPosition(float v) {
                int position = TimeUtils.s2ms(v);
                seekBar.setProgress(position);
                startTimeText.setText(formatTime(position));
            }
        });

        seekBar = (ExtSeekBar2) findView(R.id.sb_time);
        seekBar.setHidePrompt();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Records whether playback was running when the drag began, so releasing resumes only
            // what was playing before.
            boolean isPlay = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress from onGetCurrentPosition also lands here with fromUser false;
                // seeking only on user drags keeps player updates from feeding back into seeks.
                if (fromUser) {
                    videoView.seekTo(TimeUtils.ms2s(progress));
                    startTimeText.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isPlay = videoView.isPlaying();
                videoView.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isPlay) {
                    videoView.start();
                }
            }
        });

        findView(R.id.btn_export).setOnClickListener(this::exportVideo);
        findView(R.id.btn_share).setOnClickListener(this::shareVideo);
        findView(R.id.btn_edit).setOnClickListener(this::editVideo);
        findView(R.id.btnFulfillBack).setOnClickListener(this::onBackButtonClick);

        findView(R.id.rl_preview).setOnClickListener(this::togglePlayback);

        buildScene();
    }

    /**
     * reset clears earlier scenes, then one scene holding the recorded file is built into the
     * view; both failure kinds show the same loading-error toast and leave nothing built.
     */
    private void buildScene() {
        Scene scene = VirtualVideo.createScene();
        try {
            scene.addMedia(new MediaObject(recordPath));
            player.reset();
            player.addScene(scene);
            try {
                player.build(videoView);
            } catch (InvalidStateException e) {
                e.printStackTrace();
                showToastRes(R.string.loading_error);
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            showToastRes(R.string.loading_error);
        }
    }

    private void togglePlayback(View view) {
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            videoView.start();
        }
    }

    private void onBackButtonClick(View v) {
        showExitDialog();
    }

    private void exportVideo(View v) {
        // The string returned by the gallery insertion is what the caller receives as the video
        // path, even when empty.
        finishWithResult(insertToGallery());
    }

    private void editVideo(View v) {
        finishWithEdit(recordPath);
    }

    private void shareVideo(View v) {
        File shareFile =new File(recordPath);
        shareFile(shareFile);
    }

    private String insertToGallery() {
        return InsertToGalleryUtils
                .insert2Gallery(this, recordPath, getString(R.string.app_name), PathUtils2.getGalleryDir());
    }

    private void showExitDialog() {
        String[] menu = getResources().getStringArray(R.array.vemultitrack_recorder_save);
        DialogUtils.showItemsDialog(this, getString(R.string.reload_exit_message), menu, this::onExitDialogClick);
    }

    /**
     * Index 0 saves like the export button; index 1 deletes the recording and finishes with the
     * discard code; any other index leaves the activity open.
     */
    private void onExitDialogClick(DialogInterface dialog, int which) {
        if (which == 0) {
            finishWithResult(insertToGallery());
        } else if (which == 1) {
            TimeUtils.deleteFile(recordPath);
            finishWithDiscard();
        }
    }

    /**
     * 以录制结果待处理
     */
    private void finishWithResult(String videoPath) {
        // The result is set even when the path is empty, so callers must check the path extra
        // rather than the result code.
        if (TextUtils.isEmpty(videoPath)) {
            showToast2(getString(R.string.export_failed));
        } else {
            showToast2(videoPath);
        }
        Intent intent = new Intent();
        intent.putExtra("value", 88);
        intent.putExtra("intent_key_video_path", videoPath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 以录制结果直接进行编辑
     */
    private void finishWithEdit(String videoPath) {
        Intent intent = new Intent();
        intent.putExtra("value", 89);
        intent.putExtra("intent_key_video_path", videoPath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 以放弃当前录制文件
     */
    private void finishWithDiscard() {
        Intent intent = new Intent();
        intent.putExtra("value", 0x5a);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both fields are nulled after release and are already null if onCreate closed early.
        if (videoView != null) {
            videoView.stop();
            videoView.cleanUp();
            videoView = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void shareFile(File file) {
        // A missing file makes sharing do nothing, with no message.
        if (!file.exists()) {
            return;
        }
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            Uri contentURI;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentURI = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            } else {
                contentURI = Uri.fromFile(file);
            }
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Grants the receiving app read access to the content URI, which it otherwise could
            // not open.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_STREAM, contentURI);
            share.setType("video/*");
            startActivity(Intent.createChooser(share, "Share"));
        } catch (Exception e) {
            showToastRes(R.string.loading_error);
            e.printStackTrace();
        }
    }
}
