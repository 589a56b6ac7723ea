// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.models;

import java.util.ArrayList;

/** A named shader parameter with its frames of values; onReset puts the values back to their defaults. */
public class UniformParam {
    private final String mark;
    private final ArrayList<Frame> frameArray = new ArrayList<>();

    public UniformParam(String mark) {
        this.mark = mark;
    }

    public String getMark() { return mark; }
    public ArrayList<Frame> getFrameArray() { return frameArray; }

    public void onReset() {
        for (Frame f : frameArray) {
            f.value = f.defaultValue;
        }
    }

    public UniformParam copy() {
        UniformParam p = new UniformParam(mark);
        for (Frame f : frameArray) {
            Frame c = new Frame(f.defaultValue);
            c.value = f.value;
            p.frameArray.add(c);
        }
        return p;
    }

    public static class Frame {
        public float value;
        public final float defaultValue;

        public Frame(float defaultValue) {
            this.defaultValue = defaultValue;
            value = defaultValue;
        }
    }
}
