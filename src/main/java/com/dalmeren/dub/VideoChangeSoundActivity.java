/*
 * Lets the user dub a video with a recorded voice clip, a chosen music track, or both, preview
 * them over the video, and mix them into a new file. start() builds an AV holding the video path
 * and its duration in milliseconds and passes it as the serialized extra "av". Three Music fields
 * share state: recordMusic and chosenMusic are the two sound layers, and currentMusic is what the
 * progress-bar play toggle plays. When the player is prepared, it binds the progress bar and caps
 * the recording length at the video's duration. saveVideo mixes the original track at volume 1 or
 * 0 with the non-null layers and opens VideoPreviewActivity with the output.
 */
package com.dalmeren.dub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import helper.AudioMixer;
import app.resource.ResourceUtils;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.component.frames.VideoPreviewProgressBar;
import com.dalmeren.component.player.MusicPlayer;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.data.RequestCode;
import com.dalmeren.music.MusicSelectActivity;
import com.dalmeren.music.entity.Music;
import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.AVBackground;
import com.dalmeren.text.view.MusicClipDialog;
import com.dalmeren.ui.R;
import com.dalmeren.util.CommUtil;
import com.dalmeren.view.AudioRecordButton;
import com.dalmeren.view.RecordFinishView;
import com.lansosdk.box.OnBridaTixSDKProgressListener;
import com.lansosdk.videoeditor.MediaInfo;
import com.valnero.animation.data.AudioConfig;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.data.RongTu;
import com.valnero.animation.data.VideoBackground;
import com.valnero.animation.widget.DrawPadViewPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util2.ToastUtils2;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

public class VideoChangeSoundActivity extends BaseActivity {

    DrawPadViewPlayer playerView;

    VideoPreviewProgressBar progressBar;

    Button chooseMusicButton;

    AudioRecordButton recordButton;

    CheckBox originalSoundCheckBox;

    RecordFinishView recordFinishView;

    RecordFinishView chooseMusicFinishView;

    /**
     * Set by onRecordComplete and cleared by onRecordViewClick. saveVideo adds it as the first mix
     * layer.
     */
    private Music recordMusic;
    /**
     * Set only after onActivityResult has checked that the picked file exists and MediaInfo can
     * prepare it. It is cleared by onChooseMusicViewClick.
     */
    private Music chosenMusic;
    /**
     * The track played by onPlayToggle. When one layer is removed, it falls back to the other
     * layer's clip, or to the full track if there is no clip.
     */
    private Music currentMusic;
    private Bitmap textEmojiBitmap;

    /**
     * Mirrors the checkbox. It sets both the preview video volume and the original track's volume
     * in the final mix.
     */
    private boolean originalSoundEnabled = true;
    private ArrayList<LineInfo> topTextLines = new ArrayList<>();
    private ArrayList<LineInfo> bottomTextLines = new ArrayList<>();
    /**
     * A fresh instance. In startPreview its type decides whether the 9:16 scale is applied (any
     * type other than -1).
     */
    private VideoBackground videoBackground;
    private RongTu rongTu;
    private AudioConfig audioConfig = new AudioConfig();

    private AV av;

    /**
     * MediaInfo's video duration is converted to milliseconds, e.g. 12.4 becomes 12400. If
     * prepare() fails, the duration is left at the AV's default.
     */
    @Keep
    public static void start(Activity activity, String videoPath) {
        Intent intent = new Intent(activity, VideoChangeSoundActivity.class);
        AV av = new AV();
        av.setVideoPath(videoPath);
        MediaInfo mediaInfo = new MediaInfo(videoPath);
        if (mediaInfo.prepare()) {
            av.setDuration((long) (mediaInfo.vDuration * 1000));
        }
        intent.putExtra("av", av);
        activity.startActivity(intent);
    }

