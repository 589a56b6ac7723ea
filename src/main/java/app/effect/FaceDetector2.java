/*
 * Contract for a face detector that is initialised, asked to find faces in a bitmap through a
 * listener, and released.
 */
package app.effect;

import android.graphics.Bitmap;

import app.edit.callback.TransformListener;

public abstract class FaceDetector2 {
    public abstract void init();

    public abstract void release();

    public abstract void detectFaces(Bitmap bitmap, TransformListener listener);
}
