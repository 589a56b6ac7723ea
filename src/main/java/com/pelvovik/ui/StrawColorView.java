/*
 * Draws a filled circle in the colour last passed to setColor, centred in the view, with a yellow
 * ring around it while setShowSelect(true) is in effect.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The swatch of the colour the straw picked, ringed while it is the selected colour.
 */
public class StrawColorView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * An ARGB value; the default 0 is fully transparent, so nothing shows until a colour is set.
     */
    private int mColor;
    private boolean mShowSelect;

    public StrawColorView(Context context) {
        this(context, null);
    }

    public StrawColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mRingPaint.setColor(0xFFFFD500);
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
        invalidate();
    }

    public void setShowSelect(boolean showSelect) {
        mShowSelect = showSelect;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = mRingPaint.getStrokeWidth();
        // Example: a 100 px view at density 2 gives a swatch radius of 35 and a 4 px ring centred
        // at 41. The ring spans 39 to 43, which leaves a gap around the swatch and stays inside
        // the 50 px half-size.
        float radius = size * 0.35f;
        mPaint.setColor(mColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
        if (mShowSelect) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius + stroke * 1.5f, mRingPaint);
        }
    }
}
