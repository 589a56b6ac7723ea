/*
 * Maps a touch's x position linearly over the width inside the padding to a zoom between MIN_VALUE
 * and MAX_VALUE, rounded to a tenth, and draws ticks and a marker on the same scale. The touch
 * path and callers outside both write the shared value through setValue, which clamps it. A touch
 * always moves the marker before any listener call, so the value a listener gets is the one drawn.
 */
package com.dalrivio.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The zoom ruler: ticks from 1x to {@link #MAX_VALUE}x with a marker at the current value. Dragging
 * along it reports the value under the finger (start, each move, end).
 */
public class ZoomViewBar extends View {
    public static final float MIN_VALUE = 1f;
    public static final float MAX_VALUE = 8f;

    public interface SeekListener {
        void onSeek(float value);

        void onSeekEnd(float value);

        void onSeekStart(float value);
    }

    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SeekListener listener;
    /**
     * Every write goes through setValue, so the value stays within 1 to 8.
     */
    private float value = MIN_VALUE;

    public ZoomViewBar(Context context) {
        this(context, null);
    }

    public ZoomViewBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        tickPaint.setColor(Color.WHITE);
        tickPaint.setStrokeWidth(density);
        markPaint.setColor(Color.YELLOW);
        markPaint.setStrokeWidth(3 * density);
    }

    public void setOnSeekListener(SeekListener listener) {
        this.listener = listener;
    }

    public void setValue(float value) {
        this.value = Math.max(MIN_VALUE, Math.min(MAX_VALUE, value));
        invalidate();
    }

    public float getValue() {
        return value;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h, heightMeasureSpec));
    }

    private float left() {
        return getPaddingLeft();
    }

    /**
     * At least 1, so that before layout, when the width is 0, onDraw and valueAt never divide by
     * zero.
     */
    private float span() {
        return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // (8 - 1) * 2 = 14 intervals, one for each half zoom step, which gives 15 ticks. Even
        // ticks fall on whole values and are half the height; odd ticks are a quarter of it.
        int steps = (int) ((MAX_VALUE - MIN_VALUE) * 2);
        float h = getHeight();
        for (int i = 0; i <= steps; i++) {
            float x = left() + span() * i / steps;
            float len = i % 2 == 0 ? h / 2 : h / 4;
            canvas.drawLine(x, (h - len) / 2, x, (h + len) / 2, tickPaint);
        }
        // For example, a value of 4.5 sits at (4.5 - 1) / 7 = 0.5 of the span, in the middle.
        float x = left() + span() * (value - MIN_VALUE) / (MAX_VALUE - MIN_VALUE);
        canvas.drawLine(x, 0, x, h, markPaint);
    }

    private float valueAt(float x) {
        // A finger past either end is clamped to 1x or 8x. At 30% of the span the value is 1 + 0.3
        // * 7 = 3.1.
        float f = (x - left()) / span();
        f = Math.max(0, Math.min(1, f));
        // One decimal, as the menu prints it.
        return Math.round((MIN_VALUE + f * (MAX_VALUE - MIN_VALUE)) * 10) / 10f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs for every action, even with no listener, so the marker follows the finger.
        setValue(valueAt(event.getX()));
        if (listener == null) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Asks the parent not to intercept the rest of this gesture, so later moves keep
                // coming here.
                getParent().requestDisallowInterceptTouchEvent(true);
                listener.onSeekStart(value);
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onSeek(value);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onSeekEnd(value);
                break;
            default:
                break;
        }
        // Returning true for ACTION_DOWN is what makes the later move and up events reach this
        // view.
        return true;
    }
}
