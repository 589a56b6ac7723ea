/*
 * Holds one Bitmap as a background; the constructor fixes the type as BACKGROUND_TYPE_BITMAP, and
 * setBitmap can swap the picture later.
 */
package com.valnero.animation.data;

import android.graphics.Bitmap;

/** A background picture. */
public class BitmapBackground extends VideoBackground {

    private Bitmap bitmap;

    public BitmapBackground(Bitmap bitmap) {
        super(BACKGROUND_TYPE_BITMAP);
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
