package image.filter;

import android.graphics.Bitmap;

import app.imageloader.LoadedFrom;

import imagetarget.BitmapReceiver;

public interface BitmapProcessor {
    void process(Bitmap bmp, BitmapReceiver r, LoadedFrom f);
}
