package com.dalrivio.publik.model;

/**
 * A row of the music lists: the music it shows and plays.
 */
public class LocalMusicModel {
    private final LocalMusic info;

    public LocalMusicModel(LocalMusic info) {
        this.info = info;
    }

    public LocalMusic getInfo() {
        return info;
    }
}
