/*
 * Maps begin and end times onto a horizontal track with a thumb for each, drawing each time as a
 * seconds label above its thumb. timeToX and xToTime convert between times and pixels through
 * spanUs, which only setEndTimeUs changes. A touch down picks the nearer thumb; each later move or
 * up turns x into a time, keeps it MIN_GAP_US away from the other thumb, redraws and calls the
 * listener.
 */
package com.dalmeren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.util.ScreenUtils;

/**
 * A time range bar: two thumbs on a track pick a begin and an end time (µs). The track spans ten
 * seconds, or the end time when that is later. Each drag of a thumb reports the new range to the
 * change listener.
 */
public class RangeSelectBar extends View {
    /**
     * Shortest span the track can cover.
     */
    private static final long MIN_SPAN_US = 10L * 1000000L;
    /**
     * Least distance kept between the two thumbs while dragging, 0.1 s.
     */
    private static final long MIN_GAP_US = 100L * 1000L;

    public interface OnRangeChangeListener {
        void onRangeChanged(long beginTimeUs, long endTimeUs);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long beginTimeUs = 0L;
    private long endTimeUs = 3000L * 1000L;
    /**
     * Time at the track's right end: the larger of MIN_SPAN_US and the last end time given to
     * setEndTimeUs.
     */
    private long spanUs = MIN_SPAN_US;
    private OnRangeChangeListener changeListener;
    // 0: none, 1: begin thumb, 2: end thumb
    private int dragThumb;
    private float thumbRadius;

    public RangeSelectBar(Context context) {
        this(context, null);
    }

    public RangeSelectBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSelectBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        thumbRadius = ScreenUtils.dpToPx(context, 10);
        trackPaint.setColor(0xFFBDBDBD);
        trackPaint.setStrokeWidth(ScreenUtils.dpToPx(context, 4));
        rangePaint.setColor(0xFF1E88E5);
        rangePaint.setStrokeWidth(ScreenUtils.dpToPx(context, 4));
        thumbPaint.setColor(0xFF1565C0);
        textPaint.setColor(0xFF212121);
        textPaint.setTextSize(ScreenUtils.dpToPx(context, 12));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setChangeListener(OnRangeChangeListener listener) {
        this.changeListener = listener;
    }

    public long getBeginTimeUs() {
        return beginTimeUs;
    }

    public long getEndTimeUs() {
        return endTimeUs;
    }

    public void setBeginTimeUs(long beginTimeUs) {
        this.beginTimeUs = Math.max(0L, beginTimeUs);
        invalidate();
    }

    public void setEndTimeUs(long endTimeUs) {
        this.endTimeUs = endTimeUs;
        spanUs = Math.max(MIN_SPAN_US, endTimeUs);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Room for two text sizes and one thumb diameter; the labels sit in the top one and a half
        // text sizes.
        int height = (int) (thumbRadius * 2 + textPaint.getTextSize() * 2 + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    private float trackLeft() {
        // Inset by a thumb diameter so a thumb at either end still fits inside the view.
        return getPaddingLeft() + thumbRadius * 2;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius * 2;
    }

    private float timeToX(long timeUs) {
        // Example: a track from 100 to 500 px with spanUs of 10 s puts 2.5 s at 100 + 400 × 0.25 =
        // 200.
        return trackLeft() + (trackRight() - trackLeft()) * timeUs / (float) spanUs;
    }

    private long xToTime(float x) {
        float width = trackRight() - trackLeft();
        if (width <= 0) {
            return 0L;
        }
        // Touches past either end clamp to 0 or spanUs, so a dragged time never leaves the track.
        float fraction = Math.max(0f, Math.min(1f, (x - trackLeft()) / width));
        return (long) (fraction * spanUs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The thumb centre sits below the labels: label baseline at one text size, half a text
        // size of gap, then the radius.
        float y = getPaddingTop() + textPaint.getTextSize() * 1.5f + thumbRadius;
        float beginX = timeToX(beginTimeUs);
        float endX = timeToX(endTimeUs);
        canvas.drawLine(trackLeft(), y, trackRight(), y, trackPaint);
        canvas.drawLine(beginX, y, endX, y, rangePaint);
        canvas.drawCircle(beginX, y, thumbRadius, thumbPaint);
        canvas.drawCircle(endX, y, thumbRadius, thumbPaint);
        float textY = getPaddingTop() + textPaint.getTextSize();
        canvas.drawText(formatSeconds(beginTimeUs), beginX, textY, textPaint);
        canvas.drawText(formatSeconds(endTimeUs), endX, textY, textPaint);
    }

    private String formatSeconds(long timeUs) {
        return String.format(java.util.Locale.US, "%.1fs", timeUs / 1000000f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken, if the touch is within two radii of it.
                float toBegin = Math.abs(x - timeToX(beginTimeUs));
                float toEnd = Math.abs(x - timeToX(endTimeUs));
                if (Math.min(toBegin, toEnd) > thumbRadius * 2) {
                    dragThumb = 0;
                    // Returning false declines the gesture, so its later events do not arrive
                    // here.
                    return false;
                }
                // Equal distances pick the end thumb. Stopping the parent from intercepting keeps
                // a scrolling parent from taking over the drag.
                dragThumb = toBegin < toEnd ? 1 : 2;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (dragThumb == 0) {
                    return false;
                }
                long time = xToTime(x);
                if (dragThumb == 1) {
                    // Begin stays at least MIN_GAP_US before end and never below 0; with end at 3
                    // s, a drag to 2.95 s leaves begin at 2.9 s.
                    beginTimeUs = Math.min(time, endTimeUs - MIN_GAP_US);
                    beginTimeUs = Math.max(0L, beginTimeUs);
                } else {
                    // End stays at least MIN_GAP_US after begin; xToTime already caps the dragged
                    // time at spanUs.
                    endTimeUs = Math.max(time, beginTimeUs + MIN_GAP_US);
                }
                invalidate();
                if (changeListener != null) {
                    // The listener fires on every move as well as on release.
                    changeListener.onRangeChanged(beginTimeUs, endTimeUs);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dragThumb = 0;
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag keeps the last reported range.
                dragThumb = 0;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
