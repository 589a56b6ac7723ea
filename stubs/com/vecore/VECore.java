// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore;

import android.content.Context;

/**
 * The engine's entry. The stand-in needs no native library and runs on every CPU. The engine is initialised only with
 * an accepted app key, and its app key check is a licence check: the stand-in holds no key and accepts none, so it is
 * not initialised and the check refuses (a test starts behind both through acceptKeyForTest).
 */
public class VECore {
    /** The version of this stand-in, which the code puts in its cache keys. */
    private static final int VERSION_CODE = 1;
    private static int globalFilterFeatherX;
    private static boolean keyAcceptedForTest;

    private VECore() {
    }

    public static boolean isInitialized() {
        return keyAcceptedForTest;
    }

    /**
     * Only tests call this (no code under src/main does): it starts a test behind the engine's licence check, as an
     * engine initialised with an accepted key would run.
     */
    public static void acceptKeyForTest(boolean accepted) {
        keyAcceptedForTest = accepted;
    }

    public static boolean isSupportCPUArch() {
        return true;
    }

    public static boolean checkAppKey(Context context) {
        return keyAcceptedForTest;
    }

    public static int getVersionCode() {
        return VERSION_CODE;
    }

    public static void setGlobalFilterFeatherX(int feather) {
        globalFilterFeatherX = feather;
    }
}
