package app.vision;

import android.graphics.Bitmap;

import app.callback.ProcessCallback;

/**
 * Separates a person from the background of a picture. init() prepares the engine; segment()
 * reports the mask through the callback, as the raw confidence buffer (type 1) or as a bitmap;
 * release() frees the engine.
 */
public abstract class BaseSegmenter {

    public abstract void init();

    public abstract void release();

    public abstract void segment(Bitmap bitmap, ProcessCallback callback, int type);
}
