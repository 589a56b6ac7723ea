/*
 * Notified when a gesture begins, ends or is cancelled.
 */
package app.edit.callback;

public interface GestureCallback {
    void onBegin();
    void onEnd();
    void onCancel();
}
