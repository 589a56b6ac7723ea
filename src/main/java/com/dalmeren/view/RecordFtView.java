package com.dalmeren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** The microphone's loudness while recording: as many bars, side by side, as the level it is given. */
public class RecordFtView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int num;

    public RecordFtView(Context context) {
        this(context, null);
    }

    public RecordFtView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFD4274);
    }

    public void setNum(int num) {
        this.num = Math.max(0, num);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float barWidth = 3 * getResources().getDisplayMetrics().density;
        float gap = barWidth;
        int fit = (int) (getWidth() / (barWidth + gap));
        int count = Math.min(num, fit);
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // Taller towards the middle of the row, like a sound wave.
            float h = getHeight() * (0.3f + 0.7f * (1f - Math.abs(i - (count - 1) / 2f) / Math.max(1f, count / 2f)));
            float x = i * (barWidth + gap);
            canvas.drawRect(x, cy - h / 2, x + barWidth, cy + h / 2, paint);
        }
    }
}
