package com.dalrivio.publik.model;

/**
 * The cover being made: the imported media it is taken from, shown as a cover of one second, and the
 * picture chosen as the cover.
 */
public class CoverData {

    private String path;
    private final float duration = 1f;
    private String coverPath;

    /** The media the cover is taken from. */
    public String getPath() {
        return path;
    }

    public void setMediaPath(String path) {
        this.path = path;
    }

    public float getDuration() {
        return duration;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }
}
