/*
 * Draws a bitmap with a repeating motion whose phase comes from the time elapsed since
 * beginTimeUs, not from the overall proportion. getRoundProgress maps that time onto one period.
 * animateDraw turns the period into a sine wave and applies a translate, scale, rotate or paint
 * alpha for the animateType. It then draws the bitmap and restores the canvas, so the change does
 * not carry over to later draws.
 */
package com.valnero.animation.widget.material.img;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A picture's loop, once each intervalUs: it bounces, beats like a heart, twinkles, swings or
 * turns a whole round.
 */
public class ImgCircleAnimate extends ImgAnimate {

    private final long intervalUs;

    public ImgCircleAnimate(long beginTimeUs, long endTimeUs, int animateType, long intervalUs) {
        super(beginTimeUs, endTimeUs, animateType);
        // A zero or negative interval falls back to one second (1,000,000 us), which also keeps
        // the modulo in getRoundProgress from dividing by zero.
        this.intervalUs = intervalUs > 0 ? intervalUs : 1000000;
    }

    /** Where in the current round the loop is, 0 to 1. */
    float getRoundProgress(long currentTimeUs) {
        // Times before beginTimeUs count as 0, so the loop rests at its starting pose. For
        // example, interval 1,000,000 and 2,500,000 us elapsed give 500,000 % 1,000,000 /
        // 1,000,000 = 0.5.
        long elapsed = Math.max(0, currentTimeUs - beginTimeUs);
        return (elapsed % intervalUs) * 1f / intervalUs;
    }

    @Override
    public void animateDraw(Canvas canvas, Bitmap bitmap, Rect src, RectF dst, Paint paint, long currentTimeUs,
                            float currentProportion) {
        float round = getRoundProgress(currentTimeUs);
        // One full sine period per round: 0 at the start, 1 at a quarter, 0 at half, -1 at three
        // quarters. Bounce and heart beat take its absolute value, so they peak twice per round.
        float wave = (float) Math.sin(round * Math.PI * 2);
        // The caller's paint is copied, so the alpha set for twinkle leaves it untouched. With no
        // paint, bitmap filtering is turned on.
        Paint drawPaint = paint == null ? new Paint(Paint.FILTER_BITMAP_FLAG) : new Paint(paint);
        canvas.save();
        switch (animateType) {
            case ANIMATE_TYPE_CIRCLE_BOUNCE:
                // Lifts the picture by up to 20% of its height: at round 0.25 a 100-high dst moves
                // up 20.
                canvas.translate(0, -Math.abs(wave) * dst.height() * 0.2f);
                break;
            case ANIMATE_TYPE_CIRCLE_HEART_BEAT:
                // Scale runs between 1 and 1.15 about the centre.
                float beat = 1 + 0.15f * Math.abs(wave);
                canvas.scale(beat, beat, dst.centerX(), dst.centerY());
                break;
            case ANIMATE_TYPE_CIRCLE_TWINKLE:
                // cos(round·π) goes from 1 to -1 over a round, so alpha is 255 at both ends and
                // 255 × 0.3 ≈ 76 at the half.
                drawPaint.setAlpha((int) (255 * (0.3f + 0.7f * Math.abs((float) Math.cos(round * Math.PI)))));
                break;
            case ANIMATE_TYPE_CIRCLE_SWING:
                // Pivots on the top centre and swings between -15 and +15 degrees.
                canvas.rotate(wave * 15, dst.centerX(), dst.top);
                break;
            case ANIMATE_TYPE_CIRCLE_ROTATE:
                // One full turn per round about the centre.
                canvas.rotate(round * 360, dst.centerX(), dst.centerY());
                break;
            default:
                break;
        }
        canvas.drawBitmap(bitmap, src, dst, drawPaint);
        canvas.restore();
    }
}
