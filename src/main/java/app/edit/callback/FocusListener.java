/*
 * Told whether the soft keyboard is visible; AnchoredKeyboardHelper calls it when the panel is
 * shown or hidden.
 */
package app.edit.callback;

public interface FocusListener {
    void onKeyboardVisible(boolean visible);
}
