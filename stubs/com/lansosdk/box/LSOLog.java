// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.box;

import android.util.Log;

/** The engine's log. */
public final class LSOLog {
    private static final String TAG = "LanSongSDK";

    private LSOLog() {
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
