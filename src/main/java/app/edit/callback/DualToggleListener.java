/*
 * Receives a toggle with its direction and position, and a value change with an on flag.
 */
package app.edit.callback;

public interface DualToggleListener {
    void onToggle(boolean isReversed, int position);
    void onChange(int value, boolean on);
}
