/*
 * Keeps one shared MusicPlayer for previewing audio and tells registered listeners about play
 * state and progress. play works as a toggle: the same tag and source while playing pauses, the
 * same source while paused resumes, and a new source stops, resets and rebuilds the player, whose
 * prepared callback then starts playback and reports it as playing. The completion callback
 * pauses, and each progress callback is turned into a fraction of the duration for every listener.
 * The listener map and the current tag and path are shared by all callers; releasePlayer drops the
 * player, and releaseAll also drops the listeners.
 */
package audio.player;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.vecore.MusicPlayer;

import java.util.HashMap;
import java.util.Map;

public class AudioPlayerManager {

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile AudioPlayerManager instance;
    private String sourcePath;
    private MusicPlayer player;
    /**
     * Keyed by a caller-chosen string; adding under an existing key replaces that listener, and
     * only releaseAll removes entries.
     */
    private final HashMap<String, PlayerListener> listeners = new HashMap<>();
    private String sourceTag;

    private AudioPlayerManager() {
    }

    public static AudioPlayerManager getInstance() {
        if (instance == null) {
            synchronized (AudioPlayerManager.class) {
                if (instance == null) {
                    instance = new AudioPlayerManager();
                }
            }
        }
        return instance;
    }

//-----------------------------------private-----------------------------------

    private void onPrepared(MusicPlayer mp) {
        // Playback starts here after build, both for a new player and after a source change.
        mp.start();
        notifyPlayState(true);
    }

    private void onCompletion(MusicPlayer mp) {
        // Completion pauses rather than releasing, so the same source can be started again and
        // listeners get a not-playing event.
        pause();
    }

    private void onProgress(MusicPlayer mp, float currentPosition) {
        notifyProgress(currentPosition);
    }

    private static void notifyListenerPlayState(boolean playState, String s, PlayerListener l) {
        l.onPlayStateChanged(playState);
    }

    private void notifyListenerProgress(float progress, String s, PlayerListener l) {
        // Sends the manager's current tag and path, not the map key, so every listener can tell
        // whether the playing source is its own.
        l.onProgress3(sourceTag, sourcePath, progress);
    }

    private void notifyPlayState(boolean playState) {
        if (player == null) return;

        // Map.forEach exists only from API 24 (N); older devices use the entry loop, which makes
        // the same call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            listeners.forEach((s, playerListener)
                    -> notifyListenerPlayState(playState, s, playerListener));
        } else {
            for (Map.Entry<String, PlayerListener> entry : listeners.entrySet()) {
                PlayerListener l = entry.getValue();
                l.onPlayStateChanged(playState);
            }
        }
    }

    private void notifyProgress(float currentPosition) {
        if (player == null) return;

        // Listeners get this fraction, not the raw position: a position of 15 with a duration of
        // 60 gives 0.25.
        float progress = currentPosition / player.getDuration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            listeners.forEach((s, playerListener)
                    -> notifyListenerProgress(progress, s, playerListener));
        } else {
            for (Map.Entry<String, PlayerListener> entry : listeners.entrySet()) {
                PlayerListener l = entry.getValue();
                l.onProgress3(sourceTag, sourcePath, progress);
            }
        }
    }

//-----------------------------------public-----------------------------------

    public boolean isPlaying() {
        if (player != null) return player.isPlaying();
        return false;
    }

    public boolean isSameSource(String tag, String source) {
        // Needs a non-empty path and tag matching both arguments, plus a live player; after
        // releasePlayer the path is null, so this is false even for the old tag.
        return !TextUtils.isEmpty(sourcePath) && !TextUtils.isEmpty(sourceTag) &&
                sourcePath.equals(source) && sourceTag.equals(tag) && player != null;
    }

    public void pause() {
        if (player != null) {
            player.pause();
        } else {
            return;
        }

        notifyPlayState(false);
    }

    public void play(Context context, String tag, String source) {
        // A second tap on the source that is playing pauses it.
        if (isSameSource(tag, source) && isPlaying()) {
            pause();
        } else {
            if (player == null) {
                player = new MusicPlayer(context);
                player.setOnPreparedListener(this::onPrepared);
                player.setOnCompletionListener(this::onCompletion);
                player.setProgressListener(this::onProgress);
                player.setDataSource(source);
                // No start here: onPrepared starts playback once the player reports it is
                // prepared.
                player.build();
            } else {
                if (isSameSource(tag, source)) {
                    // Same source but paused: resume without rebuilding, and report playing
                    // directly because onPrepared is not triggered.
                    player.start();
                    notifyPlayState(true);
                } else {
                    // A different source is stopped and reset before the new data source is set
                    // and built.
                    player.stop();
                    player.reset();
                    player.setDataSource(source);
                    player.build();
                }
            }
            // Recorded only when not pausing, so progress events and isSameSource refer to the
            // newly requested source.
            sourcePath = source;
            sourceTag = tag;
        }
    }

    public void addListener(String key, PlayerListener listener) {
        listeners.put(key, listener);
    }

    public void releaseAll() {
        releasePlayer();
        listeners.clear();
    }

    public void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        // sourceTag is kept, but the null path alone makes isSameSource false.
        sourcePath = null;
    }
}
