/*
 * Records photos or video clips with the camera to fill the selected replaceable part of an album
 * template, while the template video loops in a small preview box. Once permission is ready,
 * onPermissionReady adds the recorder menu, attaches a face analyzer to the shared EffectStore,
 * configures and prepares RecorderCore, and sets up the template preview. RecordCallback then
 * feeds preparation, progress, shots and clip ends back into the fragment, and captured paths go
 * into the activity-scoped TemplateRecordViewModel. That model's LiveData drives preview trimming,
 * export and the preview activity, whose chosen result goes to AlbumTemplateViewModel. Inherited
 * flags such as startedFlag, skipResumeCheck and permissionsPending decide when the recorder is
 * prepared again across part changes and lifecycle events.
 */
package com.pelvovik.album;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.recorder.RecorderBeautyFragment;
import com.pelvovik.fragment.recorder.RecorderFilterFragment;
import com.pelvovik.fragment.recorder.RecorderToningFragment;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.BeautyFaceInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.ui.ExtVideoView;
import com.pelvovik.ui.GlTouchView;
import com.dalrivio.camera.utils.IMediaParamImp;
import com.pelvovik.vm.AlbumTemplateViewModel;
import com.vecore.BaseVirtual;
import com.vecore.base.lib.ui.PreviewFrameLayout;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.models.VisualFilterConfig;
import com.vecore.recorder.api.IRecorderCallBackShot;
import com.vecore.recorder.api.RecorderConfig;
import com.vecore.recorder.api.RecorderCore;
import com.dalrivio.camera.api.manager.CameraConfiguration;

import app.edit.ui.ZoomGestureHandler;
import app.media.AppInitializer;
import app.media.PathUtils2;
import app.media.StorageChecker;

import melrivan.MelriVanEntry;

import callback.EditCallback;
import recorder.RecorderPanelListener;

import app.effect.EffectStore;

import java.util.List;

/**
 * The recorder menu gets this fragment through setRecorder and calls the panel-listener methods at
 * the bottom of the class. The filter, toning and beauty panels get it through setListener and
 * close through onSure or onCancel.
 */
public class RecorderTemplateFragment extends AbstractRecordFragment implements RecorderPanelListener, EditCallback {

    private GlTouchView touchView;
    /**
     * configureRecorder prepares the camera in smallCameraParent or cameraParent, depending on
     * isSmallPreview. The two preview containers hold the template video and are given the same
     * size.
     */
    private RelativeLayout cameraParent, videoContainer, previewContainer, smallCameraParent, smallPreviewContainer;

    private ImageView zoomInButton, smallZoomButton;
    private TextView waitingText;
    private View menuFragmentView, fragmentContainer;

    private RecorderFragment recorderFragment;
    private RecorderFilterFragment filterFragment;
    private RecorderToningFragment toningFragment;
    private RecorderBeautyFragment beautyFragment;
    /**
     * Panel now shown in the fragment container, or null while the recorder menu is visible.
     */
    private Fragment currentSubFragment;
    private ExtVideoView videoView;

    /**
     * isFrontCamera is refreshed from RecorderCore.isFaceFront after switches and camera
     * callbacks, and the flash button follows it.
     */
    private boolean isFrontCamera = true, beautifyEnabled = true;
    /**
     * Passed to RecorderCore.startRecord when a clip starts; the menu updates it through
     * setZoomLevel.
     */
    private double zoomLevel = 1;
    /**
     * A value of 0 or less makes startCountdown capture at once.
     */
    private int countdownSeconds = 0;
    /**
     * isPhotoMode picks shotPicture over startRecord in startCapture and decides how
     * onRecordComplete opens the preview.
     */
    private boolean isSmallPreview = false, isPhotoMode = true;
    private AlbumTemplateViewModel albumViewModel;
    private TemplateRecordViewModel recordViewModel;
    private RecordCallback recordCallback;
    /**
     * Output path of the clip being recorded, kept so onRecordEnd can add it to the view model. It
     * is cleared on failure.
     */
    private String recordPath;

    private CameraConfiguration cameraConfig;

    private UIConfiguration uiConfig;

    private ZoomGestureHandler zoomHandler;

