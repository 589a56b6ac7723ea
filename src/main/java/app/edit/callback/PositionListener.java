/*
 * Receives a playback position as an integer time.
 */
package app.edit.callback;

public interface PositionListener {
    void onGetPosition(int time);
}
