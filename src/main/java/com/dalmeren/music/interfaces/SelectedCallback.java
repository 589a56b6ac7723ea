package com.dalmeren.music.interfaces;

import com.dalmeren.music.entity.Music;

/**
 * Hands the music chosen in MusicSelectActivity back to the screen that opened it.
 */
public interface SelectedCallback {
    void callback(Music music);
}
