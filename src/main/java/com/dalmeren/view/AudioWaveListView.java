package com.dalmeren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The audio track of the timeline: a band as long as the work, at 100 px a second like the other
 * rows, after half a screen of lead-in on each side.
 */
public class AudioWaveListView extends View {
    private final Paint bandPaint = new Paint();
    private final Paint barPaint = new Paint();
    private long durationUs;

    public AudioWaveListView(Context context) {
        this(context, null);
    }

    public AudioWaveListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bandPaint.setColor(0xFF3949AB);
        barPaint.setColor(0xFF9FA8DA);
    }

    private int timeToPixels(long timeUs) {
        return (int) (timeUs / 10000);
    }

    public void setDurationUs(long durationUs) {
        this.durationUs = durationUs;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = getResources().getDisplayMetrics().widthPixels + timeToPixels(durationUs);
            setLayoutParams(params);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int start = getResources().getDisplayMetrics().widthPixels / 2;
        int end = start + timeToPixels(durationUs);
        int h = getHeight();
        canvas.drawRect(start, 0, end, h, bandPaint);
        // One bar every 10 px, its height cycling, to mark the track as sound.
        for (int x = start + 5, i = 0; x < end; x += 10, i++) {
            int barHeight = h * (3 + i % 5) / 10;
            canvas.drawRect(x - 2, (h - barHeight) / 2f, x + 2, (h + barHeight) / 2f, barPaint);
        }
    }
}
