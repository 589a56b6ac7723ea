/*
 * Control panel for a camera capture screen in a template album flow. It binds the cancel, delay,
 * flash, music, switch, filter, beauty, speed and record buttons and forwards taps to a
 * RecorderPanelListener supplied through setRecorder. Two activity-scoped ViewModels drive it. The
 * template media to replace decides whether capture is locked to photo, locked to video, or left
 * to the user. The recorded file list and the recording flag update the progress button, the time
 * label, the thumbnail strip and the delete and confirm buttons. In photo mode a saved file
 * triggers onSure at once; in video mode clips pile up until they are confirmed. A main-thread
 * handler hides the speed panel 3 seconds after its last use.
 */
package com.pelvovik.album;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.base.BaseV4Fragment;
import com.pelvovik.fragment.recorder.SaveFileAdapter;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.template.LockingType;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.ui.CustomMenuView;
import com.pelvovik.ui.ExtRadioGroup;
import com.pelvovik.vm.AlbumTemplateViewModel;
import com.vecore.base.lib.ui.ExtTextView;
import com.dalrivio.camera.ui.RecorderProgressViewNew;

import java.util.ArrayList;
import java.util.List;

import recorder.RecorderPanelListener;

public class RecorderFragment extends BaseV4Fragment {
    // ==================== 视图控件 ====================
    private ImageView musicButton;
    private RelativeLayout timeLayout;
    private TextView timeText;
    private LinearLayout topMenu, leftMenu, rightMenu;
    private CustomMenuView menuView;

    // 速度选择相关
    private LinearLayout speedLayout;
    private ImageView speedButton;
    /**
     * Speed multipliers indexed by radio position: index 0 gives 1/3x, index 2 gives normal 1x
     * speed, index 4 gives 3x.
     */
    private static final double[] speedValues = {1d / 3d, 1d / 2d, 1d, 2d, 3d};
    private ExtTextView musicText;

    // 保存文件相关
    private RecyclerView fileList;
    private SaveFileAdapter saveFileAdapter;
    private ImageView confirmButton;

    // 其他控件
    private RecorderProgressViewNew progressView;
    private View deleteView;
    private ImageView delayButton, flashButton;

