// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.models.caption;

/** A time range (seconds) in which a caption shows. */
public class TimeArray {
    private final float begin;
    private final float end;

    public TimeArray(float begin, float end) {
        this.begin = begin;
        this.end = end;
    }

    public float getBegin() { return begin; }
    public float getEnd() { return end; }
}
