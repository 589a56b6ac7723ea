/*
 * Lets the user cut a piece of a video's background music and share it. initViews wires the
 * controls and extracts the soundtrack to a temp MP3. When extraction succeeds, prepareAudioInfo
 * reads its length into the range bar and starts playback. The range bar keeps startTime and
 * endTime, in seconds, which audition and clipping read. The clip button cuts that range to WAV,
 * converts it to MP3 and hands the path to shareClip, which copies it to the music output folder
 * under a time-stamped name and opens sharing; the save-and-share button sends the whole extracted
 * track down the same path.
 */
package com.dalmeren.audio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrivio.publik.utils.FileUtils2;
import app.util.Logger;

import com.blankj.utilcode.util.AppUtils;
import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.ui.R;
import com.dalmeren.util.ShareUtils;
import com.dalmeren.view.DoubleSlideSeekBar;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.archApi.AudioEditor;
import com.lansosdk.videoeditor.archApi.LanSongFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import io.reactivex.disposables.Disposable;

import player.AudioPlayer;

import videoedit.VideoUtils;

import org.greenrobot.eventbus.ThreadMode;

import callback.AudioExtractCallback;

import rx.Observable;
import rx.Subscriber;

import org.greenrobot.eventbus.Subscribe;

import io.reactivex.Emitter;
import io.reactivex.Observer;

public class AudioClipActivity extends BaseActivity {
    ImageView thumbImage;
    TextView nameText;
    TextView timeText;
    DoubleSlideSeekBar slideSeekBar;


    /**
     * Path of the extracted temp MP3. It is assigned only in the extraction success callback, and
     * playback, clipping, saving and discard all read it.
     */
    private String audioPath;
    /**
     * Range bounds in seconds, written by the range bar listener and by showClipInfo. Clipping
     * uses endTime minus startTime as the length.
     */
    private float startTime = 0, endTime=0;

