/*
 * Draws a grey bar inset by one handle width on each side, the chosen span over it in a
 * translucent colour, and a solid handle just outside each end of the span. The span is kept as
 * two fractions of the bar, and every x position is derived from them and the current width, so a
 * resize keeps the span in place. A touch down picks a handle, and each later move or release
 * shifts that handle and reports to the listener.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.dalmeren.text.view.rangeview.RangeView;

/**
 * The part of a music track that is used: a bar for the whole track with two handles. Dragging a
 * handle reports the handles' x and the start and end as fractions of the track to the listener
 * given with setRange. The handles never cross.
 */
public class ClipMusicView extends View {
    private static final float HANDLE_WIDTH = 24f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float startPercent = 0f;
    private float endPercent = 1f;
    /**
     * -1 while no drag is active, 0 while the start handle is dragged, 1 while the end handle is
     * dragged.
     */
    private int draggingHandle = -1;
    private RangeView.RangeChangeListener listener;

    public ClipMusicView(Context context) {
        this(context, null);
    }

    public ClipMusicView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipMusicView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setColor(Color.parseColor("#DDDDDD"));
        rangePaint.setColor(Color.parseColor("#80FD4274"));
        handlePaint.setColor(Color.parseColor("#FD4274"));
    }

    /**
     * start and end are positions within duration (same unit); an end of 0 or past the duration
     * means the end of the track.
     */
    public void setRange(int duration, int start, int end, RangeView.RangeChangeListener listener) {
        this.listener = listener;
        if (duration <= 0) {
            startPercent = 0f;
            endPercent = 1f;
        } else {
            // For example, duration 200 with start 50 and end 0 gives 0.25 and 1.0; an end of 150
            // would give 0.75, and an end before the start is pulled up to it.
            startPercent = clamp(start / (float) duration);
            endPercent = end <= 0 ? 1f : clamp(end / (float) duration);
            if (endPercent < startPercent) {
                endPercent = startPercent;
            }
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a fixed height the bar is 40dp high.
        int height = (int) (40 * getResources().getDisplayMetrics().density);
        // An EXACTLY height from the parent is kept; any other mode is replaced with exactly 40dp,
        // which is 80 px at density 2.
        super.onMeasure(widthMeasureSpec, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? heightMeasureSpec : MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    private float trackWidth() {
        // The floor of 1 keeps the division in onTouchEvent finite before layout, or when the view
        // is no wider than both handles.
        return Math.max(1f, getWidth() - HANDLE_WIDTH * 2);
    }

    private float startX() {
        return HANDLE_WIDTH + startPercent * trackWidth();
    }

    private float endX() {
        return HANDLE_WIDTH + endPercent * trackWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = getHeight() * 0.25f;
        float bottom = getHeight() * 0.75f;
        canvas.drawRect(HANDLE_WIDTH, top, getWidth() - HANDLE_WIDTH, bottom, trackPaint);
        canvas.drawRect(startX(), top, endX(), bottom, rangePaint);
        canvas.drawRect(startX() - HANDLE_WIDTH, 0, startX(), getHeight(), handlePaint);
        canvas.drawRect(endX(), 0, endX() + HANDLE_WIDTH, getHeight(), handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer handle is taken; on a tie, the one the touch lies outside of.
                draggingHandle = Math.abs(x - startX()) <= Math.abs(x - endX()) && x <= endX() ? 0 : 1;
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the gesture once a handle is
                    // grabbed.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // A move or up with no drag in progress, such as one after a cancel, is not
                // consumed.
                if (draggingHandle < 0) {
                    return false;
                }
                // Maps the touch x back to a fraction: with a 200 px track, x = 124 gives (124 -
                // 24) / 200 = 0.5, and points past either end clamp to 0 or 1.
                float percent = clamp((x - HANDLE_WIDTH) / trackWidth());
                if (draggingHandle == 0) {
                    // Each handle stops at the other, which keeps startPercent no greater than
                    // endPercent.
                    startPercent = Math.min(percent, endPercent);
                } else {
                    endPercent = Math.max(percent, startPercent);
                }
                invalidate();
                if (listener != null) {
                    listener.onRangeChanged(startX(), endX(), startPercent, endPercent);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    draggingHandle = -1;
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                draggingHandle = -1;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
