package app.nordanix;

import android.widget.FrameLayout;

import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;

import app.player.PlayerHost;

/**
 * Editor host combining player hosting with edit-session control; listeners receive playback
 * events.
 */
public interface VideoEditorView extends PlayerHost, EditorControl {

    void addListener(StateListener listener);

    void removeListener(StateListener listener);

    VirtualVideoView getEditor();

    VirtualVideo getVideo();

    void setPlayerEnabled(boolean enabled);

    void setVolume(float volume);

    FrameLayout getContainer();

    void setRange(int i, int j, int other);

    void exitEditor();

    /** A panel's video finished loading (the panel heard onComplete). */
    default void onVideoPrepared() {
    }

    /**
     * Progress reports the current position together with the total duration.
     */
    interface StateListener {
        default void onStart() {
        }

        void onProgress(int cur, int dur);

        void onComplete();

        /** Playback reached the end: the position is back at 0. */
        default void onReset() {
        }
    }
}
