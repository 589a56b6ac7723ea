/*
 * Works out which media-reading permissions an activity still lacks and asks for them.
 * buildPermissionList chooses permissions by device SDK level and by the app's target API, and
 * addIfNotGranted adds only the ones not yet granted. requestMediaPermission then either requests
 * that list at once or shows an alert. The alert's positive button opens the app settings screen
 * and its negative button requests the list.
 */
package com.dalrivio.publik;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.vecore.base.lib.utils.CoreUtils;
import app.editor.MediaUtils;

import java.util.ArrayList;
import java.util.List;

import dialog.AlertDialogHelper;

class PermissionHelper {
    private Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    private String getString(@StringRes int id) {
        return activity.getString(id);
    }

    /**
     * The dialog and which arguments are ignored. settingsCode is passed on as the request code
     * for the settings screen.
     */
    private void openAppSettings(int settingsCode, DialogInterface dialog, int which) {
        MediaUtils.gotoAppSettings(activity, activity.getPackageName(), settingsCode);
    }

    /**
     * Skips the request when nothing is missing, so the system is never handed an empty permission
     * array.
     */
    private void requestMissing(List<String> missing, int requestCode, DialogInterface dialog, int which) {
        if (!missing.isEmpty())
            activity.requestPermissions(missing.toArray(new String[missing.size()]), requestCode);
    }

    /**
     * Below Android M permissions are granted at install, so nothing is added and the list comes
     * back unchanged. There is no duplicate check, so adding the same permission twice lists it
     * twice.
     */
    public void addIfNotGranted(List<String> missing, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
            missing.add(permission);
    }

    /**
     * True only on API 34 or later, and only when images or video (or both) lack full access.
     */
    public boolean isPartialMediaAccess() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES)
                        != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO)
                                != PackageManager.PERMISSION_GRANTED);
    }

    public List<String> buildPermissionList(int filterType) {
        Log.e("PermissionHelper", "loadPermission: " + filterType + " " + CoreUtils.getAppTargetApi());
        List<String> missing = new ArrayList<>();
        // On API 34 or later this permission is checked first, so when it is missing it sits at
        // index 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
            addIfNotGranted(missing, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);

        // Both the device and the app's target API must be 33 or higher for the media permissions
        // to be used. For example, a device on 33 with target 30 falls to the else branch and gets
        // only READ_EXTERNAL_STORAGE, because 33 is not below Q.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && CoreUtils.getAppTargetApi() >= Build.VERSION_CODES.TIRAMISU) {
            // filterType 2 checks images only, 1 checks video only, and any other value checks
            // both, video first.
            if (filterType == 2)
                addIfNotGranted(missing, Manifest.permission.READ_MEDIA_IMAGES);
            else if (filterType == 1)
                addIfNotGranted(missing, Manifest.permission.READ_MEDIA_VIDEO);
            else {
                addIfNotGranted(missing, Manifest.permission.READ_MEDIA_VIDEO);
                addIfNotGranted(missing, Manifest.permission.READ_MEDIA_IMAGES);

            }
        } else {
            addIfNotGranted(missing, Manifest.permission.READ_EXTERNAL_STORAGE);
            // WRITE_EXTERNAL_STORAGE is added only below Q (API 29).
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                addIfNotGranted(missing, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return missing;
    }

    @TargetApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    public void requestMediaPermission(int filterType, int settingsCode, int requestCode) {
        List<String> permissions = buildPermissionList(filterType);
        // shouldShowRequestPermissionRationale is true when the permission was denied before but
        // can still be requested from the dialog.
        boolean noShowPhoto = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_MEDIA_IMAGES);
        boolean noShowVideo = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_MEDIA_VIDEO);
        // Requests directly when the rationale flag for the filtered type is set, or when both
        // flags are set; otherwise the alert is shown. For example, filterType 0 with only the
        // images flag set takes the alert path.
        if ((filterType == 2 && noShowPhoto) ||
                (filterType == 1 && noShowVideo) ||
                (noShowPhoto && noShowVideo)) {
            if (!permissions.isEmpty())
                activity.requestPermissions(permissions.toArray(new String[permissions.size()]), requestCode);
        } else
            AlertDialogHelper.showAlert(activity, "", getString(R.string.vecamera_permission_media_alert),
                    getString(R.string.vecamera_permission_media_pos),
                    getString(R.string.vecamera_permission_media_nes))
                    .setPositiveButton((dialog, which) -> openAppSettings(settingsCode, dialog, which))
                    .setNegativeButton((dialog, which) -> requestMissing(permissions, requestCode, dialog, which));
    }

}
