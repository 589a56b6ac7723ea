package com.pelvovik.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;


import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.ShortVideoInfoImp;
import com.vecore.base.lib.utils.FileUtils;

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

    /** Opens the camera recorder; what it records comes back with requestCode. */
    public static void record(Context context, int requestCode) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.dalrivio.camera.activity.RecorderActivity");
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /** The saved drafts, the latest changed first. */
    public static List<IShortVideoInfo> getDraftList(Context context) {
        return DraftManager.getInstance().getAll();
    }

    public static IShortVideoInfo queryOne(Context context, int draftId) {
        return DraftManager.getInstance().queryOne(draftId);
    }

    /** Deletes the draft and its folder; false when it is not stored. */
    public static boolean deleteDraft(Context context, IShortVideoInfo draft) {
        if (draft == null || DraftManager.getInstance().queryOne(draft.getId()) == null) {
            return false;
        }
        return TextUtils.isEmpty(draft.getBasePath()) || FileUtils.deleteAll(draft.getBasePath());
    }

    /** Renames the draft; false when it is not stored. */
    public static boolean updateNameDraft(String name, IShortVideoInfo draft) {
        ShortVideoInfoImp info = draft == null ? null : DraftManager.getInstance().queryOne(draft.getId());
        if (info == null) {
            return false;
        }
        info.setName(name);
        DraftManager.getInstance().update(info, false);
        return true;
    }

    /** Opens the draft in the editor; false when it is not stored. */
    public static boolean onEditDraft(Context context, IShortVideoInfo draft, int requestCode) {
        if (draft == null || DraftManager.getInstance().queryOne(draft.getId()) == null) {
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName(context, "com.pelvovik.activity.EditActivity");
        intent.putExtra("intent_extra_short_id", draft.getId());
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return true;
    }

    /** Plays the draft in the preview screen. */
    public static void draftPreview(Activity activity, int draftId) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.pelvovik.activity.PreviewActivity");
        intent.putExtra("intent_extra_short_id", draftId);
        activity.startActivity(intent);
    }
}
