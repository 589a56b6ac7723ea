package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The live waveform of a recording: each value pushed (a sound level, 0..100) is one bar of
 * STEP_MS, drawn from the middle leftwards so the newest bar stands in the middle; a time scale
 * can run along the bottom. While paused the bars are grey.
 */
public class WaveformView extends View {

    /** Ms of sound one value stands for. */
    public static final int STEP_MS = 50;
    private static final int MAX_LEVEL = 100;

    private final ArrayList<Integer> values = new ArrayList<>();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barWidth;
    private final float timeHeight;
    private boolean paused = true;
    private boolean timelineInBottom;

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        barWidth = 3 * density;
        timeHeight = 16 * density;
        centerPaint.setColor(0xFFFF5252);
        centerPaint.setStrokeWidth(density);
        textPaint.setColor(0xFF999999);
        textPaint.setTextSize(9 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Adds the next value (the level now). */
    public void putValue(int level) {
        values.add(Math.max(0, Math.min(MAX_LEVEL, level)));
        invalidate();
    }

    /** The sound the values pushed so far stand for, ms. */
    public int getPushedDuration() {
        return values.size() * STEP_MS;
    }

    public void setRecordingPause(boolean pause) {
        paused = pause;
        invalidate();
    }

    public void setTimelineInBottom(boolean inBottom) {
        timelineInBottom = inBottom;
        invalidate();
    }

    public void deleteAll() {
        values.clear();
        invalidate();
    }

    public void recycle() {
        values.clear();
        values.trimToSize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float center = getWidth() / 2f;
        float waveBottom = timelineInBottom ? getHeight() - timeHeight : getHeight();
        float mid = waveBottom / 2f;
        float step = barWidth * 1.5f;
        barPaint.setColor(paused ? 0xFF888888 : 0xFFFFC107);
        for (int i = values.size() - 1, n = 0; i >= 0; i--, n++) {
            float x = center - n * step;
            if (x < -barWidth) {
                break;
            }
            float half = Math.max(barWidth / 2, values.get(i) / (float) MAX_LEVEL * mid * 0.9f);
            canvas.drawRect(x - barWidth / 2, mid - half, x + barWidth / 2, mid + half, barPaint);
        }
        if (timelineInBottom) {
            // One label a second (1000 / STEP_MS bars), the newest time under the middle.
            int perSecond = 1000 / STEP_MS;
            for (int second = 0; ; second++) {
                float x = center - (values.size() - second * perSecond) * step;
                if (x > getWidth()) {
                    break;
                }
                if (x >= 0) {
                    canvas.drawText(String.format(Locale.US, "%02d:%02d", second / 60, second % 60), x,
                            getHeight() - timeHeight / 4, textPaint);
                }
            }
        }
        canvas.drawLine(center, 0, center, waveBottom, centerPaint);
    }
}
