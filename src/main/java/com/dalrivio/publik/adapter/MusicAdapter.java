package com.dalrivio.publik.adapter;

import com.dalrivio.publik.model.LocalMusicModel;

/**
 * The rows of the music lists ({@link MusicDataAdapter}).
 */
public class MusicAdapter {

    /**
     * One row: a header (itemType 1, showing its title) or a piece of music (itemType 0), with its
     * group and its index in the list.
     */
    public static class MusicAdapterItem {
        public LocalMusicModel musicModel;
        public int itemType;
        public String title;
        public int mode;
        public int group;
        public int index;
    }
}
