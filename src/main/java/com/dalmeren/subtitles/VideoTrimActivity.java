/*
 * Lets the user trim a video with VideoTrimmerView and then sends the trimmed file on according to
 * the "type" extra and the recognize flag. The two buttons set recognize and call trimVideo;
 * trimCallback passes the trimmer's progress and result into onProgress and onFinish2. Types 1 and
 * 3–7 return the path through the static OnTrimVideoListener and close the screen. Type 14 without
 * recognition extracts the audio for handwriting. Other cases build an AV entity in
 * handleTrimmedVideo. When a result with request code 513 arrives carrying recognised "words",
 * onActivityResult turns them into subtitles, opens the editor chosen by type and finishes the
 * screen.
 */
package com.dalmeren.subtitles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;

import util.ColorParser;
import com.dalrivio.publik.utils.FileUtils2;
import app.util.Logger;
import utils.NetworkUtils;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.component.trim.VideoTrimmerView;
import com.dalmeren.handdraw.HandDrawActivity;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.text.AudioSubtitleEditActivity;
import com.dalmeren.text.ExtractLyricActivity;
import com.dalmeren.ui.R;
import com.lansosdk.videoeditor.MediaInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import videoedit.VideoEditListener;
import videoedit.VideoUtils;

import callback.AudioExtractCallback;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频剪切
 */
public class VideoTrimActivity extends BaseActivity {

    /**
     * Called from onFinish2 only for types 1 and 3–7, with the trimmed file's path and whether the
     * recognise button started the trim.
     */
    @Keep
    public interface OnTrimVideoListener {
        void onTrimVideo(String outPath, boolean recognize);
    }

    /**
     * This is held statically across the activity's lifetime and cleared in onDestroy once it
     * finishes.
     */
    private static OnTrimVideoListener trimListener;

