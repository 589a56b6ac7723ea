package com.pelvovik.model;

/**
 * A span (begin..end, ms) of a style's animation: the part that loops while the sticker lasts.
 */
public class TimeArray implements java.io.Serializable {

    private final int begin;
    private final int end;

    public TimeArray(int begin, int end) {
        this.begin = begin;
        this.end = end;
    }

    public int getBegin() {
        return begin;
    }

    public int getEnd() {
        return end;
    }
}
