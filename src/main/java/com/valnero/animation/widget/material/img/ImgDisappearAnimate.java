/*
 * Draws a bitmap leaving the frame, driven by currentProportion rather than the clock. The
 * proportion is clamped to 0..1, and its remainder rest = 1 - p drives fading and shrinking. Each
 * animateType sets a canvas translate, scale or rotate, or a paint alpha, before the single
 * drawBitmap. save and restore keep those changes off the caller's canvas.
 */
package com.valnero.animation.widget.material.img;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A picture's exit: it slides out to a side, grows to twice its size and fades, shrinks to
 * nothing, fades out, or sways out.
 */
public class ImgDisappearAnimate extends ImgAnimate {

    public ImgDisappearAnimate(long beginTimeUs, long endTimeUs, int animateType) {
        super(beginTimeUs, endTimeUs, animateType);
    }

    @Override
    public void animateDraw(Canvas canvas, Bitmap bitmap, Rect src, RectF dst, Paint paint, long currentTimeUs,
                            float currentProportion) {
        // Clamping stops an overshooting or negative proportion from pushing the picture past its
        // end pose or giving an alpha outside 0..255.
        float p = Math.max(0, Math.min(1, currentProportion));
        float rest = 1 - p;
        Paint drawPaint = paint == null ? new Paint(Paint.FILTER_BITMAP_FLAG) : new Paint(paint);
        canvas.save();
        switch (animateType) {
            case ANIMATE_TYPE_DISAPPEAR_RIGHT_OUT:
                // At p = 1 the picture has moved one full width of its own.
                canvas.translate(dst.width() * p, 0);
                break;
            case ANIMATE_TYPE_DISAPPEAR_LEFT_OUT:
                canvas.translate(-dst.width() * p, 0);
                break;
            case ANIMATE_TYPE_DISAPPEAR_UP_OUT:
                canvas.translate(0, -dst.height() * p);
                break;
            case ANIMATE_TYPE_DISAPPEAR_BOTTOM_OUT:
                canvas.translate(0, dst.height() * p);
                break;
            case ANIMATE_TYPE_DISAPPEAR_FANG_DA:
                // Grows from 1x to 2x about the centre while fading: at p = 0.5 it is 1.5x at
                // alpha 127.
                canvas.scale(1 + p, 1 + p, dst.centerX(), dst.centerY());
                drawPaint.setAlpha((int) (255 * rest));
                break;
            case ANIMATE_TYPE_DISAPPEAR_SUO_XIAO:
                // The scale rest falls to 0 at p = 1, so the picture collapses to its centre
                // point.
                canvas.scale(rest, rest, dst.centerX(), dst.centerY());
                break;
            case ANIMATE_TYPE_DISAPPEAR_EASY_OUT:
                drawPaint.setAlpha((int) (255 * rest));
                break;
            case ANIMATE_TYPE_DISAPPEAR_WAVE:
                // sin(4πp) gives two full sways, and the factor p widens them toward the end to
                // about ±15 degrees while alpha drops.
                canvas.rotate((float) (Math.sin(p * Math.PI * 4) * 15 * p), dst.centerX(), dst.centerY());
                drawPaint.setAlpha((int) (255 * rest));
                break;
            default:
                break;
        }
        canvas.drawBitmap(bitmap, src, dst, drawPaint);
        canvas.restore();
    }
}
