package image.filter;

import android.graphics.Bitmap;

import app.imageloader.LoadedFrom;

import imagetarget.BitmapReceiver;

public final class PassthroughProcessor implements BitmapProcessor {
    @Override
    public void process(Bitmap bmp, BitmapReceiver r, LoadedFrom f) {
        r.setBitmap(bmp);
    }
}
