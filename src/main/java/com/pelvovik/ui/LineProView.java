/*
 * Draws a rounded progress bar: a translucent pill across the whole view and, over it, a coloured
 * pill whose length is the view width times the progress out of 100.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin progress line: the track, and over it the part done (0 to getMaxProgress()).
 */
public class LineProView extends View {

    private static final float MAX_PROGRESS = 100f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;

    public LineProView(Context context) {
        this(context, null);
    }

    public LineProView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0x33FFFFFF);
        progressPaint.setColor(Color.parseColor("#FFFE6A3C"));
    }

    public float getMaxProgress() {
        return MAX_PROGRESS;
    }

    public float getProgress() {
        return progress;
    }

    /** The part done, clamped to 0..getMaxProgress(). */
    public void setProgress(float progress) {
        // Input outside the range is clamped, so -5 stores 0 and 150 stores 100.
        this.progress = Math.max(0, Math.min(MAX_PROGRESS, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A radius of half the height makes both ends fully round.
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, trackPaint);
        // A width of 300 px and progress 40 give a fill ending at 120 px; at 0 nothing is drawn
        // over the track.
        float end = getWidth() * progress / MAX_PROGRESS;
        if (end > 0) {
            canvas.drawRoundRect(0, 0, end, getHeight(), radius, radius, progressPaint);
        }
    }
}
