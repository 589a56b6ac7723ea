/*
 * A press-and-hold record button. A long press shows an explanation dialog if needed, requests
 * storage and microphone permissions through RxPermissions, then starts the shared RecordManager,
 * shows RecordingDialog and starts a 100 ms RxJava interval timer. Each tick updates the dialog's
 * seconds text, its progress and durationMs, and finishes the take when the tick count reaches
 * maxTicks; lifting the finger also finishes or abandons it. When the recorder reports a file, its
 * path joins recordFiles and goes to the completion listener if the take was finished; otherwise
 * every collected path is deleted. The button can also draw a translucent progress fill between
 * minProgress and maxProgress.
 */
package com.dalmeren.view;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.data.FeatureSwitch;
import com.dalmeren.subtitles.subviews.AutoDismissDialog;
import com.dalmeren.subtitles.subviews.RecordingDialog;
import com.dalmeren.text.file.LocalFileManager;
import com.dalmeren.ui.R;
import com.dalmeren.util.CommUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;
import recorder.RecordManager;

/**
 * 录音按钮。
 */
public class AudioRecordButton extends AppCompatButton {

    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECORDING = 2;
    private static final int OUT_OF_BOUNDS = 3;

    private GradientDrawable progressDrawable;
    private GradientDrawable progressBackground;
    private GradientDrawable normalBackground;

	private float cornerRadius = 0f;
	private float progressMargin = 0f;
	private int maxProgress = 100;
	private int minProgress = 0;
    private int progress;

    private boolean full;
    private boolean finished;
    private RecordingDialog recordingDialog;
    private AutoDismissDialog tipDialog;
    private RxPermissions permissionRequester;

    private BaseActivity activity;
    private List<String> recordFiles = new ArrayList<>();
    private Disposable timer;
    /**
     * 录音状态
     */
    private int state;
    private int recordSeconds;
    private int maxTicks;
    private RecordManager recorder;
    private int durationMs;

