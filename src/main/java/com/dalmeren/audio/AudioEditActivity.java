/*
 * Lets the user preview an audio file, pick a time range on an AudioEditView, set volume, speed
 * and fade, and save the result as a new file. Playback runs in a MediaPlayer while
 * progressRunnable advances the shared position field every updateInterval ms and hands it to the
 * view through handler. The view calls back through onSeek and onUpdate, which keep the selection,
 * the time labels, the preview fades and the stop at the range end in step. Saving copies the
 * current settings into an AudioProcessTask, whose background chain writes each needed stage to a
 * cache file and passes that file to the next stage. The last file is copied to the output music
 * folder on the UI thread, announced to the media scanner and confirmed in a dialog whose button
 * can close the activity.
 */
package com.dalmeren.audio;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.dalrivio.publik.utils.FileUtils2;
import app.util.Logger;

import com.blankj.utilcode.util.AppUtils;
import com.donkingliang.labels.LabelsView;
import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.ui.R;
import com.dalmeren.view.AudioEditView;
import com.lansosdk.videoeditor.archApi.AudioEditor;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.media.TimeFormatter;
import app.media.TimeUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds the player, the preview settings and the current selection as instance state shared by the
 * view listeners, the progress loop and the save task; the listeners and handler run on the main
 * thread.
 */
public class AudioEditActivity extends BaseActivity {
    private ImageView playImage;
    private TextView startTimeText, endTimeText, selectTimeText;
    private TextView startTimeTv, endTimeTv;
    private ImageView startTimeSubImage, startTimeAddImage;
    private ImageView endTimeSubImage, endTimeAddImage;
    private AudioEditView audioEditView;
    private TextView volumeText;
    private SeekBar volumeSeekbar;
    private TextView speedText;
    private SeekBar speedSeekbar;
    private LabelsView fadeLabelsView;
    private TextView deleteSelectedText, saveSelectedText;

