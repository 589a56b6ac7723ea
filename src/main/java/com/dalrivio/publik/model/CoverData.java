package com.dalrivio.publik.model;

/**
 * The cover being made: the media it is taken from (path and length in seconds) and the picture
 * chosen as the cover.
 */
public class CoverData {

    private String path;
    private float duration;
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

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }
}
