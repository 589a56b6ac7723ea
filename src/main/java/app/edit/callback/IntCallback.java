/*
 * Receives a changed integer value.
 */
package app.edit.callback;

public interface IntCallback {
    void onValueChanged(int value);
}
