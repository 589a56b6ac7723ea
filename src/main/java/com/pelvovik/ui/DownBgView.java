/*
 * Fills the whole view with one rounded rectangle. Its colour and corner radius can be set, and
 * each change redraws it.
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
 * The rounded background behind an item that is not downloaded yet.
 */
public class DownBgView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mRadius;

    public DownBgView(Context context) {
        this(context, null);
    }

    public DownBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default fill until setBackColor is called.
        mPaint.setColor(Color.DKGRAY);
    }

    public void setBackColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    /**
     * Corner radius in px.
     */
    public void setRadius(float radius) {
        // Zero, the starting value, draws square corners.
        mRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rebuilt on every draw from the current size, so the rectangle follows any resize.
        mRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
    }
}