    private EffectStore effectStore;
    private TextureFaceAnalyzer effectBinder;
    /**
     * Registered in onCreateView; its result is handled by onPreviewResult.
     */
    private ActivityResultLauncher previewLauncher;
    /**
     * The config is rebuilt on every call, but the camera is prepared only while skipResumeCheck
     * is false. onMediaChanged clears that flag to force a fresh prepare. The bitrate from
     * AppInitializer is multiplied by 1000, so 4000 becomes 4000000.
     */
    private void configureRecorder() {
        BaseVirtual.Size recordSize = AppInitializer.getRecordSize(false);
        RecorderCore.setRecorderConfig(new RecorderConfig()
                .setVideoSize(recordSize.getWidth(), recordSize.getHeight())
                .setZOrderMediaOverlay(false)
                .setZOrderOnTop(false)
                .setVideoFrameRate(cameraConfig.getRecordVideoFrameRate())
                .setVideoBitrate(AppInitializer.getRecordBitrate() * 1000)
                .setEnableFront(isFrontCamera)
                .setEnableBeautify(beautifyEnabled)
                .setKeyFrameTime(cameraConfig.recordVideoKeyFrameTime));
        // Guards against preparing the camera twice and replacing the live callback.
        if (!skipResumeCheck) {
            skipResumeCheck = true;
            recordCallback = new RecordCallback();
            // zoomHandler and cameraConfig must already be set by initCameraCallbacks, or this
            // block fails on null.
            RecorderCore.prepare(isSmallPreview ? smallCameraParent : cameraParent, recordCallback);
            RecorderCore.enableBeauty(beautifyEnabled);
            RecorderCore.setCameraZoomHandler(zoomHandler);
            RecorderCore.setMute(cameraConfig.audioMute);
        }
    }

    @Override
    public void checkPermissions() {
        // Refreshes which camera is active and enables the flash button only for the rear camera.
        isFrontCamera = RecorderCore.isFaceFront();
        if (recorderFragment != null) {
            recorderFragment.setFlashEnabled(!isFrontCamera);
        }
    }

    /**
     * On the front camera the flash is forced off; on the rear camera the current flash mode is
     * inverted.
     */
    public void toggleFlash() {
        if (isFrontCamera) {
            RecorderCore.setFlashMode(false);
        } else {
            RecorderCore.setFlashMode(!RecorderCore.getFlashMode());
        }
        checkPermissions();
    }

    /**
     * Flash is turned off before leaving the rear camera so it is not left on. Focus is refreshed
     * for the new camera.
     */
    public void switchCamera() {
        if (!isFrontCamera) {
            RecorderCore.setFlashMode(false);
        }
        RecorderCore.switchCamera();
        checkPermissions();
        touchView.updateFocus();
    }

    // --- RECORDING CALLBACK ---
    class RecordCallback implements IRecorderCallBackShot {

        /**
         * Set by onRecordFailed so that the next onRecordBegin only clears this flag and does not
         * call onRecordStopped.
         */
        private boolean suppressBegin = false;

        /**
         * Only code 1 counts as success. The effect change pushes the current tone list, and
         * prepareRecording marks the camera started.
         */
        @Override
        public void onPrepared(int code, String msg) {
            if (code == 1) {
                markEffectChanged();
                prepareRecording();
            }
        }

        @Override
        public void onCamera(int code, String msg) {
            // Code -2 clears startedFlag and asks for permission again. Codes of 1 or more refresh
            // which camera faces front, and other codes are ignored.
            switch (code) {
                case -2:
                    startedFlag = false;
                    showPermissionDialog();
                    break;
                default:
                    if (code >= 1) {
                        isFrontCamera = RecorderCore.isFaceFront();
                    }
                    break;
            }
        }

        @Override
        public void onGetRecordStatus(int progress, int volume, int duration) {
            // Time already recorded in earlier clips plus the current clip
            int recorded = recordViewModel.getTotalDuration() + progress;
            // A strict comparison, so reaching the maximum exactly does not stop. With 4000
            // already recorded, a progress of 1200 and a maximum of 5000, the 5200 total stops
            // recording. setRecording(true) here makes isRecordLimitReached report the limit.
            if (recorded > recordViewModel.getMaxDuration()) {
                recordViewModel.setRecording(true);
                stopRecording();
            }
            // Progress is still shown for the status that triggered the stop.
            updateRecordProgress(recorded);
        }

        @Override
        public void onRecordBegin(int code, String msg) {
            // A begin with code 1 refreshes the UI through onRecordStopped, which closes any open
            // panel and syncs the menu's recording state. Any other code, or a begin just after a
            // failure, only resets suppressBegin.
            if (!suppressBegin && code == 1) {
                onRecordStopped();
            } else {
                suppressBegin = false;
            }
        }

