/*
 * Writes Android log lines. show and error use the fixed ImageTools tag, while info and warn take
 * the caller's tag.
 */
package app.util2;

import android.util.Log;

/** Log lines of the picture tools under one tag. */
public final class LogUtil2 {

    private static final String TAG = "ImageTools";

    private LogUtil2() {
    }

    public static void show(String msg) {
        // String.valueOf makes a null message appear as the text null.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(Exception e) {
        // The exception serves as both the message text and the throwable, so its stack trace is
        // printed too.
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void logError(Exception e) {
        error(e);
    }
}
