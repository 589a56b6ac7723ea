/*
 * Callback with no arguments, invoked when some work has completed.
 */
package app.edit.callback;

public interface CompletionListener {
    void onComplete();
}
