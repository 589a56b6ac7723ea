/*
 * Drives a screen that records voice in segments, plays them back in order and passes them on, all
 * through one record button whose meaning depends on recordState and playState. Clicks on the UI
 * thread, a looping RecordThread, recorder callbacks and per-segment playback threads change that
 * shared state. Each visible change is posted as a numbered message to RecordHandler, which swaps
 * the button icon, side menus, waveform, progress bar and time text. Recording begins only after
 * the permission check, a countdown dialog and a start tip. Segment paths arrive through the
 * recorder's pause and finish callbacks into recordFilePaths, which playback walks with playIndex.
 * Once something is recorded, the side menus become delete and next, and next merges several
 * segment files into one result file.
 */
package com.dalmeren.text;

import android.Manifest;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import util.FileMerger;
import app.edit.ui.PermissionHelper;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.text.view.AbandonRecordDialog;
import com.dalmeren.text.view.CountDownDialog;
import com.dalmeren.text.view.CustomToast;
import com.dalmeren.text.view.DeleteRecordDialog;
import com.dalmeren.text.view.RecordProgressView;
import com.dalmeren.text.view.RecordView;
import com.dalmeren.text.view.TimeView;
import com.dalmeren.ui.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.voice.VoiceConfig;
import media.AudioPlayer;
import media.AudioRecorder2;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.N)
public class TextRecordActivity extends BaseActivity {

    /**
     * Looked up in initViews and changed mostly by RecordHandler; recordButton's icon and
     * clickability follow the recording and playback state.
     */
    ImageView recordButton;
    TextView leftMenuButton;
    TextView rightMenuButton;
    RecordView recordView;
    TimeView timeView;
    EditText textInput;
    private boolean maskVisible = false;
    private AbandonRecordDialog exitDialog;
    private DeleteRecordDialog deleteDialog;
    private RecordThread recordThread;
    /**
     * Message codes kept as instance fields, so RecordHandler reads them through the activity
     * reference; other codes are static constants below or the literals 115, 118 and 125.
     */
    private int MSG_SHOW_MASK = 112, MSG_RECORD_PROGRESS = 113, MSG_RECORD_START = 114;
    private RecordProgressView progressView;
    private RecordHandler handler;
    private CountDownDialog countdownDialog;
    private RxPermissions permissions;
    /**
     * True after playback was paused, so the next play request resumes AudioPlayer in place
     * instead of starting again from playIndex.
     */
    private boolean isPaused = false;
    /**
     * Segment paths handed over by the recorder's onPaused and onRecordFinished callbacks; null
     * until one of them fires, which playRecordList and clearRecordFiles both check.
     */
    private List<String> recordFilePaths;
    /**
     * Index into recordFilePaths of the segment being played; the player's onComplete advances it
     * and wraps it to 0 after the last one, and a replay (state 3) resets it.
     */
    private int playIndex = 0;

    /**
     * Incremented on each pause and stored as the volume of every later waveform item; being
     * static, it is shared by all instances of this activity in the process, and nothing in this
     * class resets it.
     */
    private static int pauseCount = 0;

    /**
     * Asks only for read access through checkNeedPermission; success calls
     * onStoragePermissionGranted, while a rationale case or a failure just shows a toast.
     */
    private void requestStoragePermission() {
        checkNeedPermission(new PermissionHelper.PermissionResultListener() {
            @Override
            public void onShouldShow() {
                showToast(getString(R.string.toast_request_permission_refuse));
            }

            @Override
            public void onFailed() {
                showToast(getString(R.string.toast_request_fail));
            }

            @Override
            public void onSuccess() {
                onStoragePermissionGranted();
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE);
    }


    /**
     * 检查麦克风和存储权限，未授权时先显示权限使用说明
     */
    private void checkRecordPermissions() {

        // The explanation dialog appears first when any of the three isGranted checks fails. The
        // request goes ahead only if the user confirms, and cancelling only closes the dialog.
        if (!permissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || !permissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
                || !permissions.isGranted(Manifest.permission.RECORD_AUDIO)) {
            showPermissionDialog("麦克风和存储权限使用说明", "为实现素材导入/导出，提供图像、音频、视频剪辑制作功能，应用需要获取麦克风和存储空间权限。点击\"确定\"后请设置或同意权限申请",
                    new PromptDialog.OnCloseListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            dialog.dismiss();
                            if (confirm) {
                                requestRecordPermissions();
                            }
                        }
                    });
        } else {
            requestRecordPermissions();
        }
    }

