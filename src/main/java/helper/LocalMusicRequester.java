package helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Asks for the permission to read the device's music (READ_MEDIA_AUDIO from Android 13, else
 * READ_EXTERNAL_STORAGE) and, once it is held, runs the fragment's reload of local music.
 * Made while the fragment creates its view, so that its request launcher is registered in time.
 */
public class LocalMusicRequester {
    private final Activity activity;
    private final Runnable onGranted;
    private final ActivityResultLauncher<String> launcher;

    public LocalMusicRequester(Activity activity, Fragment fragment, Runnable onGranted) {
        this.activity = activity;
        this.onGranted = onGranted;
        this.launcher = fragment.registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                granted -> {
                    if (granted) {
                        onGranted.run();
                    }
                });
    }

    private static String permission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    /** Reloads at once when the permission is held, else asks for it first. */
    public void request() {
        if (ContextCompat.checkSelfPermission(activity, permission()) == PackageManager.PERMISSION_GRANTED) {
            onGranted.run();
        } else {
            launcher.launch(permission());
        }
    }
}
