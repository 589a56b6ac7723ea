package importer;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.Map;

/**
 * Runs a screen's audio import (the local music scan, a file pick) once Android grants the
 * permission to read audio; asks for it first when it is missing. Create it while the fragment is
 * being created, so that its permission request can be registered.
 */
public class AudioImportHelper {
    private final Activity activity;
    private final Runnable onGranted;
    private ActivityResultLauncher<String[]> launcher;

    public AudioImportHelper(Activity activity, Fragment fragment, Runnable onGranted) {
        this.activity = activity;
        this.onGranted = onGranted;
        try {
            launcher = fragment.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                    this::onResult);
        } catch (IllegalStateException e) {
            launcher = null; // registered too late: the action runs only once the permission is there
        }
    }

    private static String[] permissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) return new String[]{"android.permission.READ_MEDIA_AUDIO"};
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    private boolean granted() {
        for (String p : permissions()) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    private void onResult(Map<String, Boolean> result) {
        if (granted()) onGranted.run();
    }

    /** Runs the action now when audio may be read, else asks for the permission first. */
    public void start() {
        if (granted()) {
            onGranted.run();
        } else if (launcher != null) {
            launcher.launch(permissions());
        }
    }

    public void scan() {
        start();
    }

    public void requestPermission() {
        start();
    }

    public void requestLoad() {
        start();
    }
}
