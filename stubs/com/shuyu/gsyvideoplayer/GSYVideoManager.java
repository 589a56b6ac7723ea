// Stand-in for com.shuyu.gsyvideoplayer.GSYVideoManager (GSYVideoPlayer, not served by a registry): keeps the
// one player that plays now and passes pause, resume and release on to it.
package com.shuyu.gsyvideoplayer;

import android.content.Context;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoManager {
    private static final GSYVideoManager INSTANCE = new GSYVideoManager();
    private StandardGSYVideoPlayer current;

    public static GSYVideoManager instance() {
        return INSTANCE;
    }

    /** Called by a player that starts: the one playing before it is stopped. */
    public void setCurrent(StandardGSYVideoPlayer player) {
        if (current != null && current != player) {
            current.release();
        }
        current = player;
    }

    /** The list position of the playing player, or -1. */
    public int getPlayPosition() {
        return current != null ? current.getPlayPosition() : -1;
    }

    public void start() {
        if (current != null) {
            current.resume();
        }
    }

    public void pause() {
        if (current != null) {
            current.pause();
        }
    }

    public static void onPause() {
        INSTANCE.pause();
    }

    public static void onResume() {
        INSTANCE.start();
    }

    public static void releaseAllVideos() {
        if (INSTANCE.current != null) {
            INSTANCE.current.release();
            INSTANCE.current = null;
        }
    }

    /** True when a full-screen player was left; the stand-in has no full-screen window. */
    public static boolean backFromWindowFull(Context context) {
        return false;
    }
}
