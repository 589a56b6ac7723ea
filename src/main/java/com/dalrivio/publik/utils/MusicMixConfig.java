package com.dalrivio.publik.utils;

/**
 * The music mix of an editing screen: which music is chosen (its tab index and name) and the
 * volumes (0..100) of the original sound and of the music.
 */
public class MusicMixConfig {
    private int musicIndex;
    private String musicName;
    private int factor = 50;
    private int musicFactor = 50;

    public int getMusicIndex() {
        return musicIndex;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicInfo(int musicIndex, String musicName) {
        this.musicIndex = musicIndex;
        this.musicName = musicName;
    }

    /** The original sound's volume. */
    public int getFactor() {
        return factor;
    }

    public void setFactor(int factor) {
        this.factor = factor;
    }

    public int getMusicFactor() {
        return musicFactor;
    }

    public void setMusicFactor(int musicFactor) {
        this.musicFactor = musicFactor;
    }
}