    /**
     * Tick length in ms for progressRunnable, used both as the post delay and as the base step
     * added to position.
     */
    private int updateInterval = 20;
    /**
     * Bound to the main looper so the view is updated on the UI thread; each message carries the
     * playback position in ms in its what field rather than a message code.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            audioEditView.updateProgress(msg.what);
        }
    };
    private MediaPlayer mediaPlayer;
    /**
     * Estimated playback position in ms, advanced by progressRunnable and reset by onSeek and at
     * the end of the range; it is never read back from the player.
     */
    private int position;
    /**
     * True from the moment playback is requested until pausePlayer runs; progressRunnable stops
     * rescheduling itself once it turns false.
     */
    private boolean playing;
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (playing && mediaPlayer != null) {
                // The preview plays at the chosen speed only where setPlaybackSpeed applies it.
                position += Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Math.round(updateInterval * speed) : updateInterval;
                handler.sendEmptyMessage(position);
                handler.postDelayed(this, updateInterval);
            }
        }
    };
    private AudioEditView.Selection selection;
    /**
     * Start of the current selection in ms, copied on every onUpdate for the seek in
     * preparePlayerAndPlay.
     */
    private int selectionStart;

    /**
     * speed and volume are factors where 1 means unchanged (seek bar progress divided by 100);
     * fadeDuration is in ms, and fading is true only while a fadeVolume animator runs.
     */
    private float speed = 1;
    private float volume = 1;
    private int fadeDuration = 0;
    private boolean fading = false;

    /**
     * The path goes under the "audio_path" extra, which initViews reads back.
     */
    @Keep
    public static void start(Activity activity, String audioPath) {
        Intent intent = new Intent(activity, AudioEditActivity.class);
        intent.putExtra("audio_path", audioPath);
        activity.startActivity(intent);
    }

    /**
     * Stops and frees the player as soon as the activity finishes, so audio does not keep playing
     * until onDestroy.
     */
    @Override
    public void finish() {
        super.finish();
        stopPlayback();
        releasePlayer();
    }

    /**
     * Removes the pending tick so progressRunnable cannot touch the view after destruction;
     * releasePlayer checks for null, so calling it again after finish does no harm.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(progressRunnable);
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Back always asks for confirmation first; the title bar back icon goes through this same
     * method.
     */
    @Override
    public void onBackPressed() {
        showDiscardDialog();
    }

    private void showDiscardDialog() {
        new PromptDialog(activity, "确定放弃音乐剪辑吗？", (dialog, isOk) -> {
            onDiscardConfirm(dialog, isOk);
        }).show();
    }

    /**
     * Only a confirmed choice closes the activity; otherwise the dialog is just dismissed.
     */
    private void onDiscardConfirm(Dialog dialog, boolean ok) {
        dialog.dismiss();
        if (ok) {
            finish();
        }
    }

    /**
     * Closes the editor when the saved dialog reports ok; the dialog is dismissed either way.
     */
    private void onSaveDialogConfirm(Dialog dialog, boolean ok) {
        dialog.dismiss();
        if (ok) {
            finish();
        }
    }

    /**
     * Makes a new player on first use, with the current volume, or stops and resets an existing
     * one so it can take a new source. Preparation is asynchronous: onPrepared starts playback and
     * gives the real duration to the view, while playing and the progress ticks are switched on
     * right away. If the source cannot be set, the player is released and the method returns
     * before any of that.
     */
    private void preparePlayer(FileDescriptor fileDescriptor) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setVolume(volume, volume);
        } else {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(fileDescriptor);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            showToast("音乐文件无法播放");
            releasePlayer();
            return;
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                // The duration is known only after preparation; the view needs it to map offsets
                // to times.
                duration = mp.getDuration();
                audioEditView.setDuration(duration);
            }
        });
        playing = true;
        playImage.setTag("1");
        playImage.setImageResource(R.drawable.audio_play_ico_pre);
        // Removing first keeps a single tick loop; posting twice would advance position twice per
        // interval.
        handler.removeCallbacks(progressRunnable);
        handler.postDelayed(progressRunnable, updateInterval);
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private AudioEditor audioEditor;
    private String audioPath;
    private int duration;
    /**
     * Subfolder name under the cache path, created by initCacheDirectory, that holds each stage's
     * intermediate file.
     */
    private final String cacheFolder = "audioEdit";

    // Processing chain: cut -> volume -> speed -> fade -> save
    private class AudioProcessTask extends AsyncTask<String, Integer, String> {
        /**
         * Each task copies the settings when it is built, so later slider moves do not change a
         * run in progress.
         */
        private final String audioPath;
        private float volume, speed, fadeDuration;
        private AudioEditView.Selection selection;
        private boolean cutNeeded, volumeChanged, speedChanged, fadeNeeded;
        private String extension;
        private String baseName;

        public AudioProcessTask(String audioPath, float volume, float speed, int fadeDuration, AudioEditView.Selection selection) {
            this.audioPath = audioPath;
            this.volume = volume;
            this.speed = speed;
            // The fade time passes through TimeUtils.msToSeconds here, and both fadeNeeded and the
            // editor call use that converted value.
            this.fadeDuration = TimeUtils.msToSeconds(fadeDuration);
            this.selection = selection;
        }

        /**
         * Stage one, on the background thread. Each stage runs only if its flag from onPreExecute
         * is set; otherwise it passes its input path on untouched, and a null result from the
         * editor ends the chain with an error message. Example: a range of 10000 to 40000 ms in a
         * 60000 ms file sets cutNeeded, and the editor gets the start 10000 and the length 30000,
         * both through msToSeconds.
         */
        private void cutAudio(String audioPath) {
            Logger.d("editlog", "第一步：裁剪 " + TimeUtils.msToSeconds(selection.getStartTime()) + " " + TimeUtils.msToSeconds(selection.getEndTime()) + " " + audioPath);
            if (cutNeeded) {
                // Each stage writes to its own cache name, for example song_30000_cut.mp3, so a
                // stage's input file is never also its output.
                File cacheFile = FileUtils2.createFile(FileManager.get().getCachePath(cacheFolder, String.format("%s_cut.%s", baseName, extension)));
                String output = audioEditor.executeCutAudioNormal(audioPath, cacheFile.getPath(), TimeUtils.msToSeconds(selection.getStartTime()), TimeUtils.msToSeconds(selection.getEndTime() - selection.getStartTime()));
                if (output == null) {
                    finishProcessing(false, "裁剪失败");
                } else {
                    adjustVolume(output);
                }
            } else {
                adjustVolume(audioPath);
            }
        }

        /**
         * Last stage; its output, or its input when no fade is set, becomes the file that gets
         * saved.
         */
        private void fadeAudio(String audioPath) {
            Logger.d("editlog", "第四步：淡入淡出 " + fadeDuration + " " + audioPath);
            if (fadeNeeded) {
                File cacheFile = FileUtils2.createFile(FileManager.get().getCachePath(cacheFolder, String.format("%s_fade.%s", baseName, extension)));
                // The same duration is used for fade-in and fade-out. The selection length, scaled
                // by the speed, is passed as the clip length, because after the cut the file holds
                // only the selection.
                String output = audioEditor.audioFadeInFadeOut(audioPath, cacheFile.getPath(), fadeDuration, fadeDuration, TimeUtils.msToSeconds(selection.getEndTime() - selection.getStartTime()) / speed);
                if (output == null) {
                    finishProcessing(false, "淡入淡出处理失败");
                } else {
                    finishProcessing(true, output);
                }
            } else {
                finishProcessing(true, audioPath);
            }
        }

        /**
         * Ends the chain either way: the progress dialog is dismissed, and on success the copy to
         * the music folder is posted to the UI thread.
         */
        private void finishProcessing(boolean success, String messageOrPath) {
            dismissProgressDialog();
            if (success) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saveOutputMusic(messageOrPath);
                    }
                });
            } else {
                showToast(messageOrPath);
            }
        }

        /**
         * Third stage; a speed of exactly 1 skips it.
         */
        private void changeSpeed(String audioPath) {
            Logger.d("editlog", "第三步：调整音速 " + speed + " " + audioPath);
            if (speedChanged) {
                File cacheFile = FileUtils2.createFile(FileManager.get().getCachePath(cacheFolder, String.format("%s_spd.%s", baseName, extension)));
                String output = audioEditor.changeAudioSpeed(audioPath, cacheFile.getPath(), speed);
                if (output == null) {
                    finishProcessing(false, "调整音速失败");
                } else {
                    fadeAudio(output);
                }
            } else {
                fadeAudio(audioPath);
            }
        }

        private void spliceAudio(String audioPath) {
            Logger.d("editlog", "第一步：拼接 ");
        }

        /**
         * Second stage; a volume of exactly 1 (seek bar at 100) skips it.
         */
        private void adjustVolume(String audioPath) {
            Logger.d("editlog", "第二步：调整音量 " + volume + " " + audioPath);
            if (volumeChanged) {
                File cacheFile = FileUtils2.createFile(FileManager.get().getCachePath(cacheFolder, String.format("%s_vol.%s", baseName, extension)));
                String output = audioEditor.changeAudioVolume(audioPath, cacheFile.getPath(), volume);
                if (output == null) {
                    finishProcessing(false, "调整音量失败");
                } else {
                    changeSpeed(output);
                }
            } else {
                changeSpeed(audioPath);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // The argument picks the job: "cut" runs the whole chain starting with cutAudio,
            // "splice" runs spliceAudio, and any other value does nothing. The chain finishes
            // inside these nested calls, so the return value is always null.
            if ("cut".equals(strings[0])) {
                cutAudio(audioPath);
            } else if ("splice".equals(strings[0])) {
                spliceAudio(audioPath);
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            dismissProgressDialog();
        }

        @Override
        protected void onPostExecute(String path) {

        }

        @Override
        protected void onPreExecute() {
            showProgressDialog(false, "音乐处理中...");
            // Runs on the UI thread before doInBackground, so the flags and names are fixed before
            // any stage reads them. A cut is needed only when the selection is shorter than the
            // whole file: in a 60000 ms file, 0 to 60000 skips it and 10000 to 40000 does not.
            cutNeeded = selection.getEndTime() - selection.getStartTime() < selection.getTotalDuration();
            volumeChanged = volume != 1;
            speedChanged = speed != 1;
            fadeNeeded = fadeDuration > 0;
            // The selection length is part of the base name, so a file "song" with a 30000 ms
            // range gives "song_30000", and runs with different lengths use different cache files.
            baseName = String.format("%s_%s", FileUtils2.getFileNameNoExt(audioPath), selection.getEndTime() - selection.getStartTime());
            extension = FileUtils2.getExtension(audioPath);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }
    }

    /**
     * Resumes the existing player with the current volume reapplied; when excludeLastDigit is true
     * it also jumps back to the selection start. Ticks restart the same way as in preparePlayer.
     * Without a player only the flag and icon change, and the tick loop stops on its first run
     * because progressRunnable needs a player.
     */
    private void preparePlayerAndPlay(boolean excludeLastDigit) {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            mediaPlayer.setVolume(volume, volume);
            if (excludeLastDigit) {
                mediaPlayer.seekTo(selectionStart);
            }
        }
        playing = true;
        playImage.setTag("1");
        playImage.setImageResource(R.drawable.audio_play_ico_pre);
        handler.removeCallbacks(progressRunnable);
        handler.postDelayed(progressRunnable, updateInterval);
    }

    private void stopPlayback() {
        pausePlayer();
        // The tag "0" or "1" is what the play button click reads to choose between pause and
        // resume.
        playImage.setTag("0");
        playImage.setImageResource(R.drawable.audio_play_ico_nor);
    }

    private void pausePlayer() {
        // Clearing playing first ends the tick loop on its next run.
        playing = false;
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the editor is open, so the display does not sleep during a
        // long preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_audio_edit);
    }

    /**
     * Creates the cache folder for the processing chain once storage permission is granted;
     * nothing is created otherwise.
     */
    public void initCacheDirectory() {
        new RxPermissions(this);
        requestStoragePermissionDo(new BaseActivity.PermissionCallback() {
            @Override
            public void onGranted() {
                FileUtils2.createDir(FileManager.get().getCachePath(cacheFolder));
            }
        });
    }

    @Override
    protected void initViews() {
        setTitleBar("音乐剪辑", true).setLeftImage(R.drawable.nav_back_ico_nor, v -> onBackPressed());
        startTimeText = (TextView) findViewById(R.id.startTimeText);
        endTimeText = (TextView) findViewById(R.id.endTimeText);
        selectTimeText = (TextView) findViewById(R.id.selectTimeText);
        startTimeTv = (TextView) findViewById(R.id.startTimeTv);
        endTimeTv = (TextView) findViewById(R.id.endTimeTv);
        startTimeSubImage = (ImageView) findViewById(R.id.startTimeSubImage);
        startTimeAddImage = (ImageView) findViewById(R.id.startTimeAddImage);
        endTimeSubImage = (ImageView) findViewById(R.id.endTimeSubImage);
        endTimeAddImage = (ImageView) findViewById(R.id.endTimeAddImage);
        audioEditView = (AudioEditView) findViewById(R.id.audioEditView);
        volumeText = (TextView) findViewById(R.id.volumeText);
        volumeSeekbar = (SeekBar) findViewById(R.id.volumeSeekbar);
        speedText = (TextView) findViewById(R.id.speedText);
        speedSeekbar = (SeekBar) findViewById(R.id.speedSeekbar);
        fadeLabelsView = (LabelsView) findViewById(R.id.fadeLabelsView);
        playImage = (ImageView) findViewById(R.id.playImage);
        deleteSelectedText = (TextView) findViewById(R.id.deleteSelectedText);
        saveSelectedText = (TextView) findViewById(R.id.saveSelectedText);

        // The four buttons nudge the range edges through the view, which reports the new range
        // back through onUpdate.
        startTimeSubImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioEditView.subStartTime();
            }
        });
        startTimeAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioEditView.addStartTime();
            }
        });
        endTimeSubImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioEditView.subEndTime();
            }
        });
        endTimeAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioEditView.addEndTime();
            }
        });
        audioEditView.setOnScrollListener(new AudioEditView.OnScrollListener() {
            @Override
            public void onSeek(AudioEditView.Selection d2) {
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(d2.getCurrentTime());
                    position = d2.getCurrentTime();
                }
            }

            @Override
            public void onUpdate(AudioEditView.Selection d2) {
                // Each update refreshes the cached selection that play, delete and save read;
                // times arrive in ms and are shown as seconds.
                selection = d2;
                selectionStart = d2.getStartTime();
                startTimeText.setText(TimeFormatter.formatTime((d2.getStartTime()) * 1.0f / 1000));
                endTimeText.setText(TimeFormatter.formatTime((d2.getEndTime()) * 1.0f / 1000));
                selectTimeText.setText(TimeFormatter.formatTime((d2.getEndTime() - d2.getStartTime()) * 1.0f / 1000));
                startTimeTv.setText(TimeFormatter.formatTime((d2.getStartTime()) * 1.0f / 1000));
                endTimeTv.setText(TimeFormatter.formatTime((d2.getEndTime()) * 1.0f / 1000));

                // Preview fades change the player volume rather than the file, and only one
                // animator runs at a time because fading is checked first.
                if (fadeDuration > 0 && playing && !fading) {
                    // Fade in when the playhead is within 20 ms after the range start, one tick at
                    // speed 1.
                    if (d2.getCurrentTime() <= d2.getStartTime() + 20) {
                        fadeVolume(mediaPlayer, 0.1f, volume, fadeDuration);
                    }

                    // Fade out starts in a 30 ms window ending fadeDuration before the range end,
                    // so it finishes at the end: with an end of 10000 and a 2000 ms fade the
                    // window is 7970 to 8000.
                    if (d2.getCurrentTime() <= d2.getEndTime() - fadeDuration && d2.getCurrentTime() >= d2.getEndTime() - fadeDuration - 30) {
                        fadeVolume(mediaPlayer, volume, 0.1f, fadeDuration);
                    }
                }

                // At the end of the range playback pauses and both position and player go back to
                // the range start, ready for the next press of play.
                if (d2.getCurrentOffset() == d2.getEndOffset()) {
                    stopPlayback();
                    position = d2.getStartTime();
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo(d2.getStartTime());
                    }
                }
            }
        });


        volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Seek bar progress is a percentage: 100 gives volume 1 and 50 gives 0.5; the same
                // value drives the preview and the saved file.
                volume = seekBar.getProgress() * 1.0f / 100;
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(volume, volume);
                }
                volumeText.setText(String.format("音量：%d", progress) + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        speedSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 150 gives speed 1.5, which the preview applies now and the save task
                // later applies through changeSpeed.
                speed = seekBar.getProgress() * 1.0f / 100;
                setPlaybackSpeed(speed);
                speedText.setText(String.format("速度：%d", progress) + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        List<String> list = new ArrayList<>();
        list.add("无");
        list.add("1s");
        list.add("2s");
        list.add("3s");
        fadeLabelsView.setLabels(list);
        fadeLabelsView.setOnLabelSelectChangeListener(new LabelsView.OnLabelSelectChangeListener() {
            @Override
            public void onLabelSelectChange(TextView textView, Object o, boolean isSelect, int index) {
                if (isSelect) {
                    // The label index becomes whole seconds in ms: "无" at index 0 gives 0 and
                    // turns fading off, "2s" gives 2000. Deselecting a label keeps the old value.
                    fadeDuration = index * 1000;
                }
            }
        });

        // The tag is set to "1" again by preparePlayer below when the file opens.
        playImage.setTag("0");
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d("editlog", "播放所选：" + selection.toString());
                if ("1".equals(playImage.getTag())) {
                    stopPlayback();
                } else {
                    // Passing false resumes at the current position instead of the range start.
                    preparePlayerAndPlay(false);
                }
            }
        });

        deleteSelectedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d("editlog", "删除所选：" + selection.toString());
                // Runs the task with "splice", which leads to spliceAudio.
                new AudioProcessTask(audioPath, volume, speed, fadeDuration, selection).execute("splice");
            }
        });
        saveSelectedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d("editlog", "保存所选：" + selection.toString());
                // The file is checked before the task starts so a missing source gets a dialog
                // instead of a failing chain; the preview is paused so it does not keep playing
                // during processing.
                if (FileUtils2.exists(audioPath)) {
                    if (playing) {
                        stopPlayback();
                    }
                    new AudioProcessTask(audioPath, volume, speed, fadeDuration, selection).execute("cut");
                } else {
                    showTipsDialog("音乐文件已损坏或已丢失，无法保存");
                }
            }
        });

        // Reads the path set by start() and opens it right away, so the file starts playing as
        // soon as the player is prepared. A file that cannot be opened only logs the exception and
        // leaves mediaPlayer null.
        audioPath = getIntent().getStringExtra("audio_path");
        try {
            preparePlayer(new FileInputStream(audioPath).getFD());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Must exist before any AudioProcessTask runs, since every stage calls it.
        audioEditor = new AudioEditor();
        initCacheDirectory();
    }

    /**
     * Runs on the UI thread with the last file of the chain. The name is the app name plus a time
     * stamp, always with the .mp3 extension whatever the source was. After a successful copy the
     * media scanner broadcast lets the music library list the file, then the saved dialog shows
     * the path.
     */
    private void saveOutputMusic(String audioPath) {
        Logger.d("editlog", "第六步：保存音频 " + audioPath);
        // "yyyyMMddkkmmss" adds the date, hour (01–24), minute and second to the file name.
        String audioName = String.format("%s_%s.mp3", AppUtils.getAppName(), DateFormat.format("yyyyMMddkkmmss",
                new Date()));
        String outPath = FileManager.get().getOutMusicPath(audioName);
        if (FileUtils2.copyFile(audioPath, outPath)) {
            Logger.d("editlog", "音乐已保存至：" + outPath);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + outPath)));
            showSavedDialog(outPath);
        } else {
            showToast("音乐处理失败，请重试~");
        }
    }

    private void showSavedDialog(String outPath) {
        new PromptDialog(activity, "音乐已保存至本地音乐库，也可以通过如下路径查看：" + outPath,
                (dialog, isOk) -> {
                    onSaveDialogConfirm(dialog, isOk);
                }).setSingleButton("好的").show();
    }

    /**
     * Speed is applied through PlaybackParams only on API 23 (M) and above and only when a player
     * exists; older systems get a toast and keep playing at normal speed.
     */
    private void setPlaybackSpeed(float speed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mediaPlayer != null) {
                PlaybackParams playbackParams = mediaPlayer.getPlaybackParams();
                playbackParams.setSpeed(speed);
                mediaPlayer.setPlaybackParams(playbackParams);
            }
        } else {
            showToast("系统不支持设置倍速播放");
        }
    }

    /**
     * Animates the player volume linearly from from to to over duration ms. fading is true from
     * the animator's start until its end or cancel, and onUpdate checks it, so no second fade
     * starts while this one runs. Example: 0.1 to 0.8 over 2000 ms reaches 0.45 at 1000 ms.
     */
    private void fadeVolume(MediaPlayer mediaPlayer, float from, float to, int duration) {
        Logger.d("editlog", "volumeGradient============" + from + " " + to + " " + duration);
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                try {
                    // Volume changes only while the player is playing and this fade is active; any
                    // exception from the player cancels the animation, which clears fading.
                    if (mediaPlayer != null && mediaPlayer.isPlaying() && fading) {
                        mediaPlayer.setVolume(value, value);
                    }
                } catch (Exception e) {
                    animation.cancel();
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                fading = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                fading = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                fading = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }
}
