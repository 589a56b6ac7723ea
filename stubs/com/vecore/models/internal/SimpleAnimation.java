// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.models.internal;

/** An in, out or loop animation: its id and duration (seconds). */
public class SimpleAnimation {
    private final int animId;
    private final float duration;

    public SimpleAnimation(int animId, float duration) {
        this.animId = animId;
        this.duration = duration;
    }

    public int getAnimId() { return animId; }
    public float getDuration() { return duration; }
}
