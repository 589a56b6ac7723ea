/*
 * Runs a camera screen that records video clips or takes pictures through RecorderCore, keeping
 * user settings in a CameraViewModel whose observers push filter, beauty, zoom and camera changes
 * to the recorder. Touches, volume keys and countdowns call checkAndStartRecord, which toggles
 * recording, while the nested RecordCallback receives recorder events, sums clip lengths into
 * recordedDuration, stops a clip once a time limit passes and appends each finished clip to the
 * view model's media list. Completion first checks minimum durations, then returns one clip,
 * merges or lists several clips, or returns a picture, passing paths back in an Intent result.
 * Side panels share one function container and are closed through hideFunctionPanel. startPreview
 * must run setupCamera before initMenuAndReset creates menuFragment, which most later UI paths
 * use.
 */
package com.dalrivio.camera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.mnnkit.entity.HandGestureDetectionReport;
import com.vecore.BaseVirtual;
import com.vecore.Music;
import com.vecore.PlayerControl;
import com.vecore.VirtualAudio;
import com.vecore.VirtualVideo;
import com.vecore.base.lib.ui.PreviewFrameLayout;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.lib.utils.LogUtil;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;
import com.vecore.models.VideoConfig;
import com.vecore.models.VisualFilterConfig;
import com.vecore.recorder.api.IRecorderCallBackShot;
import com.vecore.recorder.api.RecorderConfig;
import com.vecore.recorder.api.RecorderCore;
import com.vecore.utils.Log;
import com.dalrivio.camera.R;
import com.dalrivio.camera.api.manager.CameraConfiguration;
import com.dalrivio.camera.api.manager.NetWorkConfiguration;
import com.dalrivio.camera.base.AbstractRecordActivity;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.fragment.beauty.BeautyFragment;
import com.dalrivio.camera.fragment.CameraMenuFragment;
import com.dalrivio.camera.fragment.CameraSettingFragment;
import com.dalrivio.camera.fragment.DelayFragment;
import com.dalrivio.camera.fragment.FilterGroupFragment;
import com.dalrivio.camera.fragment.MusicFragment;
import com.dalrivio.camera.fragment.ParticleFragment;
import com.dalrivio.camera.fragment.TemplateFragment;
import com.dalrivio.publik.model.particle.MideTorInfo;
import com.dalrivio.camera.model.PlayerController;
import com.dalrivio.camera.model.MusicInfo2;
import com.dalrivio.camera.ui.CameraConfig;
import app.editor.MediaUtils;
import com.pelvovik.ui.GlTouchView;
import com.dalrivio.camera.utils.StorageSpaceUtils;
import com.dalrivio.camera.utils.StoragePaths;
import com.dalrivio.camera.viewmodel.CameraViewModel;

import app.listener.LoadingListener;
import app.listener.ZoomController;

import event.EventManager;

import camera.effect.EffectOverlay;

import melrivan.MelriVanEntry;

import effect.FilterEffectHost;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import model.BeautyConfig;
import face.FacePoints;

import androidx.appcompat.app.AlertDialog;

/*
 * 功能：录制拍摄页面类
 */
public class RecorderActivity extends AbstractRecordActivity implements FilterEffectHost {
    private final String tag = "RecorderActivity";
    /**
     * Read from the "only_mode" extra with -1 as default, and handed to the menu through the
     * callback's getIndex.
     */
    private int onlyMode = -1;
    //onActivityResult 使用的请求码。
    private final int requestCode = 0x10a;
    private GlTouchView glTouchView;
    /**
     * Chooses the duration rules: 101 and 100 each have their own minimum and maximum, setIndex
     * assigns it from the menu, and pictureMode is true only when it is 102.
     */
    private int recordMode = 101;
    /**
     * Serves both as the preferences file name and as the key under which exitRecorder stores
     * which camera was in use.
     */
    private String prefsName = "ve_camera";

    /**
     * Set from recorder events through setRecording, and cleared by onRecordEnd,
     * onPermissionFailed and onStop.
     */
    private boolean isRecording;
    private CameraViewModel cameraViewModel;
    private CameraMenuFragment menuFragment;
    @Nullable
    private FilterGroupFragment filterGroupFragment;
    @Nullable
    private BeautyFragment beautyFragment;
    @Nullable
    private ParticleFragment particleFragment;
    @Nullable
    private TemplateFragment templateFragment;
    @Nullable
    private MusicFragment musicFragment;
    private CameraSettingFragment settingFragment;
    private DelayFragment delayFragment;
    private ZoomController zoomController;
    private RecordCallback recordCallback;
    private RelativeLayout cameraParentLayout;
    private PreviewFrameLayout previewLayout;
    private PlayerController gestureHelper;
    private MideTorInfo mideTorInfo;
    private String picturePath;
    //合并之后输出的视频路径。
    private String videoPath;

    private boolean saveToAlbum;
    private VirtualAudio virtualAudio;
    private TextView waitingText;
    private boolean pictureMode;
    /**
     * Seconds still to show; startCountdown sets it and countdownRunnable decrements it once per
     * tick.
     */
    private int countdownValue = 5;
    private boolean countdownRunning;
    private boolean editMode;
    private CameraConfiguration cameraConfiguration;
    /**
     * Taken from the configuration; onCreate uses it to pick the aspect or record mode, and the
     * template panel opens on start when MediaUtils.isTemplateType accepts it.
     */
    private int uiType = 0;
    private int mvMinTime;
    private int templateTime;
    private int mvMaxTime;
    /**
     * Passed to RecorderCore.startRecord for each new clip; the menu's setScale callback changes
     * it.
     */
    private double recordSpeed = 1.0;
    /**
     * When true, several clips are merged into one new file; when false, their paths are returned
     * as a list and videoPath is nulled.
     */
    private boolean multiMerge = true;
    private boolean multiSaveToAlbum;
    private boolean isTemplate;
    private SharedPreferences preferences;
    private boolean beautyEnabled;
    /**
     * Set by exitRecorder so onStop skips deciding between resuming and resetting the recorder.
     */
    private boolean exiting;
    /**
     * Set by onStop when a clip was running, so onRecordEnd knows to reset the recorder's prepared
     * state.
     */
    private boolean resumeRecordOnStart;
    /**
     * Both limits are in milliseconds; minTime 0 disables the minimum check, and maxTime 0 means
     * no limit of its own.
     */
    private int minTime;
    private int maxTime;
    /**
     * Total milliseconds of all finished clips; clip deletion subtracts from it and the progress
     * bar adds the running clip on top.
     */
    private int recordedDuration;
    /**
     * recordedDuration plus the running clip's elapsed time, as last seen by onGetRecordStatus;
     * isRecordTooShort and tryCompleteRecord test it.
     */
    private int currentDuration;
    private int screenWidth;
    /**
     * Reset to zero by resetRecordState and compared with screenWidth before a touch may start
     * recording.
     */
    private int pressCount;
    /**
     * When true, picture results are not set and finishing goes through onBackPressed; edit mode
     * forces it false.
     */
    private boolean singleMode;
    /**
     * Makes the green-screen toast appear at most once per activity instance.
     */
    private boolean showGreenScreenTip=true;
    /**
     * Keeps initMenuAndReset to a single run, since startPreview may be called again.
     */
    private boolean initialized;

    private ActivityResultLauncher activityResultLauncher;

