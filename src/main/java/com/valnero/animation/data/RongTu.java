package com.valnero.animation.data;

import android.graphics.Bitmap;

/** The picture that the "rong tu" (melt) background dissolves in. */
public class RongTu {

    private Bitmap bitmap;

    public RongTu(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
