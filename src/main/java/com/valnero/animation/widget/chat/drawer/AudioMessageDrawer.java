/*
 * getBounds turns a length into the bubble's rectangle. drawLeft and drawRight both go through
 * draw, which lays out the bubble path, icon, seconds text, optional play button and optional
 * RefuseMessageConfig icon relative to that rectangle. It takes the paints and path from
 * PopPathGenerator by style and side, and returns the bubble's area in the caller's coordinates.
 */
package com.valnero.animation.widget.chat.drawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.valnero.animation.widget.chat.RefuseMessageConfig;

/**
 * Draws a voice message: a bubble whose width grows with the length (MIN_WIDTH at 1 s, MAX_WIDTH
 * from 60 s), the voice icon at the tail side, the seconds (e.g. 7") at the other, and a play or
 * stop button beside the bubble. The canvas origin is the bubble's right edge for a message on the
 * right and its left edge otherwise.
 */
public class AudioMessageDrawer {

    public static final int HEIGHT = 52;
    public static final int MIN_WIDTH = 90;
    public static final int MAX_WIDTH = 300;

    private final Context mContext;

    public AudioMessageDrawer(Context context) {
        mContext = context;
    }

    /** The bubble for a voice message durationS seconds long. */
    public RectF getBounds(float durationS) {
        // The length is clamped to 1 to 60 s, so the width stays between MIN_WIDTH and MAX_WIDTH.
        // For example, 30 s gives 90 + 210 * 29 / 59 ≈ 193.2, and 0.2 s is treated as 1 s, giving
        // 90.
        float seconds = Math.max(1, Math.min(60, durationS));
        float width = MIN_WIDTH + (MAX_WIDTH - MIN_WIDTH) * (seconds - 1) / 59f;
        return new RectF(0, 0, width, HEIGHT);
    }

    public RectF drawLeft(Canvas canvas, float durationS, int popStyle, Bitmap playBitmap, Bitmap voiceBitmap,
                          boolean isRefused) {
        return draw(canvas, durationS, false, popStyle, playBitmap, voiceBitmap, isRefused);
    }

    public RectF drawRight(Canvas canvas, float durationS, int popStyle, Bitmap playBitmap, Bitmap voiceBitmap,
                           boolean isRefused) {
        return draw(canvas, durationS, true, popStyle, playBitmap, voiceBitmap, isRefused);
    }

    private RectF draw(Canvas canvas, float durationS, boolean isRight, int popStyle, Bitmap playBitmap,
                       Bitmap voiceBitmap, boolean isRefused) {
        RectF bounds = getBounds(durationS);
        canvas.save();
        if (isRight) {
            // Shifting left by the width puts the bubble's right edge on the origin, so the layout
            // below can use the same 0..width rectangle for both sides.
            canvas.translate(-bounds.width(), 0);
        }
        RectF rect = new RectF(0, 0, bounds.width(), bounds.height());
        Paint[] paints = PopPathGenerator.getPaints(rect, popStyle);
        Path path = PopPathGenerator.getDirectionPath(rect, isRight);
        // A style may leave either paint null; each one that is present is drawn, index 1 over
        // index 0.
        if (paints[0] != null) {
            canvas.drawPath(path, paints[0]);
        }
        if (paints[1] != null) {
            canvas.drawPath(path, paints[1]);
        }
        if (voiceBitmap != null) {
            // The icon is a 20 square, 15 in from the bubble's edge. For example, a right bubble
            // 90 wide puts it at x 55 to 75.
            float left = isRight ? rect.right - 15 - 20 : rect.left + 15;
            RectF voiceArea = new RectF(left, rect.centerY() - 10, left + 20, rect.centerY() + 10);
            canvas.save();
            if (isRight) {
                // The icon points to the speaker: mirrored on the right.
                canvas.scale(-1, 1, voiceArea.centerX(), voiceArea.centerY());
            }
            canvas.drawBitmap(voiceBitmap, new Rect(0, 0, voiceBitmap.getWidth(), voiceBitmap.getHeight()), voiceArea,
                    null);
            canvas.restore();
        }
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(20);
        textPaint.setColor(Color.parseColor("#292929"));
        // The seconds text is anchored on the opposite side from the icon: left-aligned at 15 on a
        // right bubble, right-aligned at width - 15 on a left one.
        textPaint.setTextAlign(isRight ? Paint.Align.LEFT : Paint.Align.RIGHT);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so subtracting half of ascent + descent centres the glyph box on
        // centerY.
        float baseline = rect.centerY() - (fm.ascent + fm.descent) / 2;
        // The seconds are rounded but never below 1, so 0.3 s shows 1".
        String seconds = Math.max(1, Math.round(durationS)) + "\"";
        canvas.drawText(seconds, isRight ? rect.left + 15 : rect.right - 15, baseline, textPaint);
        if (playBitmap != null) {
            float size = 30;
            // The 30-unit button sits 10 outside the bubble: past its left edge for a right
            // message, past its right edge otherwise.
            float left = isRight ? rect.left - 10 - size : rect.right + 10;
            canvas.drawBitmap(playBitmap, new Rect(0, 0, playBitmap.getWidth(), playBitmap.getHeight()),
                    new RectF(left, rect.centerY() - size / 2, left + size, rect.centerY() + size / 2), null);
        }
        if (isRefused) {
            Bitmap icon = RefuseMessageConfig.getIconBitmap(mContext);
            if (icon != null) {
                float left = isRight ? rect.left - 56 : rect.right + 20;
                canvas.drawBitmap(icon, new Rect(0, 0, icon.getWidth(), icon.getHeight()),
                        new RectF(left, rect.centerY() - 18, left + 36, rect.centerY() + 18), null);
            }
        }
        canvas.restore();
        // The result is in the caller's coordinates, before the translate, so for a right bubble
        // it runs from -width to 0.
        return isRight ? new RectF(-bounds.width(), 0, 0, bounds.height()) : rect;
    }
}
