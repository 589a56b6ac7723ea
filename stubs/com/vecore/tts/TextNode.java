// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.tts;

/** A spoken word with its time (seconds). */
public class TextNode {
    private final float begin;
    private final float end;
    private final String text;

    public TextNode(float begin, float end, String text) {
        this.begin = begin;
        this.end = end;
        this.text = text;
    }

    public float getBegin() { return begin; }
    public float getEnd() { return end; }
    public String getText() { return text; }

    /** The start in the speech service's ticks of 100 ns. */
    public long getStart() { return Math.round(begin * 10000000d); }
}
