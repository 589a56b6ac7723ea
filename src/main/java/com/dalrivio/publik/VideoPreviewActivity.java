/*
 * Previews media in a VirtualVideoView, with a seek bar, time labels and a play/pause icon. The
 * source is one of: an ACTION_VIEW data URI, an action_path extra with a request code, or a
 * param_list_path list. A single audio file becomes the music track instead of a scene. The
 * VirtualVideo is built only after READ_EXTERNAL_STORAGE is granted where that permission applies,
 * and the player autoplays once prepared. The static deleteOnExit flag hides the sharing controls
 * and deletes the source on back. The play position is saved in onPause and restored in onResume.
 */
package com.dalrivio.publik;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vecore.PlayerControl;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.exception.InvalidStateException;
import com.vecore.models.Scene;
import app.media.PathUtils2;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.dalrivio.publik.utils.UriPathResolver;
import com.dalrivio.publik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import share.ShareHelper;

/**
 * 预览视频或者图片界面
 *
 */
@SuppressLint("HandlerLeak")
public class VideoPreviewActivity extends BaseActivity {
    private String sourcePath;
    private TextView currentTimeText;
    private TextView durationText;
    private SeekBar seekBar;
    private ImageView playStateIcon, audioThumb;
    private VirtualVideoView videoView;
    /**
     * Holds the player position in the unit onGetCurrentPosition reports; it is converted with
     * s2ms before seeking. -1 means there is nothing to restore.
     */
    private float resumePosition;
    private List<String> mediaPaths;
    /**
     * Stays -1 unless an action_path start passes a value; the value 102 selects a different page
     * title.
     */
    private int requestCode = -1;
    private VirtualVideo virtualVideo;
    private ShareHelper previewHelper;
    private TextView sureButton;
    private boolean isAudio = false;
    /**
     * Set only when the source is audio; buildVideo adds it as the music track.
     */
    private String musicPath;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clickView(v);
        }
    };

    /**
     * Used for the running and total times. Resets and seeks format with different flags.
     */
    private String formatTime(int i) {
        return TimeFormatUtils.format(i, true, true);
    }

    /**
     * 以文件路径播放
     *
     * @param path        文件路径
     */
    public static void startWithPath(Context context, String path, int requestCode) {
        Intent intent = new Intent(context, VideoPreviewActivity.class);
        // onCreate reads these keys back.
        intent.putExtra("action_path", path);
        intent.putExtra("request_code", requestCode);
        context.startActivity(intent);
    }

    /**
     * 以ArrayLIst播放
     */
    public static void startWithList(Context context, ArrayList<String> list) {
        Log.e("===>", "gotoPlay:>list ");
        Intent intent = new Intent(context, VideoPreviewActivity.class);
        intent.putStringArrayListExtra("param_list_path", list);
        // NEW_TASK lets a context that is not an activity start this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);

    }

    private void initPlayer() {
        videoView.setPreviewAspectRatio(0);
        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float position) {
                // Converted to milliseconds to match the seek bar maximum that setDurationAndPlay
                // sets.
                int posInt = TimeUtils.s2ms(position);
                seekBar.setProgress(posInt);
                currentTimeText.setText(formatTime(posInt));
            }

            @Override
            public void onPlayerPrepared() {
                // The duration is known only once the player is prepared, so the seek bar range
                // and autoplay are set here.
                setDurationAndPlay(TimeUtils.s2ms(videoView.getDuration()));

                // Sets the sure button's margins: 24dp on the sides and bottom. The top margin is
                // 24dp, or 150dp when the video is wider than tall; a 1920x1080 video gets 150dp.
                int videoxY = CoreUtils.dip2px(VideoPreviewActivity.this, 24);
                int bottom = CoreUtils.dip2px(VideoPreviewActivity.this, 24);
                int topVideoY = CoreUtils.dip2px(VideoPreviewActivity.this, 150);
                if (videoView.getVideoWidth() > videoView.getVideoHeight()) {
                    videoxY = topVideoY;
                }
                LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) sureButton.getLayoutParams();
                mLayoutParams.setMargins(bottom, videoxY, bottom, bottom);
                sureButton.setLayoutParams(mLayoutParams);
            }

            @Override
            public void onPlayerCompletion() {
                onPlayCompleted();
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                com.vecore.utils.Log.e(TAG, "onPlayerError: " + what + " extra:" + extra);
                showToast(R.string.preview_error);
                return false;
            }
        });

        videoView.setOnClickListener(clickListener);
    }

    /**
     * Classifies a file as audio when its MIME type starts with "audio", in any case.
     */
    private boolean isAudioFile(String audioPath) {
        String mimeType = FileUtils.getMimeType(audioPath);
        return mimeType.toLowerCase().startsWith("audio");
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onSureClick(View v) {
        onBackPressed();
    }

    /***
     * seekto to 0;
     */
    private void onPlayCompleted() {
        // On completion the player rewinds to the start and shows the play icon rather than
        // stopping.
        seekVideo(0);
        seekBar.setProgress(0);

        playStateIcon.setImageResource(R.drawable.vepub_btn_play);
        playStateIcon.setVisibility(View.VISIBLE);
        currentTimeText.setText(TimeFormatUtils.format(0, false, true));
    }

    private void seekVideo(int time) {
        videoView.seekTo(TimeUtils.ms2s(time));
    }

    private void pauseVideo() {
        // The icon is reset even when the player was already paused, so the UI always shows play
        // afterwards.
        if (videoView.isPlaying())
            videoView.pause();
        playStateIcon.setImageResource(R.drawable.vepub_btn_play);
        playStateIcon.setVisibility(View.VISIBLE);
    }

    private void startPlayback() {


        videoView.start();
        playStateIcon.setImageResource(R.drawable.vepub_btn_pause);
        // The pause icon fades out and is then hidden, so it flashes briefly before playback shows
        // through.
        Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        playStateIcon.setAnimation(animation);
        playStateIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Called once the player is prepared: it rewinds, sets up the labels and seek range, and
     * autoplays.
     */
    private void setDurationAndPlay(int duration) {
        if (playStateIcon.getVisibility() != View.VISIBLE)
            playStateIcon.setVisibility(View.VISIBLE);

        seekVideo(0);

        durationText.setText(formatTime(duration));
        seekBar.setMax(duration);

        // Resets the current-time label only when no saved position is waiting to be restored.
        if (resumePosition == -1)
            currentTimeText.setText(formatTime(0));

        startPlayback();
    }

    /**
     * Rebuilds playback from scratch. Each path gets its own scene; a path the library rejects is
     * skipped and the rest are still added. If building fails, a toast is shown and the activity
     * finishes.
     */
    private void buildVideo() {
        pauseVideo();
        virtualVideo.reset();
        // For an audio source this list is empty, so the build holds only the music track.
        int size = mediaPaths.size();
        Scene s;
        for (int i = 0; i < size; i++) {
            s = VirtualVideo.createScene();
            try {
                String path = mediaPaths.get(i);
                s.addMedia(path);
                virtualVideo.addScene(s);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }

        // Music is added only when a file exists at musicPath.
        if (FileUtils.isExist(musicPath)) {
            try {
                virtualVideo.addMusic(VirtualVideo.createMusic(musicPath));
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }

        try {
            virtualVideo.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
            showToast(R.string.preview_error);
            finish();
        }
    }

    /**
     * Static, so it outlives a single instance until onBackPressed clears it. It must be set
     * before the activity's onCreate runs to affect the layout.
     */
    private static boolean deleteOnExit;

    public static void setDeleteOnExit(boolean deleteOnExit) {
        VideoPreviewActivity.deleteOnExit = deleteOnExit;
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vepub_activity_video_prieview);
        previewHelper = new ShareHelper(this);
        Intent intent = getIntent();
        audioThumb = (ImageView) findView(R.id.ivAudioThumb);
        // For a file URI the plain path is used; any other scheme keeps the whole URI string. With
        // no data the list stays empty and the activity finishes further down.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            mediaPaths = new ArrayList<>();
            if (uri != null) {
                if ("file".equalsIgnoreCase(uri.getScheme()))
                    mediaPaths.add(uri.getPath());
                else
                    mediaPaths.add(uri.toString());
            }
        } else {
            sourcePath = intent.getStringExtra("action_path");
            requestCode = intent.getIntExtra("request_code", -1);
            if (!TextUtils.isEmpty(sourcePath)) {
                mediaPaths = new ArrayList<>();
                boolean isAudio1 = isAudioFile(sourcePath);

                // A path that is audio itself, or is not a URI, is classified directly. Otherwise
                // the URI is resolved to a file path and that path's MIME type decides.
                if (isAudio1 || !PathUtils2.isUri(sourcePath))
                    this.isAudio = isAudio1;
                else {
                    Uri uri = Uri.parse(sourcePath);
                    String audioPath = UriPathResolver.getPathFromUri(this, uri);
                    isAudio = isAudioFile(audioPath);
                }
                // Audio goes to musicPath instead of mediaPaths, and the audio thumbnail is shown
                // in place of video.
                if (isAudio) {
                    musicPath = sourcePath;
                    audioThumb.setVisibility(View.VISIBLE);
                } else
                    mediaPaths.add(sourcePath);
            } else
                mediaPaths = intent.getStringArrayListExtra("param_list_path");
        }

        currentTimeText = (TextView) findViewById(R.id.tvEditorCurrentPos);
        durationText = (TextView) findViewById(R.id.tvEditorDuration);
        seekBar = (SeekBar) findViewById(R.id.sbEditor);
        playStateIcon = (ImageView) findViewById(R.id.ivPlayerState);
        videoView = (VirtualVideoView) findViewById(R.id.vvPriview);

        findViewById(R.id.btnLeft).setOnClickListener(v -> onBackClick(v));

        seekBar.setOnSeekBarChangeListener(seekListener);
        // Temporary range until the prepared duration replaces it.
        seekBar.setMax(100);
        resumePosition = -1;
        // Finishes when there is neither a media path nor a music path. An audio source passes
        // because musicPath is set.
        if (mediaPaths == null || mediaPaths.isEmpty()) {
            if (TextUtils.isEmpty(musicPath)) {
                finish();
                return;
            }
        }

        // The share target is the music file when there is one, otherwise the first media path.
        previewHelper.setFilePath(TextUtils.isEmpty(musicPath) ? mediaPaths.get(0) : musicPath);

        // In delete-on-exit mode the share area, the sure button and the more area are all hidden.
        this.findViewById(R.id.shareLayout).setVisibility(deleteOnExit ? View.GONE : View.VISIBLE);
        sureButton = (TextView) findViewById(R.id.tvSure);
        sureButton.setVisibility(deleteOnExit ? View.GONE : View.VISIBLE);
        sureButton.setOnClickListener(v -> onSureClick(v));
        findViewById(R.id.rlMore).setVisibility(deleteOnExit ? View.GONE : View.VISIBLE);


        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        TextView tvTipsShare = (TextView) findViewById(R.id.tv_share_tips);
        if (isAudio) {
            pageTitle = deleteOnExit ? getString(R.string.priview_title) : getString(R.string.priview_titles_audio);
            tvTipsShare.setText(getString(R.string.priview_share_audio));
        } else
            pageTitle = requestCode != 102 ? deleteOnExit ? getString(R.string.priview_title) : getString(R.string.priview_titles_xiao) : deleteOnExit ? getString(R.string.priview_title) : getString(R.string.priview_titles);

        tvTitle.setText(pageTitle);
        virtualVideo = new VirtualVideo();
        initPlayer();
        // On M or later, READ_EXTERNAL_STORAGE is requested only when the device or the app's
        // target is below 33. Otherwise the build starts at once. Request code 1 is handled in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> missing = new ArrayList<>();
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || CoreUtils.getAppTargetApi() < Build.VERSION_CODES.TIRAMISU) && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                missing.add(Manifest.permission.READ_EXTERNAL_STORAGE);

            if (missing.isEmpty())
                buildVideo();
            else
                requestPermissions(missing.toArray(new String[missing.size()]), 1);
        } else
            buildVideo();
    }

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        // Records whether playback was running when the drag began, so it can resume when the drag
        // ends.
        private boolean wasPlaying;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Only user drags seek. The setProgress calls from the playback listener pass fromUser
            // false and so do not seek back.
            if (fromUser) {
                updateProgress(progress);
            }
        }

        private void updateProgress(int progress) {
            currentTimeText.setText(TimeFormatUtils.format(progress, false, true));
            videoView.seekTo(TimeUtils.ms2s(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (videoView.isPlaying()) {
                pauseVideo();
                wasPlaying = true;
            } else
                wasPlaying = false;

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks to the final thumb position, then resumes only if the drag interrupted
            // playback.
            updateProgress(seekBar.getProgress());
            if (wasPlaying)
                startPlayback();
        }
    };

    @Override
    public void clickView(View v) {
        if (videoView.isPlaying()) {
            pauseVideo();
        } else {
            startPlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restores only a position greater than 0. It is cleared to -1 right away so it is applied
        // once.
        if (resumePosition > 0 && videoView != null) {
            seekVideo(TimeUtils.s2ms(resumePosition));
            resumePosition = -1;
            startPlayback();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Any denied permission shows a toast and finishes. If every permission is
                // granted, or the arrays are empty, the loop falls through to buildVideo.
                int count = permissions.length;
                for (int i = 0; i < count; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        showToast(R.string.permission_external_storage_error);
                        finish();
                        return;
                    }
                }
                buildVideo();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            // Saves the position before pausing so onResume can seek back to it.
            resumePosition = videoView.getCurrentPosition();
            pauseVideo();
        }
    }

    @Override
    public void onBackPressed() {
        if (videoView != null && videoView.isPlaying())
            pauseVideo();
        // Deletes the source once and clears the static flag, so the next instance shows the
        // normal UI.
        if (deleteOnExit) {
            FileUtils.deleteAll(sourcePath);
            deleteOnExit = false;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Fields are nulled after stop and cleanup, so the null checks in onPause and
        // onBackPressed skip them later.
        if (videoView != null) {
            videoView.stop();
            videoView.cleanUp();
            videoView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
    }
}