    /**
     * RxPermissions emits one Boolean for the three permissions together, true only when all of
     * them are granted; errors go to onPermissionError.
     */
    private void requestRecordPermissions() {
        permissions.request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO).subscribe(b -> onRecordPermissionResult(b), e -> onPermissionError(e));
    }

    private void onCountdownFinished() {
        showStartRecordTip();
    }

    private static void onPermissionError(Throwable e) throws Exception {
    }

    /**
     * On success the side menus hide and a countdown dialog runs; its finish listener leads to
     * showStartRecordTip and from there to startRecording. On refusal the user is passed to
     * startAppSettingIntentActivity.
     */
    private void onRecordPermissionResult(Boolean b) throws Exception {
        if (b) {
            hideMenuButtons();
            countdownDialog = new CountDownDialog(this, 3, 200);
            countdownDialog.show();
            countdownDialog.setFinishListener(() -> onCountdownFinished());

        } else {
            startAppSettingIntentActivity(TextRecordActivity.this.activity);
        }
    }

    // 存储权限授权通过后的操作
    private void onStoragePermissionGranted() {

    }

    /**
     * 清空此次录音已经产生的缓存录音文件, 重置录音机配置
     */

    private void clearRecordFiles() {
        // recordFilePaths is filled only by the recorder's pause or finish callbacks, so a delete
        // before either has fired only logs and changes nothing.
        if (recordFilePaths == null || recordFilePaths.size() == 0) {
            Log.e("文字视频", "showDeleteRecordFileDialog: 删除失败-->mRecordFilePaths is null or mRecordFilePaths size is zero!");
            return;
        }
        // Stopping first ends any running segment before the recorder's files are removed.
        AudioRecorder2.stopRecording();
        AudioRecorder2.deleteRecordFiles();
        recordState = IR_IDLE;
        // isPaused is cleared here and when a new recording starts. Until then, pressing play
        // resumes the player instead of restarting the list.
        isPaused = false;
        // MSG_R_IDLE resets the button, the menus, recordView, the progress bar and the
        // time text.
        handler.sendEmptyMessage(MSG_R_IDLE);
        Log.e("文字视频", "showDeleteRecordFileDialog: 删除录音文件!!!");
    }

    /**
     * 开始录音
     * @param v
     */
    private void onStartRecordClick(View v) {
        startRecording();
    }

    // 隐藏两边菜单，按钮显示为停止
    private void hideMenuButtons() {
        // Used once permissions are granted, before the countdown: the menus go away and the
        // button already shows the stop icon.
        leftMenuButton.setVisibility(View.GONE);
        rightMenuButton.setVisibility(View.GONE);
        recordButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ico_stop_nor));
    }


    @Override
    protected void initViews() {
        setTitleBar(getString(R.string.text_video), true);
        // checkRecordPermissions depends on this RxPermissions instance, so it must exist before
        // any record click.
        permissions = new RxPermissions(this);
        timeView = findViewById(R.id.text_record_voice_time);

        recordButton = findViewById(R.id.imageView3);
        leftMenuButton = findViewById(R.id.imageView4);
        rightMenuButton = findViewById(R.id.imageView5);
        textInput = findViewById(R.id.text_record_voice_input);
        recordView = findViewById(R.id.text_record_voice);
        progressView = findViewById(R.id.record_progress_view);
        // The button acts by recordState: pause at IR_RECORDING2, permission flow at IR_IDLE,
        // resume at IR_R_PAUSED, playback handling at 4, and nothing at IR_R_COMPLETED or
        // IR_RECORDING, which has no branch.
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recordState == IR_RECORDING2) {  // 录制中
                    // IR_RECORDING2 时按钮显示停止，可以停止录音然后继续
                    handler.sendEmptyMessage(MSG_R_PAUSED);
                    // The UI message is queued before the recorder pauses; the recorder's onPaused
                    // callback then stores the segment paths and sets IR_R_PAUSED too.
                    AudioRecorder2.pauseRecording();
                    recordState = IR_R_PAUSED;
                    pauseCount++;

                } else if (recordState == IR_IDLE) {  // 空闲状态
                    // 显示的按钮为说话
                    checkRecordPermissions();

                } else if (recordState == IR_R_PAUSED) {// 已经暂停了
                    // Resuming continues the same recording session; MSG_R_CONTINUE brings back
                    // the stop icon and hides the menus.
                    AudioRecorder2.resumeRecording();
                    recordState = IR_RECORDING2;
                    Message msg = new Message();
                    msg.what = MSG_R_CONTINUE;
                    handler.sendMessage(msg);

                } else if (recordState == 4) {// 播放状态
                    // playState 1 means playing; the play-start and play-progress messages also
                    // make the button unclickable, so this return is a second guard.
                    if (playState == 1) {
                        Log.e("文字视频", "onViewClicked: 正在播放录音，不响应任何操作...");
                        return;
                    } else if (playState == 2) {// 播放中暂停了
                        // Paused playback: if the player reports completion, a new recording
                        // begins; otherwise playback jumps to its end and the completed look
                        // (progress 1, continue icon, delete and next menus) is shown.
                        if (AudioPlayer.isCompleted()) {
                            handler.sendEmptyMessage(MSG_R_CONTINUE);
                            Log.e("文字视频", "onViewClicked: 重新开始录制语音...");
                            startRecording();
                        } else {
                            AudioPlayer.seekToPercent(100.0F);
                            Log.e("文字视频", "onViewClicked: 强制设置播放完成，直接调整进度条设置为100");
                            handler.sendEmptyMessage(MSG_O_PLAY_COMPLETED);
                        }
                        return;
                    } else if (playState == 3) {// 播放完毕了
                        Log.e("文字视频", "onViewClicked: 播放完毕....--->从头录制，创建新文件录制");
                        startRecording();
                    }

                } else if (recordState == IR_R_COMPLETED) {
                    // 停止录制了，此时只能选择下一步或者删除，不能再继续录制
                    Log.e("文字视频", "onViewClicked: 录制限制，只能删除或者是下一步 ");
                    return;
                }
            }
        });
        // Left menu: with an empty waveform it opens TextChangeVoiceActivity; once something is
        // recorded it acts as delete and asks for confirmation before clearRecordFiles.
        leftMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recordView.isEmpty()) {
                    TextChangeVoiceActivity.start(TextRecordActivity.this.activity);
                } else {
                    showDeleteConfirmDialog();
                }
            }
        });
        // Right menu: with an empty waveform it asks for storage read access; once something is
        // recorded it is the next step, which works on the recorder's segment files.
        rightMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recordView.isEmpty()) {
                    requestStoragePermission();
                } else {
                    // The list is used raw and its entries are cast to File below, so it holds
                    // File objects, unlike the String paths kept in recordFilePaths.
                    List files = AudioRecorder2.getRecordFiles();
                    Log.d("文字视频", "onViewClicked: 下一步了，发现有" + files.size() + "个录音文件");
                    // With two or more segment files, FileMerger concatenates them into the
                    // recorder's result path.
                    if (files.size() > 1) {
                        // 多个录音文件时合并为一个文件
                        String outputPath = AudioRecorder2.getResultFilePath();
                        File outputFile = new File(outputPath);
                        // The result file is created first if absent; a failure there is only
                        // printed, and the merge is still attempted.
                        if (!outputFile.exists()) {
                            try {
                                outputFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            FileMerger.merge(files, new File(outputPath));
                            Log.d("文字视频", "onViewClicked: 合并文件完成..");
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.e("文字视频", "onViewClicked: 合并文件失败了...");
                        }
                    } else {
                        ((File) files.get(0)).getPath();
                    }
                }
            }
        });
        // The handler is created before the delayed thread below starts, because that thread posts
        // to it.
        handler = new RecordHandler(this);

        // After 200 ms a background thread posts MSG_SHOW_MASK.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                    Log.w("文字视频", "run: 发送消息...");
                    handler.sendEmptyMessage(MSG_SHOW_MASK);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // Play control on the waveform view: 1 is play, 2 is pause, 3 is replay from the first
        // segment.
        this.recordView.setPlayStatusChangeListener(new RecordView.PlayStatusListener() {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onPlayStatusChanged(int state) {
                if (state == 1) {           // 播放
                    playState = 1;
                    if (isPaused) { // 之前播放过，现在是继续播放,直接调用音频播放器的继续播放即可
                        handler.sendEmptyMessage(MSG_O_PLAY_START);
                        AudioPlayer.resume();
                        return;
                    }
                    recordState = IR_IDLE; // 如果是在录制状态，就调用停止录制
                    AudioRecorder2.stopRecording();
                    // 4 has no named constant; the record button's click handler treats it as the
                    // playback state and then reads playState.
                    recordState = 4; // 播放状态
                    // Playback starts at playIndex, which is 0 unless an earlier run stopped
                    // partway through the list.
                    playRecordList();
                    return;
                } else if (state == 2) {    // 暂停播放
                    playState = 2;
                    isPaused = true;       // isPaused=true表示已点击了播放并播放过了，只是此时暂停
                    Log.e("文字视频", "playStatus: 播放暂停...");
                    AudioPlayer.pause();
                    handler.sendEmptyMessage(MSG_O_PLAY_PAUSED);
                    return;
                } else if (state == 3) {    // 重新播放，重置界面
                    playState = 3;
                    Log.e("文字视频", "onPlayStatus: 开始从头播放...");
                    handler.sendEmptyMessage(MSG_O_PLAY_START);
                    // Replay sets the index back to 0 wherever it was, so the list starts from its
                    // first segment.
                    playIndex = 0;
                    playRecordList();
                    return;
                }
            }
        });

    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void startRecording() {
        // Called from the start tip and from the button after playback; the stop icon appears at
        // once, before any recorder message arrives.
        recordButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ico_stop_nor));
        // New segments make the paused player stale, so the next play plays the updated list.
        isPaused = false;
        // recordThread is assigned only while it is null, so one RecordThread serves the activity;
        // later starts just raise recordRequested, which its loop picks up.
        if (recordThread != null) {
            Log.e("文字视频", "startRecordVoice: " + recordThread.isAlive());
            recordRequested = true;
        } else {

            // IR_RECORDING is set before MSG_RECORD_START is sent, so the handler hides the menus
            // and disables the button.
            recordState = IR_RECORDING;
            handler.sendEmptyMessage(MSG_RECORD_START);

            recordThread = new RecordThread();
            recordThread.start();
        }
    }

    /**
     * Starts true so the first pass of RecordThread records without a separate request; set by the
     * UI thread and cleared by RecordThread, hence volatile.
     */
    private volatile boolean recordRequested = true;
    /**
     * Shared by the UI thread, RecordThread and recorder callbacks: 0 idle, 1 requested, 2
     * recording, 3 paused, 4 playback (literal), 5 completed.
     */
    private volatile int recordState = IR_IDLE;
    private static final int IR_IDLE = 0;    // 空闲状态
    private static final int IR_RECORDING = 1;
    private static final int IR_RECORDING2 = 2; //正式开始录制
    private static final int IR_R_PAUSED = 3;
    private static final int IR_R_COMPLETED = 5; // 录制完成的状态，此时只能选择下一步或者重新录制,删除
    private static final int MSG_R_PAUSED = 116;
    private static final int MSG_R_CONTINUE = 117; // 继续录制（暂停以后)
    private static final int MSG_O_COMPLETED = 119;
    private static final int MSG_R_IDLE = 120;
    private static final int MSG_R_ERROR = 121;
    private static final int MSG_O_PLAY_PAUSED = 122;
    private static final int MSG_O_PLAY_START = 123;
    private static final int MSG_O_PLAY_COMPLETED = 124;

    @Override
    public void onBackPressed() {
        // With nothing recorded, back works as usual; otherwise the abandon dialog must be
        // confirmed, which stops the recorder, deletes its files and finishes.
        if (recordView.isEmpty()) {
            super.onBackPressed();
        } else {
            showExitDialog();
        }

    }

    private void showExitDialog() {
        // Both dialogs are built once and reused, and show() is skipped while one is already up,
        // so repeated presses never open a second copy.
        if (exitDialog == null) {
            exitDialog = new AbandonRecordDialog(this, new AbandonRecordDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    AudioRecorder2.stopRecording();
                    AudioRecorder2.deleteRecordFiles();
                    TextRecordActivity.this.finish();
                }
            });
        }
        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
    }


    /**
     * 确认后清空此次录音的所有文件。
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void showDeleteConfirmDialog() {
        if (deleteDialog == null) {
            deleteDialog = new DeleteRecordDialog(this, () -> clearRecordFiles());
        }
        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    /**
     * 倒计时结束，显示“开始录音”的提醒，开始录音
     */
    private void showStartRecordTip() {
        // When the tip's dismiss listener fires, onStartRecordClick starts recording, so recording
        // begins only after the tip goes away.
        CustomToast toastView = CustomToast.Companion.build(this, getString(R.string.start_record), 100L);
        toastView.setGravity(Gravity.CENTER, 0, 0);
        toastView.setDismissListener(v -> onStartRecordClick(v));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSystemStatusColor(R.color.white);
        setSystemStatusTextColor(true);

        setContentView(R.layout.activity_text_record_voice);
    }

    /**
     * 重置录制器状态
     */
    @Override
    protected void onDestroy() {
        // The recorder is released and its thread stopped when the activity is destroyed, so
        // neither outlives this screen.
        super.onDestroy();
        recordState = IR_IDLE;
        AudioRecorder2.release();
        if (recordThread != null) {
            recordThread.interrupt();
        }
    }

    /**
     * 0 before any playback, then 1 playing, 2 paused, 3 finished; set by the waveform's play
     * listener and by the player's onComplete.
     */
    private int playState = 0;
    /**
     * Equals the playState value that the record button reads as the whole list having played.
     */
    private static final int POS_PLAY_COMPLETED = 3;

    /**
     * 播放此次录音已经生成的文件。
     */

    private void playRecordList() {
        // Plays one segment at a time; the player's onComplete chains the next, so only the
        // starting segment is chosen here.
        if (recordFilePaths == null || recordFilePaths.size() == 0) {
            showToast("播放失败！文件地址为空!");
            return;
        }
        startPlayback(recordFilePaths.get(playIndex));
    }

    /**
     * 录音会在非主线程完成
     */

    private class RecordThread extends Thread {
        public void run() {
            super.run();
            // This thread loops until onDestroy interrupts it and starts a new recording each time
            // recordRequested is true. startRecording only sets the flag when the thread already
            // exists. Because the flag starts as true, the first pass begins recording at once.
            while (!isInterrupted()) {
                // Without a request, the loop keeps checking the flag and the interrupt status,
                // with no wait between checks.
                if (!recordRequested) {
                    continue;
                }// 只负责开始或结束录音
                // The state becomes IR_RECORDING2 before message 115 is queued, so a press made
                // once the stop icon shows already pauses.
                recordState = IR_RECORDING2;
                handler.sendEmptyMessage(115);
                // The callbacks write recordState and recordFilePaths directly and reach the views
                // only through handler messages.
                AudioRecorder2.startRecording(new AudioRecorder2.RecordCallback() {
                    @Override
                    public void onError() {
                        recordState = IR_IDLE;
                        handler.sendEmptyMessage(MSG_R_ERROR);
                    }

                    @Override
                    public void onAmplitude(double level, long time) {

                        // 更新录制时间进度条
                        Message msg = Message.obtain();
                        // The amplitude goes in obj as a boxed Double and the elapsed time in
                        // arg1; the handler casts obj back to Double, so both sides must agree.
                        msg.what = MSG_RECORD_PROGRESS;
                        msg.obj = level;
                        msg.arg1 = (int) time;

                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onRecordFinished(long duration, List<String> files) {
                        // Assigning replaces any earlier list reference instead of adding to it.
                        recordFilePaths = files;
                    }

                    @Override
                    public void onPaused(List<String> files) {
                        recordFilePaths = files;
                        recordState = IR_R_PAUSED;
                    }

                    @Override
                    public void onComplete() {
                        // The state ends at IR_R_COMPLETED, where the record button does nothing
                        // and only delete or next remain; message 125 shows the continue icon and
                        // those menus.
                        recordState = IR_IDLE;
                        handler.sendEmptyMessage(125);
                        recordState = IR_R_COMPLETED;
                    }
                });
                // Cleared after startRecording returns, so another segment starts only when
                // startRecording sets the flag again.
                recordRequested = false;
            }
        }
    }

    /**
     * UI回调，处理音频信号的回调
     */

    private static class RecordHandler extends Handler {
        /**
         * Weak, so queued messages do not keep a finished activity alive; once it is gone, each
         * message is logged and dropped.
         */
        WeakReference<TextRecordActivity> activityRef;

        /**
         * The base Handler constructor binds to the looper of the thread that builds this object,
         * and handleMessage runs there.
         */
        public RecordHandler(TextRecordActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * 0 shows the entry menus (text to voice, import), 1 the post-recording menus (delete,
         * next), 2 hides both; any other value changes nothing.
         */
        private void menuVeiw(TextRecordActivity act, int state) {
            if (state == 0) {
                act.leftMenuButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(act, R.drawable.ico_wenzizhuanyuyin), null, null);
                act.leftMenuButton.setVisibility(View.VISIBLE);
                act.leftMenuButton.setText(act.getString(R.string.text_change_voice));

                act.rightMenuButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(act, R.drawable.ico_daoru), null, null);
                act.rightMenuButton.setText(act.getString(R.string.import_img));
                act.rightMenuButton.setVisibility(View.VISIBLE);
                Log.e("文字视频", "menuView: 显示两边菜单为文字转语音和导入");
            } else if (state == 1) {
                act.leftMenuButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(act, R.drawable.ico_delete), null, null);
                act.leftMenuButton.setVisibility(View.VISIBLE);
                act.leftMenuButton.setText(act.getString(R.string.delete));

                act.rightMenuButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(act, R.drawable.ico_xiayibu), null, null);
                act.rightMenuButton.setText(act.getString(R.string.next_action));
                act.rightMenuButton.setVisibility(View.VISIBLE);
                Log.e("文字视频", "menuView: 显示两边菜单为删除和下一步");
            } else if (state == 2) {
                act.leftMenuButton.setVisibility(View.GONE);
                act.rightMenuButton.setVisibility(View.GONE);
                Log.d("文字视频", "menuView: 隐藏两边菜单");
            }
        }

        /**
         * Formats milliseconds as minutes:seconds:hundredths. For 7250: sec 7, min 0, ms 250,
         * giving "00:", then "07:", then the first two digits of "250", so "00:07:25". A remainder
         * of 0 adds "00", and one from 1 to 99 is appended as is, so 12045 gives "00:12:45".
         */
        private String formatTime(int time) {
            int sec = time / 1000;
            int min = sec / 60;
            int ms = time % 1000;
            String msStr = "0" + min + ":";
            if (sec > 9) {
                msStr = msStr + sec + ":";
            } else
                msStr = msStr + "0" + sec + ":";
            if (ms < 100) {
                if (ms == 0)
                    msStr = msStr + "00";
                else
                    msStr = msStr + ms;
            } else {
                String str = String.valueOf(ms);
                msStr = msStr + str.substring(0, 2);
            }
            return msStr;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TextRecordActivity act = activityRef.get();
            if (act == null) {
                Log.e("文字视频", "handleMessage: textRecordActivity is null!!!");
            } else {
                // The mask message only logs, whether or not maskVisible is set, and returns
                // before the clickable reset below.
                if (msg.what == act.MSG_SHOW_MASK) {

                    if (act.maskVisible) {
                        Log.w("文字视频", "handleMessage: 不显示蒙层...");
                        return;
                    }
                    Log.w("文字视频", "handleMessage: 显示蒙层...");
                    return;
                }

                // Every other message makes the button clickable first; branches that must block
                // input (record start, play start, play progress) turn it off again.
                act.recordButton.setClickable(true);

                // 录音开始，隐藏两边菜单
                if (msg.what == act.MSG_RECORD_START) {

                    // Acts only while the state is still IR_RECORDING; once RecordThread has moved
                    // it to IR_RECORDING2, this message changes nothing beyond the clickable
                    // reset.
                    if (act.recordState == IR_RECORDING) {
                        Log.e("文字视频", "refreshVieUi: 开始录制了。。。");
                        menuVeiw(act, 2);
                        act.recordButton.setClickable(false);
                    }
                }
                // 录制进度更新
                else if (msg.what == act.MSG_RECORD_PROGRESS) {
                    int time = msg.arg1;
                    String tStr = formatTime(time);
                    act.progressView.setVisibility(View.VISIBLE);
                    // Progress is a fraction of one minute: 30000 ms gives 30000 / 60000 = 0.5,
                    // and 60000 ms fills the bar.
                    act.progressView.setProgress((double) time * 1.0 / (1 * 60 * 1000));
                    act.timeView.setTimeStr(tStr);
                    // Each amplitude sample becomes one waveform item, carrying the level as speed
                    // and the current pauseCount as volume.
                    VoiceConfig voiceConfig = new VoiceConfig();
                    voiceConfig.setSpeed((Double) msg.obj);
                    voiceConfig.setVolume(pauseCount);
                    act.recordView.addItem(voiceConfig);

                }
                // 正式开始录制
                else if (msg.what == 115) {
                    act.recordButton.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.ico_stop_nor));
                    menuVeiw(act, 2);
                }
                // 录制暂停
                else if (msg.what == MSG_R_PAUSED) {
                    act.recordView.showPlayIcon();
                    act.recordButton.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.ico_continue_nor));
                    menuVeiw(act, 1);
                }
                // 继续录制
                else if (msg.what == MSG_R_CONTINUE) {
                    // Also sent when paused playback had already completed and a new recording
                    // starts from the playback state.
                    act.recordButton.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.ico_stop_nor));
                    act.recordView.showPlayingIcon();
                    menuVeiw(act, 2);
                }
                // 播放进度更新
                else if (msg.what == 118) {
                    // Each progress message disables the button again right after the shared
                    // reset, so it stays unclickable while segments play.
                    act.recordButton.setClickable(false);
                    // obj is the Float fraction from onProgress, and arg1 the current position,
                    // shown through formatTime.
                    act.recordView.showPlayProgress((Float) msg.obj);
                    act.timeView.setTimeStr(formatTime(msg.arg1));
                }
                // 播放完毕
                else if (msg.what == MSG_O_COMPLETED) {
                    act.recordButton.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.ico_continue_nor));
                    menuVeiw(act, 1);
                    act.recordView.onPlayComplete();
                    // obj is the boxed total of the last segment from the player's onComplete,
                    // unboxed here for the time text.
                    act.timeView.setTimeStr(formatTime((int) msg.obj));
                }
                // 清空ui
                else if (msg.what == MSG_R_IDLE) {
                    act.recordButton.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.ico_speak_nor));
                    menuVeiw(act, 0);
                    act.recordView.reset();
                    act.progressView.setProgress(0);
                    act.timeView.setTimeStr(formatTime(0));
                } else if (msg.what == MSG_R_ERROR) {

                    act.recordButton.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.ico_speak_nor));
                    menuVeiw(act, 0);

                    act.recordView.reset();
                }
                // 播放暂停
                else if (msg.what == MSG_O_PLAY_PAUSED) {
                    menuVeiw(act, 1);
                    act.recordButton.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.ico_continue_nor));
                }
                // 开始播放或者重新播放
                else if (msg.what == MSG_O_PLAY_START) {
                    // Play start disables the button; progress messages keep it that way until a
                    // completion or pause message arrives.
                    act.recordButton.setClickable(false);

                    act.recordButton.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.ico_continue_nor2));
                    menuVeiw(act, 2);
                }
                // 强制设置播放完成
                else if (msg.what == MSG_O_PLAY_COMPLETED) {
                    // Forced completion after seeking to 100%: the waveform's play progress is set
                    // to 1 and the delete and next menus come back.
                    act.recordView.showPlayProgress(1);
                    act.recordButton.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.ico_continue_nor));
                    menuVeiw(act, 1);
                }
                // 录制完成
                else if (msg.what == 125) {
                    act.recordButton.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.ico_continue_nor));
                    act.recordView.showStoppedIcon();
                    menuVeiw(act, 1);
                }
            }

        }
    }

    /**
     * Posts the play-start look, then runs AudioPlayer.play on a new thread; each chained segment
     * gets its own thread the same way.
     */
    private void startPlayback(String path) {
        handler.sendEmptyMessage(MSG_O_PLAY_START);
        new Thread(() -> {
            playAudioFile(path);
        }).start();
    }

    private void playAudioFile(String fileName) {
        AudioPlayer.play(fileName, new AudioPlayer.PlaybackListener() {
            @Override
            public void onProgress(int total, int current) {
                Message message = Message.obtain();
                // Fraction played as a Float: current 1500 of total 6000 gives 0.25; the handler
                // casts obj back to Float.
                message.obj = (float) current * 1.0f / total;
                message.what = 118;
                message.arg1 = current;
                handler.sendMessage(message);
            }

            @Override
            public void onComplete(int total) {
                // Walks the list: with three segments, finishing index 2 makes playIndex 3, equal
                // to the size, so it wraps to 0, marks POS_PLAY_COMPLETED and, after a 220 ms
                // sleep, posts MSG_O_COMPLETED with the last total. Otherwise the next segment
                // starts.
                playIndex = playIndex + 1;
                if (playIndex == recordFilePaths.size()) {
                    playIndex = 0;
                    playState = POS_PLAY_COMPLETED;
                    try {
                        Thread.sleep(220);
                        Message message = new Message();
                        message.what = MSG_O_COMPLETED;
                        message.obj = total;
                        handler.sendMessage(message);
                        Log.e("文字视频", "onPlayComplete: 播放完成!!");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else if (playIndex < recordFilePaths.size()) {
                    startPlayback(recordFilePaths.get(playIndex));
                }
            }
        });
    }

}
