/*
 * Declares the caller-aware error, debug and object logging calls Logger implements.
 */
package app.util2;

interface LogPrinter {
    void error(StackTraceElement caller, String s, Object... obj);

    void debug(StackTraceElement caller, String s, Object... obj);

    void errorObject(StackTraceElement caller, Object obj);
}
