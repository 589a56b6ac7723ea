// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.gles;

/** A texture to render into, of a size; the stand-in keeps its id, size and flip, and holds no GL object. */
public class RawTexture extends BasicTexture {
    public RawTexture(int width, int height, boolean opaque) {
        super(width, height);
        setOpaque(opaque);
    }

    public void setFlippedVertically(boolean flipped) {
        setFlipperVertically(flipped);
    }
}
