/*
 * Logging contract with 23 methods, each named for its own channel or level, that share one shape:
 * a format string followed by variable arguments. How the string and arguments are combined, and
 * where output goes, is left entirely to the implementation. No method returns a value, so callers
 * get no feedback on whether anything was written.
 */
package app.player.callback;

public interface Logger {
    void logKey(String format, Object... args);

    void logTrace(String format, Object... args);

    void logDebug(String format, Object... args);

    void logNotice(String format, Object... args);

    void logWarning(String format, Object... args);

    void logStatus(String format, Object... args);

    void logError(String format, Object... args);

    void logYield(String format, Object... args);

    void logGlobal(String format, Object... args);

    void logKeyed(String format, Object... args);

    void logRoute(String format, Object... args);

    void logGroup(String format, Object... args);

    void logDetail(String format, Object... args);

    void logKeyValue(String format, Object... args);

    void logMessage(String format, Object... args);

    void logZone(String format, Object... args);

    void logEvent(String format, Object... args);

    void logOutput(String format, Object... args);

    void logQuery(String format, Object... args);

    void logVerbose(String format, Object... args);

    void logBanner(String format, Object... args);

    void logJson(String format, Object... args);

    void logFatal(String format, Object... args);

}
