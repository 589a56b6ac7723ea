/*
 * Base fragment for recording screens that asks for microphone and camera permissions, plus
 * storage permissions on older Android versions. The PermissionHelper built in onCreateView
 * reports back: success records that permissions are ready and calls the subclass's
 * onPermissionReady, and cancel shows a blocking dialog offering exit or app settings. Each
 * onResume schedules the subclass's checkPermissions on the main thread 300 ms later, and onStop
 * and onDestroy cancel that pending task. onStart calls onPermissionReady again whenever a grant
 * was recorded, so coming back to the screen re-enters the ready state. It also offers a shutter
 * sound and a simple message tip.
 */
package com.pelvovik.album;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.model.PermissionInfo;

import app.edit.ui.PermissionHelper;

import java.util.ArrayList;

import app.media.DialogUtils;
import app.media.TimeUtils;

public abstract class AbstractRecordFragment extends BaseFragment {
    // ==================== 权限相关 ====================
    /**
     * 权限操作类，用于请求相机、麦克风等权限
     */
    private PermissionHelper permissionHelper;

    /**
     * 提示权限的对话框，无权限时显示，引导用户去设置
     */
    protected Dialog permissionDialog;

    /**
     * 权限申请成功后置为 true，onStart() 时据此再次执行 onPermissionReady()
     */
    protected boolean permissionsPending = false;

    protected boolean skipResumeCheck = false;

    protected boolean startedFlag = false;

    // ==================== Handler & Runnable ====================
    /**
     * onResume() 后延迟执行的权限检查任务
     */
    private final Runnable permissionCheckTask = this::checkPermissions;

    /**
     * 主线程 Handler，用于延迟任务执行
     */
    protected Handler handler = new Handler(Looper.getMainLooper());


    // ==================== 抽象方法，子类实现 ====================

    /**
     * 子类必须实现：权限准备就绪后的处理逻辑
     */
    public abstract void onPermissionReady();

    /**
     * 子类必须实现：onResume() 后延迟 300ms 执行的检查逻辑
     */
    public abstract void checkPermissions();

    // ==================== 权限对话框处理 ====================
    private void dialogExit(DialogInterface dialogInterface, int i) {
        // The Exit button closes the whole host activity, not just this fragment, because
        // recording cannot go on without the permissions.
        requireActivity().finish();
    }

    private void dialogSettings(DialogInterface dialogInterface, int i) {
        // Opens this package's system settings page so the user can grant permissions by hand;
        // when they come back, onResume schedules checkPermissions again.
        TimeUtils.gotoAppSettings(requireContext(), requireActivity().getPackageName());
    }

    public final void showTip(String strTitle, String strTip) {
        DialogUtils.showMessage(requireContext(), strTitle, strTip, 0);
    }

    /**
     * 权限被拒绝后显示提示，并指引用户去应用设置
     */
    protected void showPermissionDialog() {
        // Any earlier dialog is dismissed first so at most one permission dialog is on screen and
        // the field always refers to the visible one.
        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }

        permissionDialog = DialogUtils.showAlertDialog(requireContext(),
                getString(R.string.dialog_tips),
                getString(R.string.permission_camera_error_p_allow),
                getString(R.string.exit), this::dialogExit,
                getString(R.string.setting), this::dialogSettings);