    /**
     * 启动音频编辑
     */
    @Keep
    public static void start(Activity activity, String videoPath) {
        // The "video_path" key must match the one initViews reads back to find the video to
        // extract from.
        Intent intent = new Intent(activity, AudioClipActivity.class);
        intent.putExtra("video_path", videoPath);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_clip);
    }

    @Override
    protected void initViews() {
        //标题栏
        setTitleBar("剪辑音乐", true)
                .setLeftImage(R.drawable.nav_back_ico_nor, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }).setRightText("保存分享", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareClip(audioPath);
            }
        });

        thumbImage = findViewById(R.id.musicThumbImage);
        nameText = findViewById(R.id.musicNameText);
        timeText = findViewById(R.id.timeText);
        slideSeekBar = findViewById(R.id.slideSeekBar);

        //返回键
        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioPlayer.stop();
                stopThumbRotation(thumbImage);
                showDiscardDialog();
            }
        });

        //试听音频
        findViewById(R.id.musicAuditionImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The int cast binds before the multiply, so fractions are dropped: endTime 12.7
                // becomes 12 and then 12000 ms, and startTime 3.6 starts playback at 3000 ms.
                AudioPlayer.endPositionMs = (int) endTime * 1000;
                AudioPlayer.play(activity, audioPath, ((int) startTime * 1000));
                // Posting the progress runnable on the player's handler lets playback be checked
                // against endPositionMs.
                AudioPlayer.handler.post(AudioPlayer.progressRunnable);
                startThumbRotation(thumbImage);
            }
        });

        //剪辑音频
        findViewById(R.id.clipImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioPlayer.stop();
                stopThumbRotation(thumbImage);
                clipAudio();
            }
        });

        slideSeekBar.setOnRangeListener(new DoubleSlideSeekBar.OnRangeListener() {
            @Override
            public void onRangeChanged(float startTime, float endTime) {
                AudioClipActivity.this.startTime = startTime;
                AudioClipActivity.this.endTime = endTime;
                // Shows the selected length with two decimals, for example a range of 3.6 to 12.7
                // shows 已截取9.10秒.
                timeText.setText(String.format("已截取%.2f秒", (endTime-startTime)));
            }
        });

        /**
         * 提取背景音乐
         */
        String videoPath = getIntent().getStringExtra("video_path");
        extractBackgroundMusic(videoPath);
    }

    @Override
    public void onBackPressed() {
        stopThumbRotation(thumbImage);
        AudioPlayer.stop();
        showDiscardDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AudioPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if(event.getCode() == MessageEvent.SAVE_SUCCESS){
            finish();
        }
    }

    /**
     * 显示裁剪的内容
     */
    public void showClipInfo(String name, float duration){
        nameText.setText(name);
        // Duration is truncated to whole seconds for the bar's value, its range and endTime, so
        // 125.8 s gives a full range of 0 to 125. startTime keeps its current value.
        slideSeekBar.setBigValue((int)duration);
        slideSeekBar.setBigRange((int)duration);
        endTime = (int)duration;
        timeText.setText(String.format("已截取%.2f秒",duration));
    }

    /**
     * 提取背景音乐
     */
    private void extractBackgroundMusic(String videoPath) {
        // The temp name comes from the video's file name without its extension, so trip.mp4
        // becomes trip.mp3 in the temp folder.
        String name = FileUtils2.getFileNameNoExt(videoPath);
        final String audioPath = FileManager.get().getTemp(name+".mp3");
        File file = new File(audioPath);
        // A file left from an earlier run with the same name is replaced with an empty one before
        // extraction writes to it. An IOException here is only printed and extraction still goes
        // ahead.
        if(file.exists()){
            try {
                file.delete();
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Logger.d("weiyk", "视频路径："+videoPath);
        Logger.d("weiyk", "音频路径："+audioPath);

        showProgressDialog("正在提取背景音乐");
        VideoUtils.extractAudio(videoPath, audioPath, new AudioExtractCallback() {
            @Override
            public void onSuccess(String videoPath) {
                dismissProgressDialog();
                Logger.d("weiyk", "提取截取后的视频的音频："+audioPath);
                // The local path is copied into the field only now, so a failed extraction leaves
                // the field as it was.
                AudioClipActivity.this.audioPath = audioPath;
                prepareAudioInfo();
            }

            @Override
            public void onError(String s) {
                dismissProgressDialog();
                showToast("背景音乐提取失败");
            }
        });
    }

    private void onDiscardConfirmed(final Dialog dialog, boolean isConfirm){
        // The dialog is closed on both answers. Only a confirm deletes the extracted temp audio
        // and closes the screen.
        dialog.dismiss();
        if(isConfirm){
            FileUtils2.deleteFile(audioPath);
            finish();
        }
    }

    private void clipAudio() {
         showProgressDialog(false, "音乐处理中...");
        // The cut runs inside an Observable. Its only result is the single onNext value from
        // cutAndConvertAudio, and onCompleted is never signalled from there.
        ObservableDecorator.decorate(Observable.create(subscriber -> cutAndConvertAudio(subscriber))).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                showToast("音乐处理失败，请重试~");
            }

            // An empty path is treated as a failure, like an error. A non-empty path goes on to
            // shareClip for copying and sharing.
            @Override
            public void onNext(Object o) {
                dismissProgressDialog();
                String clipPath = (String)o;
                if(!TextUtils.isEmpty(clipPath)){
                    shareClip(clipPath);
                }else {
                    showToast("音乐处理失败，请重试~");
                }
            }
        });
    }

    private void cutAndConvertAudio(Subscriber subscriber) {
        AudioEditor audioCut = new AudioEditor();
        String audioFileSrc = audioPath;
        String audioFileDst = LanSongFileUtil.createWAVFileInBox();
        // The cut takes a start and a length, not an end: a range of 3 to 12 seconds cuts 9
        // seconds from second 3 into a new WAV file. That WAV is then converted to MP3.
        String musicPath = audioCut.executeCutAudio(audioFileSrc, audioFileDst, startTime, endTime - startTime);
        String mp3Name = audioCut.executeConvertWavToMp3(musicPath, 0);
        subscriber.onNext(mp3Name);
    }

    private static void exportClip(String audioPath, Emitter emitter) throws Exception {
        // The date and "kk", the hour from 1 to 24, so 14:30:05 on 2024-05-01 gives a suffix of
        // 20240501143005. Two exports within the same second with the same prefix get the same name.
        String name = String.format("%s_%s.mp3", AppUtils.getAppName(), DateFormat.format("yyyyMMddkkmmss", new Date()));
        // The copy goes to the music output folder. The temp or clip source is left in place.
        String outputPath = FileManager.get().getOutMusicPath(name);
        boolean isOk = FileUtils2.copyFile(audioPath, outputPath);
        if(isOk){
            emitter.onNext(outputPath);
        }else {
            // A failed copy is signalled with an empty path rather than an error. shareClip treats
            // an empty value as failure.
            emitter.onNext("");
        }
    }

    private void shareClip(final String clipPath){
        showProgressDialog(false, "音频处理中...");
        // Any exception that exportClip throws inside create reaches onError, which only closes
        // the progress dialog and shows no message. A failed copy instead arrives as an empty
        // string in onNext.
        ObservableDecorator.decorateRx2(io.reactivex.Observable.<String>create(emitter -> exportClip(clipPath, emitter))).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(@NonNull Disposable disposable) {
            }

            @Override
            public void onNext(@NonNull String s) {
                dismissProgressDialog();
                if(TextUtils.isEmpty(s)){
                    Toast.makeText(AudioClipActivity.this, "处理失败", Toast.LENGTH_SHORT).show();
                }else {
                    ShareUtils.share(AudioClipActivity.this, s);
                }
            }

            @Override
            public void onError(@NonNull Throwable throwable) {
                dismissProgressDialog();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * 准备音频信息
     */
    private void prepareAudioInfo(){
        MediaInfo info = new MediaInfo(audioPath);
        // The range bar and name are filled only when the file parses and has an audio track.
        // Playback starts in every case.
        if(info.prepare()){
            if(info.isHaveAudio()){
                showClipInfo(info.fileName, info.aDuration);
            }
        }

        AudioPlayer.play(activity, audioPath, 0);
        startThumbRotation(thumbImage);
    }

    /**
     * 旋转图片
     */
    private void startThumbRotation( ImageView image){
        // 3600000 degrees over 30000000 ms is 10000 turns in 30000 seconds, one turn every 3
        // seconds, about 8.3 hours per cycle before it restarts.
        Animation anim = new RotateAnimation(0.0f, 3600000,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(30000000);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.RESTART);
        image.startAnimation(anim);
    }

    /**
     * 停止旋转
     */
    private void stopThumbRotation(ImageView image){
        // Clearing the animation leaves the image at its unrotated position.
        image.clearAnimation();
    }

    private void showDiscardDialog() {
        // The answer goes to onDiscardConfirmed, which decides whether to delete the temp audio
        // and leave.
        new PromptDialog(activity, "确定放弃音频处理吗？", (dialog, isConfirm) -> onDiscardConfirmed(dialog, isConfirm)).show();
    }
}
