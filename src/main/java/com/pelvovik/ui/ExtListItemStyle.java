/*
 * Paints the rounded background in onDraw, before the children, and the border in dispatchDraw,
 * after them, so the border lies over the content. Both use the same inset of half the stroke
 * width, 2 dp while selected and 1 dp otherwise, so the background's edge meets the border.
 * setSelected is overridden to redraw, because the border's width and colour follow the selected
 * state.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame of a list item: a rounded background in the given colour and, when selected, a
 * border around it. With setBorder(true) a thin border shows also when not selected.
 */
public class ExtListItemStyle extends FrameLayout {

    private final Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * Screen density, for turning dp into px.
     */
    private final float mDensity;
    private float mRadius;
    private boolean mBorder;

    public ExtListItemStyle(Context context) {
        this(context, null);
    }

    public ExtListItemStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        // No background shows until setBackColor.
        mBackPaint.setColor(Color.TRANSPARENT);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        // A FrameLayout skips onDraw by default; this turns drawing on so the background is
        // painted.
        setWillNotDraw(false);
    }

    public void setBackColor(int color) {
        mBackPaint.setColor(color);
        invalidate();
    }

    /**
     * Corner radius in dp.
     */
    public void setRoundRadius(int radiusDp) {
        mRadius = radiusDp * mDensity;
        invalidate();
    }

    public void setBorder(boolean border) {
        mBorder = border;
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background takes the border's inset so their edges meet.
        float stroke = (isSelected() ? 2 : 1) * mDensity;
        mRect.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        canvas.drawRoundRect(mRect, mRadius, mRadius, mBackPaint);
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (isSelected() || mBorder) {
            float stroke = (isSelected() ? 2 : 1) * mDensity;
            mBorderPaint.setStrokeWidth(stroke);
            // Yellow while selected; a see-through white thin border otherwise.
            mBorderPaint.setColor(isSelected() ? 0xFFFFD500 : 0x66FFFFFF);
            mRect.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
            canvas.drawRoundRect(mRect, mRadius, mRadius, mBorderPaint);
        }
    }
}
