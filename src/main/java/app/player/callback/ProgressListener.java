/*
 * Reports the current position together with the duration and trim bounds.
 */
package app.player.callback;

public interface ProgressListener {
    void onProgress(long current, long duration, long trimStart, long trimEnd);
}