        // The dialog cannot be closed by back press or an outside tap, so the user must choose
        // either Exit or Settings.
        permissionDialog.setCancelable(false);
        permissionDialog.setCanceledOnTouchOutside(false);
    }

    // ==================== 生命周期 ====================

    /**
     * onCreateView 里新建 PermissionHelper，并记录日志
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The helper is created here, so requestPermissions must not be called before
        // onCreateView, or permissionHelper is still null.
        permissionHelper = new PermissionHelper(requireActivity(), this, new PermissionHelper.ResultListener() {

            @Override
            public void onCancel() {
                showPermissionDialog();
            }

            @Override
            public void onSuccess() {
                onPermissionGranted();
            }
        });
        Log.e(instanceTag, "onCreateView: " + this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * onDestroy 里移除 Handler 中的定时任务
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 移除定时任务
        handler.removeCallbacks(permissionCheckTask);
    }

    /**
     * onResume 延迟 300ms 执行权限检查任务
     */
    @Override
    public void onResume() {
        super.onResume();
        // The 300 ms delay lets the resume settle before the subclass checks permissions; onStop
        // removes this task if the fragment leaves first.
        handler.postDelayed(permissionCheckTask, 300L);
    }

    /**
     * onStart 里，如果 permissionsPending = true，执行权限就绪逻辑
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.e(instanceTag, "onStart: " + permissionsPending + " " + this);
        // permissionsPending stays true after a grant until requestPermissions clears it, so every
        // onStart after a success runs onPermissionReady again.
        if (permissionsPending) {
            skipResumeCheck = false;
            onPermissionReady();
        }
    }

    /**
     * onStop 里移除定时任务
     */
    @Override
    public void onStop() {
        super.onStop();
        // 移除定时任务
        handler.removeCallbacks(permissionCheckTask);
    }

    // ==================== 权限申请与处理 ====================

    /**
     * permissionHelper 权限申请成功后的回调，设置 permissionsPending = true 并触发 onPermissionReady
     */
    protected void onPermissionGranted() {
        // The flag is set before calling the subclass so that a later onStart repeats the ready
        // logic.
        permissionsPending = true;
        onPermissionReady();
    }

    /**
     * 请求录音、摄像头、存储等权限，根据系统版本动态添加项
     */
    public void requestPermissions() {
        // The pending flag is cleared at the start of each new request, so only a new success sets
        // it again.
        permissionsPending = false;
        ArrayList<PermissionInfo> arrayList = new ArrayList<>();
        arrayList.add(new PermissionInfo(R.drawable.ic_permission_audio, "android.permission.RECORD_AUDIO", getString(R.string.vemultitrack_permission_audio), getString(R.string.vemultitrack_permission_audio_memo)));
        arrayList.add(new PermissionInfo(R.drawable.ic_permission_camera, "android.permission.CAMERA", getString(R.string.vemultitrack_permission_camera), getString(R.string.vemultitrack_permission_camera_memo)));

        // WRITE_EXTERNAL_STORAGE is only requested below Android 10 (Q), and READ_EXTERNAL_STORAGE
        // only below Android 13 (TIRAMISU). On Android 11, for example, the list holds audio,
        // camera and read storage.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            arrayList.add(new PermissionInfo(R.drawable.ic_permission_storage, "android.permission.WRITE_EXTERNAL_STORAGE", getString(R.string.vemultitrack_permission_storage_write), getString(R.string.vemultitrack_permission_storage_write_memo)));
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            arrayList.add(new PermissionInfo(R.drawable.ic_permission_storage, "android.permission.READ_EXTERNAL_STORAGE", getString(R.string.vemultitrack_permission_storage), getString(R.string.vemultitrack_permission_storage_memo)));
        }
        permissionHelper.requestPermissions(arrayList, true);
    }


    /**
     * 播放相机快门声音
     */
    public final void playShutterSound() {
        try {
            AudioManager audioManager = (AudioManager) requireActivity().getSystemService(Context.AUDIO_SERVICE);
            // No sound plays when the notification stream volume is zero, so the shutter follows
            // the device's silent setting.
            if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
                MediaPlayer create = MediaPlayer.create(requireContext(), Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
                if (create != null) {
                    // Each player releases itself when playback ends, so a fresh player per shot
                    // does not keep the audio resource held. If create returns null, nothing
                    // plays.
                    create.setOnCompletionListener(MediaPlayer::release);
                    create.start();
                }
            }
        } catch (Exception e) {
            // Any failure while looking up audio or playing the sound is printed and swallowed, so
            // the caller's capture goes on.
            e.printStackTrace();
        }
    }

    /**
     * 关闭权限对话框（如果存在）
     */
    protected void dismissDialog() {
        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }
}
