/*
 * Records camera clips over the editor's video and turns them into collage items placed on the
 * timeline. On view creation initRecorder registers the permission launcher, builds the gesture
 * handling for the record button, binds views and checks audio and camera permissions; once
 * granted, prepareRecorder adds a draggable square camera preview to the editor container and
 * prepares RecorderCore. Each finished clip is kept in records with its file path, the timeline
 * position where it began and its preview rect scaled to the container. Leaving through
 * onBackPressed2 hands those clips to the editor as collages, clears the container and releases
 * the recorder.
 */
package com.pelvovik.fragment.edit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.PermissionInfo;
import com.pelvovik.model.RecordData;
import com.pelvovik.ui.dialog.PermissionFailDialog;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.vecore.BaseVirtual;
import com.vecore.models.VisualFilterConfig;
import com.vecore.recorder.api.IRecorderCallBack;
import com.vecore.recorder.api.RecorderConfig;
import com.vecore.recorder.api.RecorderCore;
import com.dalrivio.camera.ui.CameraConfig;
import app.editor.MediaUtils;

import app.effect.RecorderBeautyListener;

import java.util.ArrayList;
import java.util.List;

import app.edit.callback.EditorView;
import app.edit.callback.PlayerListener;

import app.media.TimeUtils;
import app.media.PathUtils2;
import app.media.StorageChecker;

public class RecordFragment extends BaseFragment implements PlayerListener {

    private EditorView activityCallback;
    private ActivityResultLauncher<String[]> permissionLauncher;
    private RadioButton recordButton;
    private RadioButton resetButton;
    private TextView tipText;
    private TextView countDownText;
    private RelativeLayout previewLayout;
    private String currentRecordPath;
    private GestureDetector gestureDetector;
    /**
     * Timeline position captured in onRecordBegin; it becomes the clip's start and the seek target
     * when a clip fails or is removed.
     */
    private int recordStartPosition;
    /**
     * True only while the tap countdown is pending; countDownRunnable does nothing once this is
     * false.
     */
    private boolean counting = false;
    /**
     * Reset to 3 for each new countdown; the runnable counts it down one step per second.
     */
    private int countDownSeconds=3;
    private final ArrayList<RecordData> records = new ArrayList<>();
    private EditDragMediaView dragMediaView;
    /**
     * Preview square in container pixels, updated as the drag view moves and scaled to the
     * container in onRecordEnd.
     */
    private final RectF cropRect = new RectF();
    /**
     * Set by a long press so that lifting the finger stops the clip; a single tap clears it so
     * release does nothing.
     */
    private boolean longPressing=false;
    private RecorderBeautyListener cameraDrawListener;
    private CheckBox cutoutCheckBox;
    private PermissionFailDialog permissionFailDialog;

