/*
 * Static entry point for the camera recording module. init sets up the SDK context, storage root,
 * app key and the two content singletons, then marks the SDK initialised. isSdkUnavailable checks
 * CPU support, that flag and the app key in that order. createRecorderIntent returns null when any
 * check fails, and startRecorder then silently does nothing, so init must run first. The template
 * and edit-camera launchers build their intent directly without these checks and cast the context
 * to Activity. getInstance lazily creates one shared CameraConfigHolder.
 */
package melrivan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.vecore.VECore;
import com.dalrivio.camera.activity.RecorderActivity;
import com.dalrivio.publik.model.particle.MideTorInfo;
import com.dalrivio.camera.utils.ApiClient;
import com.dalrivio.camera.utils.StoragePaths;

import content.ContentManager;
import store.ContentModel;

import java.io.File;

/**
 * 相机SDK统一入口工具类
 */
public class MelriVanEntry {
    /**
     * Set only by init and never cleared, so it stays true for the rest of the process.
     */
    private static boolean sdkInitialized=false;

    public static boolean isSdkUnavailable(Context context) {
        if (!VECore.isSupportCPUArch()) {
            Log.e("MelriVanEntry", "Not supported CPU architecture!");
            return true;
        }
        if (!sdkInitialized) {
            Log.e("MelriVanEntry", "CameraUISdk not initialized!");
            return true;
        }

        // Unlike the two checks above, a failed key check returns without logging.
        if (!VECore.checkAppKey(context)) {

            return true;
        }

        return false;
    }

    /**
     * Created on first getInstance call and then reused; it loads the saved configuration at that
     * moment.
     */
    public static CameraConfigHolder instance;
    public static CameraConfigHolder getInstance() {
        if (instance == null) {
            instance = new CameraConfigHolder();
        }
        return instance;
    }

    /**
     * 初始化SDK
     */
    public static boolean init(Context context, String appKey, String appRoot) {
        CameraSdkContext.init(context);
        File dir = null;
        // A null or empty appRoot passes a null directory to StoragePaths.setRootDir.
        if(!TextUtils.isEmpty(appRoot)){
            dir = new File(appRoot);
        }
        StoragePaths.setRootDir(context, dir);
        ApiClient.setAppKey(appKey, context);
        ContentModel.getInstance().init(context);
        ContentManager.getInstance().init(context);
        // Nothing before this line can leave the flag false, so the method returns true whenever
        // it gets here.
        sdkInitialized = true;

        return sdkInitialized;
    }

    /**
     * 创建录制视频的Intent
     *
     * @param context 上下文
     */
    public static Intent createRecorderIntent(Context context) {
        if (isSdkUnavailable(context)) {
            return null;
        }

        return new Intent(context, RecorderActivity.class);
    }

    /**
     * 录制视频
     *
     * @param activity    Activity
     */
    public static void startRecorder(Context activity, int requestCode) {
        Intent intent = createRecorderIntent(activity);
        if (intent == null) {
            return;
        }
        // A result is requested only from an Activity with a positive code, e.g. requestCode 0 or
        // a non-Activity context starts the recorder without expecting a result.
        if (activity instanceof Activity && requestCode>0) {
            ((Activity) activity).startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * 录制AE模版视频
     *
     * @param activity    Activity
     */
    public static void startRecorderWithTemplate(Context activity, MideTorInfo mideTorInfo, int requestCode) {
        // The availability checks are bypassed here, and the context must be an Activity because
        // of the cast below.
        Intent intent = new Intent(activity,RecorderActivity.class);
        intent.putExtra("ae_Info", mideTorInfo);
        ((Activity) activity).startActivityForResult(intent, requestCode);
    }

    /**
     * 以编辑相机方式打开录制界面，仅模式1
     */
    public static void startEditCameraMode1(Context activity, int requestCode) {
        Intent intent = new Intent(activity,RecorderActivity.class);
        // Both extras together open the recorder in edit-camera mode restricted to mode 1.
        intent.putExtra("edit_camera_way", true);
        intent.putExtra("only_mode", 1);

        ((Activity) activity).startActivityForResult(intent, requestCode);
    }

    /**
     * 以编辑相机方式打开录制界面，仅模式2
     */
    public static void startEditCameraMode2(Context activity, int requestCode) {
        Intent intent = new Intent(activity,RecorderActivity.class);
        // Same launch as mode 1 except only_mode is 2.
        intent.putExtra("edit_camera_way", true);
        intent.putExtra("only_mode", 2);

        ((Activity) activity).startActivityForResult(intent, requestCode);
    }

}
