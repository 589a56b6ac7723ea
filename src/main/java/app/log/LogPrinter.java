/*
 * Logging backend contract: short and long method names per severity, optional throwables, and a
 * level check that callers consult before building messages.
 */
package app.log;

public interface LogPrinter {
    void error(String tag, String msg);

    void debug(String tag, String msg, Throwable e);

    void error(String tag, String msg, Throwable e);

    void d(String tag, String msg);

    void warn(String tag, String msg, Throwable t);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable e);

    boolean isLoggable(int level);

    void v(String tag, String msg);

    void w(String tag, String msg);
}
