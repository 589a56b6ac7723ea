/*
 * Draws a picture during its entry. The clamped progress p sets the offset, scale, alpha or
 * rotation applied around dst. The canvas is saved before the transform and restored after the
 * bitmap is drawn, and a copy of the paint carries any alpha change.
 */
package com.valnero.animation.widget.material.img;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A picture's entry: it slides in from a side (its own width or height away), grows from nothing,
 * shrinks from twice its size, bounces in, fades in, or sways in.
 */
public class ImgAppearAnimate extends ImgAnimate {

    public ImgAppearAnimate(long beginTimeUs, long endTimeUs, int animateType) {
        super(beginTimeUs, endTimeUs, animateType);
    }

    @Override
    public void animateDraw(Canvas canvas, Bitmap bitmap, Rect src, RectF dst, Paint paint, long currentTimeUs,
                            float currentProportion) {
        // Progress outside 0–1 is clamped so no entry overshoots; rest is the part still to go.
        float p = Math.max(0, Math.min(1, currentProportion));
        float rest = 1 - p;
        // A copy is used so alpha changes never reach the caller's paint; a null paint becomes a
        // filtering one.
        Paint drawPaint = paint == null ? new Paint(Paint.FILTER_BITMAP_FLAG) : new Paint(paint);
        canvas.save();
        switch (animateType) {
            case ANIMATE_TYPE_APPEAR_RIGHT_IN:
                // The offset shrinks to 0; a 200-wide picture at p = 0.25 starts 150 to the right
                // of its place.
                canvas.translate(dst.width() * rest, 0);
                break;
            case ANIMATE_TYPE_APPEAR_LEFT_IN:
                canvas.translate(-dst.width() * rest, 0);
                break;
            case ANIMATE_TYPE_APPEAR_UP_IN:
                canvas.translate(0, -dst.height() * rest);
                break;
            case ANIMATE_TYPE_APPEAR_BOTTOM_IN:
                canvas.translate(0, dst.height() * rest);
                break;
            case ANIMATE_TYPE_APPEAR_FANG_DA:
                canvas.scale(p, p, dst.centerX(), dst.centerY());
                break;
            case ANIMATE_TYPE_APPEAR_SUO_XIAO:
                // The scale falls from 2 at p = 0 to 1 at p = 1 while the picture fades in.
                canvas.scale(1 + rest, 1 + rest, dst.centerX(), dst.centerY());
                drawPaint.setAlpha((int) (255 * p));
                break;
            case ANIMATE_TYPE_APPEAR_TAN_TIAO:
                // Falls in and bounces twice, each bounce lower.
                float bounce = (float) (Math.abs(Math.cos(p * Math.PI * 2.5)) * rest);
                // The lift is bounce times the picture's height. It is the full height at p = 0,
                // reaches zero at p = 0.2 and 0.6, and rises to 0.6 of the height at p = 0.4.
                canvas.translate(0, -dst.height() * bounce);
                break;
            case ANIMATE_TYPE_APPEAR_EASY_IN:
                drawPaint.setAlpha((int) (255 * p));
                break;
            case ANIMATE_TYPE_APPEAR_WAVE:
                // The angle is sin(4πp) * 15 * rest degrees, two swings that shrink to 0; at p =
                // 0.125 it is about 13.1°.
                canvas.rotate((float) (Math.sin(p * Math.PI * 4) * 15 * rest), dst.centerX(), dst.centerY());
                drawPaint.setAlpha((int) (255 * p));
                break;
            default:
                // Unknown types draw the picture in place without change.
                break;
        }
        canvas.drawBitmap(bitmap, src, dst, drawPaint);
        canvas.restore();
    }
}
