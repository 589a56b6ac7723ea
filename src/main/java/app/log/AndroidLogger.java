/*
 * Singleton LogPrinter that writes to Android's Log. It prefixes every tag with its own tag field
 * and appends stack traces for the throwable variants. Its level, fixed at WARN, only affects
 * isLoggable, which callers such as Logger check before printing; the print methods themselves
 * always write.
 */
package app.log;

import android.util.Log;

public class AndroidLogger implements LogPrinter {
    public static final AndroidLogger instance = new AndroidLogger();

    /**
     * With the default value, a call tagged "Net" is written under the tag "unknown:Net".
     */
    private String tag = "unknown";
    private AndroidLogger() {
    }

    public static AndroidLogger getInstance() {
        return instance;
    }

    /**
     * Never changed after construction, so isLoggable reports only WARN, ERROR and ASSERT as
     * loggable.
     */
    private int level = Log.WARN;

    /**
     * A null throwable still adds the newline, so the message ends with an empty line.
     */
    private static String withStackTrace(String text, Throwable throwable) {
        return text + "\n" + stackTraceOf(throwable);
    }

    private static String stackTraceOf(Throwable throwable) {
        return throwable == null ? "" : Log.getStackTraceString(throwable);
    }

    private String prefixTag(String tag) {
        return this.tag != null ? this.tag + ":" + tag : tag;
    }

    private void printLog(int level, String tag, String msg) {
        Log.println(level, prefixTag(tag), msg);
    }

    private void printLogWithTrace(int level, String tag, String msg, Throwable e) {
        Log.println(level, prefixTag(tag), withStackTrace(msg, e));
    }

    @Override
    public void error(String tag, String msg) {
        printLog(Log.ERROR, tag, msg);
    }

    @Override
    public void debug(String tag, String msg, Throwable e) {
        printLogWithTrace(Log.DEBUG, tag, msg, e);
    }

    @Override
    public void error(String tag, String msg, Throwable e) {
        printLogWithTrace(Log.ERROR, tag, msg, e);
    }

    @Override
    public void d(String tag, String msg) {
        printLog(Log.DEBUG, tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        printLog(Log.ERROR, tag, msg);
    }

    @Override
    public boolean isLoggable(int level) {
        // Android levels rise with severity, so this passes levels at or above the threshold, e.g.
        // ERROR(6) >= WARN(5) but DEBUG(3) does not.
        return this.level <= level;
    }

    @Override
    public void v(String tag, String msg) {
        printLog(Log.VERBOSE, tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        printLog(Log.WARN, tag, msg);
    }

    @Override
    public void warn(String tag, String msg, Throwable t) {
        printLogWithTrace(Log.WARN, tag, msg, t);
    }

    @Override
    public void e(String tag, String msg, Throwable e) {
        printLogWithTrace(Log.ERROR, tag, msg, e);
    }
}
