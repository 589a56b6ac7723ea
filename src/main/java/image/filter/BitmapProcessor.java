/*
 * Contract for handling a decoded bitmap together with its target view wrapper and the source it
 * was loaded from.
 */
package image.filter;

import android.graphics.Bitmap;

import app.imageloader.LoadedFrom;

import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public interface BitmapProcessor {
    void process(Bitmap bmp, ImageAware r, LoadedFrom f);
}
