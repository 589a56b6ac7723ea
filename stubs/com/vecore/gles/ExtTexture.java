// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.gles;

/** A texture that another producer (camera, decoder) fills, known by its target and id. */
public class ExtTexture extends BasicTexture {
    private final int target;

    public ExtTexture(GLES20Canvas canvas, int target) {
        super(0, 0);
        this.target = target;
    }

    public ExtTexture(GLES20Canvas canvas, int target, int textureId) {
        super(0, 0);
        this.target = target;
        this.id = textureId;
    }

    public int getTarget() { return target; }
}
