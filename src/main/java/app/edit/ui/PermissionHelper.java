/*
 * Runs runtime permission requests for media access through an activity or fragment. It builds a
 * list of PermissionInfo entries for the running API level, explains them in a PermissionDialog,
 * sends the system request through a launcher registered at construction, and reports the outcome
 * to a ResultListener. A refused request leads to a PermissionFailDialog whose confirm button
 * opens the app settings page. On return from settings the required set is checked again, and the
 * activity is finished if anything is still missing. On Android 14, partial access
 * (READ_MEDIA_VISUAL_USER_SELECTED) can stand in for the images and video grants.
 */
package app.edit.ui;

import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelvovik.R;
import com.pelvovik.model.PermissionInfo;
import com.pelvovik.ui.dialog.PermissionDialog;
import com.pelvovik.ui.dialog.PermissionFailDialog;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.LogUtil;
import app.editor.MediaUtils;
import dialog.AlertDialogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionHelper {

    private FragmentActivity activity;
    private ResultListener listener;

    /**
     * Both launchers are created once, in the constructor. The permission launcher's result goes
     * to permissionCallback and the settings launcher's result goes to settingsCallback.
     */
    private ActivityResultLauncher permissionLauncher;
    private ActivityResultLauncher settingsLauncher;

    private PermissionDialog permissionDialog;
    private PermissionFailDialog failDialog;
    /**
     * When non-null, the fragment rather than the activity owns both launcher registrations.
     */
    private Fragment fragment;

    /**
     * Read by addMediaPermissions when a list is built, so setIncludeAudio must be called before
     * the request for READ_MEDIA_AUDIO to be included.
     */
    private boolean includeAudio = false;

    /**
     * Registers the launchers at once, so the helper must be built while its owner is still being
     * created, because AndroidX rejects registerForActivityResult once the owner has reached
     * STARTED. The field initializers for both callbacks run before this body, so the callbacks
     * are already set when registerLaunchers uses them.
     */
    public PermissionHelper(FragmentActivity activity, Fragment fragment, ResultListener listener){
        this.activity = activity;
        this.fragment = fragment;
        this.listener = listener;
        registerLaunchers();
    }

    /**
     * Runs when the user comes back from the app settings page. It rebuilds the required list and,
     * on API 23+, collects each entry that is still not granted. Below 23 the list stays empty and
     * success is reported. Any entry still denied, for example READ_MEDIA_VIDEO, leaves the list
     * non-empty, and the activity is finished instead of notifying the listener.
     */
    private ActivityResultCallback settingsCallback = new ActivityResultCallback(){
        @Override
        public void onActivityResult(Object o) {
            List<PermissionInfo> permissions = getRequiredPermissions();

            ArrayList<String> permissionList = new ArrayList<>();

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                for(PermissionInfo info : permissions){

                    String permission = info.getPermission();
                    int hasPermission = checkPermission(permission);
                    if(hasPermission != PackageManager.PERMISSION_GRANTED){
                        permissionList.add(permission);
                    }
                }
            }

            if(permissionList.isEmpty()){
                notifySuccess();
            }else{
                LogUtil.w("PermissionHelper", "mSettingLauncher: " + permissionList);
                activity.finish();
            }
        }
    };

    /**
     * With a null listener, success and cancel are simply dropped.
     */
    protected void notifySuccess(){
        if(listener != null){
            listener.onSuccess();
        }
    }

    protected void notifyCancel(){
        if(listener != null){
            listener.onCancel();
        }
    }

    private ActivityResultCallback<Map<String, Boolean>> permissionCallback = permissions -> onPermissionResult(permissions);

    /**
     * Keeps the list order, so index i of the array names the same permission as entry i of the
     * list.
     */
    private String[] toPermissionArray(ArrayList<PermissionInfo> permissionList){
        String[] permissions = new String[permissionList.size()];
        for(int i = 0; i < permissionList.size(); i++){
            PermissionInfo o = permissionList.get(i);
            permissions[i] = o.getPermission();
        }
        return permissions;
    }

    /**
     * The return from the settings screen is handled by settingsCallback, which re-checks
     * getRequiredPermissions rather than the list that was refused.
     */
    private void openSettings(){
        Intent intent = MediaUtils.getAppSettingsIntent(activity);
        settingsLauncher.launch(intent);
    }

    private String getResourceString(@StringRes int id){
        return activity.getString(id);
    }

    // 需要读取媒体权限

    private void addMediaPermissions(ArrayList<PermissionInfo> list){
        // Appends video and then images. The partial-access entry is added only on API 34+, and
        // audio only when includeAudio is set. The list passed in is extended, not replaced.
        list.add(new PermissionInfo(
                R.drawable.ic_permission_storage, Manifest.permission.READ_MEDIA_VIDEO,
                getResourceString(R.string.vemultitrack_permission_video),
                getResourceString(R.string.vemultitrack_permission_videos)));

        list.add(new PermissionInfo(
                R.drawable.ic_permission_storage, Manifest.permission.READ_MEDIA_IMAGES,
                getResourceString(R.string.vemultitrack_permission_image),
                getResourceString(R.string.vemultitrack_permission_images)));

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
            list.add(new PermissionInfo(
                    R.drawable.ic_permission_storage, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
                    getResourceString(R.string.vemultitrack_permission_visual_user),
                    getResourceString(R.string.vemultitrack_permission_visual_user_s)));
        }

        if(includeAudio){
            list.add(new PermissionInfo(
                    R.drawable.ic_permission_storage, Manifest.permission.READ_MEDIA_AUDIO,
                    getResourceString(R.string.vemultitrack_permission_media_audio),
                    getResourceString(R.string.vemultitrack_permission_media_audios)));
        }
    }

    /**
     * The settings launcher is registered first, then the permission launcher; each goes to the
     * fragment when one was given, else to the activity.
     */
    private void registerLaunchers(){

        if(fragment != null){
            settingsLauncher = fragment.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), settingsCallback);
        }else{
            settingsLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), settingsCallback);
        }

        if(fragment != null){
            permissionLauncher = fragment.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),permissionCallback);
        }else{
            permissionLauncher = activity.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),permissionCallback);
        }
    }

    /**
     * Returns early while a fail dialog is still showing, so repeated refusals don't stack
     * dialogs. Cancel finishes the activity instead of calling notifyCancel. Confirm opens
     * settings, whose return is handled by settingsCallback.
     */
    protected void showPermissionFailDialog(){
        if(failDialog != null && failDialog.isShowing()){
            return;
        }

        failDialog = new PermissionFailDialog.Builder(activity).setListener(new PermissionFailDialog.OnClickItemListener() {

            @Override
            public void onCancel() {
                failDialog.dismiss();
                activity.finish();
            }

            @Override
            public void onSure() {
                failDialog.dismiss();
                openSettings();
            }
        }).create();
        failDialog.show();
    }

    /**
     * Positive button of the media alert: sends the user to app settings without going through the
     * system request.
     */
    private void onSettingsClick(DialogInterface dialog, int which){
        openSettings();
    }

    /**
     * Negative button of the media alert: builds the media list fresh, so it reflects includeAudio
     * at that moment, and shows the explanation dialog.
     */
    private void onRequestClick(DialogInterface dialog, int which){
        ArrayList<PermissionInfo> list = new ArrayList<>();
        addMediaPermissions(list);
        showPermissionDialog(list);
    }

    /**
     * When neither READ_MEDIA_IMAGES nor READ_MEDIA_VIDEO would show a rationale, an alert offers
     * either settings or a new request. That case covers both the state before the first request
     * and the state after a permanent refusal. Otherwise the explanation dialog is shown straight
     * away.
     */
    @TargetApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    public void showMediaPermissionFlow(){
        if(!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_MEDIA_IMAGES) &&
                !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_MEDIA_VIDEO)){

            AlertDialogHelper.showAlert(activity, "", getResourceString(R.string.vecamera_permission_media_alert),
                    getResourceString(R.string.vecamera_permission_media_pos),
                    getResourceString(R.string.vecamera_permission_media_nes)).
                    setPositiveButton(this::onSettingsClick).
                    setNegativeButton(this::onRequestClick);
        }else{
            ArrayList<PermissionInfo> list = new ArrayList<>();
            addMediaPermissions(list);
            showPermissionDialog(list);
        }
    }

    /**
     * Ignores the call while a dialog is already open, so a second caller's list is dropped.
     * Confirm sends exactly the given list to the system request; cancel reports onCancel to the
     * listener.
     */
    private void showPermissionDialog(ArrayList<PermissionInfo> permissionList){
        if(permissionDialog != null && permissionDialog.isShowing()){
            return;
        }
        permissionDialog = new PermissionDialog.Builder(activity)
                .setPermissionList(permissionList)
                .setListener(new PermissionDialog.OnClickItemListener() {
                    @Override
                    public void onCancel() {
                        permissionDialog.dismiss();
                        notifyCancel();
                    }

                    @Override
                    public void onSure() {
                        permissionDialog.dismiss();
                        permissionLauncher.launch(toPermissionArray(permissionList));
                    }
                }).create();
        permissionDialog.show();
    }

    /**
     * The caller must be on API 23+, where Activity.checkSelfPermission exists.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private int checkPermission(String permission){
        return activity.checkSelfPermission(permission);
    }

    /**
     * Decides the outcome from the launcher's map. On API 34+ with partial access granted, the
     * images and video entries are removed before the check. Example: {IMAGES=false, VIDEO=false,
     * VISUAL_USER_SELECTED=true} becomes {VISUAL_USER_SELECTED=true}, so success is reported. A
     * map left empty also counts as all granted.
     */
    private void onPermissionResult(Map<String, Boolean> permissions){
        // Android 14
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
            if(checkPermission(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED){
                // 已经允许读取所选媒体文件， 那么我们就不用再请求另外的权限
                permissions.remove(Manifest.permission.READ_MEDIA_IMAGES);
                permissions.remove(Manifest.permission.READ_MEDIA_VIDEO);
            }
        }

        boolean allGranted = true;

        Set<String> keys = permissions.keySet();

        // Stops at the first refused entry; any single false sends the user to the fail dialog.
        for(String s : keys){
            if(!permissions.get(s)){
                allGranted = false;
                break;
            }
        }

        if(allGranted){
            notifySuccess();
        }else{
            showPermissionFailDialog();
        }
    }

    // Android 14 及以上是否缺少图片或视频权限
    public boolean hasMissingMediaPermission(){
        // Below API 34 this always answers false. On 34+ it answers true when either images or
        // video is not fully granted, which is also the case when the user allowed only selected
        // media.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return false;
        }

        return checkPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                || checkPermission(Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Filters the caller's list down to the entries the activity does not hold yet, and reports
     * success at once when none remain. A null list, or a device below API 23, also counts as
     * success without any check.
     */
    public void requestPermissions(ArrayList<PermissionInfo> permissionList, boolean showDialog){

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissionList == null){
            // 系统小于 M 级别，它就所有权限都拥有
            notifySuccess();

        }else{
            ArrayList<PermissionInfo> list = new ArrayList<>();

            for(PermissionInfo info : permissionList){
                String permission = info.getPermission();

                // 没有授权
                if(activity.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED){
                    list.add(info);
                }
            }

            if(!list.isEmpty()){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    // On API 34+, if either media permission would show no rationale and partial
                    // access is already granted, images and video are dropped from the pending
                    // list.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_MEDIA_IMAGES)
                            || !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_MEDIA_VIDEO)) {
                        if (activity.checkSelfPermission(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED) {
                            // Removing at i shifts later entries down, so i is stepped back to
                            // re-examine the entry that moved into its place. Example: [IMAGES,
                            // VIDEO, AUDIO] removes IMAGES at 0, rechecks index 0 and finds VIDEO,
                            // removes it, then keeps AUDIO.
                            for (int i = 0; i < list.size(); i++) {
                                String permission = list.get(i).getPermission();
                                if (Manifest.permission.READ_MEDIA_IMAGES.equals(permission)
                                        || Manifest.permission.READ_MEDIA_VIDEO.equals(permission)) {
                                    list.remove(i);
                                    i--;
                                }
                            }
                        }
                    }
                }

                // Reached when only images and video were pending and the partial-access rule
                // removed both.
                if(list.isEmpty()){
                    notifySuccess();
                    return;
                }

                if(showDialog){
                    showPermissionDialog(list);
                }else{
                    // Without the dialog, the system request is sent for the entries still
                    // pending, not the caller's whole list.
                    permissionLauncher.launch(toPermissionArray(list));
                }
            }else{
                notifySuccess();
            }
        }
    }

    /**
     * Chooses by device level and target SDK. Below API 29 it asks for write storage. On API 33+
     * with the app also targeting 33+, it asks for the media set from addMediaPermissions.
     * Otherwise it asks for read storage. Example: an API 33 device running an app that targets 32
     * gets READ_EXTERNAL_STORAGE.
     */
    public ArrayList<PermissionInfo> getRequiredPermissions(){

        ArrayList<PermissionInfo> permissionList = new ArrayList<>();

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            permissionList.add(new PermissionInfo(
                    R.drawable.ic_permission_storage, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    getResourceString(R.string.vemultitrack_permission_storage_write),
                    getResourceString(R.string.vemultitrack_permission_storage_write_memo)));

        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && CoreUtils.getAppTargetApi() >= Build.VERSION_CODES.TIRAMISU){
            addMediaPermissions(permissionList);

        }else{
            permissionList.add(new PermissionInfo(
                    R.drawable.ic_permission_storage, Manifest.permission.READ_EXTERNAL_STORAGE,
                    getResourceString(R.string.vemultitrack_permission_storage),
                    getResourceString(R.string.vemultitrack_permission_storage_memo)));
        }

        return permissionList;
    }

    public void setIncludeAudio(boolean state) {
        includeAudio = state;
    }

    /**
     * onCancel comes only from the explanation dialog's cancel button; the fail dialog's cancel
     * finishes the activity instead.
     */
    public interface ResultListener{
        void onSuccess();
        void onCancel();
    }

    /** The answer to a runtime permission request: all granted, refused for good, or refused with a reason to show. */
    public interface PermissionResultListener {
        void onSuccess();

        void onFailed();

        void onShouldShow();
    }

    /**
     * Static and independent of any helper instance; with no permissions passed it returns true.
     */
    public static boolean isAllGranted(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reports a finished request: onSuccess when every permission was granted, onShouldShow when a
     * refused one may still be explained to the user, else onFailed.
     */
    public static void onRequestResult(Activity activity, String[] permissions, int[] grantResults, PermissionResultListener listener) {
        // The arrays are read in parallel, so permissions[i] must name the result in
        // grantResults[i]. The rationale flag is OR-ed over every refused entry, so one
        // explainable refusal is enough for onShouldShow. An empty result array reports onSuccess.
        // The listener must not be null.
        boolean shouldShow = false;
        boolean granted = true;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                shouldShow |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
            }
        }
        if (granted) {
            listener.onSuccess();
        } else if (shouldShow) {
            listener.onShouldShow();
        } else {
            listener.onFailed();
        }
    }
}
