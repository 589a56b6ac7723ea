package com.dalrivio.api;

import android.content.Context;

import com.dalrivio.camera.utils.StoragePaths;
import com.dalrivio.publik.utils.FileUtils2;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.SdkService;
import com.vecore.VECore;

import java.io.File;

/**
 * Entry of the camera, lite and shared editing modules: set up once with the app's root folder and
 * keys, it lays out their folders and keeps the user's VIP and login state. The configurations are the
 * ones of the editor's service ({@link SdkEntry#getSdkService()}).
 */
public class BaseSdkEntry {

    /** Told when the set up has run, with the context and 0 for success, -1 when the engine refuses the key. */
    public interface InitCallback {
        void onInitialized(Context context, int code);
    }

    private static boolean initialized = false;
    private static boolean vip = false;
    private static boolean login = false;

    private BaseSdkEntry() {
    }

    public static void initialize(Context context, String rootPath, String appKey, String appSecret,
                                  String licenseKey, InitCallback callback) {
        File root = rootPath != null ? new File(rootPath) : null;
        StoragePaths.setRootDir(context, root);
        FileUtils2.setRoot(root != null ? root : context.getExternalFilesDir("ve"));
        initialized = true;
        if (callback != null) {
            callback.onInitialized(context, isInitialized() ? 0 : -1);
        }
    }

    /** Set up, and the engine accepts the app key and licence (the modules stay off while it refuses). */
    public static boolean isInitialized() {
        return initialized && VECore.isInitialized();
    }

    public static SdkService getSdkService() {
        return SdkEntry.getSdkService();
    }

    public static void setVip(boolean isVip) {
        vip = isVip;
    }

    public static boolean isVip() {
        return vip;
    }

    public static void setLogin(boolean isLogin) {
        login = isLogin;
    }

    public static boolean isLogin() {
        return login;
    }
}
