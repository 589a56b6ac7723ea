package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The recorder's live waveform: one bar for each level pushed (a level a 50 ms), the newest at the
 * right edge, older ones scrolling left. A pause is marked where it falls; a time line can run
 * along the bottom.
 */
public class WaveformView extends View {

    /** The time one pushed level stands for (ms). */
    private static final int STEP_MS = 50;
    private static final int MAX_DB = 90;

    private final List<Integer> levels = new ArrayList<>();
    private final List<Integer> pauseMarks = new ArrayList<>();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barStep;
    private boolean paused;
    private boolean timelineInBottom;

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        barStep = 3 * density;
        barPaint.setColor(Color.parseColor("#FFFE6A3C"));
        barPaint.setStrokeWidth(2 * density);
        markPaint.setColor(Color.WHITE);
        markPaint.setStrokeWidth(density);
        timePaint.setColor(0xAAFFFFFF);
        timePaint.setTextSize(10 * density);
        timePaint.setStrokeWidth(density);
    }

    /** Pushes the level (dB) of the last 50 ms; ignored while paused. */
    public void putValue(int db) {
        if (paused) {
            return;
        }
        levels.add(Math.max(0, Math.min(MAX_DB, db)));
        invalidate();
    }

    /** The time the pushed levels stand for (ms). */
    public int getPushedDuration() {
        return levels.size() * STEP_MS;
    }

    /** A pause is marked where the waveform stands; levels pushed meanwhile are dropped. */
    public void setRecordingPause(boolean pause) {
        if (pause && !paused && !levels.isEmpty()) {
            pauseMarks.add(levels.size());
        }
        paused = pause;
        invalidate();
    }

    /** Whether a time line (a label a second) runs along the bottom. */
    public void setTimelineInBottom(boolean bottom) {
        timelineInBottom = bottom;
        invalidate();
    }

    /** Clears the waveform for a new recording. */
    public void deleteAll() {
        levels.clear();
        pauseMarks.clear();
        paused = false;
        invalidate();
    }

    /** Frees the samples once the screen goes. */
    public void recycle() {
        levels.clear();
        pauseMarks.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float timeHeight = timelineInBottom ? timePaint.getTextSize() * 1.6f : 0;
        float waveHeight = getHeight() - timeHeight;
        float centerY = waveHeight / 2;
        float right = getWidth();
        int count = levels.size();
        int visible = (int) (getWidth() / barStep) + 1;
        for (int i = Math.max(0, count - visible); i < count; i++) {
            float x = right - (count - i) * barStep;
            float half = Math.max(1, levels.get(i) / (float) MAX_DB * centerY);
            canvas.drawLine(x, centerY - half, x, centerY + half, barPaint);
        }
        for (int mark : pauseMarks) {
            float x = right - (count - mark) * barStep;
            if (x >= 0) {
                canvas.drawLine(x, 0, x, waveHeight, markPaint);
            }
        }
        if (timelineInBottom) {
            int perSecond = 1000 / STEP_MS;
            for (int i = Math.max(0, count - visible); i <= count; i++) {
                if (i % perSecond != 0) {
                    continue;
                }
                float x = right - (count - i) * barStep;
                canvas.drawLine(x, waveHeight, x, waveHeight + timeHeight / 3, timePaint);
                int seconds = i / perSecond;
                canvas.drawText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60), x + 2, getHeight() - 2, timePaint);
            }
        }
    }
}
