package com.dalrivio.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar over a sound's length (milliseconds) with two handles that choose the part to use, and a line
 * at the playing position. Dragging a handle reports the new range; the press and the release are
 * reported too, so that the caller can pause and play again.
 */
public class RangeSeekBar extends View {

    public interface OnRangeSeekBarChangeListener {
        void onRangeChanged(RangeSeekBar rangeSeekBar, int start, int end);

        void onActionDown(int duration);

        void onPlay(int duration);
    }

    protected final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int duration;
    protected int start;
    protected int end;
    protected int progress;
    private OnRangeSeekBarChangeListener listener;
    /** The handle being dragged: 0 none, 1 start, 2 end. */
    private int dragging;
    private final float handleRadius;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 8 * density;
        trackPaint.setColor(0x55FFFFFF);
        trackPaint.setStrokeWidth(4 * density);
        rangePaint.setColor(0xFFFF3B5C);
        rangePaint.setStrokeWidth(4 * density);
        handlePaint.setColor(Color.WHITE);
        progressPaint.setColor(Color.YELLOW);
        progressPaint.setStrokeWidth(2 * density);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setDuration(int duration) {
        this.duration = Math.max(0, duration);
        invalidate();
    }

    /** The chosen part in milliseconds; an end of -1 (or past the length) is the sound's end. */
    public void setRange(int start, int end) {
        this.end = end < 0 || end > duration ? duration : end;
        this.start = Math.max(0, Math.min(start, this.end));
        invalidate();
    }

    /** The playing position in milliseconds. */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (handleRadius * 4);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    protected float xOf(int time) {
        float left = getPaddingLeft() + handleRadius;
        float span = getWidth() - getPaddingRight() - handleRadius - left;
        return duration <= 0 ? left : left + span * Math.min(time, duration) / duration;
    }

    private int timeAt(float x) {
        float left = getPaddingLeft() + handleRadius;
        float span = Math.max(1, getWidth() - getPaddingRight() - handleRadius - left);
        float f = Math.max(0, Math.min(1, (x - left) / span));
        return Math.round(f * duration);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        canvas.drawLine(xOf(0), cy, xOf(duration), cy, trackPaint);
        canvas.drawLine(xOf(start), cy, xOf(end), cy, rangePaint);
        if (progress > start && progress < end) {
            canvas.drawLine(xOf(progress), cy - handleRadius, xOf(progress), cy + handleRadius, progressPaint);
        }
        canvas.drawCircle(xOf(start), cy, handleRadius, handlePaint);
        canvas.drawCircle(xOf(end), cy, handleRadius, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (duration <= 0) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = Math.abs(x - xOf(start)) <= Math.abs(x - xOf(end)) ? 1 : 2;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onActionDown(duration);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                int t = timeAt(x);
                if (dragging == 1) {
                    start = Math.min(t, end);
                } else if (dragging == 2) {
                    end = Math.max(t, start);
                }
                invalidate();
                if (listener != null) {
                    listener.onRangeChanged(this, start, end);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = 0;
                if (listener != null) {
                    listener.onPlay(duration);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