        @Override
        public void onScreenShot(int code, String saveFilePath) {
            // A successful shot is added as a photo entry and then handed to onRecordComplete,
            // which in photo mode opens the preview for the first saved path.
            if (code == 1) {
                Log.e(instanceTag, "onScreenShot: " + saveFilePath);
                playShutterSound();
                recordViewModel.addMedia(saveFilePath, true);
                onRecordComplete();
            } else {
                Log.e(instanceTag, "onScreenShot: " + code + " " + saveFilePath);
            }
        }

        @Override
        public void onRecordFailed(int errorCode, String saveFilePath) {
            suppressBegin = true;
            switch (errorCode) {
                case -3:
                    showTip(getString(R.string.dialog_tips), getString(R.string.permission_audio_error_p_allow));
                    break;
                case -16:
                    showTip(getString(R.string.dialog_tips), getString(R.string.error_code, errorCode));
                    break;
            }
            recordPath = null;
        }

        @Override
        public void onPermissionFailed(int code, String message) {
            recordPath = null;
        }

        /**
         * When onStop arrived mid-recording, the prepared state is reset here, after the clip has
         * ended. Only a code of 1 or more adds the recorded file.
         */
        @Override
        public void onRecordEnd(int code, String saveFilePath) {
            if (pausedOnStop) {
                pausedOnStop = false;
                RecorderCore.resetPrepared();
            }
            onRecordStopped();
            if (code >= 1) {
                recordViewModel.addMedia(recordPath, false);
            }
        }
    }
    // --- END RECORDING CALLBACK ---

    private void setupEffectBinder() {
        // A new analyzer is attached to the shared effect store each time onPermissionReady runs.
        effectBinder = new TextureFaceAnalyzer();
        effectBinder.attach(effectStore);
    }

    private void initCameraCallbacks() {
        // Taps go to focusCamera, and pinch gestures go to zoomHandler, which configureRecorder
        // also gives to RecorderCore.
        touchView.setViewHandler((x, y) -> focusCamera(x, y));
        zoomHandler = new ZoomGestureHandler(requireContext(), null);
        touchView.setZoomHandler(zoomHandler);
        cameraConfig = MelriVanEntry.getInstance().getCameraConfiguration();
        uiConfig = SdkEntry.getSdkService().getUIConfig();
        // The initial camera is the front one unless the configuration's dafaultRearCamera is set.
        isFrontCamera = !cameraConfig.dafaultRearCamera;
    }

    private void focusCamera(int x, int y) {
        // Focus is requested only after the camera reports prepared, and only on the rear camera.
        if (startedFlag && !RecorderCore.isFaceFront()) {
            RecorderCore.cameraFocus(x, y, null);
        }
    }

    // Counts down once per second, then starts the capture
    private final Runnable countdownTask = new Runnable() {
        // Shows the remaining count, then counts down one step per second. With a countdown of 3
        // the text reads 3, 2, 1, 0, and capture starts on the fourth run, three seconds after the
        // first.
        @Override
        public void run() {
            waitingText.setText(String.valueOf(countdownRemaining));
            if (countdownRemaining <= 0) {
                startCapture();
            } else {
                countdownRemaining--;
                handler.postDelayed(countdownTask, 1000L);
            }
        }
    };

    /**
     * Fits the template's aspect ratio inside a 200dp square. A ratio of 2.0 keeps the full width
     * and halves the height; a ratio of 0.5 keeps the full height and halves the width. Playback
     * starts from onVideoPrepared once the video has loaded.
     */
    private void initVideoPreview() {
        videoContainer.setVisibility(View.VISIBLE);
        zoomInButton.setOnClickListener(this::toggleMainZoom);
        smallZoomButton.setOnClickListener(this::toggleSmallZoom);
        float ratio = albumViewModel.getAspectRatio();
        int sizeDp = 200;
        int width = CoreUtils.dip2px(requireContext(), sizeDp);
        int height;
        if (ratio > 1.0F) {
            height = (int) (width / ratio);
        } else {
            height = width;
            width = (int) (width * ratio);
        }
        Log.e(instanceTag, "initVideo: " + width + "*" + height + " " + albumViewModel.getTemplatePath());

        RelativeLayout.LayoutParams mainLayout = (RelativeLayout.LayoutParams) previewContainer.getLayoutParams();
        mainLayout.width = width;
        mainLayout.height = height;
        previewContainer.setLayoutParams(mainLayout);

        RelativeLayout.LayoutParams smallLayout = (RelativeLayout.LayoutParams) smallPreviewContainer.getLayoutParams();
        smallLayout.width = width;
        smallLayout.height = height;
        smallPreviewContainer.setLayoutParams(smallLayout);

        videoView.setVideoURI(Uri.parse(albumViewModel.getTemplatePath()));
        videoView.setOnPreparedListener(this::onVideoPrepared);
        videoView.setOnInfoListener(this::onVideoInfo);
        videoView.setOnCompletionListener(this::onVideoCompletion);
    }

