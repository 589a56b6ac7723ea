/*
 * Draws a faint full ring and over it a white arc whose sweep follows the stored progress;
 * setProgress clamps and invalidates, and onDraw works out the geometry each frame.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A download's progress (0..100) as a ring filling clockwise from the top.
 */
public class CircleProgressBarView extends View {

    private static final int MAX = 100;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mProgress;

    public CircleProgressBarView(Context context) {
        this(context, null);
    }

    public CircleProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 2 * getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(stroke);
        mTrackPaint.setColor(0x66FFFFFF);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(stroke);
        mProgressPaint.setColor(Color.WHITE);
    }

    public void setProgress(int progress) {
        // Values outside 0..100 are clamped, so 130 draws a full ring and -5 none.
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mTrackPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        // The ring fits the largest centred square, inset by half the stroke so the stroke is not
        // cut at the view's edges.
        mRect.set((getWidth() - size) / 2 + half, (getHeight() - size) / 2 + half,
                (getWidth() + size) / 2 - half, (getHeight() + size) / 2 - half);
        canvas.drawOval(mRect, mTrackPaint);
        // -90 degrees starts the arc at the top; the sweep is progress * 3.6 degrees, e.g. 25
        // gives 90, a quarter ring.
        canvas.drawArc(mRect, -90, 360f * mProgress / MAX, false, mProgressPaint);
    }
}
