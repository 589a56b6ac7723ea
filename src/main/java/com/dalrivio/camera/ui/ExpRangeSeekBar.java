package com.dalrivio.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * The sound list's range bar: a {@link RangeSeekBar} that also prints the chosen start and end times
 * (m:ss) under its handles, and is set up again for each row it is bound to.
 */
public class ExpRangeSeekBar extends RangeSeekBar {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ExpRangeSeekBar(Context context) {
        this(context, null);
    }

    public ExpRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** The playing line goes back to the range's start. */
    public void initProgress() {
        progress = start;
    }

    /** The handles stand at the range's ends, inside the sound's length. */
    public void initHandles() {
        setRange(start, end);
    }

    public void refresh() {
        invalidate();
    }

    private static String format(int ms) {
        int s = ms / 1000;
        return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() - textPaint.descent();
        canvas.drawText(format(start), xOf(start), y, textPaint);
        canvas.drawText(format(end), xOf(end), y, textPaint);
    }
}
