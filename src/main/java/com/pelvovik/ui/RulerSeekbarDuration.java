/*
 * Shows a scale of tenth-second ticks that slides under a fixed centre mark, and turns horizontal
 * drags into a value kept between 0.1 and 30 seconds in steps of 0.1. Touch handling changes the
 * value in whole steps and reports it through the listener. onDraw only reads the value, drawing
 * the ticks near it and the value's text at the top.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * A duration ruler (seconds): ticks every 0.1 s, a longer one with its label every second, moved
 * under a fixed centre mark by dragging. The value under the mark goes to the listener when the
 * drag starts, while it moves and when it ends.
 */
public class RulerSeekbarDuration extends View {

    /** Told the value (s) under the centre mark. */
    public interface OnSeekListener {
        void onSeek(float value);

        void onSeekEnd(float value);

        void onSeekStart(float value);
    }

    private static final float MIN_VALUE = 0.1f;
    private static final float MAX_VALUE = 30f;
    private static final float STEP = 0.1f;

    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Screen distance between neighbouring ticks, 8 dp; both dragging and drawing convert through
     * it.
     */
    private final float stepWidth;
    private float value = MIN_VALUE;
    private float lastX;
    private OnSeekListener listener;

    public RulerSeekbarDuration(Context context) {
        this(context, null);
    }

    public RulerSeekbarDuration(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        stepWidth = 8 * density;
        tickPaint.setColor(0x99FFFFFF);
        tickPaint.setStrokeWidth(density);
        markPaint.setColor(Color.parseColor("#FFFE6A3C"));
        markPaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(11 * density);
    }

    public void setOnSeekListener(OnSeekListener listener) {
        this.listener = listener;
    }

    public float getValue() {
        return value;
    }

    /** Puts value (s), clamped to the ruler, under the mark. */
    public void setValue(float value) {
        this.value = clamp(value);
        invalidate();
    }

    private static float clamp(float v) {
        // Snaps to the nearest step before clamping: 2.34 becomes 2.3, and 0 or anything below it
        // becomes 0.1.
        float stepped = Math.round(v / STEP) * STEP;
        return Math.max(MIN_VALUE, Math.min(MAX_VALUE, stepped));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onSeekStart(value);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging left raises the value. At density 2 (16 px steps), a 40 px move to the
                // left gives 2.5 steps: the value rises by 0.2 and lastX moves only 32 px, so the
                // remaining 8 px count toward the next step.
                float steps = (lastX - event.getX()) / stepWidth;
                if (Math.abs(steps) >= 1) {
                    int whole = (int) steps;
                    lastX -= whole * stepWidth;
                    float next = clamp(value + whole * STEP);
                    // The listener hears only real changes, not moves that stay clamped at an end.
                    if (next != value) {
                        value = next;
                        invalidate();
                        if (listener != null) {
                            listener.onSeek(value);
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onSeekEnd(value);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float bottom = getHeight();
        // Ticks are indexed in tenths, so value 2.0 is index 20 and every tenth index is a whole
        // second.
        int current = Math.round(value / STEP);
        // Enough ticks to cover half the width, plus one: a width of 320 px with 16 px steps gives
        // 11 on each side, so indices 9..31 around 20.
        int visible = (int) (getWidth() / stepWidth / 2) + 1;
        for (int i = current - visible; i <= current + visible; i++) {
            // Indices outside 1..300 lie beyond the ruler's range and get no tick.
            if (i < Math.round(MIN_VALUE / STEP) || i > Math.round(MAX_VALUE / STEP)) {
                continue;
            }
            float x = centerX + (i - current) * stepWidth;
            boolean whole = i % 10 == 0;
            float height = whole ? bottom * 0.45f : bottom * 0.25f;
            canvas.drawLine(x, bottom - height, x, bottom, tickPaint);
            if (whole) {
                canvas.drawText(String.valueOf(i / 10), x, bottom - height - textPaint.getTextSize() / 2, textPaint);
            }
        }
        canvas.drawLine(centerX, bottom * 0.35f, centerX, bottom, markPaint);
        // The current value, with one decimal and an s, across the top centre.
        canvas.drawText(String.format(Locale.US, "%.1fs", value), centerX, textPaint.getTextSize(), textPaint);
    }
}
