package com.dalrivio.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * The countdown panel's bar: where the recording stops, from 0 to the longest recording, in seconds; the time at the thumb is printed above it.
 */
public class DelayTrimWidget extends AppCompatSeekBar {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int maxValue;

    public DelayTrimWidget(Context context) {
        this(context, null);
    }

    public DelayTrimWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** The longest recording in seconds: the end of the bar. */
    public void setMaxValue(int seconds) {
        maxValue = seconds;
        setMax(seconds);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getThumb() != null && getMax() > 0) {
            float seconds = maxValue * (float) getProgress() / getMax();
            float x = getPaddingLeft() + getThumb().getBounds().exactCenterX() - getThumbOffset();
            canvas.drawText(String.format(java.util.Locale.US, "%.1fs", seconds), x, textPaint.getTextSize(), textPaint);
        }
    }
}