    @Override
    protected void initViews() {
        // The right-hand "保存" action starts mixing. The left back action goes through
        // onBackPressed, so it asks for confirmation first.
        setTitleBar("视频配音", this::onTitleBack).setRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveVideo();
            }
        });
        playerView = (DrawPadViewPlayer) findViewById(R.id.drawpadview_player);
        progressBar = (VideoPreviewProgressBar) findViewById(R.id.videoFrameProgressbar);
        chooseMusicButton = (Button) findViewById(R.id.btn_choose_music2);
        recordButton = (AudioRecordButton) findViewById(R.id.record_btn2);
        originalSoundCheckBox = (CheckBox) findViewById(R.id.checkbox);
        recordFinishView = (RecordFinishView) findViewById(R.id.recordFinshView);
        chooseMusicFinishView = (RecordFinishView) findViewById(R.id.choose_music_finishview);

        chooseMusicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicSelectActivity.startForResult(activity, false, RequestCode.SELECT_MUSIC_CODE);
            }
        });

        //参数初始化
        av = (AV) getIntent().getSerializableExtra("av");
        // These listeners are set before onPreviewReady is posted, so the preview-progress,
        // prepared and completion callbacks are in place when startPreview loads the video.
        playerView.setPreviewListener(this::onPreviewProgress);
        playerView.setOnPreparedListener(this::onPrepared);
        playerView.setOnCompletionListener(this::onCompletion);
        playerView.setPlayerController(progressBar);
        videoBackground = new VideoBackground();
        // createRongTu reads av, so it must run after av is taken from the intent. If it ran
        // earlier, it would always return null.
        rongTu = createRongTu();
        adjustProgressBarLayout();
        // post() queues the preview start on the view's UI thread, so startPreview runs after
        // initViews has finished wiring everything.
        playerView.post(this::onPreviewReady);
        originalSoundCheckBox.setOnCheckedChangeListener(this::onOriginalSoundToggled);

        recordButton.setText(String.format(getString(R.string.record_tip), 7));
        recordButton.setOnRecordCompleteListener(this::onRecordComplete);
        // On each finish view, the view-click callback removes that layer, while the plain click
        // set below opens the clip dialog for it.
        recordFinishView.setOnViewClickListener(this::onRecordViewClick);
        chooseMusicFinishView.setOnViewClickListener(this::onChooseMusicViewClick);
        recordFinishView.setOnClickListener(this::onRecordFinishClick);
        chooseMusicFinishView.setOnClickListener(this::onChooseFinishClick);
        progressBar.setOnClickListener(this::onPlayToggle);
        recordButton.setOnActionDownListener(this::onRecordDown);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while recording and previewing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_change_sound);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressBar.release();
        recordButton.release();
        MusicPlayer.get().release();
    }

    /**
     * Runs on the main thread. A SAVE_SUCCESS event closes this editor. Any other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(MessageEvent eventMessage) {
        int code = eventMessage.getCode();
        if (code == MessageEvent.SAVE_SUCCESS) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        playerView.pause();
        MusicPlayer.get().stop();
    }

    @Override
    protected void onStop() {
        super.onStop();
        playerView.stop();
        progressBar.stop();
    }

    @Override
    public void onBackPressed() {
        // onDiscardConfirm always dismisses the dialog but finishes only when the user confirms.
        // The title bar's back action also comes here.
        new PromptDialog(this, "确定放弃视频配音编辑吗？", this::onDiscardConfirm).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code SELECT_MUSIC_CODE matches the MusicSelectActivity call in initViews.
        if (requestCode == RequestCode.SELECT_MUSIC_CODE && resultCode == RESULT_OK) {
            // A pick is rejected in three cases: no Music in the result, a missing or nonexistent
            // path, or a file MediaInfo cannot prepare. In each case a toast is shown and the
            // earlier choice is kept.
            Music music = (Music) data.getSerializableExtra("music");
            if (music == null) {
                ToastUtils2.showShort(activity, "文件格式不支持");
                return;
            }
            if (TextUtils.isEmpty(music.getPath()) || !new File(music.getPath()).exists()) {
                ToastUtils2.showShort(activity, "文件不存在！");
                return;
            }
            MediaInfo mf = new MediaInfo(music.getPath());
            if (false == mf.prepare()) {
                ToastUtils2.showShort(activity, "文件格式不支持");
                return;
            }
            // The new pick replaces currentMusic, so the play toggle plays it next. An existing
            // recording stays as a separate layer.
            chosenMusic = music;
            currentMusic = music;
            chooseMusicButton.setVisibility(View.GONE);
            chooseMusicFinishView.setVisibility(View.VISIBLE);
            chooseMusicFinishView.setMusic(music, (int) progressBar.getDuration());

        }
    }

    /**
     * The view's tag must hold a Boolean play state, because a null tag would throw when unboxed.
     * Nothing happens while no layer is set.
     */
    private void onPlayToggle(View view) {
        boolean playing = (Boolean) view.getTag();
        if (currentMusic == null) {
            return;
        }
        if (playing) {
            MusicPlayer.get().play(currentMusic.path);
        } else {
            MusicPlayer.get().stop();
        }
    }

    private void stopPlayback() {
        playerView.stop();
        progressBar.stop();
    }

    private void updatePreviewProgress(float elapsedSeconds) {
        progressBar.updateProgress(elapsedSeconds);
    }

    private void onPreviewReady() {
        startPreview(true);
    }

    /**
     * A checked box shows the "close original sound" text and plays the preview video at volume 1.
     * An unchecked box mutes it.
     */
    private void onOriginalSoundToggled(CompoundButton buttonView, boolean isChecked) {
        originalSoundCheckBox.setText(getString(originalSoundCheckBox.isChecked() ? R.string.close_original_sound : R.string.open_original_sound));
        originalSoundEnabled = originalSoundCheckBox.isChecked();
        playerView.setVideoVolume(originalSoundEnabled ? 1 : 0);
    }

    /**
     * Only the first recorded path is used. The duration arrives in milliseconds and is stored as
     * whole seconds by integer division, e.g. 7800 gives 7. The finish view is shown even when the
     * list is empty, and in that case no layer is set.
     */
    private void onRecordComplete(int duration, List audioPaths) {
        recordButton.setVisibility(View.GONE);
        recordFinishView.setVisibility(View.VISIBLE);

        if (!CommUtil.isEmpty(audioPaths)) {
            Music music = new Music();
            music.setPath((String) audioPaths.get(0));
            music.setDuration(duration / 1000);
            music.setId("0");
            recordMusic = music;
            currentMusic = music;
            recordFinishView.setMusic(music, (int) progressBar.getDuration());
        }
    }

    /**
     * Layers are added in a fixed order: recording first, then chosen music, each skipped when
     * null. With neither layer set, the output carries only the original track, which is silent if
     * original sound is off.
     */
    private void saveVideo() {
        showProgressDialog(false, "视频合成中，进度0%");
        List<AudioMixer.AudioItem> soundLayers = new ArrayList<>();
        AudioMixer.AudioItem recordItem = buildAudioItem(recordMusic);
        AudioMixer.AudioItem chosenItem = buildAudioItem(chosenMusic);

        if (recordItem != null) {
            soundLayers.add(recordItem);
        }
        if (chosenItem != null) {
            soundLayers.add(chosenItem);
        }
        // original track is muted when the original sound is switched off
        float mainVolume = originalSoundEnabled ? 1 : 0;
        // Percent updates refresh the dialog text. The result arrives as a path on success or an
        // int code on failure, and both close the dialog.
        AudioMixer.mix(this, av.getVideoPath(), mainVolume, soundLayers, new OnBridaTixSDKProgressListener() {
            @Override
            public void onBridaTixSDKProgress(long progName, int percent) {
                showProgressDialog("视频合成中，进度" + percent + "%");
            }
        }, s -> onSynthesisSuccess(s), i -> onSynthesisFailed(i), false);
    }

    /**
     * A clipped version, if one exists, takes precedence over the full file. A null music gives a
     * null item, which saveVideo skips.
     */
    private AudioMixer.AudioItem buildAudioItem(Music music) {
        AudioMixer.AudioItem item = null;
        if (music != null) {
            if (music.clipMusic != null) {
                item = new AudioMixer.AudioItem(music.clipMusic.path, 0, 0, -1, 1);
            } else {
                item = new AudioMixer.AudioItem(music.path, 0, 0, -1, 1);
            }
        }
        return item;
    }

    /**
     * Returns null when there is no AV or its RongTu background has an empty value. Otherwise the
     * value is treated as a drawable name and its resource is loaded.
     */
    private RongTu createRongTu() {
        if (av != null) {
            AVBackground rongTuBg = av.getRongTuBackground();
            if (rongTuBg != null && !TextUtils.isEmpty(rongTuBg.getValue())) {
                return new RongTu(ResourceUtils.loadResource(ResourceUtils.getDrawableId(rongTuBg.getValue())));
            }
        }
        return null;
    }

    private void onSynthesisFailed(int errorCode) {
        dismissProgressDialog();
        showToast("视频合成失败，请重试~");
    }

    /**
     * An empty output path is treated like a failure. The preview title is the text of the first
     * AV title, or "" when there are none.
     */
    private void onSynthesisSuccess(String outputPath) {
        dismissProgressDialog();
        if (!TextUtils.isEmpty(outputPath)) {
            String title = "";
            if (av != null && av.getTitles().size() > 0) {
                title = av.getTitles().get(0).getText();
            }
            VideoPreviewActivity.start(activity, outputPath, title, 12, true);
        } else {
            showToast("视频合成失败，请重试~");
        }
    }

    /**
     * Removing the recording restores the record button and hands playback to the chosen music's
     * clip, or to the full track, if one is set.
     */
    private void onRecordViewClick(String audioPath) {
        recordButton.setVisibility(View.VISIBLE);
        recordFinishView.setVisibility(View.GONE);
        recordMusic = null;
        currentMusic = null;
        if (chosenMusic != null) {
            currentMusic = chosenMusic.clipMusic != null ? chosenMusic.clipMusic : chosenMusic;
        }
        MusicPlayer.get().stop();
    }

    /**
     * The mirror of onRecordViewClick: removing the chosen music falls back to the recording's
     * clip, or to the full recording.
     */
    private void onChooseMusicViewClick(String audioPath) {
        chosenMusic = null;
        chooseMusicButton.setVisibility(View.VISIBLE);
        chooseMusicFinishView.setVisibility(View.GONE);
        currentMusic = null;
        if (recordMusic != null) {
            currentMusic = recordMusic.clipMusic != null ? recordMusic.clipMusic : recordMusic;
        }
        MusicPlayer.get().stop();
    }

    /**
     * The preview callback is posted to the UI thread before it touches the progress bar. The
     * total length is not used.
     */
    private void onPreviewProgress(float elapsedSeconds, float totalSeconds) {
        runOnUiThread(() -> updatePreviewProgress(elapsedSeconds));
    }

    /**
     * The recording limit is set from the progress bar's duration after binding, so a recording
     * cannot run longer than the video.
     */
    private void onPrepared(MediaPlayer mp) {
        progressBar.bindPlayer(playerView, av.getVideoPath());
        playerView.start();
        recordButton.setMaxRecordTime((int) progressBar.getDuration());
    }

    private void onCompletion(MediaPlayer mp) {
        progressBar.onPlayComplete();
    }

    /**
     * Restyles the progress bar: hides the total-time text, makes the indicator line spacing2 wide
     * and full height, sets the frame strip to full width and view40 high, and gives the preview
     * list 5 px side margins.
     */
    private void adjustProgressBarLayout() {
        progressBar.setTotalTimeTextVisiable(View.GONE);
        TextView timeTextView = progressBar.getPlayTimeText();
        timeTextView.setTextSize(12);
        timeTextView.setTextColor(getResources().getColor(R.color.black));
        View indicator = progressBar.getLineView();
        ViewGroup.LayoutParams indicatorParams = indicator.getLayoutParams();
        indicatorParams.width = getResources().getDimensionPixelSize(R.dimen.spacing2);
        indicatorParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        indicator.setLayoutParams(indicatorParams);
        View durationLayout = progressBar.getFrameLayout();
        ViewGroup.LayoutParams durationParams = durationLayout.getLayoutParams();
        durationParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        durationParams.height = getResources().getDimensionPixelSize(R.dimen.view40);
        durationLayout.setLayoutParams(durationParams);
        View previewList = progressBar.getRvVideoPreview();
        LinearLayout.LayoutParams previewParams = (LinearLayout.LayoutParams) previewList.getLayoutParams();
        previewParams.setMargins(5, 0, 5, 0);
        previewList.setLayoutParams(previewParams);
    }

    private void onRecordFinishClick(View view) {
        showMusicEditDialog(recordMusic);
    }

    private void onChooseFinishClick(View view) {
        showMusicEditDialog(chosenMusic);
    }

    /**
     * Stops the video and any music before recording starts, so neither is playing while the voice
     * is captured.
     */
    private void onRecordDown() {
        stopPlayback();
        MusicPlayer.get().stop();
    }

    private void onTitleBack(View view) {
        onBackPressed();
    }

    private void onDiscardConfirm(Dialog dialog, boolean isConfirm) {
        dialog.dismiss();
        if (isConfirm) {
            finish();
        }
    }

    /**
     * The dialog's view tag carries the clipped Music. It becomes the layer's clipMusic, so the
     * mix uses the clip path, and it also becomes currentMusic for playback.
     */
    private void onMusicSelected(Music music, View view) {
        currentMusic = (Music) view.getTag();
        music.clipMusic = currentMusic;
    }

    /**
     * Rebuilds the emoji bitmap each time, from the drawable named by the AV's text emoji, or null
     * when none is set. The duration goes from milliseconds to seconds, e.g. 7500 becomes 7.5.
     */
    private void startPreview(boolean autoPlay) {
        textEmojiBitmap = null;
        if (!TextUtils.isEmpty(av.getTextEmoji())) {
            textEmojiBitmap = BitmapFactory.decodeResource(getResources(), ResourceUtils.getDrawableId(av.getTextEmoji()));
        }
        // 9:16 scale when a background is set
        float backgroundRatio = 0;
        if (videoBackground != null && videoBackground.getType() != -1) {
            backgroundRatio = 0.5625f;
        }
        playerView.setScaleRatio(backgroundRatio);
        playerView.setDurationS(av.getDuration() / 1000f);
        // Text animation is set up in execute before onFinish restarts the video with the same
        // lines, effect and bitmap.
        decorateRx2(new DecorateTask() {
            @Override
            public void execute() {
                playerView.initTextAnimation(topTextLines, bottomTextLines, av.getTextEffect(), textEmojiBitmap);
            }

            @Override
            public void onFinish() {
                playerView.restartVideo(av.getVideoPath(), "", topTextLines, bottomTextLines, av.getTextEffect(), textEmojiBitmap,
                        autoPlay, videoBackground, rongTu, audioConfig, null, false);
            }
        });
    }

    /**
     * Playback is stopped first. The clip range is bounded by the video's duration, truncated to
     * an int.
     */
    private void showMusicEditDialog(Music music) {
        stopPlayback();
        MusicClipDialog musicClipDialog = new MusicClipDialog(this, music);
        musicClipDialog.setOnClickListener(view -> onMusicSelected(music, view));
        musicClipDialog.setClipMode(((int) progressBar.getDuration()));
        musicClipDialog.show();
    }
}
