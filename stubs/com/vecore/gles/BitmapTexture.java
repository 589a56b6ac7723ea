// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.gles;

import android.graphics.Bitmap;

/** A texture made from a bitmap. */
public class BitmapTexture extends BasicTexture {
    private final Bitmap bitmap;

    public BitmapTexture(Bitmap bitmap) {
        super(bitmap == null ? 0 : bitmap.getWidth(), bitmap == null ? 0 : bitmap.getHeight());
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() { return bitmap; }
}
