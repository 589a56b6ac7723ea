// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.utils;

/** Writes to the Android log. */
public class Log {
    private Log() {
    }

    public static void d(String tag, String msg) { android.util.Log.d(tag, String.valueOf(msg)); }
    public static void i(String tag, String msg) { android.util.Log.i(tag, String.valueOf(msg)); }
    public static void w(String tag, String msg) { android.util.Log.w(tag, String.valueOf(msg)); }
    public static void e(String tag, String msg) { android.util.Log.e(tag, String.valueOf(msg)); }
}
