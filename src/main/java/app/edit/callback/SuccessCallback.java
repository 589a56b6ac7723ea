/*
 * Callback with no arguments, invoked for a successful result.
 */
package app.edit.callback;

public interface SuccessCallback {
    void onSuccess();
}
