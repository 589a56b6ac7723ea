// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.models;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/** A canvas over a frame of the given size, on which custom drawings put text. */
public class CanvasObject {
    private final Bitmap bitmap;
    private final Canvas canvas;

    public CanvasObject(int width, int height) {
        bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    public int getWidth() { return bitmap.getWidth(); }
    public int getHeight() { return bitmap.getHeight(); }
    public Bitmap getBitmap() { return bitmap; }

    public void lockDrawText() { canvas.save(); }
    public void unLockDrawText() { canvas.restore(); }
    public void clipRect(float left, float top, float right, float bottom) { canvas.clipRect(left, top, right, bottom); }
    public void drawText(String text, float x, float y, Paint paint) { canvas.drawText(text, x, y, paint); }
}
