package utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Storage permission that saving a result needs, asked from Android, and the dp and screen sizes
 * that the same callers measure with.
 */
public class PermissionUtils {
    public static final int REQUEST_CODE = 0x5301;

    /** The permissions that reading and saving media needs on this Android version. */
    public static String[] storagePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO",
                    "android.permission.READ_MEDIA_AUDIO"};
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    private static String[] missing(Context context) {
        List<String> out = new ArrayList<>();
        for (String p : storagePermissions()) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) out.add(p);
        }
        return out.toArray(new String[0]);
    }

    /** True while a permission the job needs is not granted yet, so it must be requested first. */
    public static boolean shouldRequest(Context context) {
        return missing(context).length > 0;
    }

    public static boolean hasPermission(Context context) {
        return shouldRequest(context);
    }

    public static boolean needRequest(Context context) {
        return shouldRequest(context);
    }

    public static boolean isPending(Context context) {
        return shouldRequest(context);
    }

    /** Asks Android for the permissions that are still missing. */
    public static void request(Activity activity) {
        String[] m = missing(activity);
        if (m.length > 0) ActivityCompat.requestPermissions(activity, m, REQUEST_CODE);
    }

    public static void requestPermission(Activity activity) {
        request(activity);
    }

    public static void handlePending(Activity activity) {
        request(activity);
    }

    public static void handle(Activity activity) {
        request(activity);
    }

    private static DisplayMetrics metrics(Context context) {
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    public static int dp2px(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(context)));
    }

    public static int dp2px(float dp) {
        return dp2px(null, dp);
    }

    public static int dpToPx(float dp) {
        return dp2px(null, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dp(float dp) {
        return dp2px(null, dp);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    private PermissionUtils() {
    }
}
