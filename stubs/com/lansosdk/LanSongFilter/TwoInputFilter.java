// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.LanSongFilter;

import android.graphics.Bitmap;

/** A filter with a second input picture. */
public class TwoInputFilter extends ImageFilter {
    private Bitmap bitmap;

    public TwoInputFilter() {
    }

    public TwoInputFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
