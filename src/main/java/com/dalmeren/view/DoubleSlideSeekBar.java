/*
 * Draws a horizontal bar with a start thumb and an end thumb over 0..bigRange, kept so that start
 * <= end <= bigRange. toX and toValue map values to pixels and back over the width minus one thumb
 * radius at each side. The setters clamp and redraw without notifying; each down and move touch
 * moves one thumb and reports both values as floats.
 */
package com.dalmeren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Picks a part of a whole (in seconds) with two thumbs: the start and the end. Each move reports
 * the part to the OnRangeListener.
 */
public class DoubleSlideSeekBar extends View {

    public interface OnRangeListener {
        void onRangeChanged(float startTime, float endTime);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private int bigRange = 100;
    private float smallValue;
    private float bigValue = 100;
    private boolean draggingStart;
    private OnRangeListener listener;

    public DoubleSlideSeekBar(Context context) {
        this(context, null);
    }

    public DoubleSlideSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 10 * context.getResources().getDisplayMetrics().density;
    }

    /** The whole, in seconds. */
    public void setBigRange(int bigRange) {
        // A range under 1 becomes 1, which also keeps toX from dividing by zero. The end thumb is
        // pulled inside the new range first, so the start can then be capped by it.
        this.bigRange = Math.max(1, bigRange);
        bigValue = Math.min(bigValue, this.bigRange);
        smallValue = Math.min(smallValue, bigValue);
        invalidate();
    }

    /** Where the end thumb stands, in seconds. */
    public void setBigValue(int bigValue) {
        // Kept between the start thumb and bigRange, so it never crosses the start.
        this.bigValue = Math.max(smallValue, Math.min(bigValue, bigRange));
        invalidate();
    }

    public void setOnRangeListener(OnRangeListener listener) {
        this.listener = listener;
    }

    /**
     * E.g. with thumbRadius 30 and width 300 there are 240 px of track, so value 50 of 100 sits at
     * 30 + 120 = 150.
     */
    private float toX(float value) {
        return thumbRadius + (getWidth() - 2 * thumbRadius) * value / bigRange;
    }

    private float toValue(float x) {
        // The result is not rounded to whole seconds; touches left or right of the track give 0 or
        // bigRange.
        float ratio = (x - thumbRadius) / Math.max(1f, getWidth() - 2 * thumbRadius);
        return Math.max(0f, Math.min(1f, ratio)) * bigRange;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (thumbRadius * 3), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(0xFFBDBDBD);
        canvas.drawLine(thumbRadius, cy, getWidth() - thumbRadius, cy, paint);
        paint.setColor(0xFFFD4274);
        canvas.drawLine(toX(smallValue), cy, toX(bigValue), cy, paint);
        canvas.drawCircle(toX(smallValue), cy, thumbRadius, paint);
        paint.setColor(0xFF5C6BC0);
        canvas.drawCircle(toX(bigValue), cy, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float value = toValue(event.getX());
        switch (event.getAction()) {
            // On a tie in distance the end thumb is taken. When both thumbs stand together, the
            // start thumb is taken if the finger is left of them or at the range's end, so a pair
            // stuck at bigRange can still be pulled apart to the left.
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb follows the finger.
                draggingStart = Math.abs(value - smallValue) < Math.abs(value - bigValue)
                        || (smallValue == bigValue && (value < smallValue || value >= bigRange));
                // fall through
            case MotionEvent.ACTION_MOVE:
                // The thumbs can't pass each other: the start stops at the end thumb, and the end
                // stops at the start thumb. The listener hears on every down and move, even when
                // nothing moved.
                if (draggingStart) {
                    smallValue = Math.min(value, bigValue);
                } else {
                    bigValue = Math.max(value, smallValue);
                }
                invalidate();
                if (listener != null) {
                    listener.onRangeChanged(smallValue, bigValue);
                }
                return true;
            default:
                // Up, cancel and other actions are consumed with no report.
                return true;
        }
    }
}
