package com.pelvovik.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelvovik.demo.text.helper.Audio2TextHelper;
import com.vecore.Music;

import java.util.List;

/**
 * The editor's entry: set up once with the app's root folder and keys, then holds the service
 * with the configurations and the user's VIP and login state.
 */
public class SdkEntry {

    private static final String TAG = "SdkEntry";

    private static final SdkService sSdkService = new SdkService();
    private static boolean sInitialized = false;
    private static boolean sDebugLog = false;
    private static boolean sVip = false;
    private static Context sContext;
    private static String sRootPath;

    private SdkEntry() {
    }

    /**
     * Keeps the context and root folder and takes the service's configurations. The app key and
     * licence are checked by the engine, not here; without them the app does not call this.
     */
    public static void initialize(Context context, String rootPath, String appKey, String appSecret,
                                  String licenseKey, SdkService service) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sRootPath = rootPath;
        if (service != null) {
            sSdkService.initConfiguration(service.getExportConfig(), service.getUIConfig());
        }
        sInitialized = true;
        if (sDebugLog) {
            Log.d(TAG, "initialize: " + rootPath);
        }
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static void enableDebugLog(boolean enable) {
        sDebugLog = enable;
    }

    public static SdkService getSdkService() {
        return sSdkService;
    }

    public static void setVip(boolean vip) {
        sVip = vip;
    }

    public static boolean isVip() {
        return sVip;
    }

    /**
     * Recognises the speech of the musics, one after another, and reports the nodes on the
     * whole timeline; keepScreenOn keeps an activity's screen on meanwhile.
     */
    public static void extractText(Context context, boolean keepScreenOn, List<Music> musics, TextCallback callback) {
        new Audio2TextHelper(context, musics, callback).process(keepScreenOn);
    }

    /**
     * Opens the album for one video, whose sound is then extracted; the paths come back under
     * "album_result" with requestCode.
     */
    public static void extractMusic(Context context, int requestCode) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.pelvovik.activity.SelectMediaActivity");
        intent.putExtra("action_append", true);
        intent.putExtra("album_only", true);
        intent.putExtra("album_format_type", 1);
        intent.putExtra("append_max", 1);
        intent.putExtra("hide_text", true);
        intent.putExtra("camera_hide", true);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
