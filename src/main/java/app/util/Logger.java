package app.util;

import android.util.Log;

/** The app's tagged log lines, in the short (d, i, e) and the long (debug, info, error) forms. */
public final class Logger {

    private static final String TAG = "Wordsaying";

    /** When false, the verbose and debug lines are dropped (RecordManager sets it from its debug switch). */
    public static boolean debug = true;

    private Logger() {
    }

    public static void verbose(String tag, String msg) {
        if (debug) Log.v(tag, String.valueOf(msg));
    }

    public static void trace(String tag, String msg) {
        if (debug) Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (debug) Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /** A throwable with its stack trace, anything else as its text. */
    public static void error(Object error) {
        if (error instanceof Throwable) {
            Log.e(TAG, String.valueOf(error), (Throwable) error);
        } else {
            Log.e(TAG, String.valueOf(error));
        }
    }

    public static void logException(Throwable e) {
        error(e);
    }

    public static void printError(Throwable e) {
        error(e);
    }

    public static void logError(Throwable e) {
        error(e);
    }
}