    /**
     * Stores the listener before checking the path, so a call with an empty path still replaces
     * the previous listener but opens no screen.
     */
    @Keep
    public static void start(Activity activity, String videoPath,
                             String title, boolean recognize, OnTrimVideoListener listener, int type) {
        trimListener = listener;
        if (TextUtils.isEmpty(videoPath)) return;
        Intent intent = new Intent(activity, VideoTrimActivity.class);
        intent.putExtra("video_path", videoPath);
        intent.putExtra("recognize", recognize);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    TextView rightTextView, rightText2View;
    VideoTrimmerView trimmerView;
    /**
     * Set by the button clicks just before trimVideo, and read by onFinish2 and handleTrimmedVideo
     * once the trim reports back.
     */
    private boolean recognize = false; // 是否识别字幕
    private String videoPath;
    private boolean trimEnabled = true; // 剪切功能标记
    /**
     * Built by handleTrimmedVideo or extractAudioForWriting; onActivityResult reports a failure
     * when it is still null.
     */
    private AV avEntity;
    private int type;

    /** The trim's events, handed on to this screen (an Activity's own onStart is its lifecycle). */
    private final VideoEditListener trimCallback = new VideoEditListener() {
        @Override
        public void onFinish2(String outputPath) {
            VideoTrimActivity.this.onFinish2(outputPath);
        }

        @Override
        public void onStart() {
            onTrimStart();
        }

        @Override
        public void onProgress(int progress) {
            VideoTrimActivity.this.onProgress(progress);
        }

        @Override
        public void onProgress(String progress) {
            VideoTrimActivity.this.onProgress(progress);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trim);
    }

    /**
     * Clearing the static listener keeps it from holding on to the caller after this screen
     * closes; a screen made anew after a rotation keeps it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requires initViews to have set trimmerView, because onDestroy calls it without a null
        // check.
        trimmerView.release();
        dismissProgressDialog();
        if (isFinishing()) trimListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        trimmerView.pauseVideo();
        // Pauses playback and sets the restore-state flag, so the trimmer can restore its state
        // when the screen becomes visible again.
        trimmerView.setRestoreState(true);
    }

    public void onProgress(int percent) {
        showProgressDialog(false, "正在裁剪视频" + percent + "%");
    }

    public void onProgress(String msg) {
        showProgressDialog(false, msg);
    }

    public void onTrimStart() {
        showProgressDialog(false, "正在裁剪视频...");
    }

    /**
     * Called by trimCallback when trimming ends; an empty path means the trim failed. Type 14 is
     * checked first, then types 1 and 3–7; every other type, including 0 when no extra was given,
     * goes to handleTrimmedVideo.
     */
    public void onFinish2(String path) {
        dismissProgressDialog();
        if (TextUtils.isEmpty(path)) {
            showToast("视频裁剪失败");
        } else {
            if (14 == this.type) {
                if (recognize) {
                    handleTrimmedVideo(path);
                } else {
                    extractAudioForWriting(path);
                }
            } else if (1 == this.type || 3 == this.type || 4 == this.type
                    || 5 == this.type || 6 == this.type || 7 == this.type) {
                if (trimListener != null) { // 裁减完视频后，回调
                    trimListener.onTrimVideo(path, recognize);
                }
                // Closes this screen whether or not a listener was registered.
                finish();
            } else {
                handleTrimmedVideo(path);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request, a cancelled result or a missing intent leaves the screen open; a
        // matching result always ends in finish().
        if (requestCode == 513 && resultCode == RESULT_OK && null != data) {
            ArrayList words = (ArrayList) data.getSerializableExtra("words");
            Logger.d("weiyk", "4--------->转换音频文字：" + ColorParser.toJson(words));
            // The list arrives untyped from the intent and is converted into Subtitle objects
            // before any branch below uses it.
            List<Subtitle> subtitles = Subtitle.convertToSubtitle(words);
            if (null != avEntity) {
                avEntity.setSubtitles(subtitles);
                if (type == 2) {
                    avEntity.setType(AV.TYPE_TEXT);
                    // Types 2, 8 and 14 clear the video path, so the next editor works from the
                    // audio path and subtitles alone.
                    avEntity.setVideoPath("");
                    avEntity.setTextEffect(50);
                    AudioSubtitleEditActivity.start(activity, avEntity, false);
                } else if (type == 8) {
                    avEntity.setVideoPath("");
                    avEntity.setType(AV.TYPE_HANDRAW);
                    HandDrawActivity.start(activity, avEntity, false);
                } else if (type == 14) {
                    avEntity.setVideoPath("");
                    avEntity.setType(AV.TYPE_HAND_WRITE);
                    HandWriteVideoActivity.start(activity, avEntity, false);
                } else if (type == 13) {
                    // Type 13 passes the raw words rather than the AV entity; an empty or missing
                    // list only shows a toast before the screen finishes.
                    if (null != words && !words.isEmpty()) {
                        ExtractLyricActivity.start(activity, words);
                    } else {
                        showToast("暂无歌词");
                    }
                } else {
                    VideoSubtitleEditActivity.start(activity, avEntity, false);
                }
            } else {
                showToast("音频处理失败了，请重试~");
            }
            finish();
        }
    }

    /**
     * Reads the trimmed file's durations and builds an AV entity from it. Without recognition it
     * opens the subtitle editor at once and finishes. With recognition it extracts the audio to an
     * .m4a file and opens AudioConvertTextActivity, and this screen stays open.
     */
    private void handleTrimmedVideo(String outPath) {
        showProgressDialog(false, "音频处理中...");
        MediaInfo info = new MediaInfo(outPath);
        if (info.prepare()) {
            Logger.d("weiyk", "截取后的视频：" + outPath
                    + " 语音时长：" + info.aDuration + " 视频时长：" + info.vDuration);
            avEntity = new AV();
            avEntity.setType(AV.TYPE_SUBTITLE);
            // Durations are multiplied by 1000 and truncated; a 12.5 video duration becomes 12500.
            // The audio duration is used only when the video duration is not positive.
            if (info.vDuration > 0) {
                avEntity.setDuration((int) (info.vDuration * 1000));
            } else {
                avEntity.setDuration((int) (info.aDuration * 1000));
            }
            // Copies the trimmed file into the entity's own folder; if the copy fails, the entity
            // points at the trimmed file where it is.
            if (FileUtils2.copyToDir(outPath, avEntity.getRoot())) {
                avEntity.setVideoPath(avEntity.getFilePath(FileUtils2.getFileName(outPath)));
            } else {
                avEntity.setVideoPath(outPath);
            }
            if (recognize) {
                // Recognition needs a sound track, so a trimmed file without audio stops here and
                // opens nothing.
                if (!info.isHaveAudio()) {
                    dismissProgressDialog();
                    showToast("缺少音频！");
                    return;
                }
                String baseName = FileUtils2.getFileNameNoExt(avEntity.getVideoPath());
                // The audio file is named after the video's base name and stored under the
                // entity's id, for example clip.mp4 becomes clip.m4a.
                final String audioOutPath = FileManager.get().getAVFilePath(avEntity.getId(), baseName + ".m4a");
                VideoUtils.extractAudioCopy(avEntity.getVideoPath(), audioOutPath,
                        new AudioExtractCallback() {
                            @Override
                            public void onSuccess(final String path) {
                                dismissProgressDialog();
                                Logger.d("weiyk", "提取截取后的视频的音频：" + audioOutPath);
                                avEntity.setAudioPath(audioOutPath);
                                // The flag passed to AudioConvertTextActivity is true only for
                                // type 2.
                                boolean hasAudio = 2 == type;
                                AudioConvertTextActivity.start(activity, audioOutPath, hasAudio);
                            }

                            @Override
                            public void onError(String error) {
                                dismissProgressDialog();
                                showToast("音频处理失败了，请重试~");
                            }
                        });
            } else {
                dismissProgressDialog();
                VideoSubtitleEditActivity.start(activity, avEntity, false);
                finish();
            }
        } else {
            showToast("音频处理失败了，请重试~");
            dismissProgressDialog();
        }
    }

    /**
     * Used for type 14 without recognition. Unlike handleTrimmedVideo it does not copy the video,
     * reads audio straight from the trimmed file, and always needs a sound track.
     */
    private void extractAudioForWriting(String outPath) {
        showProgressDialog(false, "音频处理中...");
        MediaInfo info = new MediaInfo(outPath);
        if (info.prepare()) {
            Logger.d("weiyk", "截取后的视频：" + outPath
                    + " 语音时长：" + info.aDuration + " 视频时长：" + info.vDuration);
            avEntity = new AV();
            avEntity.setType(AV.TYPE_HAND_WRITE);
            if (info.vDuration > 0) {
                avEntity.setDuration((int) (info.vDuration * 1000));
            } else {
                avEntity.setDuration((int) (info.aDuration * 1000));
            }
            if (!info.isHaveAudio()) {
                dismissProgressDialog();
                showToast("缺少音频！");
                return;
            }
            String baseName = FileUtils2.getFileNameNoExt(outPath);
            final String audioOutPath = FileManager.get().getAVFilePath(avEntity.getId(), baseName + ".m4a");
            VideoUtils.extractAudioCopy(outPath, audioOutPath,
                    new AudioExtractCallback() {
                        @Override
                        public void onSuccess(final String path) {
                            dismissProgressDialog();
                            Logger.d("weiyk", "提取截取后的视频的音频：" + path);
                            // Clears the video path so HandWriteVideoActivity receives the entity
                            // with only the extracted audio.
                            avEntity.setVideoPath("");
                            avEntity.setAudioPath(path);
                            HandWriteVideoActivity.start(activity, avEntity, false);
                            finish();
                        }

                        @Override
                        public void onError(String error) {
                            dismissProgressDialog();
                            showToast("音频处理失败了，请重试~");
                        }
                    });
        } else {
            showToast("音频处理失败了，请重试~");
            dismissProgressDialog();
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {

    }

    @Override
    protected void initViews() {
        rightTextView = (TextView) findViewById(R.id.rightText);
        rightText2View = (TextView) findViewById(R.id.rightText2);
        trimmerView = (VideoTrimmerView) findViewById(R.id.trimmerView);
        findViewById(R.id.leftText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.rightText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recognise path needs a network connection, an existing readable file and a
                // sound track before trimming; recognize is set to true before these checks run.
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    recognize = true;
                    if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
                        showToast("文件不存在！");
                        return;
                    }
                    MediaInfo info = new MediaInfo(videoPath);
                    if (!info.prepare()) {
                        showToast("文件不支持！");
                        return;
                    }
                    if (!info.isHaveAudio()) {
                        showToast("缺少音频！无法识别字幕");
                        return;
                    }
                    // Starts the trim; its outcome returns asynchronously through trimCallback.
                    trimmerView.trimVideo();
                } else {
                    showToast("网络不可用，请检查网络！");
                }
            }
        });
        findViewById(R.id.rightText2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
                    showToast("文件不存在！");
                    return;
                }
                MediaInfo info = new MediaInfo(videoPath);
                if (!info.prepare()) {
                    showToast("文件不支持！");
                    return;
                }

                // The plain trim skips the network and audio checks and clears recognize, so
                // onFinish2 takes the non-recognition branches.
                recognize = false;
                trimmerView.trimVideo();
            }
        });
        // This local variable hides the field, so the extra only controls whether the recognise
        // button is shown; the field itself is set by the button clicks.
        boolean recognize = getIntent().getBooleanExtra("recognize", true);
        rightTextView.setVisibility(recognize ? View.VISIBLE : View.GONE);
        type = getIntent().getIntExtra("type", 0);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            rightText2View.setText(title);
        }
        // The second action button is hidden for types 2, 8 and 13, which leaves recognition as
        // the only way forward for them.
        if (2 != type && 8 != type && 13 != type) {
            rightText2View.setVisibility(View.VISIBLE);
        } else {
            rightText2View.setVisibility(View.GONE);
        }
        videoPath = getIntent().getStringExtra("video_path");
        // The listener is attached before initByPath, so it is already in place for the trimmer's
        // callbacks.
        trimmerView.setOnTrimVideoListener(trimCallback);
        trimmerView.initByPath(videoPath);
        if (type == 7) trimEnabled = false;
    }
}
