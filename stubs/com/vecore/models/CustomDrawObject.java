// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.models;

/** A drawing that lasts the given time (seconds) and draws itself on a canvas at each timestamp. */
public abstract class CustomDrawObject {
    private final float duration;

    public CustomDrawObject(float duration) {
        this.duration = duration;
    }

    public float getDuration() { return duration; }

    public abstract void draw(CanvasObject canvasObject, float timestamp);

    public abstract CustomDrawObject copy();
}
