package com.pelvovik.demo.text.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The live waveform of a voice recording. The recorder adds one level (dB) every 50 ms; the view
 * draws the newest levels as bars ending at its right edge, tells the listener the recorded time
 * after each level, and knows whether any level was loud enough to be sound.
 */
public class WaveformView extends View {

    public interface WaveformListener {
        void onCanRecording(boolean canRecording);

        void onTime(long ms);

        void onDrag();
    }

    /** Time each level stands for, ms. */
    public static final int STEP_MS = 50;
    /** Levels at or above this count as sound rather than silence. */
    public static final int SOUND_DB = 30;
    private static final int MAX_DB = 90;

    private final List<Integer> levels = new ArrayList<>();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pausePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> pauseMarks = new ArrayList<>();
    private boolean paused = true;
    private WaveformListener listener;

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        barPaint.setColor(0xFFFF6A3D);
        barPaint.setStrokeWidth(2 * density);
        pausePaint.setColor(0xFFFFFFFF);
        pausePaint.setStrokeWidth(density);
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the level of the last 50 ms; levels below 0 (silence) count as 0.
     */
    public void addDecibel(int db) {
        levels.add(Math.max(0, Math.min(MAX_DB, db)));
        invalidate();
        if (listener != null) {
            listener.onTime(getDuration());
        }
    }

    /**
     * The recorded time, ms.
     */
    public long getDuration() {
        return (long) levels.size() * STEP_MS;
    }

    public boolean hasSound() {
        for (int level : levels) {
            if (level >= SOUND_DB) {
                return true;
            }
        }
        return false;
    }

    /**
     * A pause ends a take; it is marked where the waveform stands.
     */
    public void setRecordingPause(boolean pause) {
        if (pause && !paused) {
            pauseMarks.add(levels.size());
        }
        paused = pause;
        invalidate();
        if (listener != null) {
            listener.onCanRecording(!pause);
        }
    }

    public void reset() {
        levels.clear();
        pauseMarks.clear();
        paused = true;
        invalidate();
        if (listener != null) {
            listener.onTime(0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = barPaint.getStrokeWidth() * 2;
        float cy = getHeight() / 2f;
        float x = getWidth() - step / 2;
        for (int i = levels.size() - 1; i >= 0 && x >= 0; i--, x -= step) {
            float h = Math.max(1, levels.get(i) * 1f / MAX_DB * getHeight() / 2f);
            canvas.drawLine(x, cy - h, x, cy + h, barPaint);
            if (pauseMarks.contains(i + 1)) {
                canvas.drawLine(x + step / 2, 0, x + step / 2, getHeight(), pausePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && listener != null) {
            listener.onDrag();
        }
        return true;
    }
}
