// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.LanSongFilter;

import android.graphics.Bitmap;

/** A filter that takes a picture as its second input. */
public class BitmapInputFilter extends ImageFilter {
    private Bitmap bitmap;

    public void setBitmapOnGPU(Bitmap bitmap, boolean recycle) {
        if (recycle && this.bitmap != null && this.bitmap != bitmap) {
            this.bitmap.recycle();
        }
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
