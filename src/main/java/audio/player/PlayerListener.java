/*
 * Receives playback progress with its tag and path, and play-state changes.
 */
package audio.player;

public interface PlayerListener {
    void onProgress3(String tag, String path, float currentPosition);
    void onPlayStateChanged(boolean isPlaying);
}
