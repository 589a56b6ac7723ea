// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import java.nio.ByteBuffer;

/** Finds faces in a picture through android.media.FaceDetector. */
public class FaceDetector {
    public enum FaceDetectMode { MOBILE_DETECT_MODE_IMAGE, MOBILE_DETECT_MODE_VIDEO }

    /** A face found: its box in pixels. */
    public static class Face {
        public final float left, top, right, bottom;

        public Face(float left, float top, float right, float bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    private boolean prepared;

    public void prepare(Context context, boolean useNewApi) {
        prepared = true;
    }

    /**
     * Finds up to maxFaces faces in the RGBA pixels of a width x height picture. Returns the count, then left, top,
     * right, bottom of each face; null before prepare.
     */
    public int[] faceDetect(byte[] rgba, int width, int height, int maxFaces) {
        if (!prepared || rgba == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap argb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        argb.copyPixelsFromBuffer(ByteBuffer.wrap(rgba, 0, Math.min(rgba.length, width * height * 4)));
        int w = width - (width % 2);
        Bitmap rgb565 = Bitmap.createBitmap(Math.max(2, w), height, Bitmap.Config.RGB_565);
        new Canvas(rgb565).drawBitmap(argb, 0, 0, null);
        android.media.FaceDetector.Face[] faces = new android.media.FaceDetector.Face[Math.max(1, maxFaces)];
        int n = new android.media.FaceDetector(rgb565.getWidth(), height, faces.length).findFaces(rgb565, faces);
        int[] out = new int[1 + 4 * n];
        out[0] = n;
        PointF mid = new PointF();
        for (int i = 0; i < n; i++) {
            faces[i].getMidPoint(mid);
            float d = faces[i].eyesDistance();
            out[1 + 4 * i] = Math.max(0, Math.round(mid.x - d));
            out[2 + 4 * i] = Math.max(0, Math.round(mid.y - d));
            out[3 + 4 * i] = Math.min(width, Math.round(mid.x + d));
            out[4 + 4 * i] = Math.min(height, Math.round(mid.y + d * 1.3f));
        }
        return out;
    }
}
