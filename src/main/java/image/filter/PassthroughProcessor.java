/*
 * Sets the bitmap on the target unchanged and ignores the load source; this is the simplest
 * BitmapProcessor.
 */
package image.filter;

import android.graphics.Bitmap;

import app.imageloader.LoadedFrom;

import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public final class PassthroughProcessor implements BitmapProcessor {
    @Override
    public void process(Bitmap bmp, ImageAware r, LoadedFrom f) {
        r.setImageBitmap(bmp);
    }
}
