package com.dalrivio.camera.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dalrivio.camera.R;
import com.dalrivio.camera.ui.CameraConfig;
import com.dalrivio.camera.utils.StoragePaths;
import com.dalrivio.publik.fragment.BaseFragment;
import com.vecore.VirtualVideo;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.listener.ExportListener;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.vecore.models.VideoConfig;
import com.vecore.Music;
import com.vecore.recorder.api.RecorderCore;

import java.io.File;
import java.util.List;

/**
 * Base of the camera screens: the permissions the camera needs, the panels shown over the preview, the
 * photo, the merge of the recorded clips and the copy of a result into the gallery. A subclass starts its
 * preview in {@link #startPreview()} once the permissions are granted.
 */
public abstract class AbstractRecordActivity extends AppCompatActivity {
    private static final int PERMISSION_REQUEST = 0x201;
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    protected final Handler handler = new Handler(Looper.getMainLooper());
    /** The core has been prepared with the preview's layout and callback. */
    protected boolean previewPrepared;
    /** The camera reported that it is open. */
    protected boolean cameraReady;
    /** The page is closing and tears the core down. */
    protected boolean finishing;
    /** The permissions were granted and the preview started. */
    protected boolean prepared;
    /** The panel shown in the function area, or null. */
    protected BaseFragment currentFragment;
    private Runnable pendingAction;
    private boolean startAfterGrant;

    /** Merge of the recorded clips: the export's result, {@code >= BaseVirtual.RESULT_SUCCESS} on success. */
    public interface MergeCallback {
        void onMerged(int result);
    }

    /** Starts the camera preview; called once the permissions are granted. */
    public abstract void startPreview();

    /** The longest recording in milliseconds, 0 for no limit. */
    public abstract void setRecordMaxTime(int duration);

    /** The menu's duration choice (a template's or a music's length). */
    public void setMaxDuration(int duration) {
        setRecordMaxTime(duration);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToastById(int resId) {
        showToast(getString(resId));
    }

    private boolean hasPermissions() {
        for (String p : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the camera and microphone; with startPreview true the preview starts as soon as they are
     * granted. When they already are, it starts once the screen is up (posted), so that the panels that
     * onCreate added have their views.
     */
    protected void checkPermissions(boolean startPreview) {
        if (hasPermissions()) {
            if (startPreview) {
                prepared = true;
                handler.post(this::startPreview);
            }
        } else {
            startAfterGrant = startPreview;
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_REQUEST);
        }
    }

    /** Runs the action when the permissions are granted, else asks for them and runs it after the grant. */
    protected void checkPermissionAndRun(Runnable action) {
        if (hasPermissions()) {
            action.run();
        } else {
            pendingAction = action;
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST) {
            return;
        }
        if (hasPermissions()) {
            if (startAfterGrant) {
                startAfterGrant = false;
                prepared = true;
                startPreview();
            }
            Runnable action = pendingAction;
            pendingAction = null;
            if (action != null) {
                action.run();
            }
        } else {
            pendingAction = null;
            showToastById(R.string.vecamera_permission_media_alert);
        }
    }

    /** The camera could not be opened: the page says so and closes. */
    protected void onCameraFailed() {
        showToastById(R.string.vecamera_permission_media_alert);
        finish();
    }

    /** Shows the panel in the container and makes it the current one. */
    protected void replaceFragment(int containerId, BaseFragment fragment, boolean addToBackStack) {
        View container = findViewById(containerId);
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
        androidx.fragment.app.FragmentTransaction ft =
                getSupportFragmentManager().beginTransaction().replace(containerId, fragment);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commitAllowingStateLoss();
        currentFragment = fragment;
    }

    /** Puts a fixed fragment (the menu) into its container, at once: the caller uses its views next. */
    protected void loadFragment(int containerId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitNowAllowingStateLoss();
    }

    /** Takes a photo in the preview's aspect mode; the core reports it through onScreenShot. */
    protected void takePicture(Integer aspectMode) {
        com.vecore.BaseVirtual.Size size = CameraConfig.getVideoSize(aspectMode == null ? 0 : aspectMode);
        RecorderCore.shotPicture(true, StoragePaths.newImageFilePath(), size.getWidth(), size.getHeight(), 100);
    }

    /** Joins the clips, one after the other, into output (with the music when there is one). */
    protected void mergeVideos(List<MediaObject> clips, Music music, String output, MergeCallback callback) {
        VirtualVideo video = new VirtualVideo();
        try {
            for (MediaObject clip : clips) {
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(clip);
                video.addScene(scene);
            }
            if (music != null) {
                video.addMusic(music);
            }
        } catch (InvalidArgumentException e) {
            callback.onMerged(-1);
            return;
        }
        video.export(this, output, new VideoConfig(), new ExportListener() {
            @Override
            public void onExportStart() {
            }

            @Override
            public boolean onExporting(int progress, int max) {
                return true;
            }

            @Override
            public void onExportEnd(int result, int extra, String path) {
                runOnUiThread(() -> callback.onMerged(result));
            }
        });
    }

    /**
     * Copies the video into the gallery's camera folder and has it scanned. Returns the gallery path, or
     * the given one when the copy fails.
     */
    protected String saveVideoToGallery(String path) {
        if (!FileUtils.isExist(this, path)) {
            return path;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File target = new File(dir, new File(path).getName());
        if (!dir.exists() && !dir.mkdirs()) {
            return path;
        }
        if (!FileUtils.syncCopyFile(new File(path), target, null)) {
            return path;
        }
        MediaScannerConnection.scanFile(this, new String[]{target.getAbsolutePath()}, null, null);
        return target.getAbsolutePath();
    }
}
