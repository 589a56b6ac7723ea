/*
 * Keeps the chosen part as two shares with 0 <= start <= end <= 1 and maps them to pixels through
 * xOf, across the bar between two handle-wide margins. A gesture picks its target on the down
 * event, moves it by finger deltas turned into shares, and reports only on lift.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Chooses a part of a music track: a bar with a start and an end handle. When the finger lifts,
 * the listener is told the part's length and start, each as a share (0..1) of the whole.
 */
public class CropMusicView extends View {

    public interface UpListener {
        void onUp(float lengthRatio, float startRatio);
    }

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float handleWidth;
    private UpListener upListener;
    private float start = 0f;
    private float end = 1f;
    /** 0 none, 1 start handle, 2 end handle, 3 the whole part. */
    private int drag;
    private float lastX;

    public CropMusicView(Context context) {
        this(context, null);
    }

    public CropMusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleWidth = 12 * getResources().getDisplayMetrics().density;
        barPaint.setColor(0xFF555555);
        rangePaint.setColor(0x99FFC107);
        handlePaint.setColor(0xFFFFC107);
    }

    public void setUpListener(UpListener listener) {
        this.upListener = listener;
    }

    /** The part as shares of the whole: start and end, 0..1. */
    public void setRange(float start, float end) {
        this.start = Math.max(0f, Math.min(1f, start));
        // end is clamped after start so it never falls below it; (0.7, 0.4) gives start 0.7, end
        // 0.7.
        this.end = Math.max(this.start, Math.min(1f, end));
        invalidate();
    }

    private float barWidth() {
        // At least 1 so share deltas never divide by zero before layout gives the view a width.
        return Math.max(1f, getWidth() - 2 * handleWidth);
    }

    private float xOf(float ratio) {
        return handleWidth + ratio * barWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The start handle is tested first, so when both handles lie within 1.5 handle
                // widths of the finger, as with a zero-length part, the start one is taken.
                if (Math.abs(x - xOf(start)) <= handleWidth * 1.5f) {
                    drag = 1;
                } else if (Math.abs(x - xOf(end)) <= handleWidth * 1.5f) {
                    drag = 2;
                } else if (x > xOf(start) && x < xOf(end)) {
                    drag = 3;
                } else {
                    drag = 0;
                }
                lastX = x;
                // A down on neither handle nor the part returns false, so the rest of that gesture
                // goes elsewhere.
                return drag != 0;
            case MotionEvent.ACTION_MOVE:
                // Pixels become shares of the bar: with a 300px bar, a 30px move is 0.1.
                float delta = (x - lastX) / barWidth();
                lastX = x;
                if (drag == 1) {
                    start = Math.max(0f, Math.min(end, start + delta));
                } else if (drag == 2) {
                    end = Math.max(start, Math.min(1f, end + delta));
                } else if (drag == 3) {
                    // The delta is limited so the whole part stays within 0..1 and keeps its
                    // length.
                    delta = Math.max(-start, Math.min(1f - end, delta));
                    start += delta;
                    end += delta;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (drag != 0) {
                    performClick();
                    if (upListener != null) {
                        // Length first, then start: start 0.2 and end 0.5 report (0.3, 0.2).
                        upListener.onUp(end - start, start);
                    }
                }
                drag = 0;
                return true;
            default:
                // Any other action, such as a cancel or a second finger going down, ends the drag
                // without telling the listener.
                drag = 0;
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = getHeight();
        // The bar fills the middle 40% of the height; the handles run full height just outside the
        // part's ends.
        rect.set(handleWidth, h * 0.3f, getWidth() - handleWidth, h * 0.7f);
        canvas.drawRect(rect, barPaint);
        rect.set(xOf(start), h * 0.3f, xOf(end), h * 0.7f);
        canvas.drawRect(rect, rangePaint);
        rect.set(xOf(start) - handleWidth, 0, xOf(start), h);
        canvas.drawRect(rect, handlePaint);
        rect.set(xOf(end), 0, xOf(end) + handleWidth, h);
        canvas.drawRect(rect, handlePaint);
    }
}