    /**
     * Registering any click listener makes the container clickable, so taps on an open panel are
     * consumed here instead of reaching views below it.
     */
    private static void onFunctionClick(View view) {
        //不要去掉这段代码,这里是为了拦截 function层的点击事件
    }

    /**
     * The extras match what onCreate reads; "is_template" makes onGetRecordStatus stop recording
     * once the total reaches template_time.
     */
    public static Intent createTemplateIntent(Activity activity, int onlyMode, int templateTime) {
        Intent intent = new Intent(activity, RecorderActivity.class);
        intent.putExtra("is_template", true);
        intent.putExtra("only_mode", onlyMode);
        intent.putExtra("template_time", templateTime);
        return intent;
    }

    /**
     * Returns the gallery path, or null after a toast when the source file is missing or the
     * gallery copy can't be found; callers treat an empty result as failure.
     */
    private String saveImageToGallery(String oldFile) {
        if (!FileUtils.isExist(this, oldFile)) {
            Log.e(tag, "insertPicToGallery: file not found : " + oldFile);
            showToastById(R.string.file_not_found);
            return null;
        }
        String path = MediaUtils.insertToGallery(this, MediaUtils.createGalleryFile(this, oldFile));
        if (!FileUtils.isExist(this, path)) {
            Log.e(tag, "insertPicToGallery: save gallery failed : " + path);
            showToastById(R.string.save_file_failed);
        } else {
            return path;
        }
        return null;
    }

    /**
     * Compares currentDuration with the minimum of the current mode, lowering the bar by 500 ms
     * when minimum and maximum lie within 800 ms of each other. Example: minTime 3000 and maxTime
     * 3500 differ by 500, so 2600 ms is already long enough; with maxTime 10000 the bar stays at
     * 3000. A zero minimum, or any mode other than 100 and 101, is never too short.
     */
    private boolean isRecordTooShort() {
        if (recordMode == 101) {
            if (minTime == 0) {
                return false;
            }
            if (maxTime > 0 && Math.abs(minTime - maxTime) < 800) {
                return !(currentDuration >= minTime - 500);
            } else {
                return !(currentDuration >= minTime);
            }
        } else if (recordMode == 100) {
            if (mvMinTime == 0) {
                return false;
            }
            if (mvMaxTime > 0 && Math.abs(mvMinTime - mvMaxTime) < 800) {
                return !(currentDuration >= mvMinTime - 500);
            } else {
                return !(currentDuration >= mvMinTime);
            }
        }
        return false;
    }

    /**
     * 多个文件合成一个文件的回调
     */
    interface SaveCallback {
        void onFailure();

        void onSuccess(String videoFile);

        void onSuccess(ArrayList<String> resultObject);
    }

    /**
     * videoPath already holds the merge output set by prepareMerge, and that path is what the
     * success branch passes on.
     */
    private void notifyMergeResult(SaveCallback callback, int result) {
        //合成成功时清理（或保存到相册）各分段；合成失败时保留第一段，删除其余分段
        if (result >= BaseVirtual.RESULT_SUCCESS) {
            for (MediaObject mediaObject : Objects.requireNonNull(cameraViewModel.getMediaList().getValue())) {
                // With multiSaveToAlbum each segment goes to saveVideoToGallery instead of being
                // deleted.
                if (multiSaveToAlbum) {
                    saveVideoToGallery(mediaObject.getMediaPath());
                } else {
                    MediaUtils.deleteFile(mediaObject.getMediaPath());
                }
            }
            callback.onSuccess(videoPath);
        } else {
            for (MediaObject mediaObject : Objects.requireNonNull(cameraViewModel.getMediaList().getValue())) {
                // Segments are compared with equals against the list's first entry, which
                // finishWithFallback later returns.
                if (!mediaObject.equals(Objects.requireNonNull(cameraViewModel.getMediaList().getValue()).get(0))) {
                    MediaUtils.deleteFile(mediaObject.getMediaPath());
                }
            }
            callback.onFailure();
        }
    }

    /**
     * Zoom goes through the view model, whose observer onZoomLevelChanged forwards it to
     * zoomController.
     */
    private void setZoomValue(float value) {
        cameraViewModel.setZoom(value);
    }

    /**
     * Tap-to-focus is sent only after onCamera reported the camera ready and only for the back
     * camera.
     */
    private void focusCamera(int x, int y) {
        if (cameraReady && !RecorderCore.isFaceFront()) {
            RecorderCore.cameraFocus(x, y, null);
        }
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        exitRecorder();
    }

