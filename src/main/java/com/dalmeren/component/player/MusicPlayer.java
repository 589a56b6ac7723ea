/*
 * Keeps at most one MediaPlayer, inside a single shared instance. Every play(path…) overload
 * funnels into the private play, which stops and releases the current player, then prepares a new
 * one asynchronously and starts it once it is ready. pause, play(), seekTo and changeVolume act on
 * whichever player is current. They do nothing when there is none, and the position getters then
 * return 0. The completion listener is held by the instance rather than the player, so one set
 * earlier applies to every later file.
 */
package com.dalmeren.component.player;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * The app's one player for music, voice-overs and previews. Playing a new file stops the one
 * before; play() alone resumes after pause().
 */
public class MusicPlayer {

    public interface PlayerPreparedListener {
        void onPrepared();
    }

    /**
     * Created eagerly when the class loads, so get() needs no locking.
     */
    private static final MusicPlayer INSTANCE = new MusicPlayer();

    private MediaPlayer mediaPlayer;
    private MediaPlayer.OnCompletionListener completeListener;

    public static MusicPlayer get() {
        return INSTANCE;
    }

    private MusicPlayer() {
    }

    public void play(String path) {
        play(path, 1f, 0, false, null);
    }

    public void play(String path, PlayerPreparedListener listener) {
        play(path, 1f, 0, false, listener);
    }

    /** Plays path from startMs at volume (0 to 1), looping if asked. */
    public void play(String path, float volume, int startMs, boolean loop) {
        play(path, volume, startMs, loop, null);
    }

    private void play(String path, float volume, int startMs, boolean loop, PlayerPreparedListener listener) {
        // Releasing the previous player first keeps only one playing at a time and leaves
        // mediaPlayer null.
        stop();
        final MediaPlayer player = new MediaPlayer();
        // Stored before setup so that a failure below can free it through release().
        mediaPlayer = player;
        try {
            player.setDataSource(path);
            player.setLooping(loop);
            player.setVolume(volume, volume);
            // Runs once prepareAsync completes; a startMs of 0 or less skips the seek and plays
            // from the beginning.
            player.setOnPreparedListener(mp -> {
                if (startMs > 0) {
                    mp.seekTo(startMs);
                }
                mp.start();
                if (listener != null) {
                    listener.onPrepared();
                }
            });
            // completeListener is read when the file ends, so a listener set after play still
            // takes effect.
            player.setOnCompletionListener(mp -> {
                if (completeListener != null) {
                    completeListener.onCompletion(mp);
                }
            });
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
            // After a failed setup mediaPlayer is null, so later calls do nothing until the next
            // play.
            release();
        }
    }

    /** Resumes the paused file. */
    public void play() {
        // Starts only when not already playing; a refused start is just logged.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            try {
                mediaPlayer.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            try {
                // Even when the current state refuses stop, the player is still released below.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            release();
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void seekTo(int ms) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.seekTo(ms);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public int getCurrentPosition() {
        try {
            // Any state in which the player cannot report its position reads as 0.
            return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public int getDuration() {
        try {
            // As with the position, a refused query reads as 0.
            return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public void changeVolume(float volume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void setPlayOnCompleteListener(MediaPlayer.OnCompletionListener listener) {
        completeListener = listener;
    }
}
