/*
 * setDurationUs clamps the duration and asks for both layout and redraw, since the duration sets
 * the measured width as well as how far ticks are drawn. Tick positions are whole pixels from the
 * left offset, so the ruler ends on the last tick at or before the duration's pixel length.
 */
package com.dalmeren.videoedit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.util.ScreenUtils;

import java.util.Locale;

/**
 * [时间刻度尺] The time ruler above the thumbnail rows, on the same scale as them: 10,000 us a
 * pixel, starting half a screen in. A short tick every 0.1 s, a long one and an "mm:ss" label
 * every second. Its width is the duration's pixels plus one screen, like the rows.
 */
public class LSOLayerTimeLineView extends View {
    private static final long US_PER_PIXEL = 10000L;
    /**
     * 1,000,000 us / 10,000 us = 100 px per second.
     */
    private static final int PIXELS_PER_SECOND = (int) (1000000L / US_PER_PIXEL);

    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long durationUs;

    public LSOLayerTimeLineView(Context context) {
        this(context, null);
    }

    public LSOLayerTimeLineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LSOLayerTimeLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        tickPaint.setColor(Color.parseColor("#9E9E9E"));
        tickPaint.setStrokeWidth(density);
        textPaint.setColor(Color.parseColor("#BDBDBD"));
        textPaint.setTextSize(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDurationUs(long durationUs) {
        this.durationUs = Math.max(0, durationUs);
        requestLayout();
        invalidate();
    }

    public long getDurationUs() {
        return durationUs;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer division drops any part of a pixel: 2,505,000 us gives 250 px, plus the screen
        // width.
        int width = (int) (durationUs / US_PER_PIXEL) + ScreenUtils.getScreenWidth(getContext());
        int height = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float startX = ScreenUtils.getScreenWidth(getContext()) / 2f;
        int h = getHeight();
        int totalPixels = (int) (durationUs / US_PER_PIXEL);
        // 10 px per step, one tick every 0.1 s.
        int step = PIXELS_PER_SECOND / 10;
        for (int px = 0; px <= totalPixels; px += step) {
            float x = startX + px;
            // For 2,500,000 us the ticks fall at 0 to 250 px in steps of 10; 0, 100 and 200 are
            // seconds and get the labels 00:00, 00:01 and 00:02.
            boolean second = px % PIXELS_PER_SECOND == 0;
            // Ticks grow up from the bottom edge: half the height for seconds, a quarter for
            // tenths.
            canvas.drawLine(x, h, x, second ? h * 0.5f : h * 0.75f, tickPaint);
            if (second) {
                int s = px / PIXELS_PER_SECOND;
                // Minutes and seconds come from s, so 75 s shows as 01:15; Locale.US keeps ASCII
                // digits.
                canvas.drawText(String.format(Locale.US, "%02d:%02d", s / 60, s % 60), x, h * 0.4f, textPaint);
            }
        }
    }
}
