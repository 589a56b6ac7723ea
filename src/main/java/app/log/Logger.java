/*
 * Static logging facade over a single LogPrinter, the AndroidLogger singleton. Almost every method
 * asks printer.isLoggable first and only then builds tags or formats strings, so suppressed levels
 * cost one check. Tags come from a class's simple name or are passed directly. With the printer's
 * WARN threshold, the debug, info and verbose methods write nothing.
 */
package app.log;

import android.util.Log;

public class Logger {

    /**
     * Fixed at class load and never reassigned, so every method goes to the same backend.
     */
    private static LogPrinter printer = AndroidLogger.getInstance();

    private static String tagOf(Class<?> cs) {
        return cs.getSimpleName();
    }

    private static String format(String fmt, Object... args) {
        // A null Locale makes String.format apply no localization, so numbers are formatted the
        // same on every device.
        return String.format(null, fmt, args);
    }

    /**
     * Takes exactly one argument, so a format with two placeholders throws
     * MissingFormatArgumentException when the level is enabled.
     */
    public static void debug(Class<?> cls, String fmt, Object arg) {
        if (printer.isLoggable(Log.DEBUG)) {
            printer.d(tagOf(cls), format(fmt, arg));
        }
    }

    public static void debugTag(String tag, String msg) {
        if (printer.isLoggable(Log.DEBUG)) {
            printer.d(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        debugTag(tag, msg);
    }

    /**
     * Checks the printer's level but writes straight to Log.i, so the tag gets no prefix from the
     * printer.
     */
    public static void info(String tag, String msg) {
        if (printer.isLoggable(Log.INFO)) {
            Log.i(tag, msg);
        }
    }

    public static void log(String tag, String msg) {
        debugTag(tag, msg);
    }

    /**
     * Uses the exception's toString as the message under the fixed tag "Logger".
     */
    public static void logException(Throwable e) {
        errorTagThrowable("Logger", String.valueOf(e), e);
    }

    public static void debugThrowable(String tag, String msg, Throwable e) {
        if (printer.isLoggable(Log.DEBUG)) {
            printer.debug(tag, msg, e);
        }
    }

    public static void error(Class<?> cls, String msg) {
        errorTag(tagOf(cls), msg);
    }

    public static void errorThrowable(Class<?> cls, String msg, Throwable e) {
        errorTagThrowable(tagOf(cls), msg, e);
    }

    public static void errorFormat(Class<?> cls, String fmt, Object... args) {
        if (printer.isLoggable(Log.ERROR)) {
            printer.e(tagOf(cls), format(fmt, args));
        }
    }

    public static void errorTag(String tag, String msg) {
        if (printer.isLoggable(Log.ERROR)) {
            printer.e(tag, msg);
        }
    }

    public static void errorTagThrowable(String tag, String msg, Throwable e) {
        if (printer.isLoggable(Log.ERROR)) {
            printer.e(tag, msg, e);
        }
    }

    public static void errorTagFormat(String tag, String fmt, Object... args) {
        if (printer.isLoggable(Log.ERROR)) {
            printer.e(tag, format(fmt, args));
        }
    }

    /**
     * Lets callers skip building costly arguments when the level would be dropped anyway.
     */
    public static boolean isLoggable(int level) {
        return printer.isLoggable(level);
    }

    public static void verbose(Class<?> cls, String msg) {
        if (printer.isLoggable(Log.VERBOSE)) {
            printer.v(tagOf(cls), msg);
        }
    }

    public static void verboseFormat(Class<?> cls, String fmt, Object x) {
        if (printer.isLoggable(Log.VERBOSE)) {
            printer.v(tagOf(cls), format(fmt, x));
        }
    }

    public static void verboseFormat2(Class<?> cls, String fmt, Object x, Object y) {
        if (printer.isLoggable(Log.VERBOSE)) {
            printer.v(tagOf(cls), format(fmt, x, y));
        }
    }

    /**
     * Checks the level here and again inside verbose; the result is the same as the other verbose
     * formats.
     */
    public static void verboseFormat3(Class<?> cls, String fmt, Object x, Object y, Object z) {
        if (isLoggable(Log.VERBOSE)) {
            verbose(cls, format(fmt, x, y, z));
        }
    }

    public static void verboseFormat4(Class<?> cls, String fmt, Object x, Object y, Object z, Object k) {
        if (printer.isLoggable(Log.VERBOSE)) {
            printer.v(tagOf(cls), format(fmt, x, y, z, k));
        }
    }

    public static void verboseFormatArgs(Class<?> cls, String fmt, Object... args) {
        if (printer.isLoggable(Log.VERBOSE)) {
            printer.v(tagOf(cls), format(fmt, args));
        }
    }

    public static void warn(Class<?> cls, String msg) {
        if (printer.isLoggable(Log.WARN)) {
            printer.w(tagOf(cls), msg);
        }
    }

    public static void warnThrowable(Class<?> cls, String msg, Throwable e) {
        if (printer.isLoggable(Log.WARN)) {
            printer.warn(tagOf(cls), msg, e);
        }
    }

    public static void warnFormat(Class<?> cls, String fmt, Object... args) {
        if (printer.isLoggable(Log.WARN)) {
            printer.w(tagOf(cls), format(fmt, args));
        }
    }

    /**
     * The throwable comes before the format so that the varargs stay last in the parameter list.
     */
    public static void warnThrowableFormat(Class<?> cls, Throwable e, String fmt, Object... args) {
        if (isLoggable(Log.WARN)) {
            warnThrowable(cls, format(fmt, args), e);
        }
    }

    public static void warnTagFormat(String tag, String fmt, Object... args) {
        if (printer.isLoggable(Log.WARN)) {
            printer.w(tag, format(fmt, args));
        }
    }

    /**
     * Goes through the printer's error method rather than e; AndroidLogger prints both the same
     * way.
     */
    public static void errorClassThrowable(Class<?> cls, String msg, Throwable e) {
        if (printer.isLoggable(Log.ERROR)) {
            printer.error(tagOf(cls), msg, e);
        }
    }

    /**
     * Writes through the two-argument error, so no stack trace is attached.
     */
    public static void errorFormatted(String tag, String fmt, Object... args) {
        if (printer.isLoggable(Log.ERROR)) {
            printer.error(tag, format(fmt, args));
        }
    }
}
