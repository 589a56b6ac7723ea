/*
 * draw builds a BitmapShader whose local matrix scales and centres the picture, then fills the
 * chosen shape with that shader. This clips the picture to the shape without a separate clip. The
 * fixed square is returned even when nothing is drawn.
 */
package com.valnero.animation.widget.chat.drawer;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Draws a role's head picture at the canvas origin, HEADER_SIZE square: shape 0 a rounded
 * square, 1 a circle, 2 a plain square. The picture is scaled to cover the square and centred.
 */
public class HeaderImgDrawer {

    public static final int HEADER_SIZE = 60;
    public static final int SHAPE_ROUND_RECT = 0;
    public static final int SHAPE_CIRCLE = 1;
    public static final int SHAPE_SQUARE = 2;

    public RectF draw(Canvas canvas, Bitmap bitmap, int shape) {
        RectF area = new RectF(0, 0, HEADER_SIZE, HEADER_SIZE);
        // A null or zero-sized picture draws nothing, which also avoids a division by zero in the
        // scale below.
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return area;
        }
        // The larger of the two ratios covers the square. For example, a 120x60 picture gets
        // max(0.5, 1) = 1, stays 120 wide, and is shifted by (60 - 120) / 2 = -30 to centre it.
        float scale = Math.max(HEADER_SIZE * 1f / bitmap.getWidth(), HEADER_SIZE * 1f / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((HEADER_SIZE - bitmap.getWidth() * scale) / 2,
                (HEADER_SIZE - bitmap.getHeight() * scale) / 2);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);
        if (shape == SHAPE_CIRCLE) {
            canvas.drawOval(area, paint);
        } else if (shape == SHAPE_SQUARE) {
            canvas.drawRect(area, paint);
        } else {
            // Any shape value other than 1 or 2 lands here, as a square with corner radius 6.
            canvas.drawRoundRect(area, 6, 6, paint);
        }
        return area;
    }
}
