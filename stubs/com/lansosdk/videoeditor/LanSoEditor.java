// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.videoeditor;

import android.content.Context;
import android.util.Log;

import com.lansosdk.videoeditor.archApi.LanSongFileUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * The engine's start: keeps the app context, the key file's name and the options set on it. The key file (in the app's
 * assets) is the engine's licence: without a valid one the engine's players, exporters and editors refuse their work and
 * report a failure. The stand-in holds no key and can verify none, so it accepts none (a test starts behind the check
 * through acceptKeyForTest).
 */
public class LanSoEditor {
    private static Context appContext;
    private static String keyFileName;
    private static boolean onlySoftWareDecoder;
    private static boolean keyAcceptedForTest;

    private LanSoEditor() {
    }

    public static void initSDK(Context context, String keyName) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        keyFileName = keyName;
        // The stand-in verifies no key: a key file, found or not, is refused.
        Log.e("LanSoEditor", (hasKeyFile(appContext, keyName) ? "key file not accepted: " : "key file not found: ") + keyName);
        if (LanSongFileUtil.getTempFileDir() == null) {
            LanSongFileUtil.setTempFileDir(appContext.getFilesDir().getAbsolutePath() + "/lansongBox/");
        }
    }

    /**
     * Only tests call this (no code under src/main does): it starts a test behind the engine's key-file check, as an
     * engine started with a valid key file would run.
     */
    public static void acceptKeyForTest(boolean accepted) {
        keyAcceptedForTest = accepted;
    }

    private static boolean hasKeyFile(Context context, String keyName) {
        if (keyName == null) {
            return false;
        }
        try (InputStream in = context.getAssets().open(keyName)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Whether the engine runs with a valid key; its work checks this first. */
    public static boolean isKeyValid() {
        return keyAcceptedForTest;
    }

    public static Context getContext() {
        return appContext;
    }

    public static String getKeyFileName() {
        return keyFileName;
    }

    public static void setOnlySoftWareDecoder(boolean only) {
        onlySoftWareDecoder = only;
    }

    public static boolean isOnlySoftWareDecoder() {
        return onlySoftWareDecoder;
    }

    public static void setTempFileDir(String dir) {
        LanSongFileUtil.setTempFileDir(dir);
    }
}
