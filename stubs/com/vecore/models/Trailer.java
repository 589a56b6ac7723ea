// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.models;

/** A clip put at the end of an export: its path, duration and fade (seconds). */
public class Trailer {
    private final String path;
    private final float duration;
    private final float fadeDuration;

    public Trailer(String path, float duration, float fadeDuration) {
        this.path = path;
        this.duration = duration;
        this.fadeDuration = fadeDuration;
    }

    public String getPath() { return path; }
    public float getDuration() { return duration; }
    public float getFadeDuration() { return fadeDuration; }
}
