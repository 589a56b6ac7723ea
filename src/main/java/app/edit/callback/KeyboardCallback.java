/*
 * Told when the keyboard shows, on each pass while it stays open, and when it is hidden.
 */
package app.edit.callback;

public interface KeyboardCallback {
    void onShow();

    void onResize();

    void onHide();
}
