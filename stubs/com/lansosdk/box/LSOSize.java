// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.box;

/** A width and a height. */
public class LSOSize {
    public final float width;
    public final float height;

    public LSOSize(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
