// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.models;

public enum MusicFilterType {
    MUSIC_FILTER_NORMAL, MUSIC_FILTER_CUSTOM, MUSIC_FILTER_BOY, MUSIC_FILTER_GIRL, MUSIC_FILTER_MONSTER,
    MUSIC_FILTER_CARTOON, MUSIC_FILTER_REVERB, MUSIC_FILTER_ECHO, MUSIC_FILTER_ROOM, MUSIC_FILTER_DANCE,
    MUSIC_FILTER_KTV, MUSIC_FILTER_FACTORY, MUSIC_FILTER_ARENA, MUSIC_FILTER_ELECTRI;

    /** The filter of that number (its place in the list); null for a number out of range. */
    public static MusicFilterType valueOf(int ordinal) {
        MusicFilterType[] all = values();
        return ordinal >= 0 && ordinal < all.length ? all[ordinal] : null;
    }
}
