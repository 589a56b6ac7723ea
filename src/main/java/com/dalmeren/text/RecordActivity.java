/*
 * Records voice in segments with a three-minute total budget, shows live level bars and elapsed
 * time, and lets the user play back, discard, or send the merged audio to
 * AudioConvertTextActivity. The main button drives a small state machine: idle leads to the
 * permission check, a countdown dialog and a start tip, then to recording, which alternates with
 * paused. Each time the recorder's state listener hands back a File, its path is appended to
 * recordedFiles. Playback and "next" both merge those paths into audioPath before use.
 * CountDownRecordTimer tracks the shared time budget, and player progress reaches the views
 * through Handler messages.
 */
package com.dalmeren.text;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import audio.AudioMerger;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.data.FeatureSwitch;
import com.dalmeren.data.LocalData;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.subtitles.AudioConvertTextActivity;
import com.dalmeren.text.file.LocalFileManager;
import com.dalmeren.text.impl.LocalImportImpl;
import com.dalmeren.text.view.AbandonRecordDialog;
import com.dalmeren.text.view.CountDownDialog;
import com.dalmeren.text.view.CustomToast;
import com.dalmeren.text.view.DeleteRecordDialog;
import com.dalmeren.text.view.RecordGuidePopup;
import com.dalmeren.text.view.RecordProgressView;
import com.dalmeren.text.view.RecordView;
import com.dalmeren.text.view.TimeView;
import com.dalmeren.text.view.ViewMode;
import com.dalmeren.ui.R;
import com.dalmeren.util.CommUtil;
import com.lansosdk.videoeditor.archApi.AudioEditor;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zlw.main.recorderlib.recorder.RecordConfig;

import timer.CountDownListener;
import timer.CountDownRecordTimer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

import recorder.RecordManager;

import app.voice.VoiceConfig;

import media.AudioPlayer;