    /**
     * Only RECORD_AUDIO is listed, and only on API 23 and above; on older versions the list is
     * empty.
     */
    private ArrayList<PermissionInfo> buildPermissionList() {
        ArrayList<PermissionInfo> permissionInfoList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionInfoList.add(new PermissionInfo(R.drawable.ic_permission_storage,
                    Manifest.permission.RECORD_AUDIO, getString(R.string.vemultitrack_permission_audio), getString(R.string.vemultitrack_permission_audio_memo)));
        }
        return permissionInfoList;
    }

    private ActivityResultLauncher activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Runs when the user returns from the settings screen opened by launchCapture.
                // Missing permissions are checked again; with none missing the recorder is
                // prepared, otherwise the fragment leaves as if saved.
                ArrayList<PermissionInfo> infoList = buildPermissionList();
                final List<String> needPermissions = new ArrayList<>();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    for (PermissionInfo info : infoList) {
                        if (getActivity().checkSelfPermission(info.getPermission()) != PackageManager.PERMISSION_GRANTED) {
                            needPermissions.add(info.getPermission());
                        }
                    }
                }
                if (needPermissions.isEmpty()) {
                    prepareRecorder();
                } else {
                    onBackPressed2();
                }
            });

    public static RecordFragment newInstance() {
        return new RecordFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pad layout is chosen by the SDK's UI config; both layouts must provide the view ids
        // used in bindViews.
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_record, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_record, container, false);
        }
        initRecorder();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activityCallback = (EditorView) context;
    }

    private void startRecording() {
        recordButton.setButtonDrawable(R.drawable.ic_pip_recorder_pause);
        // A new output path for each clip; it is read back in onRecordEnd and cleared after the
        // clip is stored or fails.
        currentRecordPath = PathUtils2.createRecordPath();
        dragMediaView.setVisibility(View.GONE);
        // Recording only starts when the editor reports a valid scene at the current timeline
        // position.
        if (activityCallback.isSceneValid(activityCallback.getCurrentPosition())) {
            RecorderCore.setOrientation(0);
            try {
                // Exceptions from the recorder are printed, and a failed start restores the
                // button and the drag view.
                RecorderCore.startRecord(currentRecordPath, null, 1.0);
            } catch (Exception e) {
                e.printStackTrace();
                recordButton.setButtonDrawable(R.drawable.ic_pip_recorder_start);
                dragMediaView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void stopRecording() {
        // Playback is paused first, then the recorder is stopped; the clip is stored when
        // onRecordEnd arrives.
        activityCallback.onVideoPause();
        RecorderCore.stopRecord();
    }

    private void launchCapture() {
        Intent intent = MediaUtils.getSettingsIntent(hostContext);
        activityResultLauncher.launch(intent);
    }

    private void addDragView() {
        FrameLayout container = activityCallback.getContainer();
        // Side is 40% of the smaller container edge, centred. For a 1000x600 container: w =
        // min(400, 240) = 240, l = (1000 - 240) / 2 = 380, t = (600 - 240) / 2 = 180.
        int w = (int) (Math.min(container.getWidth() * 0.4f, container.getHeight() * 0.4f));
        int l = (container.getWidth() - w) / 2;
        int t = (container.getHeight() - w) / 2;
        cropRect.set(l, t, l + w, t + w);
        previewLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, w);
        layoutParams.width = w;
        layoutParams.height = w;
        layoutParams.leftMargin = l;
        layoutParams.topMargin = t;
        previewLayout.setLayoutParams(layoutParams);
        container.addView(previewLayout);
        dragMediaView = new EditDragMediaView(getContext(), null);
        // Rotation is locked and movement kept inside the container, so the preview stays an
        // upright square within the editor area.
        dragMediaView.setLockAngle(true);
        dragMediaView.setLimitArea(true);
        dragMediaView.setData(new RectF(l, t, l + w, t + w), 0f);
        dragMediaView.setListener(new EditDragMediaView.OnDragListener() {
            // Captured in onDown; until the first touch-down it stays null, and rect changes are
            // then ignored.
            FrameLayout.LayoutParams layoutParams;

            @Override
            public float getWidth() {
                return activityCallback.getContainer().getWidth();
            }

            @Override
            public float getHeight() {
                return activityCallback.getContainer().getHeight();
            }

            @Override
            public boolean onRectChange(RectF rect, float angle) {
                if (layoutParams != null) {

                    // Height is set from the rect's width too, so the preview stays square
                    // whatever the drag view reports.
                    cropRect.set(rect);
                    layoutParams.width = (int) rect.width();
                    layoutParams.height = (int) rect.width();
                    layoutParams.leftMargin = (int) rect.left;
                    layoutParams.topMargin = (int) rect.top;
                    previewLayout.setLayoutParams(layoutParams);
                }
                return true;
            }

            @Override
            public void onDelete() {

            }

            @Override
            public void onTouchUp() {

            }

            @Override
            public void onDown() {
                // Fetches the preview's current params once per gesture so onRectChange can edit
                // and reapply them.
                layoutParams = (FrameLayout.LayoutParams) previewLayout.getLayoutParams();
            }

            @Override
            public boolean onPointFChange(ArrayList<PointF> path, float angle) {
                return false;
            }

            @Override
            public void onClick(float angle, float centerX) {

            }
        });
        // The drag view is added after the preview, so it lies above it in the container.
        activityCallback.getContainer().addView(dragMediaView);
    }

    /**
     * 检查权限
     */
    private void checkPermissions() {
        // Without an attached activity permissions cannot be checked, so nothing is prepared.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> deniedPermissions = new ArrayList<>();
            if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(Manifest.permission.CAMERA);
            }
            // Only the missing permissions are requested; the launcher's callback then prepares
            // the recorder or shows the failure dialog.
            if (!deniedPermissions.isEmpty()) {
                String[] permissions = new String[deniedPermissions.size()];
                for (int i = 0; i < deniedPermissions.size(); i++) {
                    permissions[i] = deniedPermissions.get(i);
                }
                permissionLauncher.launch(permissions);
                return;
            }
        }
        // Reached when both permissions are already held or the device is below API 23.
        prepareRecorder();
    }

    /**
     * 构建抠图特效
     */
    private VisualFilterConfig.ChromaKey createChromaKey() {
        // Keys out green, with the mode, threshold and shadow values passed as they stand;
        // attached to clips recorded while cutout is checked.
        VisualFilterConfig.ChromaKey chromaKey = new VisualFilterConfig.ChromaKey(Color.GREEN);
        chromaKey.setMode(3);
        chromaKey.setThreshold(1f);
        chromaKey.setShadow(0.1f);
        return chromaKey;
    }

    /**
     * 初始化录像机
     */
    private void initRecorder() {
        // Any false result shows the failure dialog and stops; an empty result map, or all
        // granted, goes on to prepare the recorder.
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                map -> {
                    if (!map.isEmpty()) {
                        for (Boolean value : map.values()) {
                            if (!value) {
                                showPermissionFailDialog();
                                return;
                            }
                        }
                    }
                    prepareRecorder();
                });
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown is required for GestureDetector to report long
                // presses and confirmed taps.
                return true;
            }


            @Override
            public void onLongPress(MotionEvent e) {
                // Long press toggles recording at once with no countdown. It sets longPressing so
                // that releasing the button stops the clip. A running countdown is cancelled.
                if (counting) {
                    cancelCountDown();
                }
                if (RecorderCore.isRecording()) {
                    stopRecording();
                } else {
                    startRecording();
                }
                longPressing = true;
            }


            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A tap stops a running clip, cancels a pending countdown, or else starts a new
                // 3-second countdown.
                if (RecorderCore.isRecording()) {
                    stopRecording();
                } else if (counting) {
                    cancelCountDown();
                } else {
                    // The flag and counter set just below are what the runnable reads, so they
                    // must hold before it runs on the handler's looper.
                    uiHandler.post(countDownRunnable);
                    countDownSeconds = 3;
                    counting = true;
                    countDownText.setVisibility(View.VISIBLE);
                }
                longPressing = false;
                return true;
            }
        });
        bindViews();
        checkPermissions();
    }

    /**
     * 准备录制
     */
    private void prepareRecorder() {
        // The cutout listener starts in the checkbox's current state and is registered with the
        // recorder at the end of prepareRecorder.
        cameraDrawListener = new RecorderBeautyListener(getContext());
        cameraDrawListener.setEnabled(cutoutCheckBox.isChecked());
        // Registering this fragment lets onCompletion and onBuffering stop a clip when playback
        // ends or buffering finishes.
        activityCallback.registerPositionListener(this);
        addDragView();
        recordButton.setEnabled(true);
        resetButton.setEnabled(false);
        // Clears any clips from an earlier session, since this also runs each time the fragment is
        // shown again.
        records.clear();
        tipText.setText(getString(R.string.edit_pip_start));
        BaseVirtual.Size size = CameraConfig.getVideoSize(1);
        // Video size comes from CameraConfig size 1, at 24 fps; the configured bitrate is
        // multiplied by 1000 before use.
        RecorderCore.setRecorderConfig(new RecorderConfig()
                .setVideoSize(size.getWidth(), size.getHeight())
                .setVideoFrameRate(24)
                .setVideoBitrate(CameraConfig.getVideoBitrate() * 1000)
                .setEnableFront(true)
                .setEnableBeautify(true)
                .setBeauitifyLevel(5)
                .setKeyFrameTime(1));
        RecorderCore.setMicFactor(CameraConfig.getMicFactor());
        RecorderCore.prepare(previewLayout, true, new IRecorderCallBack() {
            @Override
            public void onPrepared(int code, String msg) {
                // Only a code other than 1 shows the message.
                if (code != 1) {
                    showMessage(msg);
                }
            }

            @Override
            public void onCamera(int code, String msg) {
                // Only code -2 shows the message.
                if (code == -2) {
                    showMessage(msg);
                }
            }

            @Override
            public void onPermissionFailed(int code, String msg) {
                showMessage(msg);
            }

            @Override
            public void onRecordFailed(int code, String msg) {
                // A failure is reported as lack of storage when the storage path is short of
                // space, otherwise with its code.
                if (!StorageChecker.hasEnoughSpace(PathUtils2.getStoragePath()))
                    showMessage(getString(R.string.sd_not_enough_record));
                else
                    showMessage(getString(R.string.error_code, code));
                currentRecordPath = null;
                // The undo button stays enabled only if earlier clips remain.
                resetButton.setEnabled(records.size() > 0);
                recordButton.setButtonDrawable(R.drawable.ic_pip_recorder_start);
                // Seeks back to where this clip started so the next attempt covers the same spot.
                activityCallback.onSeekTo(recordStartPosition, true);
                tipText.setText(getString(R.string.edit_pip_start));
            }

            @Override
            public void onRecordBegin(int code, String msg) {
                activityCallback.onVideoStart();
                // Playback starts with the recording, and its position at this moment is stored as
                // the clip's timeline start.
                recordStartPosition = activityCallback.getCurrentPosition();
            }

            @Override
            public void onRecordEnd(int code, String msg) {
                resetButton.setEnabled(true);
                dragMediaView.setVisibility(View.VISIBLE);
                recordButton.setButtonDrawable(R.drawable.ic_pip_recorder_start);
                View container = activityCallback.getContainer();
                // The crop rect is scaled to 0–1 of the container size; for a 1000x600 container
                // and rect (380, 180, 620, 420) this stores (0.38, 0.3, 0.62, 0.7).
                RecordData recordData = new RecordData(currentRecordPath, recordStartPosition, new RectF(cropRect.left / container.getWidth(), cropRect.top / container.getHeight(), cropRect.right / container.getWidth(), cropRect.bottom / container.getHeight()));
                if (cutoutCheckBox.isChecked()) {
                    recordData.setChromaKey(createChromaKey());
                }
                records.add(recordData);
                currentRecordPath = null;
            }

            @Override
            public void onGetRecordStatus(int stop, int duration, int status) {
                // Tip text shows the elapsed time reported by the recorder while recording.
                tipText.setText(TimeUtils.formatTime(stop, false, false));
            }
        });
        RecorderCore.setMute(false);
        RecorderCore.setCameraExtraDrawListener(cameraDrawListener, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {
        recordButton = (RadioButton) findView(R.id.btnRecord);
        resetButton = (RadioButton) findView(R.id.btnReset);
        tipText = (TextView) findView(R.id.tvTip);
        countDownText = (TextView) findView(R.id.tvCountDown);
        resetButton.setOnClickListener(v -> onResetClick(v));
        findView(R.id.btnSave).setOnClickListener(v -> onSaveClick(v));
        // The record button is driven only by raw touches fed to the gesture detector, not by a
        // click listener.
        recordButton.setOnTouchListener((v, event) -> onRecordTouch(v, event));
        cutoutCheckBox = (CheckBox) findView(R.id.sw_cutout);
        cutoutCheckBox.setOnCheckedChangeListener((compoundButton, b) -> onCutoutChanged(compoundButton, b));
    }

    private void onResetClick(View v) {
        if (records.size() > 0) {
            // Undo removes only the newest clip, deletes its file and moves the timeline back to
            // where it began.
            RecordData data = records.remove(records.size() - 1);
            PathUtils2.deleteFile(data.getPath());
            activityCallback.onSeekTo(data.getStart(), true);
        }
        resetButton.setEnabled(records.size() > 0);
        tipText.setText(getString(R.string.edit_pip_start));
    }

    private void onSaveClick(View v) {
        onBackPressed2();
    }

    private boolean onRecordTouch(View v, MotionEvent event) {
        // On release or cancel, a clip started by long press is stopped; taps are left to the
        // gesture detector.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (longPressing && RecorderCore.isRecording()) {
                stopRecording();
            }
        }
        return gestureDetector.onTouchEvent(event);
    }

    private void onCutoutChanged(CompoundButton compoundButton, boolean enable) {
        // Disabling also unregisters the listener from the recorder, so the camera preview no
        // longer uses it.
        cameraDrawListener.setEnabled(enable);
        if (enable) {
            RecorderCore.setCameraExtraDrawListener(cameraDrawListener, false);
        } else {
            RecorderCore.setCameraExtraDrawListener(null, false);
        }
    }

    @Override
    public void onGetPosition(int position) {

    }

    @Override
    public void onBuffering(boolean show) {
        // Only the end of buffering (show false) stops a running clip.
        if (!show) {
            if (RecorderCore.isRecording()) {
                RecorderCore.stopRecord();
                activityCallback.onVideoPause();
            }
        }
    }

    @Override
    public void onCompletion() {
        // A clip in progress is stopped when playback reaches the end, so it cannot run past the
        // video.
        if (RecorderCore.isRecording()) {
            RecorderCore.stopRecord();
            activityCallback.onVideoPause();
        }
    }

    @Override
    public void onPrepared() {

    }

    private void cancelCountDown() {
        counting = false;
        // Removes the pending tick and restores the counter, so the next tap starts again from 3.
        uiHandler.removeCallbacks(countDownRunnable);
        countDownSeconds = 3;
        countDownText.setVisibility(View.GONE);
    }

    private final Runnable countDownRunnable=new Runnable() {
        @Override
        public void run() {
            if(counting) {
                countDownText.setText(String.valueOf(countDownSeconds));
                // Post-decrement shows 3, 2, 1, 0 one second apart; on the 0 tick 0 < 1 holds, so
                // recording starts about three seconds after the tap.
                if(countDownSeconds--<1){
                    startRecording();
                    counting=false;
                    countDownText.setVisibility(View.GONE);
                }else {
                    uiHandler.postDelayed(countDownRunnable,1000L);
                }
            }
        }
    };
    protected void showPermissionFailDialog() {
        // An already visible dialog is kept, so repeated denials do not stack dialogs.
        if (this.permissionFailDialog != null && this.permissionFailDialog.isShowing()) {
            return;
        }

        this.permissionFailDialog = new PermissionFailDialog.Builder(hostContext).setListener(new PermissionFailDialog.OnClickItemListener() {
            @Override
            public void onCancel() {
                permissionFailDialog.dismiss();
                onBackPressed2();
            }

            @Override
            public void onSure() {
                permissionFailDialog.dismiss();
                // Opens the settings screen; the result is handled by activityResultLauncher,
                // which checks the permissions again.
                launchCapture();
            }
        }).create();
        permissionFailDialog.show();
    }

    @Override
    public int onBackPressed2() {
        // While recording, back only stops the clip and stays; a second call then saves and
        // leaves.
        if (RecorderCore.isRecording()) {
            stopRecording();
            return -1;
        }

        if (records.size() > 0) {
            ArrayList<CollageInfo> infos = new ArrayList<>();
            for (RecordData data : records) {
                // Clips without collage info are skipped.
                CollageInfo info = data.getCollageInfo();
                if (info == null) {
                    continue;
                }
                infos.add(info);
            }
            // Clips without collage info are skipped. The last collage added, if any, is then
            // selected in the editor.
            activityCallback.getParamHandler().addCollageList(infos);
            DataManager.updateCollage(activityCallback.getEditorVideo(), infos);
            if (!infos.isEmpty()) {
                activityCallback.selectScene(infos.get(infos.size() - 1).getId());
            }
        }
        recordButton.setEnabled(false);
        records.clear();
        // Removes the preview and drag view along with anything else in the editor container.
        activityCallback.getContainer().removeAllViews();
        activityCallback.unregisterPositionListener(RecordFragment.this);
        activityCallback.setLocked(false);
        RecorderCore.resetPrepared();
        // The recorder is reset and torn down last, after the clips have been handed to the
        // editor.
        RecorderCore.onDestory();
        return -1;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Becoming visible again re-runs the permission check, which prepares a fresh
            // recording session.
            checkPermissions();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending countdown ticks are removed so none runs after the fragment is destroyed.
        if(uiHandler!=null){
            uiHandler.removeCallbacksAndMessages(null);
        }
        uiHandler=null;
    }
    /**
     * Bound to the looper of the thread creating the fragment; the message callback returns false,
     * so the handler is only used to run posted runnables.
     */
    private Handler uiHandler=new Handler(Looper.myLooper(),RecordFragment::handleMessage);
    private static boolean handleMessage(Message msg) {
        return false;
    }
}