    // ==================== 数据与状态 ====================
    private Handler menuHandler = new Handler(Looper.getMainLooper()) {
        // On the hide message the speed panel closes, and the speed toggle comes back only in
        // video mode (recordMode 1), because photo mode keeps the toggle hidden.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == hideSpeedWhat) {
                if (speedLayout != null)
                    speedLayout.setVisibility(View.GONE);

                if (speedButton != null)
                    if (recordMode == 1)
                        speedButton.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Message code for the delayed speed-panel hide. scheduleSpeedHide removes any queued copy
     * before sending, so only the latest timer fires.
     */
    private final int hideSpeedWhat = 100;

    // ==================== 回调 ====================
    private RecorderPanelListener recorderController;

    // ==================== ViewModel ====================
    private AlbumTemplateViewModel albumViewModel;
    private TemplateRecordViewModel templateViewModel;

    // ==================== 模式 ====================
    // lockingType：0 不锁定，1 锁定视频，2 锁定图片；recordMode：0 拍照，1 录像
    private int lockingType = 0, recordMode = 0;

    // ==================== 其他控制字段 ====================
    private int delaySeconds = 0;
    private double playbackSpeed = 1;
    /**
     * True when the media is unlocked but typed LockingNone_video. initMenuState then makes the
     * video tab (index 1) the default instead of photo.
     */
    private boolean noneVideoLocking = false;

    /**
     * Applies lockingType to the capture UI. It returns early while menuView is not yet bound.
     * Lock 2 forces photo with progress status 102, lock 1 forces video with status 101, and 0
     * builds a photo/video menu and applies the default tab through setRecordMode.
     */
    private void initMenuState() {
        Log.e(TAG, "initMenuStatue: " + this + " " + lockingType + " " + menuView);
        if (menuView == null)
            return;
        progressView.setTotalTime(templateViewModel.getMaxDuration());

        if (lockingType != 0) {
            menuView.setVisibility(View.GONE);
            if (lockingType == 2) {
                speedButton.setVisibility(View.GONE);
                recordMode = 0;
                progressView.setStatue(102);
            } else {
                recordMode = 1;
                speedButton.setVisibility(View.VISIBLE);
                progressView.setStatue(101);
            }
        } else {
            recordMode = 0;
            menuView.setVisibility(View.VISIBLE);
            ArrayList<String> menuItems = new ArrayList<>();
            menuItems.add(getString(R.string.select_camera_photo));
            menuItems.add(getString(R.string.select_camera_video));
            // For example, an unlocked LockingNone_video media gives defaultIndex 1, so the panel
            // opens in video mode with the speed toggle shown.
            int defaultIndex = noneVideoLocking ? 1 : 0;
            menuView.addMenu(menuItems, defaultIndex);
            menuView.setListener(this::onMenuSelected);
            setRecordMode(defaultIndex);
        }

        Log.e(TAG, "initMenuStatue: " + lockingType + " " + recordMode);
    }

    private void bindViews() {
        findView(R.id.menu_cancel).setOnClickListener(this::onCancelClick);
        delayButton = findView(R.id.menu_delay);
        delayButton.setOnClickListener(this::onDelayClick);
        flashButton = findView(R.id.menu_flash);
        flashButton.setOnClickListener(this::onFlashClick);
        musicButton = findView(R.id.menu_music);
        musicButton.setOnClickListener(this::onMusicClick);
        findView(R.id.menu_switch).setOnClickListener(this::onSwitchClick);

        menuView = findView(R.id.cmv_rec_photo);

        topMenu = findView(R.id.menu_top);
        leftMenu = findView(R.id.menu_left);
        rightMenu = findView(R.id.menu_right);
        timeLayout = findView(R.id.rl_time);
        timeText = findView(R.id.tv_time);

        speedLayout = findView(R.id.ll_speed);
        ExtRadioGroup speedGroup = findView(R.id.rg_speed);
        speedGroup.setListener(this::onSpeedChanged);
        musicText = findView(R.id.tv_music);
        musicText.setOnClickListener(this::onMusicTextClick);

        fileList = findView(R.id.rv_file);
        confirmButton = findView(R.id.btn_sure);
        confirmButton.setOnClickListener(this::onConfirmClick);

        fileList.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        saveFileAdapter = new SaveFileAdapter(Glide.with(this));
        fileList.setAdapter(saveFileAdapter);
        saveFileAdapter.setSaveListener(new SaveFileAdapter.SaveListener() {
            @Override
            public void onSelect(int position) {

            }

            @Override
            public void onDelete(int position) {
                // Deleting from the strip always removes the last recorded clip, whatever position
                // was tapped.
                templateViewModel.removeLast();
            }
        });

        //filter
        findView(R.id.menu_filter).setOnClickListener(this::onFilterClick);
        //beauty
        findView(R.id.menu_beauty).setOnClickListener(this::onBeautyClick);

        //speed
        speedButton = findView(R.id.menu_speed);
        speedButton.setOnClickListener(this::onSpeedToggle);

        progressView = findView(R.id.btnRecorder);
        progressView.setOnClickListener(this::onRecordClick);
    }

    private void onMenuSelected(int position) {
        setRecordMode(position);
    }

    private void onMusicClick(View view) {
        // Flips the shared busy flag. The busy observer, updateMusicIcon, then swaps the music
        // icon; postValue delivers the change on a later main-thread pass.
        templateViewModel.getBusy().postValue(!templateViewModel.getBusy().getValue());
    }

    private void onSwitchClick(View view) {
        recorderController.switchCamera();
    }

    private void onSpeedChanged(int checkedId) {
        // checkedId is used directly as an index into speedValues, so it must be 0..4; for
        // example, 3 sets 2x and the "speed on" icon.
        playbackSpeed = speedValues[checkedId];
        recorderController.setSpeed(playbackSpeed);
        // The comparison to 1x uses a 0.01 tolerance instead of exact double equality. Only 1d
        // reaches the "off" icon; 1/3 and 1/2 count as on.
        if (Math.abs(playbackSpeed - 1d) < 0.01)
            speedButton.setImageResource(R.drawable.btn_camera_speed_off);
        else
            speedButton.setImageResource(R.drawable.btn_camera_speed_on);
        // Each speed change restarts the 3-second auto-hide, so the panel stays open while the
        // user keeps adjusting it.
        scheduleSpeedHide();
    }

    private void onMusicTextClick(View view) {
        recorderController.removeMusic();
        musicText.setVisibility(View.GONE);
    }

    private void onConfirmClick(View view) {
        recorderController.onSure();
    }

    private void onFilterClick(View view) {
        recorderController.onFilter();
    }

    private void onBeautyClick(View view) {
        recorderController.onBeauty();
    }

    private void onSpeedToggle(View view) {
        if (speedLayout.getVisibility() == View.VISIBLE) {
            speedLayout.setVisibility(View.GONE);
            speedButton.setVisibility(View.VISIBLE);
        } else {
            speedLayout.setVisibility(View.VISIBLE);
            speedButton.setVisibility(View.GONE);
            scheduleSpeedHide();
        }
    }

    private void onRecordClick(View view) {
        // Passes true for photo mode (recordMode 0) and false for video, so the listener knows
        // which kind of capture to start.
        recorderController.onRecord(recordMode == 0);
    }

    private void onCancelClick(View view) {
        recorderController.onCancel();
    }

    private void onDelayClick(View view) {
        // Steps through the delays 0, 3, 5, 7 and back to 0. From 0, adding 2 gives 2, which is
        // raised to 3; from 7, adding 2 gives 9, which wraps to 0.
        delaySeconds += 2;
        if (delaySeconds > 7)
            delaySeconds = 0;
        else if (delaySeconds < 3)
            delaySeconds = 3;

        recorderController.setDelay(delaySeconds);

        if (delaySeconds == 3)
            delayButton.setImageResource(R.drawable.camera_delay_3);
        else if (delaySeconds == 5)
            delayButton.setImageResource(R.drawable.camera_delay_5);
        else if (delaySeconds == 7)
            delayButton.setImageResource(R.drawable.camera_delay_7);
        else
            delayButton.setImageResource(R.drawable.camera_delay_n);
    }

    private void onFlashClick(View view) {
        recorderController.switchFlash();
    }

    /**
     * Observer for the recorded paths. It refreshes the time label and strip, marks the album
     * state valid again when no clips remain, and disables recording once the listener reports the
     * recording complete.
     */
    private void onFileListChanged(List paths) {
        Log.e(TAG, "onCreateView: " + templateViewModel + " " + paths);
        updateProgress(templateViewModel.getTotalDuration());
        updateFileList(paths);
        if (paths == null || paths.size() == 0) {
            albumViewModel.getValidState().postValue(true);
        }
        progressView.setEnabled(!recorderController.isRecordComplete());
    }

    private void onRecordingChanged(Boolean recording) {
        Log.e(TAG, "onCreateView: getLiveRecordDuration:" + recording);
        // A null value is ignored. true starts the progress animation; false stops it at the
        // ViewModel's total recorded duration.
        if (recording != null) {
            if (recording)
                progressView.startProgress();
            else
                progressView.stopProgress(templateViewModel.getTotalDuration());
            progressView.setEnabled(!recorderController.isRecordComplete());
        }
    }

    private void onDeleteClick(View view) {
        templateViewModel.removeLast();
        // Recording stays disabled after a delete until the paths observer sets it again from
        // isRecordComplete.
        progressView.setEnabled(false);
    }

    private void refreshMenu() {
        initMenuState();
        progressView.reset();
    }

    private void onMediaChanged(ReplaceMedia media) {
        if (media != null) {
            // Maps the template's locking type: image lock becomes 2, video lock becomes 1, and
            // anything else becomes 0, which also records whether the media is a
            // LockingNone_video.
            lockingType = 0;
            if (media.getLockingType() == LockingType.LockingImage) {
                lockingType = 2;
            } else if (media.getLockingType() == LockingType.LockingVideo) {
                lockingType = 1;
            } else {
                lockingType = 0;
                noneVideoLocking = media.getLockingType() == LockingType.LockingNone_video;
            }
            Log.e(TAG, "onViewCreated: " + (media.getLockingType()));
            progressView.setEnabled(true);
            // A delay of 0 still defers refreshMenu to a later message on the view's queue, so it
            // does not run inside the observer callback.
            rootView.postDelayed(this::refreshMenu, 0);
        } else {
            // With no media to replace, capture is disabled and the delete, confirm, time and
            // progress displays are cleared.
            progressView.setEnabled(false);
            deleteView.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
            updateProgress(0);
            progressView.reset();
        }
    }

    private void updateMusicIcon(Boolean busy) {
        // The pressed icon is shown while busy is true; otherwise the normal icon.
        if (busy)
            musicButton.setImageResource(R.drawable.camera_music_p);
        else
            musicButton.setImageResource(R.drawable.camera_music_n);
    }

    public static RecorderFragment newInstance() {
        return new RecorderFragment();
    }

    private void scheduleSpeedHide() {
        menuHandler.removeMessages(hideSpeedWhat);
        menuHandler.sendEmptyMessageDelayed(hideSpeedWhat, 3000);
    }

    /**
     * Mode 0 is photo: the speed toggle is hidden and the progress status is 102. Mode 1 is video:
     * the toggle is shown, the status is 101, and the total time is reloaded. The speed panel is
     * closed in both cases.
     */
    private void setRecordMode(int mode) {
        recordMode = mode;
        speedLayout.setVisibility(View.GONE);
        if (mode == 0) {
            speedButton.setVisibility(View.GONE);
            progressView.setStatue(102);
        } else {
            speedButton.setVisibility(View.VISIBLE);
            progressView.setStatue(101);
            progressView.setTotalTime(templateViewModel.getMaxDuration());
        }
    }

    /**
     * Returns 0 when it closed an open speed panel and -1 when the panel was already hidden, so a
     * caller can tell whether anything was dismissed.
     */
    public int hideSpeedLayout() {
        if (speedLayout.getVisibility() == View.VISIBLE) {
            speedLayout.setVisibility(View.GONE);
            if (recordMode == 1)
                speedButton.setVisibility(View.VISIBLE);
            return 0;
        }

        return -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceData) {
        rootView = inflater.inflate(R.layout.vemutitrack_fragment_template_record_menu_layout, container, false);
        // Both ViewModels are taken from the activity, so this fragment shares their LiveData with
        // whatever else in the activity uses them. Observers are tied to the view lifecycle and
        // stop when the view is destroyed.
        albumViewModel = new ViewModelProvider(requireActivity()).get(AlbumTemplateViewModel.class);
        templateViewModel = new ViewModelProvider(requireActivity()).get(TemplateRecordViewModel.class);
        templateViewModel.getPaths().observe(getViewLifecycleOwner(), this::onFileListChanged);
        templateViewModel.getHasVideo().observe(getViewLifecycleOwner(), this::onRecordingChanged);
        deleteView = findView(R.id.ivDelete);
        deleteView.setOnClickListener(this::onDeleteClick);
        bindViews();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceData) {
        super.onViewCreated(v, savedInstanceData);
        // These observers are registered after bindViews has run, because onMediaChanged and
        // updateMusicIcon use progressView, deleteView, confirmButton and musicButton.
        albumViewModel.getReplaceMediaLive().observe(getViewLifecycleOwner(), this::onMediaChanged);
        templateViewModel.getBusy().observe(getViewLifecycleOwner(), this::updateMusicIcon);
    }

    public void updateProgress(int duration) {
        // The duration is in milliseconds, and the elapsed part is capped at the maximum when one
        // is set. For example, with a 15000 maximum, 16200 shows "15.0/15.0" and 4200 shows
        // "4.2/15.0". A zero or negative duration hides the label.
        if (duration > 0) {
            timeLayout.setVisibility(View.VISIBLE);
            String timeString = String.format("%.1f/%.1f",
                    (float) (templateViewModel.getMaxDuration() > 0 ? Math.min(templateViewModel.getMaxDuration(), duration) : duration) / 1000,
                    (float) (templateViewModel.getMaxDuration()) / 1000
            );
            timeText.setText(timeString);
            progressView.setProgress(duration);
        } else {
            timeLayout.setVisibility(View.GONE);
        }
    }

    public void setFlashEnabled(boolean enabled) {
        if (flashButton != null) {
            flashButton.setEnabled(enabled);
        }
    }

    public void setRecorder(RecorderPanelListener listener) {
        recorderController = listener;
    }

    /**
     * While recording, every surrounding control is hidden. When recording stops, the side menus
     * come back, the time label hides, the music label shows only if it has text, and the speed
     * toggle shows only in video mode. The strip, delete and confirm buttons are left to
     * updateFileList.
     */
    public void setRecording(boolean recording) {
        progressView.setRecording(recording);
        if (recording) {
            topMenu.setVisibility(View.GONE);
            leftMenu.setVisibility(View.GONE);
            rightMenu.setVisibility(View.GONE);
            speedLayout.setVisibility(View.GONE);
            speedButton.setVisibility(View.GONE);
            fileList.setVisibility(View.GONE);
            musicText.setVisibility(View.GONE);

            menuView.setVisibility(View.GONE);
            deleteView.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
        } else {
            topMenu.setVisibility(View.VISIBLE);
            leftMenu.setVisibility(View.VISIBLE);
            rightMenu.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.GONE);
            if (saveFileAdapter != null) {
                int len = saveFileAdapter.getItemCount();
            }
            if (musicText.getText() != null && !TextUtils.isEmpty(musicText.getText().toString()))
                musicText.setVisibility(View.VISIBLE);

            if (recordMode == 1)
                speedButton.setVisibility(View.VISIBLE);
        }
    }

    public void updateFileList(List<String> files) {
        // With no files the strip and its buttons hide, and the photo/video menu returns only when
        // the media is unlocked (lockingType 0). With files in photo mode, onSure fires at once.
        // In video mode the strip and delete button show, and confirm is enabled only once the
        // listener reports the recording complete.
        if (files == null || files.size() <= 0) {
            //not any files
            fileList.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
            if (lockingType == 0) {
                menuView.setVisibility(View.VISIBLE);
            }
            deleteView.setVisibility(View.GONE);
        } else {
            menuView.setVisibility(View.GONE);
            if (recordMode == 0) {
                recorderController.onSure();
                deleteView.setVisibility(View.GONE);
                confirmButton.setVisibility(View.GONE);
            } else {
                if (recorderController.isRecordComplete()) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
                deleteView.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.VISIBLE);
                saveFileAdapter.setFiles(files);
                fileList.setVisibility(View.VISIBLE);
            }
        }
    }
}
