/*
 * Draws a dot for each step of the seek bar behind its track when the bar has at most MAX_MARKS
 * steps. Larger maximums show a plain bar.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar over a few steps (an adjust parameter's range list): a mark shows each step.
 */
public class DragSeekBar extends AppCompatSeekBar {

    private static final int MAX_MARKS = 20;

    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DragSeekBar(Context context) {
        this(context, null);
    }

    public DragSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setColor(0xFFBBBBBB);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int max = getMax();
        // With no steps, or too many to mark, only the normal bar is drawn.
        if (max > 0 && max <= MAX_MARKS) {
            float left = getPaddingLeft();
            float width = getWidth() - getPaddingLeft() - getPaddingRight();
            float cy = getHeight() / 2f;
            float r = 2 * getResources().getDisplayMetrics().density;
            for (int i = 0; i <= max; i++) {
                // Dots are spaced evenly across the width inside the padding. Example: max 4 over
                // 200px puts dots at 0, 50, 100, 150 and 200 from the left padding.
                canvas.drawCircle(left + width * i / max, cy, r, markPaint);
            }
        }
        // Drawn after the dots, so the track and thumb cover them.
        super.onDraw(canvas);
    }
}
