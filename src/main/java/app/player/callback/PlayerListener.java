/*
 * Receives player lifecycle events, including preparation, errors, info codes, buffering
 * percentage, seeks, pause and resume, and fullscreen exit.
 */
package app.player.callback;

public interface PlayerListener {

    void onPrepared();

    void onAutoCompletion();

    /**
     * The two int codes are passed through without any interpretation set by this interface.
     */
    void onError(int arg1, int arg2);

    void onInfo(int arg1, int arg2);

    void onVideoSizeChanged();

    void onBufferingUpdate(int percent);

    void onSeekComplete();

    void onVideoResume();

    void onVideoPause();

    void onBackFullscreen();

    void onCompletion();

}