/**
 * The fields state, isPlayPause, recordedFiles and audioPath are shared across the click handlers,
 * the recorder callbacks, the timer listener and the handler, so each of them reads state the
 * others have set.
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class RecordActivity extends BaseActivity {


    /**
     * 当前录音片段的序号，每次暂停后加一
     */
    private static int segmentCount = 0;
    TimeView timeView;
    ImageView recordButton;
    TextView leftButton;
    TextView rightButton;
    EditText textInput;
    /**
     * Receives one VoiceConfig per audio buffer while recording and shows playback progress while
     * playing.
     */
    RecordView recordView;
    RecordProgressView progressView;
    /**
     * 录制的音频片段列表
     */
    private List<String> recordedFiles = new ArrayList<>();

    private RecordManager recordManager;
    /**
     * 三分钟
     */
    private static final int TOTAL_DURATION = 1000 * 60 * 3;
    /**
     * Only STATE_IDLE, STATE_RECORDING and STATE_PAUSED make the main button do anything in
     * onMainButtonClick; in every other state a click is ignored.
     */
    private int state = STATE_IDLE;
    private static final int STATE_PLAYING = 1;
    /**
     * setUiState has no case for this value, so only its shared reset applies: both side buttons
     * become visible, the main button becomes clickable, and the previous icons and labels stay.
     */
    private static final int STATE_PLAYING_TIME_UP = 3;
    private static final int STATE_IDLE = 100;
    private static final int STATE_RECORDING = 101;
    private static final int STATE_PAUSED = 102;
    private static final int STATE_RESET = 103;
    private RxPermissions rxPermissions;
    private CountDownRecordTimer countDownTimer;
    private CountDownDialog dialogFragment;
    private LocalImportImpl localImport;
    private RecordGuidePopup pop;
    /**
     * True while the user has paused playback; the handler drops every message while it is set.
     */
    private boolean isPlayPause = false;
    /**
     * Defaults to 2 and is overwritten in initRecording from the "type" extra. It is passed to
     * TextChangeVoiceActivity and to localImport.
     */
    private int RECORD_TYPE = 2;
    /**
     * Both dialogs are created on first use and then reused.
     */
    private AbandonRecordDialog exitDialog;
    private DeleteRecordDialog discardDialog;

    /**
     * Starts without a "type" extra, so initRecording falls back to type 2.
     */
    @Keep
    public static void start(Activity activity) {
        Intent starter = new Intent(activity, RecordActivity.class);
        activity.startActivity(starter);
    }

    @Keep
    public static void start(Activity activity, int type) {
        Intent starter = new Intent(activity, RecordActivity.class);
        starter.putExtra("type", type);
        activity.startActivity(starter);

    }

    @Override
    protected boolean showInStatusBar() {
        return true;
    }

    @Override
    protected void initViews() {
        super.setTitleBar(getString(R.string.text_video), true);
        rxPermissions = new RxPermissions(this);
        timeView = findViewById(R.id.text_record_voice_time);
        recordButton = findViewById(R.id.imageView3);
        leftButton = findViewById(R.id.imageView4);
        rightButton = findViewById(R.id.imageView5);
        textInput = findViewById(R.id.text_record_voice_input);
        recordView = findViewById(R.id.text_record_voice);
        progressView = findViewById(R.id.record_progress_view);
        // Kept hidden until the first timer tick makes it visible.
        progressView.setVisibility(View.INVISIBLE);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMainButtonClick();
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's meaning comes from the label setUiState last gave it: it shows
                // "delete" in the paused and reset states and the text-to-voice label when idle.
                String text = leftButton.getText().toString();
                if (isDeleteAction(text)) {
                    showDiscardDialog();
                } else {
                    TextChangeVoiceActivity.start(activity, RECORD_TYPE);
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = rightButton.getText().toString();
                if (isNextAction(text)) {
                    // Progress is the elapsed recorded time in ms. For example, 178500 ms
                    // remaining gives 1500 ms elapsed, which is under 3000, so the too-short toast
                    // is shown; an elapsed time of exactly 0 passes this check.
                    long progress = TOTAL_DURATION - countDownTimer.getRemainingTime();
                    if (progress < 3000 && progress != 0) {
                        showToast(getString(R.string.record_short_time_tip));
                        return;
                    }
                    // This checks the contents of the video folder on disk, not the in-memory
                    // recordedFiles list.
                    if (!hasRecordedFiles()) {
                        return;
                    }
                    // The merge sets audioPath before true is emitted, so onMergeComplete reads
                    // the merged path.
                    ObservableDecorator.decorate(Observable.create(emitter -> {
                        mergeRecordings();
                        emitter.onNext(true);
                    })).subscribe(result -> onMergeComplete(result));
                } else {
                    // Any other label, such as the idle "import" label, opens the local import
                    // dialog.
                    localImport.showImportDialog();
                }
            }

            private void onMergeComplete(Object result) {
                // Nothing is opened if the merge left audioPath null or empty.
                if (TextUtils.isEmpty(audioPath)) {
                    return;
                }
                AudioConvertTextActivity.start(RecordActivity.this, audioPath, true);
            }
        });
    }

    private boolean hasRecordedFiles() {
        File[] list = CommUtil.listFile(LocalFileManager.createVideoFolder(this));
        // Returns true only when the listing is non-null and holds at least one entry.
        return !(list == null || list.length <= 0);
    }

    private boolean isNextAction(String text) {
        // The label is compared case-insensitively with the localized string, so the check follows
        // the current locale's resources.
        return text.equalsIgnoreCase(getString(R.string.next_action));
    }

    private boolean isDeleteAction(String text) {
        // The label must read "delete" and files must exist on disk; otherwise the click falls to
        // the text-to-voice branch.
        return text.equalsIgnoreCase(getString(R.string.delete)) && hasRecordedFiles();
    }

    private void playRecording() {
        if (CommUtil.isEmpty(recordedFiles)) {
            showToast(getString(R.string.play_fail));
            return;
        }
        // The emitter never emits; the merge and the start of playback are the only work done, and
        // progress arrives through the handler.
        ObservableDecorator.decorate(Observable.create(emitter -> mergeOnSubscribe(emitter)))
                .subscribe(result -> ignoreResult(result));
    }

    /**
     * The order matters: mergeRecordings must set audioPath before playback reads it.
     */
    private void mergeOnSubscribe(Subscriber emitter) {
        mergeRecordings();
        convertWithProgress(audioPath);
    }

    private static void ignoreResult(Object result) {
    }

    /**
     * Set by mergeRecordings. With a single segment it is the raw recorder file itself; with
     * several it is the converted merged file.
     */
    private String audioPath;

    private void initRecording() {
        int guideVisible = LocalData.get().getRecordGuide();
        // A stored flag of 0 shows the guide popup, posted 200 ms later through the same handler.
        if (guideVisible == 0) {
            handler.postDelayed(() -> showGuidePopup(), 200);
        }
        prepareRecorder();
        //配置倒计时
        initCountDownTimer();
        recordView.setPlayStatusChangeListener(status -> onPlayStatusChanged(status));
        localImport = new LocalImportImpl(this);
        // The type is read after localImport is built but before setType, so the importer gets the
        // extra's value.
        RECORD_TYPE = getIntent().getIntExtra("type", 2);
        localImport.setType(RECORD_TYPE);
    }

    /**
     * 1 开始或继续播放，2 暂停播放，3 重新播放
     */
    private void onPlayStatusChanged(int status) {
        switch (status) {
            case 1:
                // A user pause resumes the player where it stopped. Otherwise playback starts from
                // the beginning, in STATE_PLAYING if recording time remains or
                // STATE_PLAYING_TIME_UP if the timer has finished.
                if (isPlayPause) {
                    isPlayPause = false;
                    recordView.showPlayingIcon();
                    AudioPlayer.resume();
                } else {
                    setUiState(!countDownTimer.isFinished() ? STATE_PLAYING : STATE_PLAYING_TIME_UP);
                    playRecording();
                }
                break;
            case 2:
                isPlayPause = true;
                recordView.showPlayIcon();
                AudioPlayer.pause();
                break;
            case 3:
                // A replay always enters STATE_PLAYING, whatever the timer state.
                isPlayPause = false;
                setUiState(STATE_PLAYING);
                playRecording();
                break;
        }
    }

    /**
     * Runs at creation and again on every restart, so init, the WAV listener, the output path and
     * the callbacks are all set up again before each segment.
     */
    private void prepareRecorder() {
        recordManager = RecordManager.getInstance();
        recordManager.init(getApplication(), FeatureSwitch.isEnabled());
        recordManager.addListener(RecordConfig.RecordFormat.WAV);
        String rootPath = LocalFileManager.createVideoFolder(this) + "/temp/";
        // mkdir creates only the last level, so this relies on the video folder already existing;
        // onCreate creates it first.
        if (!new File(rootPath).exists()) {
            new File(rootPath).mkdir();
        }
        recordManager.setOutputPath(rootPath);

        setupRecorderCallbacks();
    }

    private void setupRecorderCallbacks() {
        recordManager.setStateListener(file -> addRecordedFile(file));

        recordManager.setRecordCallback(data -> onAudioData(data));
    }

    /**
     * Segments are appended in the order the recorder reports them, and that order is the merge
     * order.
     */
    private void addRecordedFile(File file) {
        recordedFiles.add(file.getAbsolutePath());
    }

    /**
     * Runs for each audio buffer. The buffer's decibel level goes in through setSpeed and the
     * current segmentCount through setVolume, so each bar carries the segment it belongs to.
     */
    private void onAudioData(byte[] data) {
        double db = CommUtil.getDb(data);
        VoiceConfig config = new VoiceConfig();
        config.setVolume(segmentCount);
        config.setSpeed(db);
        recordView.addItem(config);
    }

    /**
     * Built during construction on the main thread, so player callbacks are handled on that
     * thread's looper before they touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isPlayPause) {
                return;
            }
            switch (msg.what) {
                case EVENT_CONVERT_PROGRESS:
                    // A fraction between 0 and 1 computed in convertWithProgress.
                    float progress = (Float) msg.obj;
                    recordView.showPlayProgress(progress);
                    break;
                case EVENT_CONVERT_COMPLETE:
                    isPlayPause = false;
                    // When the time budget is used up the screen goes to STATE_RESET, where only
                    // delete and next remain; otherwise it goes to STATE_PAUSED so recording can
                    // continue.
                    setUiState(countDownTimer.isFinished() ? STATE_RESET : STATE_PAUSED);
                    recordView.onPlayComplete();
                    break;
            }
        }
    };

    /**
     * Two distinct message ids, one for playback progress and one for completion.
     */
    private static final int EVENT_CONVERT_PROGRESS = 118;
    private static final int EVENT_CONVERT_COMPLETE = 119;

    /**
     * 播放合成后的音频，并把进度发给 handler
     */
    private void convertWithProgress(String target) {
        AudioPlayer.play(target, new AudioPlayer.PlaybackListener() {
            @Override
            public void onProgress(int total, int current) {
                Message msg = new Message();
                // Float division gives the played fraction, for example 1500 of 6000 gives 0.25.
                // If total were 0, the float division would give NaN or infinity rather than
                // throw.
                msg.obj = (current * 1.0f) / total;
                msg.what = EVENT_CONVERT_PROGRESS;
                handler.sendMessage(msg);
            }

            @Override
            public void onComplete(int state) {
                handler.sendEmptyMessage(EVENT_CONVERT_COMPLETE);
            }
        });
    }

    /**
     * When permission is granted, the screen switches to STATE_RECORDING at once, but capture only
     * begins after the countdown dialog and the start tip. When it is denied, the app settings
     * screen opens.
     */
    private void onPermissionResult(Boolean granted) throws Exception {
        if (granted) {
            startCountdown();
            setUiState(STATE_RECORDING);
        } else {
            startAppSettingIntentActivity(activity);
        }
    }

    private static void ignoreError(Throwable throwable) throws Exception {

    }

    private void requestPermissionsAndRecord() {
        // RxPermissions emits one combined boolean, true only if all three permissions are
        // granted.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO).subscribe(granted -> onPermissionResult(granted), error -> ignoreError(error));
    }

    /**
     * A single segment is used as-is. Otherwise each WAV segment is converted to MP3, the MP3s are
     * concatenated in list order, and the result is converted to mono WAV. For example, three
     * segments give three MP3s, then one merged file, then one WAV.
     */
    private void mergeRecordings() {
        if (recordedFiles.size() == 1) {
            audioPath = recordedFiles.get(0);
        } else {
            AudioEditor mEditor = new AudioEditor();
            List<String> mp3s = new ArrayList<>();
            for (int i = 0; i < recordedFiles.size(); i++) {
                String mp3 = mEditor.executeConvertWavToMp3(recordedFiles.get(i), 0);
                mp3s.add(mp3);
            }
            AudioMerger mAudioMerger = new AudioMerger(this);
            for (int i = 0; i < mp3s.size(); i++) {
                mAudioMerger.addFile(mp3s.get(i));
            }
            audioPath = mEditor.executeConvertToMonoWav2(mAudioMerger.merge(), -1);
            // Released after the conversion has consumed the merged output.
            mAudioMerger.release();
        }
    }

    private void showGuidePopup() {
        showGuidePopupWindow();
    }

    private void setUiState(int state) {
        // Every call first restores visibility and clickability, then the matching case overrides
        // them, so no state inherits a hidden button from the previous one.
        this.state = state;
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        recordButton.setClickable(true);
        switch (state) {
            case STATE_PLAYING:
                recordButton.setClickable(false);
                recordButton.setBackgroundResource(R.drawable.ico_continue_nor);
                // The dimmed alpha marks the main button as disabled while playing.
                recordButton.getBackground().setAlpha(100);
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                break;
            case STATE_IDLE:
                recordButton.setBackgroundResource(R.drawable.ico_speak_nor);
                leftButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.ico_wenzizhuanyuyin), null, null);
                leftButton.setText(getString(R.string.text_change_voice));
                rightButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.ico_daoru), null, null);
                rightButton.setText(getString(R.string.import_img));
                break;
            case STATE_RECORDING:
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                recordButton.setBackgroundResource(R.drawable.ico_stop_nor);
                break;
            case STATE_PAUSED:
                recordButton.setBackgroundResource(R.drawable.ico_continue_nor);
                // ico_continue_nor is dimmed to 100 in the playing and reset states, so the paused
                // state sets it back to full opacity.
                recordButton.getBackground().setAlpha(255);
                leftButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.ico_delete), null, null);
                leftButton.setText(getString(R.string.delete));
                rightButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.ico_xiayibu), null, null);
                rightButton.setText(getString(R.string.next_action));
                break;
            // Reached when the three minutes run out: the same delete and next options as paused,
            // but the main button is disabled, so recording cannot continue.
            case STATE_RESET:
                recordButton.setClickable(false);
                recordButton.setBackgroundResource(R.drawable.ico_continue_nor);
                recordButton.getBackground().setAlpha(100);
                leftButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.ico_delete), null, null);
                leftButton.setText(getString(R.string.delete));
                rightButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.ico_xiayibu), null, null);
                rightButton.setText(getString(R.string.next_action));
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSystemStatusColor(R.color.white);
        setSystemStatusTextColor(true);
        setContentView(R.layout.activity_text_record_voice);
        // Ensures the video folder exists before prepareRecorder builds its temp folder inside it.
        LocalFileManager.createVideoFolder(this);
        initRecording();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these two request codes are forwarded to the importer; all other results are
        // ignored.
        if (requestCode == 4091 || requestCode == 513) {
            localImport.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void startCountdown() {
        CountDownDialog dialog = new CountDownDialog(this, 3, 600);
        dialog.show();
        // Actual capture starts only after this dialog finishes and the start tip is dismissed.
        dialog.setFinishListener(() -> showStartTooltip());
    }

    private void initCountDownTimer() {
        // Counts down from TOTAL_DURATION; the remaining time it keeps is what the "next" check
        // and the tick display read.
        countDownTimer = new CountDownRecordTimer(TOTAL_DURATION, 1);
        countDownTimer.setOnCountDownTimerListener(new CountDownListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                //显示倒数7S
                if (millisUntilFinished <= 1000 * 7 && dialogFragment == null) {
                    dialogFragment = new CountDownDialog(RecordActivity.this, 6, 1000);
                    dialogFragment.show();
                }
                timeView.setTimeStr(CommUtil.formatTime(TOTAL_DURATION - millisUntilFinished));
                // For example, 90000 ms remaining gives 90000 ms elapsed and a percent of 0.5.
                double percent = (TOTAL_DURATION - millisUntilFinished) * 1.0 / (TOTAL_DURATION);
                progressView.setProgress(percent);
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                // Running out of time ends the current segment the same way a manual pause does,
                // then locks the screen into STATE_RESET.
                stopRecording();
                isPlayPause = false;
                recordView.showStoppedIcon();
                setUiState(STATE_RESET);
            }
        });
    }

    private void stopRecording() {
        // The timer check guards the case where it was never created or has been cleared.
        if (countDownTimer != null) {
            countDownTimer.stop();
        }
        recordManager.stopRecord();
    }

    private void showStartTooltip() {
        showStartTip();
    }

    @Override
    public void onBackPressed() {
        // With segment files on disk, backing out first asks the user to confirm abandoning them.
        if (!hasRecordedFiles()) {
            super.onBackPressed();
        } else {
            showExitDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioPlayer.stop();
        // Pending progress and completion messages are dropped so none reach views after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        stopRecording();
        if (countDownTimer != null) {
            countDownTimer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pop != null) {
            pop.dismiss();
        }
    }

    private void onMainButtonClick() {
        switch (state) {
            case STATE_IDLE:
                checkPermissionsAndStart();
                break;
            case STATE_RECORDING:
                pauseRecording();
                // The counter is incremented after the pause, so bars from the next segment carry
                // the new index. Being static, it is shared by all instances and is not cleared by
                // resetRecording.
                segmentCount++;
                break;
            case STATE_PAUSED:
                restartRecording();
                break;
        }
    }

    private void checkPermissionsAndStart() {
        // If any of the three permissions is missing, an explanation dialog comes first; a cancel
        // does nothing, and a confirm requests them.
        if (!rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                !rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE) ||
                !rxPermissions.isGranted(Manifest.permission.RECORD_AUDIO)) {
            showPermissionDialog("麦克风和存储权限使用说明",
                    "为实现素材导入/导出，提供图像、音频、视频剪辑制作功能，应用需要获取麦克风和存储空间权限。点击\"确定\"后请设置或同意权限申请",
                    new PromptDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm) {
                    dialog.dismiss();
                    if (confirm) {
                        requestPermissionsAndRecord();
                    }
                }
            });
        } else {
            requestPermissionsAndRecord();
        }
    }

    private void pauseRecording() {
        // Pausing the timer keeps the remaining time, and stopRecord finishes the segment, whose
        // file then arrives through the state listener.
        countDownTimer.pause();
        recordManager.stopRecord();
        recordView.showPlayIcon();
        setUiState(STATE_PAUSED);
    }

    private void restartRecording() {
        // The timer resumes rather than restarts, so the three-minute budget is shared across
        // segments.
        countDownTimer.resume();
        prepareRecorder();
        recordManager.startRecord();
        recordView.setModel(ViewMode.RECORD);
        setUiState(STATE_RECORDING);
    }

    private void showExitDialog() {
        if (exitDialog == null) {
            // A confirmation closes the activity and leaves the segment files in place.
            exitDialog = new AbandonRecordDialog(this,
                    () -> finishActivity());
        }
        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
    }

    private void finishActivity() {
        finish();
    }

    private void resetRecording() {
        LocalFileManager.createVideoFolder(RecordActivity.this);
        // Deletes every segment file, then clears the list so a later merge cannot reference
        // removed files.
        for (String path : recordedFiles) {
            new File(path).delete();
        }
        recordedFiles.clear();
        dialogFragment = null;
        setUiState(STATE_IDLE);
        // The timer is reset so the next recording again has the full three minutes.
        countDownTimer.reset();
        isPlayPause = false;
        recordView.reset();
        progressView.setVisibility(View.INVISIBLE);
        progressView.setProgress(0);
        timeView.setTimeStr("00:00:00");
    }

    private void showDiscardDialog() {
        if (discardDialog == null) {
            // A confirmation wipes all segments and returns the screen to STATE_IDLE.
            discardDialog = new DeleteRecordDialog(this,
                    () -> resetRecording());
        }
        if (!discardDialog.isShowing()) {
            discardDialog.show();
        }
    }

    private void showGuidePopupWindow() {
        pop = new RecordGuidePopup(this);
        // Clipping is disabled so the popup can extend past the window bounds.
        pop.setClippingEnabled(false);
        pop.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    private void showStartTip() {
        CustomToast toast = CustomToast.Companion.build(this,
                getString(R.string.start_record), 100L);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // Recording starts only from this dismiss listener, through onStartTooltipClick and then
        // resumeAfterTip.
        toast.setDismissListener(v -> {
            onStartTooltipClick(v);
        });
    }

    private void onStartTooltipClick(View v) {
        resumeAfterTip();
    }

    private void resumeAfterTip() {
        // The timer and recorder start together so the elapsed time matches the captured audio.
        // This covers the first segment only; restartRecording handles later ones with resume.
        countDownTimer.start();
        recordManager.startRecord();
        recordView.setModel(ViewMode.RECORD);
    }
}
