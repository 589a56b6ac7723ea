/*
 * Turns a camera frame's NV21 bytes into an upright bitmap and passes it, with the caller's
 * listener, to the inherited detectFaces on a pool thread. A missing or unconvertible frame
 * reaches the listener as onFail("no_frame").
 */
package app.face;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.vecore.base.lib.utils.ThreadPoolUtils;

import java.io.ByteArrayOutputStream;

import app.edit.callback.TransformListener;

/**
 * The face points of camera frames: a frame's NV21 bytes are turned upright by the rotation and
 * looked at off the drawing thread by the face detector ({@link face.FaceAnalyzerImpl}).
 */
public class FaceAnalyzerImpl extends face.FaceAnalyzerImpl {

    public void processBytes(byte[] nv21, int width, int height, int rotation, TransformListener listener) {
        if (nv21 == null || width <= 0 || height <= 0) {
            listener.onFail("no_frame");
            return;
        }
        // The copy lets the caller reuse its buffer while the pool thread still reads this frame.
        byte[] frame = nv21.clone();
        ThreadPoolUtils.executeEx(() -> {
            Bitmap bitmap = toBitmap(frame, width, height, rotation);
            if (bitmap == null) {
                listener.onFail("no_frame");
                return;
            }
            detectFaces(bitmap, listener);
            // Recycled as soon as detectFaces returns.
            bitmap.recycle();
        });
    }

    private static Bitmap toBitmap(byte[] nv21, int width, int height, int rotation) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!new YuvImage(nv21, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 80, out)) {
            return null;
        }
        byte[] jpeg = out.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // A rotation of 0 or 360 keeps the decoded bitmap; 90 turns a 640x480 frame into 480x640.
        if (bitmap == null || rotation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap may hand back the source itself, so only a new bitmap frees the old.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
