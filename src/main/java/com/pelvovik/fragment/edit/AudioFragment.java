/*
 * Records voice-over audio against the editor's timeline while the video plays, and lets the user
 * undo takes recorded during the visit. Touches on the record button go through a GestureDetector.
 * A long press toggles recording and lifting the finger stops it, while a tap either stops
 * recording or runs a countdown that ends in the permission check and startRecording.
 * startRecording checks the playhead against the head and tail limits, mutes the music stream,
 * starts an AudioRecorder into a temp file and plays the video. stopRecording measures the file,
 * hands a long-enough take to the parameter handler and counts it for revoke. A switch shows or
 * hides an on-screen prompt whose text survives hiding through tempAudioPath.
 */
package com.pelvovik.fragment.edit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.AudioInfo;
import com.pelvovik.model.PermissionInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.ui.AudioTipView;
import com.pelvovik.ui.dialog.PermissionFailDialog;
import com.vecore.VirtualVideo;
import com.vecore.utils.AudioRecorder;
import app.editor.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.edit.callback.EditorView;
import app.edit.callback.PositionListener;

import app.editor.AudioTipPanel;
import app.effects.AudioTipController;
import app.media.PathUtils2;
import app.media.TimeUtils;

/**
 * Audio recording fragment.
 */
public class AudioFragment extends BaseFragment implements PositionListener {

    /**
     * Set through setOnAudioListener; touches are ignored until one is set, and each take reports
     * its start and whether it was kept.
     */
    public interface AudioRecordListener {
        void onRecordStart();
        void onRecordFinished(boolean success);
    }

    private EditorView editor;
    private AudioManager audioManager;
    private AudioRecorder recorder;
    private File recordFile;
    private AudioInfo audioInfo;
    private GestureDetector gestureDetector;
    private AudioRecordListener audioListener;

    private TextView timeText;
    private TextView countDownText;
    private ImageView recordButton;
    private ImageView revokeButton;
    private Switch audioTipSwitch;
    private TextView actionText;
    private AudioTipController audioTip;

    private final int sourceType = 1;

    private boolean muted;
    private boolean recording = false;
    /**
     * True when the current take began from a long press, so that lifting the finger ends it.
     */
    private boolean longPressing = false;
    /**
     * False only between a successful start and the next stop; it gates the elapsed-time display
     * and makes stopRecording finalize a take once.
     */
    private boolean idle = true;
    private boolean pad = false;
    /**
     * Number of takes added in this visit, which is how many revokeButton may undo; reset when
     * leaving.
     */
    private int recordCount = 0;

    private String tempAudioPath;
    private AudioTipPanel recordNameDialog;
    private PermissionFailDialog permissionFailDialog;

    @Override
    public int onBackPressed2() {
        // Leaving mid-take stops it first, so the file is finalized and the take is kept or
        // dropped as usual.
        if (recording) {
            stopRecording();
        }
        recordCount = 0;
        editor.setLocked(false);
        // On non-pad layouts the last recorded take becomes the selected scene.
        if (audioInfo != null && !pad) {
            editor.selectScene(audioInfo.getId());
        }
        return -1;
    }