    /**
     * Reloaded from countdownSeconds each time startCountdown begins a countdown.
     */
    private int countdownRemaining = 5;
    /**
     * True when onStop happened during recording, so the prepared-state reset waits for
     * onRecordEnd. onResume clears it.
     */
    private boolean pausedOnStop = false;
    /**
     * While true, onStop leaves the recorder's prepared state alone.
     */
    private boolean stopPending = false;

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static RecorderTemplateFragment newInstance() {
        Bundle args = new Bundle();
        RecorderTemplateFragment fragment = new RecorderTemplateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,  Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        AnalyzerManager.getInstance().init(this.requireContext());
        effectStore = new EffectStore();
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_template_record_layout, container, false);
        previewLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPreviewResult);
        albumViewModel = new ViewModelProvider(requireActivity()).get(AlbumTemplateViewModel.class);
        recordViewModel = new ViewModelProvider(requireActivity()).get(TemplateRecordViewModel.class);
        albumViewModel.getReplaceMediaLive().observe(getViewLifecycleOwner(), this::onMediaChanged);
        recordViewModel.getExportResult().observe(getViewLifecycleOwner(), this::onResultPath);
        recordViewModel.getPaths().observe(getViewLifecycleOwner(), this::onSaveListChanged);
        recordViewModel.getCurrentPath().observe(getViewLifecycleOwner(), this::onToneListChanged);
        findViews();
        initCameraCallbacks();
        requestPermissions();
        return rootView;
    }

    /**
     * The posted string is ignored. Any post to the current path pushes the store's current tone
     * list to the recorder.
     */
    private void onToneListChanged(String dd) {
        RecorderCore.setToneList(effectStore.getToneList());
    }

    /**
     * The template preview is paused on every change to the saved list. Once the limit is reached,
     * the trim is reset to the part window and the recording completes. Otherwise the first trim
     * argument is moved forward by the total recorded so far, and the preview restarts there.
     */
    private void onSaveListChanged(List<String> saveFileList) {
        if (saveFileList != null && videoView != null) {
            Log.e(instanceTag, "onCreateView: " + recordViewModel.getTotalDuration() + "<>" + recordViewModel.getMaxDuration() + " " + saveFileList);
            videoView.pause();
            if (isRecordLimitReached()) {
                videoView.setTrim(recordViewModel.getWidth(), recordViewModel.getMinDuration());
                onRecordComplete();
            } else {
                videoView.setTrim(recordViewModel.getWidth() + recordViewModel.getTotalDuration(), recordViewModel.getMinDuration());
                videoView.restart();
            }
        }
    }

    /**
     * An empty or null export path is ignored; otherwise the exported file opens in the preview
     * activity.
     */
    private void onResultPath(String path3) {
        if (!TextUtils.isEmpty(path3)) {
            openPreview(path3);
        }
    }

    /**
     * Selecting a new part clears the limit flag, restarts the record model with that part's
     * duration and pauses the template. When permissionsPending is set, the started and prepare
     * flags are cleared so that onPermissionReady prepares the camera again and reloads the
     * template preview.
     */
    private void onMediaChanged(ReplaceMedia replaceMedia) {
        Log.e(instanceTag, "getMediaMutableLiveData: " + replaceMedia + " " + recordViewModel.getPaths().getValue());
        if (replaceMedia != null) {
            recordViewModel.setRecording(false);
            recordViewModel.restart(replaceMedia.getDuration());
            if (videoView != null) {
                videoView.pause();
            }
            if (permissionsPending) {
                startedFlag = false;
                skipResumeCheck = false;
                RecorderCore.resetPrepared();
                onPermissionReady();
            }
        }
    }

    /**
     * Only RESULT_OK is handled; the path chosen in the preview arrives in the "action_path"
     * extra.
     */
    private void onPreviewResult(ActivityResult result) {
        if (result != null && result.getResultCode() == Activity.RESULT_OK) {
            Intent intent = result.getData();
            String path = intent.getStringExtra("action_path");
            onRecordFinished(path);
        }
    }

    /**
     * Restarting on completion loops the template preview.
     */
    private void onVideoCompletion(MediaPlayer mp) {
        videoView.restart();
    }

    /**
     * Returning false leaves the info event unhandled by this listener.
     */
    private boolean onVideoInfo(MediaPlayer mp, int what, int extra) {
        Log.e(instanceTag, "onInfo: " + what + " " + mp);
        return false;
    }

    /**
     * The trim window is the whole template when no part is selected, otherwise the part's
     * timeline start through start plus duration. For example, a start of 1500 and a duration of
     * 3000 give 1500 to 4500.
     */
    private void onVideoPrepared(MediaPlayer mp) {
        ReplaceMedia replaceMedia = albumViewModel.getReplaceMediaLive().getValue();
        int start, end;
        if (replaceMedia == null) {
            start = 0;
            end = mp.getDuration();
        } else {
            start = replaceMedia.getTimeLineStart();
            end = replaceMedia.getDuration() + start;
        }
        // The trim window is stored in the record model first, so setTrim reads values derived
        // from it.
        recordViewModel.setSize(start, end);
        Log.e(instanceTag, "initVideo: " + mp.getDuration() + " trim: " + recordViewModel.getWidth() + " " + recordViewModel.getMinDuration());
        videoView.setTrim(recordViewModel.getWidth(), recordViewModel.getMinDuration());
        videoView.start();
    }

    /**
     * Acts only while the small preview is in use. A box wider than 32dp collapses to a 32dp
     * square; a collapsed box is restored to the aspect-fitted size used in initVideoPreview, and
     * the button icon swaps to match.
     */
    private void toggleSmallZoom(View v) {
        int sizeDp = 200;
        int smallSize = CoreUtils.dip2px(requireContext(), 32);
        int width = CoreUtils.dip2px(requireContext(), sizeDp);
        int height;
        if (isSmallPreview) {
            if (smallPreviewContainer.getWidth() > smallSize) {
                smallZoomButton.setImageResource(R.drawable.ic_recorder_zoom_in);
                width = smallSize;
                height = smallSize;
            } else {
                float ratio = albumViewModel.getAspectRatio();
                if (ratio > 1.0F) {
                    height = (int) (width / ratio);
                } else {
                    height = width;
                    width = (int) (width * ratio);
                }
                smallZoomButton.setImageResource(R.drawable.ic_recorder_zoom_out);
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) smallPreviewContainer.getLayoutParams();
            layoutParams.height = height;
            layoutParams.width = width;
            smallPreviewContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * The main-preview counterpart of toggleSmallZoom, acting only when the small preview is not
     * in use. It toggles between a 32dp square and the aspect-fitted box.
     */
    private void toggleMainZoom(View v) {
        int thumb = CoreUtils.dip2px(requireContext(), 32);
        int sizeDp = 200;
        int width = CoreUtils.dip2px(requireContext(), sizeDp);
        int height;
        if (!isSmallPreview) {
            if (previewContainer.getWidth() > thumb) {
                width = thumb;
                height = thumb;
                zoomInButton.setImageResource(R.drawable.ic_recorder_zoom_in);
            } else {
                float ratio = albumViewModel.getAspectRatio();
                if (ratio > 1.0F) {
                    height = (int) (width / ratio);
                } else {
                    height = width;
                    width = (int) (width * ratio);
                }
                zoomInButton.setImageResource(R.drawable.ic_recorder_zoom_out);
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) previewContainer.getLayoutParams();
            layoutParams.height = height;
            layoutParams.width = width;
            previewContainer.setLayoutParams(layoutParams);
        }
    }

    private void findViews() {
        cameraParent = (RelativeLayout) findView(R.id.camera_parent);
        PreviewFrameLayout previewFrame = (PreviewFrameLayout) findView(R.id.camera_preview);
        // The camera preview frame is forced to full width with wrapped height and no margins,
        // then given an aspect ratio of 0.
        ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        previewFrame.setLayoutParams(params);
        previewFrame.setAspectRatio(0);
        touchView = (GlTouchView) findView(R.id.gl_touch);
        waitingText = (TextView) findView(R.id.waiting_text);
        menuFragmentView = findView(R.id.menu_fragment);
        fragmentContainer = findView(R.id.fragment);
        videoContainer = (RelativeLayout) findView(R.id.rl_video);
        previewContainer = (RelativeLayout) findView(R.id.pfl_video);
        videoView = (ExtVideoView) findView(R.id.video);
        zoomInButton = (ImageView) findView(R.id.iv_zoom);

        smallPreviewContainer = (RelativeLayout) findView(R.id.camera_preview_small);
        smallCameraParent = (RelativeLayout) findView(R.id.camera_parent_small);
        smallZoomButton = (ImageView) findView(R.id.iv_zoom_small);
    }


    /**
     * Low storage only shows a message; capture still goes ahead.
     */
    private void startCountdown() {
        if (!StorageChecker.isSpaceEnough(PathUtils2.getTempPath())) {
            showMessage(getString(R.string.sd_not_enough_record));
        }
        if (countdownSeconds <= 0) {
            startCapture();
        } else {
            // A positive countdown marks the album state not valid and puts the menu into
            // recording state before the first tick.
            countdownRemaining = countdownSeconds;
            waitingText.setVisibility(View.VISIBLE);
            handler.post(countdownTask);
            albumViewModel.getValidState().postValue(false);
            recorderFragment.setRecording(true);
        }
    }

    /**
     * Without a selected part nothing is captured. Photos are shot at the record size with 100 as
     * the final argument. Video clears the limit flag, remembers the new path for onRecordEnd, and
     * restarts the template so it plays alongside the clip.
     */
    private void startCapture() {
        if (albumViewModel.getReplaceMediaLive().getValue() == null) {
            showToast(R.string.vemultitrack_none_replace_part);
            return;
        }
        RecorderCore.setOrientation(0);
        waitingText.setVisibility(View.GONE);
        if (isPhotoMode) {
            BaseVirtual.Size size2 = AppInitializer.getRecordSize(false);
            RecorderCore.shotPicture(true, PathUtils2.getPicturePath(false), size2.width, size2.height, 100);
        } else {
            recordViewModel.setRecording(false);
            String recordPath = PathUtils2.getVideoPath();
            this.recordPath = recordPath;
            try {
                RecorderCore.startRecord(recordPath, null, zoomLevel);
            } catch (Exception e) {
                // A failed start is only logged; the UI still proceeds as if recording began.
                e.printStackTrace();
            }
            albumViewModel.getValidState().postValue(false);
            videoView.restart();
        }
    }

    /**
     * Stopping is skipped when nothing is recording.
     */
    private void stopRecording() {
        if (RecorderCore.isRecording()) {
            RecorderCore.stopRecord();
        }
    }

    /**
     * Closes any open panel, hides the countdown text and syncs the menu's record state with
     * RecorderCore.
     */
    private void onRecordStopped() {
        onSure();
        waitingText.setVisibility(View.GONE);
        recorderFragment.setRecording(RecorderCore.isRecording());
    }

    /**
     * Only the first successful prepare dismisses the dialog; later ones return early.
     */
    private void prepareRecording() {
        if (startedFlag) {
            return;
        }
        dismissDialog();
        startedFlag = true;
    }

    private void updateRecordProgress(int progress) {
        recorderFragment.updateProgress(progress);
    }

    /**
     * The recorder menu is created and added only once. The binder, recorder config and template
     * preview are set up on every call, including the repeat from onMediaChanged.
     */
    @Override
    public void onPermissionReady() {
        Log.e(instanceTag, "onCameraPermissionGranted: " + skipResumeCheck + " " + this);
        if (recorderFragment == null) {
            recorderFragment = RecorderFragment.newInstance();
            recorderFragment.setRecorder(this);
            replaceFragment(R.id.menu_fragment, recorderFragment);
        }
        setupEffectBinder();
        configureRecorder();
        initVideoPreview();
    }

    /**
     * Photo mode previews the first saved path. Video mode starts an export only when no export
     * result exists yet; otherwise it reposts the cached path, which onResultPath opens. An empty
     * or null list is only logged.
     */
    @Override
    public void onRecordComplete() {
        if (albumViewModel.getReplaceMediaLive().getValue() == null) {
            showToast(R.string.vemultitrack_none_replace_part);
            return;
        }
        List<String> items = recordViewModel.getPaths().getValue();
        if (items != null && items.size() > 0) {
            Log.e(instanceTag, "onSuccess: " + isPhotoMode + " mSaveFileList:" + items);
            if (isPhotoMode) {
                openPreview(items.get(0));
            } else {
                String filePath = recordViewModel.getExportResult().getValue();
                if (TextUtils.isEmpty(filePath)) {
                    recordViewModel.exportAll(requireContext());
                } else {
                    recordViewModel.getExportResult().postValue(filePath);
                }
            }
        } else {
            Log.e(instanceTag, "onNext: " + items);
        }
    }

    /**
     * A missing file is logged and no activity is started.
     */
    private void openPreview(String path) {
        if (FileUtils.isExist(path)) {
            previewLauncher.launch(TemplatePreviewActivity.createIntent(requireContext(), path));
        } else {
            Log.e(instanceTag, "onResult: file not exist," + path);
        }
    }

    /**
     * Keeps only the file chosen in the preview and deletes the rest. It then marks the album
     * state valid and posts the kept path through getErrorMessage.
     */
    private void onRecordFinished(String path) {
        recordViewModel.deleteFilesExcept(path);
        albumViewModel.getValidState().postValue(true);
        albumViewModel.getErrorMessage().postValue(path);
    }

    /**
     * Valid only when nothing has been recorded and no recording is in progress.
     */
    private void postValidState() {
        List<String> items = recordViewModel.getPaths().getValue();
        albumViewModel.getValidState().postValue((items == null || items.size() == 0) && !RecorderCore.isRecording());
    }

    /**
     * The panel is hidden rather than removed, so showSubFragment can show the same instance
     * again.
     */
    private void removeFragment() {
        if (currentSubFragment != null) {
            postValidState();
            FragmentManager fm = getParentFragmentManager();
            fm.beginTransaction()
                    .hide(currentSubFragment)
                    .commitAllowingStateLoss();
        }
        currentSubFragment = null;
        fragmentContainer.setVisibility(View.GONE);
        menuFragmentView.setVisibility(View.VISIBLE);
    }

    /**
     * Posts false when the state is null or true, which avoids a redundant post when it is already
     * false.
     */
    private void clearPlayingFlag() {
        Boolean state = albumViewModel.getValidState().getValue();
        if (state == null || state) {
            albumViewModel.getValidState().postValue(false);
        }
    }

    /**
     * A panel not yet added is removed and then added to the container. An added panel is just
     * shown. The previous panel is hidden, the container slides in, and the menu is hidden.
     */
    private void showSubFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        FragmentManager fm = obtainFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (currentSubFragment != null) {
            ft.hide(currentSubFragment);
        }
        if (!fragment.isAdded()) {
            ft.remove(fragment);
            ft.add(R.id.fragment, fragment)
                    .show(fragment);
        } else {
            ft.show(fragment);
        }
        ft.commitAllowingStateLoss();
        fragmentContainer.setClickable(true);
        fragmentContainer.setVisibility(View.VISIBLE);
        Animation animIn = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_in);
        fragmentContainer.startAnimation(animIn);
        currentSubFragment = fragment;
        menuFragmentView.setVisibility(View.GONE);
        clearPlayingFlag();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // While the record model is busy, the template preview is muted; otherwise it plays at
        // full volume.
        recordViewModel.getBusy().observe(getViewLifecycleOwner(), this::onMuteChanged);
    }

    private void onMuteChanged(Boolean mute) {
        if (videoView != null) {
            videoView.setVolume(mute ? 0f : 1f);
        }
    }

    /**
     * Detaches the touch handlers and drops every pending handler message, including a running
     * countdown. It also releases the analyzer manager initialised in onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (touchView != null) {
            touchView.setViewHandler(null);
            touchView.setZoomHandler(null);
            touchView = null;
        }
        zoomHandler = null;
        recordCallback = null;
        handler.removeCallbacksAndMessages(null);
        AnalyzerManager.getInstance().release();
    }

    /**
     * Leaving the screen stops any clip and pauses the template.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (RecorderCore.isRecording()) {
            stopRecording();
        }
        if (videoView != null) {
            videoView.pause();
        }
    }

    /**
     * Clears any deferred reset, because the fragment is visible again. Errors from the refresh
     * check are only printed.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e(instanceTag, "onResume: " + this);
        pausedOnStop = false;
        try {
            if (AppInitializer.needsRefresh()) {
                AppInitializer.setNeedsRefresh(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * While permissionsPending is set and no stop is pending, the recorder is reset now if idle.
     * If a clip is still recording, the reset is deferred to onRecordEnd through pausedOnStop.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (!stopPending && permissionsPending) {
            if (RecorderCore.isRecording()) {
                pausedOnStop = true;
            } else {
                pausedOnStop = false;
                RecorderCore.resetPrepared();
            }
        }
    }

    @Override
    public void onSure() {
        removeFragment();
    }

    @Override
    public void onCancel() {
        onBackPressed2();
    }

    /**
     * Back is consumed with -1 at the first matching step, in this order: close a panel, cancel a
     * countdown, hide the speed layout, stop recording. Only when none applies does the activity
     * finish.
     */
    @Override
    public int onBackPressed2() {
        if (fragmentContainer.getVisibility() == View.VISIBLE && currentSubFragment != null) {
            removeFragment();
            return -1;
        } else if (waitingText.getVisibility() == View.VISIBLE) {
            handler.removeCallbacks(countdownTask);
            onRecordStopped();
            postValidState();
            return -1;
        } else if (recorderFragment.hideSpeedLayout() != -1) {
            return -1;
        } else if (RecorderCore.isRecording()) {
            stopRecording();
            return -1;
        }
        requireActivity().finish();
        return super.onBackPressed2();
    }

    @Override
    public void setZoomLevel(double level) {
        zoomLevel = level;
    }

    /**
     * Created once and reused. An applied filter takes over the current filter's toning params so
     * earlier adjustments survive a filter change. The adjust action opens the toning panel.
     */
    @Override
    public void showFilterPanel() {
        if (filterFragment == null) {
            filterFragment = RecorderFilterFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.filterUrl);
            filterFragment.setFilterListener(new RecorderFilterFragment.FilterListener() {
                @Override
                public void onFilterApplied(FilterInfo filterInfo1) {
                    FilterInfo current = effectStore.getFilterInfo();
                    if (current != null) {
                        filterInfo1.setMediaParamImp(current.getMediaParamImp());
                    }
                    effectStore.setFilterInfo(filterInfo1);
                    markEffectChanged();
                }

                @Override
                public void onSeekStart() {
                }

                @Override
                public void onSeekStop() {
                }

                @Override
                public void onAdjust() {
                    showToningPanel();
                }
            });
        }
        filterFragment.setListener(this);
        showSubFragment(filterFragment);
    }

    /**
     * Created once and reused. A toning change with no filter yet creates a filter that holds only
     * the params.
     */
    private void showToningPanel() {
        if (toningFragment == null) {
            toningFragment = RecorderToningFragment.newInstance();
            toningFragment.setCallback(new RecorderToningFragment.ToningCallback() {
                @Override
                public void onParamChanged(IMediaParamImp mediaParamImp) {
                    FilterInfo currentFilter = effectStore.getFilterInfo();
                    if (currentFilter == null) {
                        currentFilter = new FilterInfo(mediaParamImp);
                    } else {
                        currentFilter.setMediaParamImp(mediaParamImp);
                    }
                    effectStore.setFilterInfo(currentFilter);
                    markEffectChanged();
                }

                @Override
                public void onFilterClick() {
                    showFilterPanel();
                }
            });
        }
        toningFragment.setListener(this);
        showSubFragment(toningFragment);
    }

    /**
     * The panel is seeded from the effect store only when first created; later it keeps its own
     * state.
     */
    @Override
    public void showBeautyPanel() {
        if (beautyFragment == null) {
            beautyFragment = RecorderBeautyFragment.newInstance();
            beautyFragment.setBeautyParams(effectStore.getBeauty(), effectStore.getFaceShape(), effectStore.getFaceInfo(), effectStore.getSkinBeauty());
            beautyFragment.setBeautyListener(new RecorderBeautyFragment.MaterialSelectListener() {
                @Override
                public void onFaceChanged(float f, float f2, BeautyFaceInfo beautyFaceInfo) {
                    effectStore.setFaceBeauty(f, f2, beautyFaceInfo);
                    markEffectChanged();
                }

                @Override
                public void onSkinChanged(VisualFilterConfig.SkinBeauty skinBeauty) {
                    effectStore.setSkinBeauty(skinBeauty);
                    markEffectChanged();
                }
            });
        }
        beautyFragment.setListener(this);
        showSubFragment(beautyFragment);
    }

    /**
     * Posting to the current path triggers onToneListChanged, so every effect change reaches the
     * recorder through the view model.
     */
    private void markEffectChanged() {
        recordViewModel.getCurrentPath().postValue("");
    }

    /**
     * The same control starts and stops: stop when recording, otherwise start a capture, with a
     * countdown if one is set.
     */
    @Override
    public void onRecordModeChanged(boolean p) {
        isPhotoMode = p;
        if (RecorderCore.isRecording()) {
            stopRecording();
        } else {
            startCountdown();
        }
    }

    /**
     * True when the recorded total reaches the maximum, or when onGetRecordStatus set the
     * recording flag after going past it.
     */
    @Override
    public boolean isRecordLimitReached() {
        return recordViewModel.getMaxDuration() <= recordViewModel.getTotalDuration() || recordViewModel.getRecording();
    }

    @Override
    public void onClearMusic() {
        RecorderCore.clearMusic();
    }

    @Override
    public void onSwitchCamera() {
        switchCamera();
    }

    @Override
    public void onFlashToggle() {
        toggleFlash();
    }

    /**
     * Read by the next startCountdown; 0 or less captures immediately.
     */
    @Override
    public void setCountdown(int countdown) {
        countdownSeconds = countdown;
    }
}
