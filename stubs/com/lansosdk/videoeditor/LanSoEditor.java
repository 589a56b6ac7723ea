// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.videoeditor;

import android.content.Context;

import com.lansosdk.videoeditor.archApi.LanSongFileUtil;

/** The engine's start: keeps the app context, the key file's name and the options set on it. */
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
