/*
 * Adds completion, prepared and buffering events to the position updates.
 */
package app.edit.callback;

public interface PlayerListener extends PositionListener {
    void onCompletion();

    void onPrepared();

    void onBuffering(boolean playWhenReady);
}
