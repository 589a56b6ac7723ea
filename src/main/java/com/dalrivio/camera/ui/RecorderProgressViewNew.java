package com.dalrivio.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The record button: a ring that fills with the time recorded against the longest recording, a mark at
 * the end of each kept clip, and a centre that is white for photos (state 102), red for video and a
 * square while recording. A progress of -1 empties the ring.
 */
public class RecorderProgressViewNew extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centrePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final List<Integer> clipEnds = new ArrayList<>();
    private int totalTime = 15000;
    private int progress = -1;
    private int statue = 101;
    private boolean recording;

    public RecorderProgressViewNew(Context context) {
        this(context, null);
    }

    public RecorderProgressViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(5 * density);
        ringPaint.setColor(0x80FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(5 * density);
        progressPaint.setColor(0xFFFF3B5C);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(5 * density);
        markPaint.setColor(Color.WHITE);
    }

    public int getTotalTime() {
        return totalTime;
    }

    /** The longest recording in milliseconds (the full ring). */
    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
        invalidate();
    }

    /** The time recorded so far in milliseconds; -1 empties the ring and forgets the clips. */
    public void setProgress(int progress) {
        this.progress = progress;
        if (progress < 0) {
            clipEnds.clear();
        }
        invalidate();
    }

    /** A clip was kept or dropped: the ring shows the total, with a mark at each clip's end. */
    public void updateProgress(int progress) {
        while (!clipEnds.isEmpty() && clipEnds.get(clipEnds.size() - 1) >= progress) {
            clipEnds.remove(clipEnds.size() - 1);
        }
        if (progress > 0) {
            clipEnds.add(progress);
        }
        setProgress(progress > 0 ? progress : 0);
    }

    /** The mode: 100 MV, 101 video, 102 photo, 103 template. */
    public void setStatue(int statue) {
        this.statue = statue;
        invalidate();
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
        invalidate();
    }

    /** Recording began: the centre turns into the stop square. */
    public void startProgress() {
        setRecording(true);
    }

    /** Recording stopped with totalTime recorded in all: the ring shows it, with a mark at the clip's end. */
    public void stopProgress(int totalTime) {
        setRecording(false);
        updateProgress(totalTime);
    }

    /** Back to the start: not recording, the ring empty. */
    public void reset() {
        recording = false;
        setProgress(-1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (80 * getResources().getDisplayMetrics().density);
        int w = resolveSize(size, widthMeasureSpec);
        int h = resolveSize(size, heightMeasureSpec);
        int s = Math.min(w, h);
        setMeasuredDimension(s, s);
    }

    private float sweep(int time) {
        return totalTime <= 0 ? 0 : 360f * Math.min(time, totalTime) / totalTime;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = ringPaint.getStrokeWidth() / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawOval(oval, ringPaint);
        if (progress > 0) {
            canvas.drawArc(oval, -90, sweep(progress), false, progressPaint);
        }
        for (int end : clipEnds) {
            canvas.drawArc(oval, -90 + sweep(end) - 1, 2, false, markPaint);
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = getWidth() / 2f - ringPaint.getStrokeWidth() * 2;
        centrePaint.setColor(statue == 102 ? Color.WHITE : 0xFFFF3B5C);
        if (recording) {
            float q = r / 2;
            canvas.drawRoundRect(cx - q, cy - q, cx + q, cy + q, q / 4, q / 4, centrePaint);
        } else {
            canvas.drawCircle(cx, cy, r, centrePaint);
        }
    }
}
