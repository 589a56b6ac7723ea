/*
 * Draws a short vertical mark on the track at the neutral value, before the seek bar draws its own
 * track and thumb over it. setDefaultValue sets that value, widens the range if needed and moves
 * the progress to it.
 */
package com.pelvovik.model.toning;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A toning seek bar that marks its neutral value (the default) on the track.
 */
public class ToningSeekBar extends AppCompatSeekBar {

    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no mark is drawn.
     */
    private int defaultValue = -1;

    public ToningSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setColor(0xCCFFFFFF);
        markPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /** The neutral value, marked on the track; the bar starts there. */
    public void setDefaultValue(int value) {
        defaultValue = value;
        // Makes room for the neutral value to sit mid-range: value 50 with max 60 raises max to
        // 100, while a max of 200 stays.
        if (getMax() < value * 2) {
            setMax(value * 2);
        }
        setProgress(value);
        invalidate();
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (defaultValue >= 0 && getMax() > 0) {
            // Example: width 300 with 20 padding each side, default 50 and max 100 give 20 + 260 *
            // 0.5 = 150.
            float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) * defaultValue / (float) getMax();
            float half = getHeight() / 4f;
            canvas.drawLine(x, getHeight() / 2f - half, x, getHeight() / 2f + half, markPaint);
        }
        super.onDraw(canvas);
    }
}
