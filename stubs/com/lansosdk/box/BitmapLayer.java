// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.box;

import android.graphics.Bitmap;

/** A layer showing one picture. */
public class BitmapLayer extends Layer {
    private Bitmap bitmap;

    public BitmapLayer(Bitmap bitmap, int padWidth, int padHeight) {
        super(padWidth, padHeight, bitmap != null ? bitmap.getWidth() : 0, bitmap != null ? bitmap.getHeight() : 0);
        this.bitmap = bitmap;
    }

    public void switchBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            layerWidth = bitmap.getWidth();
            layerHeight = bitmap.getHeight();
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