    public AudioRecordButton(Context context) {
        this(context, null);
    }

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
        // The context must be a BaseActivity, or this cast throws. It is assigned before
        // initRecorder and the RxPermissions setup because both use activity.
        activity = (BaseActivity) context;
        recordingDialog = new RecordingDialog(context);
        tipDialog = new AutoDismissDialog(context);
        permissionRequester = new RxPermissions(activity);
        // Only calls to RecordManager that end a take stop the recorder. Dismissing either dialog
        // makes such a call through the listeners registered below.
        initRecorder(context);
        setOnLongClickListener(this::onLongClick);
        recordingDialog.setOnDismissListener(this::onRecordDialogDismiss);
        tipDialog.setOnDismissListener(this::onTipDialogDismiss);
    }

    private void initRecorder(Context context) {
        recorder = RecordManager.getInstance();
        // recorder is the instance returned by getInstance. This view registers its file callback
        // and volume callback on it.
        recorder.init(activity.getApplication(), FeatureSwitch.isEnabled());
        recorder.addListener(com.zlw.main.recorderlib.recorder.RecordConfig.RecordFormat.WAV);
        recorder.setOutputPath(LocalFileManager.createRecordPath(context) + "/temp");
        recorder.setStateListener(this::onRecordFileReady);
        recorder.setDataListener(this::onVolumeChanged);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        progressBackground = new GradientDrawable();
        progressDrawable = new GradientDrawable();
        normalBackground = new GradientDrawable();
        int defaultButtonColor = ContextCompat.getColor(context, R.color.color_red_FD4274);
        int defaultProgressColor = ContextCompat.getColor(context, R.color.white);
        int defaultProgressBackColor = ContextCompat.getColor(context, R.color.color_red_FD4274);
        // Each attribute missing from the ProgressButton styleable falls back to the field's
        // current default, such as maxProgress 100.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ProgressButton);
        try {
            progressMargin = ta.getDimension(R.styleable.ProgressButton_progressMargin, progressMargin);
            cornerRadius = ta.getDimension(R.styleable.ProgressButton_cornerRadius, cornerRadius);
            int buttonColor = ta.getColor(R.styleable.ProgressButton_buttonColor, defaultButtonColor);
            normalBackground.setColor(buttonColor);
            int progressBackColor = ta.getColor(R.styleable.ProgressButton_progressBackColor, defaultProgressBackColor);
            progressBackground.setColor(progressBackColor);
            int progressColor = ta.getColor(R.styleable.ProgressButton_progressColor, defaultProgressColor);
            progressDrawable.setColor(progressColor);
            // An alpha of 90 out of 255 makes the fill translucent over progressBackground.
            progressDrawable.setAlpha(90);
            progress = ta.getInteger(R.styleable.ProgressButton_progress, progress);
            minProgress = ta.getInteger(R.styleable.ProgressButton_minProgress, minProgress);
            maxProgress = ta.getInteger(R.styleable.ProgressButton_maxProgress, maxProgress);
        } finally {
            ta.recycle();
        }
        // The corner radius is applied only after it has been read, and only to the two
        // backgrounds; the fill keeps square corners.
        normalBackground.setCornerRadius(cornerRadius);
        progressBackground.setCornerRadius(cornerRadius);
        setBackgroundDrawable(normalBackground);
        full = false;
    }

    /**
     * 设置按钮进度
     *
     * @param progress 进度
     */
    public void setProgress(int progress) {
        // Once onDraw has latched full at maxProgress, further calls are ignored and the normal
        // background stays.
        if (!full) {
            this.progress = progress;
            setBackgroundDrawable(progressBackground);
            invalidate();
        }
    }

    /**
     * 设置进度条最小值
     *
     * @param minProgress 进度条最小值
     */
    public void setMinProgress(int minProgress) {
        this.minProgress = minProgress;
    }

    /**
     * 设置进度条最大值
     *
     * @param maxProgress 进度条最大值
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Progress equal to minProgress draws nothing, because the check is strictly greater than.
        if (progress > minProgress && progress <= maxProgress && !full) {
            // With min 0, max 100, progress 25 and a width of 400, ratio is 0.25 and right is 100.
            float ratio = (progress - minProgress) * 1f / (maxProgress - minProgress);
            float right = getMeasuredWidth() * ratio;
            // The fill is never narrower than both rounded corners together. A radius of 20 makes
            // at least 40 px.
            if (right < cornerRadius * 2) {
                right = cornerRadius * 2;
            }
            // The fill is inset by progressMargin on every side.
            progressDrawable.setBounds((int) progressMargin, (int) progressMargin, (int) (right - progressMargin), getMeasuredHeight() - (int) progressMargin);
            progressDrawable.draw(canvas);
            // On reaching the maximum, the normal background is restored and full is latched, so
            // the fill is not drawn again.
            if (progress == maxProgress) {
                setBackgroundDrawable(normalBackground);
                full = true;
            }
        }
        super.onDraw(canvas);
    }

    public interface OnRecordCompleteListener {
        /**
         * 当录音完成时的回调。
         */
        void onRecordComplete(int durationMs, List<String> recordFiles);
    }

    private OnRecordCompleteListener recordCompleteListener;

    public void setOnRecordCompleteListener(OnRecordCompleteListener recordCompleteListener) {
        this.recordCompleteListener = recordCompleteListener;
    }

    public interface OnActionDownListener {
        void onActionDown();
    }

    private OnActionDownListener actionDownListener;

    public void setOnActionDownListener(OnActionDownListener actionDownListener) {
        this.actionDownListener = actionDownListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            // A touch down only notifies the listener; recording itself begins from the long
            // press.
            case MotionEvent.ACTION_DOWN:
                if (actionDownListener != null) {
                    actionDownListener.onActionDown();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                com.zlw.main.recorderlib.recorder.RecordHelper.RecordState recordState = recorder.getRecordStatus();
                // Leaving the bounds counts only while the recorder is actually recording.
                if (recordState == com.zlw.main.recorderlib.recorder.RecordHelper.RecordState.RECORDING) {
                    if (isOutOfBounds(x, y)) {
                        updateState(OUT_OF_BOUNDS);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A take of up to 1000 ms, meaning 10 ticks or fewer, is too short. Dismissing the
                // dialog stops the recorder, and the tip is shown if the recorder still reported
                // recording.
                if (durationMs <= 1000) {
                    recordingDialog.dismiss();
                    com.zlw.main.recorderlib.recorder.RecordHelper.RecordState recordState2 = recorder.getRecordStatus();
                    if (recordState2 == com.zlw.main.recorderlib.recorder.RecordHelper.RecordState.RECORDING) {
                        tipDialog.show();
                    }
                } else {
                    if (state == STATE_RECORDING) {
                        finishRecord();
                    } else if (state == OUT_OF_BOUNDS) {
                        // Release outside the bounds only dismisses the dialog, which stops the
                        // recorder without setting finished. The resulting file is then discarded.
                        recordingDialog.dismiss();
                    }
                }
                break;
        }
        // Passing the event to super keeps the framework's long-press detection, which calls
        // onLongClick.
        return super.onTouchEvent(event);
    }

    private boolean onLongClick(View v) {
        // Resetting finished means each new take is discarded unless finishRecord runs before its
        // file arrives.
        finished = false;
        checkPermissions();
        // Returning false leaves the long press unconsumed.
        return false;
    }

    public void startRecord() {
        recorder.startRecord();
        startTimer();
    }

    /** Called when the screen closes: stops any recording and its timer. */
    public void release() {
        recorder.stopRecord();
        stopTimer();
    }

    public void cancelRecord() {
        recorder.stopRecord();
        stopTimer();
        // Unlike release, cancelling also deletes every collected recording.
        deleteRecordFiles();
    }

    private void onRecordDialogDismiss(DialogInterface dialog) {
        recorder.stopRecord();
        stopTimer();
    }

    private void onTipDialogDismiss(DialogInterface dialog) {
        recorder.stopRecord();
        stopTimer();
    }

    /**
     * 最长录制时间，单位：秒。
     */
    public void setMaxRecordTime(int seconds) {
        // The button text and dialog total show the requested seconds; at 10 ticks per second,
        // 60 gives recordSeconds 60 and maxTicks 600.
        this.recordSeconds = seconds;
        this.maxTicks = this.recordSeconds * 10;
        updateState(STATE_NORMAL);
    }

    // Ticks every 100 ms, up to maxTicks
    private void startTimer() {
        // The timer emits 1 through maxTicks, the first at once and then every 100 ms. Results are
        // observed on the main thread, so onTick can update views.
        timer = io.reactivex.Observable.intervalRange(1L, maxTicks, 0L, 100L, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onTick);
    }

    private void stopTimer() {
        if (timer != null && !timer.isDisposed()) {
            timer.dispose();
            // timer is cleared so that a later stopTimer call does nothing.
            timer = null;
        }
    }

    private void onTick(Long tick) throws Exception {
        updateProgress(tick);
        // Tick 37 gives a durationMs of 3700. The tick equal to maxTicks ends the take.
        durationMs = (int) (tick * 100);
        if (tick >= maxTicks) {
            finishRecord();
        }
    }

    private void finishRecord() {
        // Dismissing the dialog triggers onRecordDialogDismiss, which stops the recorder and
        // timer.
        recordingDialog.dismiss();
        // Setting finished makes discardUnfinished keep the collected paths when the recorder
        // reports the file.
        finished = true;
        updateState(STATE_NORMAL);
        activity.showToast(activity.getString(R.string.record_finish));
    }

    private void updateProgress(long tick) {
        int second = (int) (tick / 10);
        // With maxTicks 600, tick 37 gives second 3 and progress 6, after float math truncated to
        // int.
        int progress = (int) (tick * 1.0f / maxTicks * 100);
        recordingDialog.setRecordTimeText(second + "s");
        recordingDialog.updateProgress(progress);
    }

    private void onVolumeChanged(int volume) {
        int level = getVolumeLevel(volume);
        recordingDialog.setRecordNum(level);
    }

    private void onRecordFileReady(File file) {
        // The path is added before the check, so an unfinished take's own file is deleted along
        // with any earlier ones.
        recordFiles.add(file.getAbsolutePath());
        discardUnfinished();
        // The listener receives the live recordFiles list, not a copy.
        if (!CommUtil.isEmpty(recordFiles)) {
            if (recordCompleteListener != null) {
                recordCompleteListener.onRecordComplete(durationMs, recordFiles);
            }
        }
    }

    private boolean isOutOfBounds(int x, int y) {
        // Horizontally the touch must stay within the width. Vertically it has 50 px of slack, so
        // with a height of 100, y from -50 to 150 counts as inside.
        if (x < 0 || x > getWidth() || y < -50 || y > getHeight() + 50) {
            return true;
        }

        return false;
    }

    private int getVolumeLevel(int volume) {
        // Integer steps: volume 68 or less gives 3, 71 gives 4 and 80 gives 3 + 12 / 3 = 7.
        int level = volume - 68;
        if (level <= 0) {
            level = 3;
        } else {
            level = 3 + level / 3;
        }
        return level;
    }

    /**
     * 如果结束前没有完成，要删除没有完成的录音文件。
     */
    private void discardUnfinished() {
        if (finished) {
            return;
        }
        deleteRecordFiles();
    }

    private void updateState(int state) {
        this.state = state;
        // Only the normal state rewrites the label, formatting record_tip with recordSeconds.
        if (state == STATE_NORMAL) {
            setText(String.format(activity.getString(R.string.record_tip), recordSeconds));
        }
    }

    private void checkPermissions() {
        // Even when all three permissions are granted, the request still runs. RxPermissions then
        // reports success, so the take starts through onPermissionResult.
        if (permissionRequester.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                permissionRequester.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                permissionRequester.isGranted(Manifest.permission.RECORD_AUDIO)) {
            requestRecordPermissions();
            return;
        }

        // Otherwise an explanation dialog comes first. Only confirming it goes on to the
        // permission request; closing without confirming does nothing more.
        activity.showPermissionDialog("麦克风和存储权限使用说明",
                "为实现素材导入/导出，提供图像、音频、视频剪辑制作功能，应用需要获取麦克风和存储空间权限。点击\"确定\"后请设置或同意权限申请",
                new PromptDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        dialog.dismiss();
                        if (confirm) {
                            requestRecordPermissions();
                        }
                    }
                });
    }

    private void deleteRecordFiles() {
        for (int i = 0; i < recordFiles.size(); i++) {
            CommUtil.deleteFile(recordFiles.get(i));
        }
        // Clearing after the loop empties the list even if a delete call did not remove its file.
        recordFiles.clear();
    }

    private void requestRecordPermissions() {
        // One request covers all three permissions and emits a single combined result.
        permissionRequester.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO)
                .subscribe(this::onPermissionResult, AudioRecordButton::handleError);
    }

    private void onPermissionResult(Boolean authed) throws Exception {
        if (authed) {
            // Any running timer and leftover files are cleared first, so recordFiles holds only
            // this take's output.
            stopTimer();
            deleteRecordFiles();
            startRecord();
            recordingDialog.show();
            // The dialog's total comes from recordSeconds, which setMaxRecordTime must have set.
            recordingDialog.setTotalTime(recordSeconds);
            updateState(STATE_RECORDING);
        } else {
            // A denied request opens the app's system settings page.
            activity.startAppSettingIntentActivity(activity);
        }
    }

    private static void handleError(Throwable t) throws Exception {

    }

}