    public static AudioFragment newInstance() {
        return new AudioFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        editor = (EditorView) context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        pad = SdkEntry.getSdkService().getUIConfig().isPad();
        rootView = pad
                ? inflater.inflate(R.layout.fragment_edit_pad_audio, container, false)
                : inflater.inflate(R.layout.fragment_edit_audio, container, false);

        audioTip = new AudioTipController((ViewGroup) getActivity().findViewById(R.id.rl_video));

        audioTipSwitch = findView(R.id.swAudioTip);
        audioTipSwitch.setOnCheckedChangeListener(checkedListener);

        findView(R.id.btnSure).setOnClickListener(this::onSureClicked);

        // Setup gesture detector for long-press recording
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is required for the detector to keep delivering
                // long-press and tap events for this gesture.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // A long press overrides a running countdown and acts at once.
                if (countingDown) {
                    stopCountdown();
                }
                if (recording) {
                    stopRecording();
                } else {
                    checkPermissionAndStart();
                }
                longPressing = true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (recording) {
                    stopRecording();
                } else {
                    // A second tap during the countdown cancels it; countdownReference is reset so
                    // the next tap starts again from 3.
                    if (countingDown) {
                        stopCountdown();
                        countdownReference = 3;
                    } else {
                        countDownText.setVisibility(View.VISIBLE);
                        countingDown = true;
                        countdownReference = 3;
                        // post runs the first step immediately, and each later step reschedules
                        // itself a second apart.
                        handler.post(countdownRunnable);
                    }
                }
                longPressing = false;
                return true;
            }
        });

        if (pad) {
            actionText = findView(R.id.tv_prompt);
            ((TextView) findView(R.id.tvTitle)).setText(R.string.edit_menu_record);
        } else {
            actionText = findView(R.id.tvTitle);
        }
        actionText.setText(R.string.edit_audio_start);

        recordButton = findView(R.id.btn_audio);
        recordButton.setOnTouchListener((v, event) -> onRecordTouch(v, event));

        countDownText = findView(R.id.tvCountDown);
        timeText = findView(R.id.tvTime);

        revokeButton = findView(R.id.ivRevoke);
        revokeButton.setEnabled(false);
        revokeButton.setOnClickListener(this::onRevokeClicked);

        // Paired with unregisterPositionListener in onDestroy.
        editor.registerPositionListener(this);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        editor.unregisterPositionListener(this);
    }

    @Override
    public void onGetPosition(int time) {
        if (audioInfo != null && !idle) {
            // Elapsed time since the take began on the editor's timeline; for example, position
            // 7500 with start 5000 shows 2500.
            int displayTime = time - audioInfo.getStartRecordTime();
            timeText.setText(TimeUtils.formatTime(displayTime, false, false));
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (audioTipSwitch != null) {
            if (hidden) {
                // The listener is detached before unchecking so setChecked(false) does not call
                // onAudioTipChecked; the tip is cleared directly instead, which saves its text.
                audioTipSwitch.setOnCheckedChangeListener(null);
                audioTipSwitch.setChecked(false);
                clearAudioTip();
            } else {
                audioTipSwitch.setOnCheckedChangeListener(checkedListener);
            }
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the one used in checkPermissionAndStart, which asks for RECORD_AUDIO
        // alone, so only the first result is read.
        if (requestCode == 1 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecording();
            } else {
                showPermissionFailDialog();
            }
        }
    }

    /**
     * Update the time display during recording
     *
     * @param totalSeconds Total elapsed time
     */
    public void updateTimeDisplay(float totalSeconds) {
        if (audioInfo == null) return;
        // Converts the elapsed total to milliseconds with TimeUtils, then subtracts the take's
        // start time as onGetPosition does.
        int endTime = TimeUtils.toMilliseconds(totalSeconds);
        int time = endTime - audioInfo.getStartRecordTime();
        timeText.setText(TimeUtils.formatTime(time, false, false));
    }

    protected void showPermissionFailDialog() {
        // Skips creating a second dialog while one is already on screen.
        if (permissionFailDialog != null && permissionFailDialog.isShowing()) {
            return;
        }
        permissionFailDialog = new PermissionFailDialog.Builder(hostContext)
                .setListener(new PermissionFailDialog.OnClickItemListener() {
                    @Override
                    public void onCancel() {
                        permissionFailDialog.dismiss();
                        showToast(R.string.permission_audio_error_p_allow);
                    }

                    @Override
                    public void onSure() {
                        permissionFailDialog.dismiss();
                        openAppSettings();
                    }
                })
                .create();
        permissionFailDialog.show();
    }

    private void openAppSettings() {
        Intent intent = MediaUtils.getAppSettingsIntent(hostContext);
        // The result comes back to onSettingsResult, which re-checks the permission before
        // recording.
        settingsLauncher.launch(intent);
    }

    public void setOnAudioListener(AudioRecordListener listener) {
        this.audioListener = listener;
        // Attaching a listener also resets the recording flag and the button background.
        recording = false;
        if (recordButton != null) {
            if (pad) {
                recordButton.setBackgroundResource(R.drawable.pad_voice_text_btn_recording);
            } else {
                recordButton.setBackgroundResource(R.drawable.voice_text_btn_recording);
            }
        }
    }

    public void pauseRecording() {
        stopRecording();
    }

    private boolean handleTouchEvent(MotionEvent event) {
        if (audioListener == null) {
            return false;
        }
        int action = event.getAction();
        // On finger up or cancel, a take started by a long press is stopped, giving
        // hold-to-record; a take started by a tap keeps running.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && longPressing && recording) {
            stopRecording();
        }
        // The detector still receives every event, including the up that just stopped a take.
        return gestureDetector.onTouchEvent(event);
    }

    private void startRecording() {
        int position = editor.getCurrentPosition();
        int startLimit = editor.getParamHandler().getHeadLimit();
        // Recording may not start before the head limit.
        if (position < startLimit) {
            showMessage(getString(R.string.add_head_failed));
            return;
        }

        int endLimit = editor.getParamHandler().getTailLimit();
        // Nor past the point that lies tail-limit before the end.
        if (position > (editor.getDuration() - endLimit)) {
            showMessage(getString(R.string.add_end_failed));
            return;
        }

        int textLen = editor.getDuration() - startLimit - endLimit;
        // Nor within the last min(usable / 20, 500) of the usable range. Example: duration 20000,
        // head 1000 and tail 1000 give usable 18000 and margin min(900, 500) = 500, so positions
        // above 18000 - 500 + 1000 = 18500 are refused.
        if (position > (textLen - Math.min(textLen / 20, 500) + startLimit)) {
            showMessage(getString(R.string.add_failed));
            return;
        }

        audioListener.onRecordStart();
        // The music stream is muted before recording starts and unmuted on the failure path below
        // and in stopRecording.
        setMicMuted(true);

        try {
            createRecorder();
            if (recorder != null) {
                recorder.start();
            }
        } catch (Exception exception) {
            showToast(R.string.error_record_audio_retry);
            recording = false;
            setMicMuted(false);
            return;
        }

        recording = true;
        audioInfo = new AudioInfo(TimeUtils.newId(), PathUtils2.getPath(recordFile));
        // The start time is read after the recorder starts; it is the reference for the elapsed
        // display and for the later end time.
        audioInfo.setStartRecordTime(editor.getCurrentPosition());
        editor.onVideoStart();
        idle = false;
        updateRecordButton();
    }

    private void stopRecording() {
        // Revoke is enabled and the time display reset on every call, even when no take is active.
        revokeButton.setEnabled(true);
        timeText.setText(TimeUtils.formatTime(0, false, false));

        // Only a running take is finalized; idle flips first, so a repeated call does nothing
        // more.
        if (recorder != null && !idle) {
            idle = true;
            if (recorder != null) {
                recording = false;
                try {
                    recorder.stop();
                } catch (Exception exception) {
                    exception.printStackTrace();
                    // A failed stop deletes the file, so the exists check below yields duration 0
                    // and the take is reported as too short.
                    if (recordFile != null) {
                        recordFile.delete();
                    }
                }

                if (recordFile != null) {
                    float duration = 0f;
                    if (recordFile.exists()) {
                        duration = VirtualVideo.getMediaInfo(PathUtils2.getPath(recordFile), null);
                    }

                    // Takes of 0.1 or shorter, as measured by VirtualVideo.getMediaInfo, are
                    // deleted and reported as failed.
                    if (duration <= 0.1f) {
                        showToast(R.string.record_audio_too_short_retry);
                        recordFile.delete();
                        audioListener.onRecordFinished(false);
                    } else {
                        audioListener.onRecordFinished(true);
                        // A kept take gets its end time from the current playhead and goes to the
                        // parameter handler; recordCount allows one more revoke.
                        audioInfo.setEndRecordTime(editor.getCurrentPosition());
                        editor.getParamHandler().addAudio(audioInfo);
                        recordCount++;
                        editor.setLoopEnabled(false);
                    }
                }
                // recorder is dropped so the next start creates a fresh one with a new temp file.
                recorder = null;
            }

            editor.onVideoPause();
            setMicMuted(false);
            updateRecordButton();
        }
    }

    private void showAudioTip() {
        audioTip.show(pad, tipCallback);
        // The saved text is applied in a posted step, after show has run.
        audioTipSwitch.post(this::applyAudioTip);
    }

    private void clearAudioTip() {
        // The tip's current text is saved before hiding so showAudioTip can put it back.
        tempAudioPath = audioTip.getText();
        audioTip.hide();
    }

    private synchronized void setMicMuted(boolean mute) {
        // Mutes or unmutes STREAM_MUSIC; the muted flag skips calls that would not change the
        // state, and synchronized serializes callers.
        if (muted != mute) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
            muted = mute;
        }
    }

    private void applyAudioTip() {
        audioTip.setText(tempAudioPath);
    }

    private ArrayList<PermissionInfo> getAudioPermissions() {
        ArrayList<PermissionInfo> permissions = new ArrayList<>();
        // RECORD_AUDIO is listed on every API level, so onSettingsResult checks it before
        // recording.
        permissions.add(new PermissionInfo(R.drawable.ic_permission_storage, Manifest.permission.RECORD_AUDIO,
                getString(R.string.vemultitrack_permission_audio),
                getString(R.string.vemultitrack_permission_audio_memo)));
        return permissions;
    }

    private void updateRecordButton() {
        if (recordButton == null) return;
        // Image and label follow recording: the pause icon and end text while a take runs, the
        // start ones otherwise.
        int imageRes = recording ? R.drawable.voice_text_btn_recording_pause : R.drawable.voice_text_btn_recording;
        recordButton.setImageResource(imageRes);
        actionText.setText(recording ? R.string.edit_audio_end : R.string.edit_audio_start);
    }

    private void createRecorder() {
        // Each take writes to a new temp file path.
        recordFile = new File(PathUtils2.getTempFilePath("recording", "mp3"));
        recorder = new AudioRecorder(recordFile);
    }

    private void onAudioTipChecked(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            showAudioTip();
        } else {
            clearAudioTip();
        }
    }

    private void onSettingsResult(ActivityResult result) {
        List<PermissionInfo> permissions = getAudioPermissions();
        List<String> denied = new ArrayList<>();

        // Below API M no runtime check is made and the denied list stays empty, so recording
        // starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (PermissionInfo info : permissions) {
                String perm = info.getPermission();
                if (getActivity().checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(perm);
                }
            }
        }

        if (denied.isEmpty()) {
            startRecording();
        } else {
            showToast(R.string.permission_audio_error_p_allow);
        }
    }

    private void checkPermissionAndStart() {
        // Revoke is disabled while a new take may start; stopRecording enables it again.
        revokeButton.setEnabled(false);
        Activity activity = getActivity();
        if (activity == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            List<String> permissions = new ArrayList<>();

            // A missing permission triggers a system request whose answer arrives in
            // onRequestPermissionsResult; otherwise recording starts directly.
            if (permission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }

            if (!permissions.isEmpty()) {
                requestPermissions(permissions.toArray(new String[0]), 1);
                return;
            }
        }

        startRecording();
    }

    private boolean onRecordTouch(View view, MotionEvent event) {
        return handleTouchEvent(event);
    }

    private void onSureClicked(View view) {
        onBackPressed2();
    }

    private void onRevokeClicked(View view) {
        // Only takes counted in this visit can be revoked; each undo seeks the playhead to the
        // removed take's start.
        if (recordCount > 0) {
            recordCount--;
            SoundInfo info = editor.getParamHandler().revokeAudio();
            editor.onSeekTo(info.getStart(), true);
            editor.showShelter();
            if (recordCount < 1) {
                revokeButton.setEnabled(false);
            }
        }
    }

    private final AudioTipView.Callback tipCallback = new AudioTipView.Callback() {
        @Override
        public void onEdit() {
            // On pad layouts, editing the tip text does nothing.
            if (!pad) {
                handler.post(this::openSubtitleEditor);
            }
        }

        private void openSubtitleEditor() {
            // The tip is hidden, saving its text, while the naming panel is open; a submitted text
            // replaces the saved one and the tip is shown again.
            clearAudioTip();
            recordNameDialog = new AudioTipPanel();
            recordNameDialog.show(getActivity());
            recordNameDialog.setSubmitCallback(this::applySubtitle);
        }

        private void applySubtitle(String subtitle) {
            tempAudioPath = subtitle;
            showAudioTip();
        }
    };

    /**
     * Runs the countdown steps; the no-argument constructor binds it to the looper of the thread
     * that builds the fragment.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    private final CompoundButton.OnCheckedChangeListener checkedListener = this::onAudioTipChecked;

    // Countdown timer state
    private boolean countingDown = false;
    private int countdownReference = 3;

    private final Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (!countingDown) {
                return;
            }
            countDownText.setText(Integer.toString(countdownReference));
            // The post-decrement compares the value just shown: 3, 2 and 1 schedule another step,
            // and the step that shows 0 finishes, so recording is requested about three seconds
            // after the tap.
            if (countdownReference-- < 1) {
                finishCountdown();
            } else {
                handler.postDelayed(countdownRunnable, 1000);
            }
        }
    };

    private void finishCountdown() {
        stopCountdown();
        checkPermissionAndStart();
    }

    private void stopCountdown() {
        // Clearing the flag and removing queued steps both end the countdown loop.
        countingDown = false;
        handler.removeCallbacks(countdownRunnable);
        countDownText.setVisibility(View.GONE);
    }

    /**
     * Registered as a field initializer, so it exists before the fragment is created, as
     * registerForActivityResult requires.
     */
    private ActivityResultLauncher settingsLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSettingsResult);
}
