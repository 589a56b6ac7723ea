// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.models;

import android.graphics.Bitmap;

/**
 * A frame that the engine hands to an extra-draw listener: its texture, size, rotation and texture transform.
 * The stand-in has no GL context: it hands on what it was made with, and draws nothing.
 */
public class ExtraDrawFrame {
    public int textureId;
    public int width;
    public int height;
    public int degress;
    public int flags;
    public float[] transforms = new float[16];
    private final Bitmap bitmap;
    private final boolean fromMask;

    public ExtraDrawFrame(Bitmap bitmap, int degress, boolean fromMask) {
        this.bitmap = bitmap;
        this.width = bitmap == null ? 0 : bitmap.getWidth();
        this.height = bitmap == null ? 0 : bitmap.getHeight();
        this.degress = degress;
        this.fromMask = fromMask;
        android.opengl.Matrix.setIdentityM(transforms, 0);
    }

    /** Copies the frame's picture into the given bitmap. */
    public boolean asBitmap(Bitmap out) {
        if (bitmap == null || out == null) {
            return false;
        }
        new android.graphics.Canvas(out).drawBitmap(bitmap, null, new android.graphics.Rect(0, 0, out.getWidth(), out.getHeight()), null);
        return true;
    }

    /** Draws the frame through a mask: the stand-in draws nothing. */
    public int drawFrameWithMask(ExtraDrawElvoLor elvoLor, ExtraDrawMaskFilterConfig config) {
        return textureId;
    }

    public boolean fromMaskObject() {
        return fromMask;
    }
}