    private static void onCancelExit(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Observer on the aspect mode; while menuFragment is still null the value set in onCreate
     * restarts nothing, because startPreview builds the first preview.
     */
    private void onModeChanged(Integer mode) {
        if (menuFragment != null) {
            restartPreview();
        }
    }

    /**
     * Observer on the front-camera value; the touch view is told about the camera change.
     */
    private void onBeautyChanged(Boolean enabled) {
        if (glTouchView != null) {
            glTouchView.onCameraChanged();
        }
    }

    private void onZoomLevelChanged(Float level) {
        zoomController.setZoom(level);
    }

    private void onLineEnableChanged(Boolean enabled) {
        if (glTouchView != null) {
            glTouchView.setEnableLine(enabled);
        }
    }

    /**
     * Callback of activityResultLauncher: any returned result rebuilds the preview and, with no
     * clips, the menu's maximum duration.
     */
    private void onResultReturned(ActivityResult result) {
        refreshPreview();
    }

    private void onFilterSelected() {
        hideFunctionPanel();
    }

    private void onParticleSelected(FacePoints facePoints) {
        if (particleFragment != null) {
            particleFragment.onFacePoints(facePoints);
        }
    }

    private void onHandGesture(HandGestureDetectionReport handGestureDetectionReport) {
        if (particleFragment != null) {
            particleFragment.onHandReport(handGestureDetectionReport);
        }
    }

    /**
     * Reached only through checkAndStartRecord, after the space and permission checks; stopping
     * here passes false so the finished clip does not complete the session.
     */
    private void toggleRecord() {
        if (!isRecording) {
            startRecordingNow();
        } else {
            stopRecord(false);
            menuFragment.setRecordingUi(false);
        }
    }

    /**
     * Touches views, so callbacks from other threads go through postRecordingState.
     */
    private void setRecording(Boolean b) {
        this.isRecording = b;
        menuFragment.setRecordingState(isRecording);
    }

    /**
     * Clearing first keeps at most the view model's current music attached; with no music the
     * recorder is left without any.
     */
    private void applyMusic() {
        Music music = cameraViewModel.getMusic().getValue();
        RecorderCore.clearMusic();
        if (music != null) {
            RecorderCore.addMusic(music);
        }
    }


    /**
     * Created once and reused; the listener reads and writes the BeautyConfig held by
     * gestureHelper, and keepLevels runs on every show.
     */
    private void showBeautyFragment() {
        //美容
        if (beautyFragment == null) {
            beautyFragment = BeautyFragment.newInstance();
            beautyFragment.setBeautyListener(new BeautyFragment.BeautyListener() {
                @Override
                public BeautyConfig getConfig() {
                    return gestureHelper.getBeautyConfig();
                }

                @Override
                public void setConfig(BeautyConfig config) {
                    gestureHelper.setBeautyConfig(config);
                }

                @Override
                public void onSure() {
                    hideFunctionPanel();
                }

                @Override
                public void onCancel() {
                    hideFunctionPanel();
                }
            });
        }
        beautyFragment.keepLevels();
        beautyFragment.setPlayerController(gestureHelper);
        showFragment(beautyFragment);
    }

    /**
     * A new panel is built each time and, on selection or confirm, removed and set to null, so
     * onBackPressed and onActivityResult stop routing to it.
     */
    private void showMusicFragment() {
        //获取网络配置
        NetWorkConfiguration networkConfiguration = MelriVanEntry.getInstance().getNetWorkConfiguration();
        musicFragment = MusicFragment.newInstance(networkConfiguration.mTypeUrl, networkConfiguration.mSoundUrl);
        musicFragment.setMusicListener(new MusicFragment.MusicListener() {
            @Override
            public void onMusicSelected(MusicInfo2 musicPath) {
                if (menuFragment != null) {
                    menuFragment.setMusicInfo(musicPath);
                }
                hideFunctionPanel();
                removeFragment();
            }

            @Override
            public void onSure() {
                hideFunctionPanel();
                removeFragment();
            }

            private void removeFragment() {
                if (musicFragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(musicFragment).commitAllowingStateLoss();
                    musicFragment = null;
                }
            }
        });
        showFragment(musicFragment);
    }

    private void showSettingFragment() {
        //设置
        settingFragment = CameraSettingFragment.newInstance();
        settingFragment.setSettingChangeListener(new CameraSettingFragment.SettingChangeListener() {
            @Override
            public void onSettingChanged(boolean isReset) {
                if (isReset) {
                    previewPrepared = false;
                    refreshPreview();
                } else {
                    refreshMenuState();
                }
                hideFunctionPanel();
                removeFragment();
            }

            private void removeFragment() {
                if (settingFragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(settingFragment).commitAllowingStateLoss();
                    settingFragment = null;
                }
            }
        });
        showFragment(settingFragment);
    }

    /**
     * Reached from the complete button, from the time limits in onGetRecordStatus and from the
     * template time. While recording it calls stopRecord(true) unless the clip is too short, so
     * onRecordEnd goes on to tryCompleteRecord; when idle it completes at once.
     */
    private void recordOrStop() {
        //到达最大时间了||点击屏幕完成
        if (isRecording) {
            //正在录制：先检查最短时长
            if (recordMode == 101) {
                if (!pictureMode) {
                    if (isRecordTooShort()) {
                        String tip = getString(R.string.camera_min_limit_text, String.valueOf(minTime / 1000));
                        showToast(tip);
                        return;
                    }
                }
            } else if (recordMode == 100) {
                if (isRecordTooShort()) {
                    String tip =
                            getString(R.string.camera_min_limit_text, String.valueOf(mvMinTime / 1000));
                    showToast(tip);
                    return;
                }
            }
            stopRecord(true);
        } else {
            //未在录制：直接尝试完成
            tryCompleteRecord();
        }
    }

    /**
     * The listener is replaced on every call so getDuration reports the latest time argument even
     * when the panel is reused.
     */
    private void showDelayFragment(int time) {
        //定时
        if (delayFragment == null) {
            delayFragment = DelayFragment.newInstance();
        }
        delayFragment.setListener(new DelayFragment.DelayListener() {

            @Override
            public int getDuration() {
                return time;
            }

            @Override
            public void onDelayConfirmed(int time, int maxTime) {
                //修改拍摄最大时间
                RecorderActivity.this.maxTime = maxTime;
                //隐藏当前Fragment
                hideFunctionPanel();
                startCountdown(time);
            }
        });
        showFragment(delayFragment);
    }

    /**
     * Example: clips of 2000 and 1500 ms give recordedDuration 3500; deleting the last sets it,
     * the recorder's record time, currentDuration and the progress bar to 2000. With no clips
     * nothing happens.
     */
    private void deleteLastClip() {
        //若已经有一段视频，删除上次拍摄的一段
        if (Objects.requireNonNull(cameraViewModel.getMediaList().getValue()).size() > 0) {
            MediaObject mediaObject = cameraViewModel.removeLastMedia();
            recordedDuration -= MediaUtils.toMillis(mediaObject.getDuration());
            StoragePaths.deleteFile(mediaObject.getMediaPath());
            RecorderCore.setRecordTime(recordedDuration);
            currentDuration = recordedDuration;
            menuFragment.onRecordProgress(recordedDuration);
        }
    }

    /**
     * The menu's maximum duration is recomputed only while no clip exists.
     */
    private void refreshMenuState() {
        if (menuFragment != null && Objects.requireNonNull(cameraViewModel.getMediaList().getValue()).size() == 0) {
            menuFragment.refreshMaxDuration();
        }
    }

    private void showFilterFragment() {
        //滤镜
        if (filterGroupFragment == null) {
            filterGroupFragment =
                    FilterGroupFragment.newInstance(MelriVanEntry.getInstance().getNetWorkConfiguration(), true);
            filterGroupFragment.setOnFilterClickListener(this::onFilterSelected);
        }
        showFragment(filterGroupFragment);
    }

    /**
     * Face and hand listeners are attached to gestureHelper only when the panel is first created,
     * and forward detections to it.
     */
    private void showParticleFragment() {
        if (particleFragment == null) {
            particleFragment = ParticleFragment.newInstance();
            particleFragment.setDetectorListener(new ParticleFragment.DetectorListener() {

                @Override
                public void onSure() {
                    hideFunctionPanel();
                }

                @Override
                public void setHandDetectEnabled(boolean isHand) {
                    gestureHelper.setHandDetect(isHand);
                }

                @Override
                public void setFaceDetectEnabled(boolean isFace) {
                    gestureHelper.setFaceDetect(isFace);
                }
            });
            gestureHelper.setFaceListener(this::onParticleSelected);
            gestureHelper.setHandListener(this::onHandGesture);
        }
        showFragment(particleFragment);
    }

    /**
     * The gallery copy runs before the result is built, so a saved merge returns the gallery path,
     * and only when the merged file exists and saveToAlbum is set.
     */
    private void finishWithResult(ArrayList<String> resultObject) {
        if (FileUtils.isExist(this, videoPath) && saveToAlbum) {
            //需要把合成的视频保存到相册
            videoPath = saveVideoToGallery(videoPath);
        }
        if (editMode) {
            finishEditResult(resultObject);
        } else {
            Intent result = new Intent();
            result.putExtra("intent_key_picture_path", picturePath);
            result.putExtra("intent_key_video_path", videoPath);
            if (resultObject != null && resultObject.size() > 0) {
                result.putStringArrayListExtra("intent_key_video_list_path", resultObject);
            }
            putEditModeExtra(result);
            setResult(Activity.RESULT_OK, result);
            exitRecorder();
        }
    }

    /**
     * On failure notifyMergeResult kept the first clip, and finishWithFallback returns that clip's
     * path.
     */
    private void saveAndFinish() {
        prepareMerge(new SaveCallback() {
            @Override
            public void onFailure() {
                finishWithFallback(null);
            }

            @Override
            public void onSuccess(String videoFile) {
                finishWithResult((ArrayList<String>) null);
            }

            @Override
            public void onSuccess(ArrayList<String> resultObject) {
                finishWithResult(resultObject);
            }
        });
    }

    /**
     * picturePath already holds the gallery copy when onScreenShot made one. In
     * single mode no result is set; the page leaves through onBackPressed.
     */
    private void finishWithPicture() {
        if (editMode) {
            finishEditResult(null);
        } else if (!singleMode) {
            Intent result = new Intent();
            result.putExtra("intent_key_picture_path", picturePath);
            setResult(Activity.RESULT_OK, result);
            finish();
        } else {
            onBackPressed();
        }
    }

    /**
     * The single clip's path becomes videoPath; an empty path ends nothing.
     */
    private void finishWithSingleVideo() {
        videoPath = Objects.requireNonNull(cameraViewModel.getMediaList().getValue()).get(0).getMediaPath();
        if (!TextUtils.isEmpty(videoPath)) {
            finishWithResult(null);
        }
    }

    /**
     * Edit mode points videoPath at the first clip before finishEditResult; otherwise the first
     * clip's path is returned directly, or onBackPressed runs in single mode.
     */
    private void finishWithFallback(ArrayList<String> resultObject) {
        if (editMode) {
            videoPath = Objects.requireNonNull(cameraViewModel.getMediaList().getValue()).get(0).getMediaPath();
            finishEditResult(resultObject);
        } else {
            if (!singleMode) {
                Intent intent = new Intent();
                intent.putExtra("intent_key_picture_path", picturePath);
                intent.putExtra("intent_key_video_path", Objects.requireNonNull(cameraViewModel.getMediaList().getValue()).get(0).getMediaPath());
                putEditModeExtra(intent);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                onBackPressed();
            }
        }
    }

    /**
     * The flag is true only when recording in mode 100.
     */
    private void putEditModeExtra(Intent intent) {
        intent.putExtra("intent_key_use_mv_edit", recordMode==100);
    }


    private void onCompleteClick() {
        recordOrStop();
    }

    /**
     * The argument is ignored; all three values are read again so a change to any one reapplies
     * the full set. Each must already hold a value, or requireNonNull throws.
     */
    private void applyBeautyConfig(Float aFloat) {
        VisualFilterConfig.SkinBeauty skinBeauty =
                new VisualFilterConfig.SkinBeauty()
                        .setBeauty(Objects.requireNonNull(cameraViewModel.getBeauty().getValue()))
                        .setWhitening(Objects.requireNonNull(cameraViewModel.getWhitening().getValue()))
                        .setRuddy(Objects.requireNonNull(cameraViewModel.getRuddy().getValue()));
        RecorderCore.enableBeauty(skinBeauty);
    }

    /**
     * Every panel is placed in the same functionFragment container, so showing one replaces the
     * previous one.
     */
    private void showFragment(BaseFragment fragment) {
        replaceFragment(R.id.functionFragment, fragment, false);
    }

    /**
     * In picture mode a release takes the picture. Otherwise it stops only after a long press:
     * with lastPressTime at t, a release before the long-press timeout leaves the clip running, so
     * a tap starts recording and a later action stops it.
     */
    private void onPressRelease() {
        if (pictureMode) {
            //拍照模式拍照结束
            takePicture(cameraViewModel.getAspectMode().getValue());
        } else {
            //结束拍摄的条件：
            //1.长按拍摄时，长按结束。
            //2.短按拍摄结束时
            if (SystemClock.uptimeMillis() - lastPressTime > ViewConfiguration.getLongPressTimeout()) {
                if (isRecording) {
                    stopRecord(false);
                }
            }
        }
    }

    /**
     * Uptime of the last press that tried to start recording; it drives the one-second touch
     * debounce and the long-press test.
     */
    long lastPressTime = 0;

    /**
     * Created once with mideTorInfo; updateInitialTemplate runs on each show, and the callback
     * lets the panel reset particles and auto-apply for template UI types.
     */
    private void showTemplateFragment() {
        if (templateFragment == null) {
            templateFragment = TemplateFragment.newInstance(MelriVanEntry.getInstance().getNetWorkConfiguration(), mideTorInfo);
            templateFragment.setCallback(new TemplateFragment.TemplateCallback() {
                @Override
                public void onTemplateReady() {
                    if (particleFragment != null) {
                        particleFragment.resetParticles();
                    }
                }

                @Override
                public PlayerController getPlayerController() {
                    return gestureHelper;
                }

                @Override
                public boolean shouldAutoApply() {
                    return MediaUtils.isTemplateType(uiType);
                }

                @Override
                public void onSure() {
                    hideFunctionPanel();
                }
            });
        }
        templateFragment.updateInitialTemplate(mideTorInfo);
        showFragment(templateFragment);
    }

    private void refreshPreview() {
        setupCamera();
        refreshMenuState();
    }

    /**
     * Returns true only when a visible panel was actually hidden, which the menu reads through
     * isEditable; the bottom menu is shown again either way.
     */
    private boolean hideFunctionPanel() {
        boolean result = false;
        if (currentFragment instanceof ParticleFragment) {
            //隐藏粒子
            ((ParticleFragment) currentFragment).hideParticleView();
        }
        menuFragment.setBottomHidden(false);
        View functionFragment = findView(R.id.functionFragment);
        if (functionFragment.getVisibility() == View.VISIBLE) {
            functionFragment.setVisibility(View.GONE);
            result = true;
        }
        return result;
    }

    /**
     * For template UI types the template panel is attached so it can load, then its container is
     * hidden at once.
     */
    private void initMenuAndReset() {
        initialized = true;
        setupMenuFragment();
        resetRecordState();
        if (MediaUtils.isTemplateType(uiType)) {
            showTemplateFragment();
            View functionFragment = findView(R.id.functionFragment);
            functionFragment.setVisibility(View.GONE);
        }
    }

    /**
     * The clip count picks the ending: one clip, several to merge or list, or none, meaning a
     * picture.
     */
    private void finishRecording() {
        if (Objects.requireNonNull(cameraViewModel.getMediaList().getValue()).size() == 1) {
            finishWithSingleVideo();
        } else if (Objects.requireNonNull(cameraViewModel.getMediaList().getValue()).size() > 1) {
            saveAndFinish();
        } else {
            finishWithPicture();
        }
    }


    /**
     * Called from onStop; the clip is stopped without completing the session.
     */
    private void pauseRecordOnStop() {
        if (isRecording) {
            stopRecord(false);
        }
    }

    /**
     * Writes to videoPath, so prepareMerge assigns a fresh path first.
     */
    private void mergeClips(AbstractRecordActivity.MergeCallback callback) {
        mergeVideos(Objects.requireNonNull(cameraViewModel.getMediaList().getValue()), null, videoPath, callback);
    }

    private void postRecordingState(Boolean b) {
        runOnUiThread(() -> setRecording(b));
    }

    /**
     * The stored value is the negation of isFaceFront, and onCreate negates it again. Example:
     * front camera active, false stored, front camera restored. The finishing flag is raised only
     * around finish and recorder release.
     */
    private void exitRecorder() {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(prefsName, !RecorderCore.isFaceFront());
        edit.apply();

        finishing = true;
        exiting = true;
        finish();
        //结束录制相机预览
        RecorderCore.resetPrepared();
        RecorderCore.onDestory();
        finishing = false;
    }

    /**
     * Each clip gets a new file path, and onRecordEnd reads videoPath to measure and add the clip,
     * so it must not change before that event. Music is attached here only when getMusicState
     * holds no value; a failing start is only logged and the UI stays idle.
     */
    private void startRecordingNow() {
        videoPath = StoragePaths.newVideoFilePath();
        RecorderCore.setOrientation(0);
        try {
            if (cameraViewModel.getMusicState().getValue() == null) {
                applyMusic();
            }
            RecorderCore.startRecord(videoPath, null, recordSpeed);
            if (menuFragment != null) {
                menuFragment.setRecordingUi(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops ticks, hides the number and releases the countdown sound, in any order of state.
     */
    private void stopCountdown() {
        countdownRunning = false;
        handler.removeCallbacks(countdownRunnable);
        waitingText.setVisibility(View.GONE);
        releaseDelayAudio();
    }

    /**
     * Ignored while a countdown or a clip is running. For three seconds the sound is cut to its
     * last 3.2 s so it ends with the count. Ticks begin only once the sound is prepared; if the
     * sound can't be created they begin at once without it.
     */
    private void startCountdown(int time) {
        if (countdownRunning || isRecording) {
            return;
        }
        countdownRunning = true;
        countdownValue = time;
        //加载倒计时音效

        try {
            File audio = new File(StoragePaths.getAssetDir(), "camera_delay.mp3");
            if (!audio.exists()) {
                //assets的相对路径,绝对路径
                CoreUtils.assetRes2File(getAssets(), "camera_delay.mp3", audio.getAbsolutePath());
            }
            Music music = BaseVirtual.createMusic(audio.getPath());
            music.setFadeInOut(0, 0);
            if (time == 3) {
                music.setTimeRange(music.getDuration() - 3.2f, music.getDuration());
            }
            virtualAudio = new VirtualAudio(this);
            virtualAudio.addMusic(music);
            virtualAudio.setOnPlaybackListener(new PlayerControl.PlayerListener() {
                @Override
                public void onPlayerPrepared() {
                    virtualAudio.start();
                    waitingText.setVisibility(View.VISIBLE);
                    handler.post(countdownRunnable);
                }

                @Override
                public void onPlayerCompletion() {

                }

                @Override
                public void onGetCurrentPosition(float position) {

                }
            });
            virtualAudio.build();
        } catch (InvalidArgumentException e) {
            virtualAudio = null;
            e.printStackTrace();
            waitingText.setVisibility(View.VISIBLE);
            handler.post(countdownRunnable);
        }
    }

    /**
     * With merging on, a new output path is assigned before merging; otherwise each clip path, or
     * its gallery copy, is listed, videoPath is nulled, and the callback runs synchronously.
     */
    private void prepareMerge(SaveCallback callback) {
        if (multiMerge) {
            videoPath = StoragePaths.newVideoFilePath();
            mergeClips(result -> notifyMergeResult(callback, result));
        } else {
            ArrayList<String> resultObjects = new ArrayList<>();
            for (MediaObject mediaObject : Objects.requireNonNull(cameraViewModel.getMediaList().getValue())) {
                String path = mediaObject.getMediaPath();
                if (multiSaveToAlbum) {
                    path = saveVideoToGallery(path);
                }
                resultObjects.add(path);
            }
            videoPath = null;
            callback.onSuccess(resultObjects);
        }
    }

    /**
     * Safe to call repeatedly because the field is nulled after stop and reset.
     */
    private void releaseDelayAudio() {
        if (virtualAudio != null) {
            virtualAudio.stop();
            virtualAudio.reset();
            virtualAudio = null;
        }
    }

    /**
     * Zero; the countdown ends once countdownValue drops below one.
     */
    private final int initialFlag = 0;
    /**
     * Each run shows the current number, re-posts itself one second later and decrements. Example
     * with 3: it shows 3, 2 and 1, and the fourth run sees 0, stops the countdown and takes a
     * picture or starts recording. Clearing countdownRunning ends the chain.
     */
    private final Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (!countdownRunning) {
                return;
            }
            if (countdownValue < initialFlag+1) {
                stopCountdown();
                synchronized (RecorderActivity.this) {
                    if (pictureMode) {
                        takePicture(cameraViewModel.getAspectMode().getValue());
                    } else {
                        checkAndStartRecord();
                    }
                }
            } else {
                waitingText.setText(Integer.toString(countdownValue));
                ScaleAnimation inAnimation = new ScaleAnimation(1f, 2f, 1f, 2f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                inAnimation.setDuration(500);
                waitingText.startAnimation(inAnimation);
                handler.postDelayed(countdownRunnable, 1000);
                countdownValue--;
            }
        }
    };

    /**
     * beautyEnabled is read back from the recorder here so the next setupCamera passes the current
     * state into RecorderConfig.
     */
    private void resetRecordState() {
        pressCount = 0;
        recordedDuration = 0;
        Objects.requireNonNull(cameraViewModel.getMediaList().getValue()).clear();
        menuFragment.setDeleteEnabled(false);
        isRecording = false;
        beautyEnabled = RecorderCore.isBeautyEnabled();
        menuFragment.resetProgressView();
    }

    /**
     * autoFinish is stored on the callback before stopping so onRecordEnd knows whether to
     * complete the session; music added in startRecordingNow is cleared again.
     */
    private void stopRecord(boolean autoFinish) {
        if (isRecording) {
            recordCallback.setAutoFinish(autoFinish);
            RecorderCore.stopRecord();
            if (cameraViewModel.getMusicState().getValue() == null) {
                RecorderCore.clearMusic();
            }
        }
    }

    /**
     * 直接退出，取消所有修改
     */
    private void cancelAndExit() {
        setResult(10);
        finish();
    }

    /**
     * Clears readiness flags and clips before startPreview so setupCamera prepares a fresh
     * recorder.
     */
    private void restartPreview() {
        cameraReady = false;
        previewPrepared = false;
        RecorderCore.resetPrepared();
        resetRecordState();
        startPreview();
    }

    /**
     * Picture mode returns only the picture path; otherwise the video path and, when non-empty,
     * the clip list.
     */
    private void finishEditResult(ArrayList<String> resultObject) {
        Intent intent = new Intent();
        if (pictureMode) {
            intent.putExtra("intent_key_picture_path", picturePath);
        } else {
            intent.putExtra("intent_key_video_path", videoPath);
            if (resultObject != null && resultObject.size() > 0) {
                intent.putStringArrayListExtra("intent_key_video_list_path", resultObject);
            }
        }
        putEditModeExtra(intent);
        setResult(Activity.RESULT_OK, intent);
        exitRecorder();
    }


    /*
     * 录制或拍照完成后的收尾：先检查时长，再输出结果。
     * */
    private void tryCompleteRecord() {
        if (recordMode == 101) {
            if (!pictureMode) {
                if (isRecordTooShort()) {
                    String tip =
                            getString(R.string.camera_min_limit_text, String.valueOf(minTime / 1000));
                    showToast(tip);
                    return;
                }
            }
        } else if (recordMode == 100) {
            if (isRecordTooShort()) {
                String tip = getString(R.string.camera_min_limit_text, String.valueOf(mvMinTime / 1000));
                showToast(tip);
                return;
            }
        }
        if (!isTemplate) {
            if ((recordMode == 100 || recordMode == 101)) {
                if (currentDuration < 800) {
                    showToast(getString(R.string.camera_min_limit_text, String.valueOf(0.8)));
                    return;
                }
            }
        }
        finishRecording();
    }

    /**
     * Aspect mode 4 anchors the preview at the top, others center it. The config is pushed on
     * every call, but prepare, the zoom handler and mute are set only while previewPrepared is
     * false.
     */
    private void setupCamera() {
        if (cameraParentLayout == null) {
            cameraParentLayout = (RelativeLayout) findView(R.id.cameraParentLayout);
            previewLayout = (PreviewFrameLayout) findView(R.id.cameraPreviewLayout);
        }
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int mode = cameraViewModel.getAspectMode().getValue();
        if (mode == 4) {
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        } else {
            layoutParams.gravity = Gravity.CENTER;
        }
        previewLayout.setLayoutParams(layoutParams);

        float ratio = MediaUtils.getAspectRatio(mode, this);
        previewLayout.setAspectRatio(ratio);
        BaseVirtual.Size size = CameraConfig.getVideoSize(mode);

        RecorderConfig config = new RecorderConfig();
        config.setVideoSize(size.getWidth(), size.getHeight())
                .setVideoFrameRate(cameraConfiguration.getRecordVideoFrameRate())
                .setVideoBitrate(CameraConfig.getBitrate() * 1000)
                .setEnableFront(cameraViewModel.getFrontCamera().getValue())
                .setEnableBeautify(beautyEnabled)
                .setBeauitifyLevel(5)
                .setKeyFrameTime(cameraConfiguration.recordVideoKeyFrameTime);

        String whiteBalance = cameraViewModel.getWhiteBalance().getValue();
        if (!TextUtils.isEmpty(whiteBalance)) {
            config.setWhiteBalance(whiteBalance);
        }
        config.setEnableFront(cameraViewModel.getFrontCamera().getValue());
        //设置相机配置
        RecorderCore.setRecorderConfig(config);
        RecorderCore.setMicFactor(CameraConfig.getMicFactor());
        if (!previewPrepared) {
            recordCallback = new RecordCallback();
            previewPrepared = true;
            RecorderCore.prepare(cameraParentLayout, recordCallback);
            RecorderCore.setCameraZoomHandler(zoomController);
            RecorderCore.setMute(cameraConfiguration.audioMute);
        }
    }

    /**
     * The menu callback's methods map to actions by their bodies: reset opens music, show switches
     * camera, hide opens filters, undo beauty, redo settings, commit templates, play particles,
     * setDuration the delay panel, and clear cancels and exits.
     */
    private void setupMenuFragment() {
        if (menuFragment == null) {
            menuFragment = CameraMenuFragment.newInstance();
            menuFragment.setCallback2(new EffectOverlay() {
                @Override
                public void reset() {
                    showMusicFragment();
                }

                // A null path, or one that createMusic rejects, stores null and clears the
                // recorder's music.
                @Override
                public void onMusicChanged(String path) {
                    Music music = null;
                    if (path != null) {
                        try {
                            music = BaseVirtual.createMusic(path);
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                    cameraViewModel.getMusic().setValue(music);
                    if (music == null) {
                        RecorderCore.clearMusic();
                    } else {
                        // With getMusicState holding a value the music is attached now; otherwise
                        // startRecordingNow attaches it per clip.
                        if (cameraViewModel.getMusicState().getValue() != null) {
                            applyMusic();
                        }
                    }
                }

                @Override
                public void show() {
                    switchCamera();
                }

                @Override
                public void hide() {
                    //滤镜
                    showFilterFragment();
                }

                @Override
                public void setScale(double speed) {
                    setRecordSpeed(speed);
                }

                @Override
                public void undo() {
                    showBeautyFragment();
                }

                @Override
                public void redo() {
                    showSettingFragment();
                }

                @Override
                public boolean isEditable() {
                    return hideFunctionPanel();
                }

                @Override
                public void commit() {
                    showTemplateFragment();
                }

                @Override
                public int getIndex() {
                    return RecorderActivity.this.onlyMode;
                }

                @Override
                public int getCount() {
                    return Objects.requireNonNull(cameraViewModel.getMediaList().getValue()).size();
                }

                @Override
                public void clear() {
                    cancelAndExit();
                }

                @Override
                public GlTouchView getTouchView() {
                    return glTouchView;
                }

                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    // A down event starts or stops recording at most once per second in video
                    // mode; the method returns false so the event is not consumed here.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            if (!pictureMode) {
                                //距上次按下不足1秒则忽略
                                if (SystemClock.uptimeMillis() - lastPressTime < 1000) {
                                    break;
                                }
                                if (pressCount < screenWidth) {
                                    lastPressTime = SystemClock.uptimeMillis();
                                    checkAndStartRecord();
                                }
                            }
                        }
                        break;
                        case MotionEvent.ACTION_UP: {
                            //触摸结束
                            onPressRelease();
                        }
                        break;
                    }
                    return false;
                }

                @Override
                public void play() {
                    showParticleFragment();
                }

                // pictureMode follows the index, being true only for 102.
                @Override
                public void setIndex(int index) {
                    recordMode = index;
                    pictureMode = recordMode == 102;
                }

                @Override
                public void onCancel() {
                    RecorderActivity.this.onBackPressed();
                }

                @Override
                public void onComplete() {
                    onCompleteClick();
                }

                @Override
                public void onDelete() {
                    deleteLastClip();
                }

                @Override
                public void setDuration(int duration) {
                    showDelayFragment(duration);
                }
            });
        }
        loadFragment(R.id.menuFragment, menuFragment);
    }

    private void initViews() {
        //根布局
        findView(R.id.functionFragment).setOnClickListener(RecorderActivity::onFunctionClick);
        // Compared with pressCount before a touch may start recording.
        screenWidth = CoreUtils.getMetrics(this).widthPixels;

        cameraParentLayout = (RelativeLayout) findView(R.id.cameraParentLayout);
        //拍摄预览图
        previewLayout = (PreviewFrameLayout) findView(R.id.cameraPreviewLayout);

        glTouchView = (GlTouchView) findView(R.id.glTouch);
        //设置聚焦
        glTouchView.setViewHandler(this::focusCamera);

        //镜头缩放
        zoomController = new ZoomController(this, new LoadingListener() {
            @Override
            public void dismissLoading() {
                if (menuFragment != null) {
                    menuFragment.setZoomVisibility(View.VISIBLE);
                }
                glTouchView.removeCallbacks(hideMenuRunnable);
                glTouchView.postDelayed(hideMenuRunnable, 800);
            }

            @Override
            public void showLoading() {
                if (menuFragment != null) {
                    menuFragment.setZoomVisibility(View.VISIBLE);
                }
            }
        });
        glTouchView.setZoomHandler(zoomController, this::setZoomValue);
        //粒子
        gestureHelper = new PlayerController(this, false);
    }

    private Runnable hideMenuRunnable = new Runnable() {
        @Override
        public void run() {
            if (menuFragment != null) {
                menuFragment.setZoomVisibility(View.GONE);
            }
        }
    };

    /**
     * postValue lets the filter arrive from any thread; the observer set in onCreate forwards it
     * to RecorderCore.setFilter. p and name are not used.
     */
    @Override
    public void applyConfig(VisualFilterConfig config, int p, String name) {
        cameraViewModel.getFilterConfig().postValue(config);
    }

    /**
     * 设置滤镜强度
     */
    @Override
    public void setEffectStrength(float defaultValue) {
        cameraViewModel.getFilterValue().postValue(defaultValue);
    }

    public void setRecordSpeed(double speed) {
        this.recordSpeed = speed;
    }

    /**
     * Despite the name it toggles: when a clip is running, toggleRecord stops it.
     */
    protected void checkAndStartRecord() {
        //验证SD卡空间是否够，如若不够，否不能进行录制
        if (!StorageSpaceUtils.hasEnoughSpace(StoragePaths.getVideoDir())) {
            showToastById(R.string.sd_not_enough_record);
            return;
        }
        checkPermissionAndRun(this::toggleRecord);
    }

    /**
     * gestureHelper is told before the recorder switches lenses.
     */
    public void switchCamera() {
        gestureHelper.onSwitchCamera();
        RecorderCore.switchCamera();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with this request code, RESULT_OK and data get the value handling; value 88
        // returns the path and finishes directly, while value 89 copies it to the gallery and
        // leaves through exitRecorder.
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            if (data != null) {
                int value = data.getIntExtra("value", 0);
                if (value == 88) {
                    String path = data.getStringExtra("path");
                    Intent intent = new Intent();
                    intent.putExtra("intent_key_action", 0);
                    intent.putExtra("intent_key_video_path", path);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else if (value == 89) {
                    videoPath = data.getStringExtra("path");
                    saveToAlbum = true;
                    videoPath = saveVideoToGallery(videoPath);
                    Intent intent = new Intent();
                    intent.putExtra("intent_key_action", 1);
                    intent.putExtra("intent_key_picture_path", picturePath);
                    intent.putExtra("intent_key_video_path", videoPath);
                    intent.putExtra("intent_key_use_mv_edit", false);
                    setResult(Activity.RESULT_OK, intent);
                    exitRecorder();
                }
            } else {
                // Without data the clips and progress are cleared and the recorder is prepared
                // again.
                Objects.requireNonNull(cameraViewModel.getMediaList().getValue()).clear();
                recordedDuration = 0;
                if (menuFragment != null) {
                    menuFragment.setRecordProgress(-1);
                    menuFragment.setMenuEnabled(true);
                    menuFragment.setDeleteEnabled(false);
                    menuFragment.setCompleteEnabled(false);
                }
                previewPrepared = false;
                setupCamera();
            }
        } else if (musicFragment != null) {
            // The music panel's extract music: the album's video, then its sound.
            musicFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * An open music panel handles the press itself; otherwise a visible panel is hidden, a running
     * recording asks for confirmation, and an idle screen exits.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment != null) {
            if (currentFragment == musicFragment) {
                musicFragment.confirmOrClose();
                return;
            }
        }
        View functionFragment = findViewById(R.id.functionFragment);
        if (functionFragment.getVisibility() == View.VISIBLE) {
            hideFunctionPanel();
        } else {
            if (RecorderCore.isRecording()) {
                AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this);
                confirmDialog.setMessage(getString(R.string.vecamera_recording_msg));
                confirmDialog.setPositiveButton(getString(R.string.vecamera_recording_exit),
                        this::onExitConfirmed);
                confirmDialog.setNegativeButton(getString(R.string.vecamera_recording_cancel),
                        RecorderActivity::onCancelExit);
                confirmDialog.show();
            } else {
                exitRecorder();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Observers are registered before values are set, so settings written later in onCreate
        // reach them.
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        EventManager.getInstance().register(this);
        cameraViewModel = new ViewModelProvider(this).get(CameraViewModel.class);

        cameraViewModel.getFilterConfig().observe(this, RecorderCore::setFilter);
        cameraViewModel.getFilterValue().observe(this, RecorderCore::setFilterValue);
        cameraViewModel.getWhiteBalance().observe(this, RecorderCore::setWhiteBalance);

        cameraViewModel.getBeauty().observe(this, this::applyBeautyConfig);
        cameraViewModel.getWhitening().observe(this, this::applyBeautyConfig);
        cameraViewModel.getRuddy().observe(this, this::applyBeautyConfig);
        cameraViewModel.getAspectMode().observe(this, this::onModeChanged);
        cameraViewModel.getFrontCamera().observe(this, this::onBeautyChanged);
        cameraViewModel.getZoom().observe(this, this::onZoomLevelChanged);
        cameraViewModel.getGridLine().observe(this, this::onLineEnableChanged);
        Intent preIntent = getIntent();
        // Keeps the display awake while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        editMode = preIntent.getBooleanExtra("edit_camera_way", false);
        onlyMode = preIntent.getIntExtra("only_mode", -1);
        cameraConfiguration = MelriVanEntry.getInstance().getCameraConfiguration();
        multiMerge = cameraConfiguration.enableMultiMerge;
        multiSaveToAlbum = cameraConfiguration.enableMultiRecordSaveToAlbum;
        RecorderCore.setPreviewCallBack(null);
        RecorderCore.setTextureCallBack(null);
        // Configuration times are seconds; example: videoMaxTime 60 gives maxTime 60000.
        maxTime = cameraConfiguration.videoMaxTime * 1000;
        minTime = cameraConfiguration.videoMinTime * 1000;

        mvMaxTime = cameraConfiguration.cameraMVMaxTime * 1000;
        // A zero mv maximum falls back to 15000 ms. A zero video maximum (maxTime) means no limit
        // of its own: none in mode 101, only mvMaxTime in mode 100.
        if (mvMaxTime == 0) mvMaxTime = 15 * 1000;
        mvMinTime = cameraConfiguration.cameraMVMinTime * 1000;

        uiType=cameraConfiguration.cameraUIType;
        saveToAlbum = cameraConfiguration.isSaveToAlbum;

        // The stored value is true when the back camera was last used; the default false selects
        // the front camera on first run.
        boolean isFront = preferences.getBoolean(prefsName, false);
        cameraViewModel.getFrontCamera().setValue(!isFront);
        if (editMode) {
            singleMode = false;
        }
        setContentView(R.layout.vecamera_activity_recorder_layout);

        // uiType 0, 2, 4 and 5 select aspect mode 4, 1 selects mode 1, and 3 switches recording to
        // mode 100; 4 and 5 also read mideTorInfo for templates.
        if (uiType == 0 || uiType == 2) {
            cameraViewModel.getAspectMode().setValue(4);
        } else if (uiType == 3) {
            recordMode = 100;
        } else if (uiType == 1) {
            cameraViewModel.getAspectMode().setValue(1);
        } else if (uiType == 4 || uiType == 5) {
            mideTorInfo = preIntent.getParcelableExtra("ae_Info");
            cameraViewModel.getAspectMode().setValue(4);
        }
        initViews();
        checkPermissions(true);
        // Registered in onCreate, before the activity starts, as the Activity Result API requires.
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onResultReturned);
        waitingText = (TextView) findView(R.id.waiting_text);

        isTemplate = preIntent.getBooleanExtra("is_template", false);
        if (isTemplate) {
            templateTime = preIntent.getIntExtra("template_time", 0);
        }
    }

    /**
     * Volume keys act as a shutter when the setting holds true: video toggles recording, while
     * picture mode zeroes lastPressTime and takes the picture through onPressRelease.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (Objects.requireNonNull(cameraViewModel.getVolumeKeyEnabled().getValue())) {
                if (!pictureMode) {
                    lastPressTime = SystemClock.uptimeMillis();
                    checkAndStartRecord();
                } else {
                    lastPressTime = 0;
                    onPressRelease();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * stopRecord leaves isRecording set, so the check below still sees a running clip and marks it
     * for resetting in onRecordEnd; an idle recorder is reset at once. Countdown and its sound are
     * dropped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        pauseRecordOnStop();
        if (!exiting && prepared) {
            if (isRecording) {
                resumeRecordOnStart = true;
            } else {
                resumeRecordOnStart = false;
                RecorderCore.resetPrepared();
            }
        }
        isRecording = false;
        if (handler != null && countdownRunnable != null) {
            handler.removeCallbacks(countdownRunnable);
        }
        releaseDelayAudio();
    }

    /**
     * Pending countdown ticks are removed before the camera is set up, so a countdown never
     * survives a preview restart. The menu is built only on the first call.
     */
    @Override
    public void startPreview() {
        if (handler != null && countdownRunnable != null) {
            handler.removeCallbacks(countdownRunnable);
        }
        countdownRunning = false;
        if (handler != null)
            handler.removeCallbacks(countdownRunnable);
        if (gestureHelper != null)
            gestureHelper.reset();
        setupCamera();
        if (!initialized) {
            initMenuAndReset();
        }
        if (showGreenScreenTip) {
            //第一次加载页面      并且 是绿屏背景时，才提醒
            if(mideTorInfo!=null&&(mideTorInfo.getName().equals("林中阳光")||mideTorInfo.getName().equals("雪景"))){
                showGreenScreenTip=false;
                showToast(getString(R.string.vecamera_green_screen));
            }
        }
    }

    /**
     * Also updates the time text on the menu's progress bar once it exists.
     */
    @Override
    public void setRecordMaxTime(int duration) {
        this.maxTime = duration;
        //设置进度条上定时文本显示
        if (menuFragment != null) {
            menuFragment.setTotalTime(duration);
        }
    }

    /**
     * Receives the recorder's events and keeps the activity's clip list, durations and recording
     * flag in step; one instance is created per prepare call.
     */
    class RecordCallback implements IRecorderCallBackShot {

        private boolean autoFinish = true;
        /**
         * Set by onRecordFailed so the next onRecordBegin does not mark recording as started.
         */
        private boolean ignoreNextBegin = false;

        public void setAutoFinish(boolean autoFinish) {
            this.autoFinish = autoFinish;
        }

        @Override
        public void onCamera(int result, String resultInfo) {
            LogUtil.i(tag, "onCamera: " + result + " resultInfo:" + resultInfo + " ");
            if (result == -2) {
                cameraReady = false;
                onCameraFailed();
            } else if (result >= 1) {
                cameraReady = true;
                cameraViewModel.getFrontCamera().setValue(RecorderCore.isFaceFront());
            }
        }

        /**
         * @param errorInfo 异常信息
         */
        @Override
        public void onPermissionFailed(int requestCode, String errorInfo) {
            // Drops the recording state and the pending clip path.
            Log.e(tag, "onPermissionFailed: " + requestCode + " " + errorInfo);
            isRecording = false;
            postRecordingState(false);
            videoPath = null;
        }

        @Override
        public void onPrepared(int code, String msg) {
            LogUtil.i(tag, "onPrepared: " + code + " " + msg + " " + RecorderCore.isFaceFront());
            // On code 1 the stored settings are restored and the filter is posted again with its
            // saved strength unless that is NaN; templates and any effect reload too.
            if (code == 1) {
                glTouchView.reset();

                cameraViewModel.getFrontCamera().postValue(RecorderCore.isFaceFront());
                cameraViewModel.restoreSettings();
                VisualFilterConfig config = cameraViewModel.getFilterConfig().getValue();
                if (config != null) {
                    float filterValue = cameraViewModel.getFilterValue().getValue();
                    if (!Float.isNaN(filterValue)) {
                        config.setDefaultValue(filterValue);
                    }
                    cameraViewModel.getFilterConfig().postValue(config);
                }
                if (templateFragment != null) {
                    templateFragment.loadTemplateData();
                }
                if (cameraViewModel.getEffect().getValue() != null) {
                    cameraViewModel.getEffectReload().setValue(true);
                }
                if (cameraViewModel.getMusicState().getValue() != null) {
                }
            } else {
                Log.e(tag, "onPrepared: " + code + " " + msg);
            }
        }

        @Override
        public void onGetRecordStatus(int status, int currentTime, int totalTime) {
            if (isTemplate) {
                if (templateTime <= recordedDuration + status) {
                    recordOrStop();
                }
            }
            if (menuFragment != null) {
                menuFragment.setRecordProgress(recordedDuration + status);
            }
            if (recordMode == 100) {
                // In this mode the clip stops once the running total passes the smaller of maxTime
                // (when not 0) and mvMaxTime. Both stop branches return before currentDuration is
                // updated, so it keeps the previous tick's value.
                if (isRecording && recordedDuration + status > (maxTime != 0 ? Math.min(maxTime, mvMaxTime) : mvMaxTime)) {
                    recordOrStop();
                    return;
                }
            } else if (recordMode == 101) {
                //最大时长不为0时，录制超时则结束
                if (maxTime != 0 && isRecording && recordedDuration + status > maxTime) {
                    recordOrStop();
                    return;
                }
            }
            currentDuration = recordedDuration + status;
        }

        /**
         * 状态变为录制中
         *
         * @param errorCode 返回码
         * @param saveFile  录制到的临时文件路径
         */
        @Override
        public void onRecordBegin(int errorCode, String saveFile) {
            if (ignoreNextBegin) {
                ignoreNextBegin = false;
                return;
            }
            postRecordingState(RecorderCore.isRecording());
        }

        /**
         * 状态变更为录制结束
         *
         * @param errorCode 返回码
         */
        @Override
        public void onRecordEnd(int errorCode, String outFile) {
            isRecording = false;
            if (resumeRecordOnStart) {
                resumeRecordOnStart = false;
                RecorderCore.resetPrepared();
            }
            if (errorCode >= 1) {
                VideoConfig config = new VideoConfig();
                int duration = MediaUtils.toMillis(VirtualVideo.getMediaInfo(videoPath, config));
                if (duration > 0) {
                    recordedDuration += duration;
                }
                currentDuration = recordedDuration;
                MediaObject mediaObject = null;
                try {
                    mediaObject = VirtualVideo.createScene().addMedia(videoPath);
                    Objects.requireNonNull(cameraViewModel.getMediaList().getValue()).add(mediaObject);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }

                postRecordingState(false);
                if (autoFinish) {
                    tryCompleteRecord();
                }
            } else {
                postRecordingState(false);
            }
        }

        @Override
        public void onRecordFailed(int errorCode, String saveFile) {
            ignoreNextBegin = true;

            if (errorCode == -3) {
                Toast.makeText(RecorderActivity.this,
                        getString(R.string.vecamera_permission_audio_error_p_allow),
                        Toast.LENGTH_SHORT).show();
            } else if (errorCode == -16) {
                Toast.makeText(RecorderActivity.this,
                        getString(R.string.vecamera_error_code, errorCode),
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onScreenShot(int code, String path) {
            if (code == 1) {
                //拍照成功
                String targetPath;
                if (editMode) {
                    targetPath = saveImageToGallery(path);
                    if (!TextUtils.isEmpty(targetPath)) {
                        picturePath = targetPath;
                        tryCompleteRecord();
                    }
                } else if (singleMode) {
                    saveImageToGallery(path);
                } else {
                    //保存图片到相册
                    targetPath = path;
                    if (saveToAlbum) {
                        targetPath = saveImageToGallery(path);
                    }
                    if (!TextUtils.isEmpty(targetPath)) {
                        picturePath = targetPath;
                        tryCompleteRecord();
                    }
                }
            } else {
                Toast.makeText(RecorderActivity.this, getResources().getString(R.string.vecamera_take_photo_failed),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
