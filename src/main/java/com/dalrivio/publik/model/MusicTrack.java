package com.dalrivio.publik.model;

/**
 * A piece of music found on the device: its file, its title and its length in ms.
 */
public class MusicTrack {
    private final String path;
    private final String name;
    private final long duration;

    public MusicTrack(String path, String name, long duration) {
        this.path = path;
        this.name = name;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getDuration() {
        return duration;
    }
}
