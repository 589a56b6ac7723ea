/*
 * Contract for a segmenter that is initialised, given a bitmap, a mode and a callback for the
 * result, and released.
 */
package app.effect;

import android.graphics.Bitmap;

import app.edit.callback.BitmapCallback;

public abstract class Segmenter2 {
    public abstract void init();
    public abstract void release();
    public abstract void segment(Bitmap origin, BitmapCallback callback, int mode);

}
