// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.box;

/** An animation of a layer, run by the pad for each frame from its start time on. */
public abstract class LSOAnimationOld {
    /** Changes the layer for timeUs after the animation's start; returns the progress it used. */
    public abstract int draw(int percentProgress, Layer layer, long currentTimeUs);
}
