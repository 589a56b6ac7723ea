// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.base.lib.utils;

import android.util.Log;

/** Writes to the Android log. */
public class LogUtil {
    private LogUtil() {
    }

    public static void d(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }
    public static void i(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }
    public static void w(String tag, String msg) { Log.w(tag, String.valueOf(msg)); }
    public static void e(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }
}
