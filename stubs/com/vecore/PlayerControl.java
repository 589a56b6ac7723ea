// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore;

import android.graphics.Bitmap;

/** What a player does; its listener hears prepared, position, completion and error. */
public interface PlayerControl {
    void start();

    void pause();

    void stop();

    void seekTo(float seconds);

    float getDuration();

    float getCurrentPosition();

    boolean isPlaying();

    void setOnPlaybackListener(PlayerListener listener);

    abstract class PlayerListener {
        public abstract void onPlayerPrepared();

        public abstract void onGetCurrentPosition(float position);

        public abstract void onPlayerCompletion();

        /** Hears a frame that the player hands over; the stand-in draws none, so it hands over none. */
        public void onFrame(Bitmap bitmap) {
        }

        /** Returns true when the error was handled. */
        public boolean onPlayerError(int what, int extra) {
            return false;
        }
    }
}
