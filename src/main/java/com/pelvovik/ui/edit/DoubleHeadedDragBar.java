/*
 * Keeps two durations in seconds: leftProgress, measured from the bar's start, and rightProgress,
 * measured back from its end. Each is drawn as a coloured segment with a handle and a one-decimal
 * label. Every write goes through clamp(), which keeps a side within maxValue minus the other
 * shown side but gives minValue priority over that limit. A touch-down picks the nearer shown
 * handle, each move turns x into a clamped value for that handle, and the listener hears it on
 * every move.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * A bar with two handles over a length of time (max value, s): the left one measures the in
 * animation from the start, the right one the out animation back from the end; they cannot cross,
 * and neither goes below the min value. A side can be left out (no animation there).
 */
public class DoubleHeadedDragBar extends View {

    /** Told when a handle is taken, moved (its value, s) and let go. */
    public interface OnDoubleDragListener {
        void onDown();

        void onLeft(float progress);

        void onRight(float progress);

        void onUp();
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint leftPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels per dp, read once; it scales the handle size, line widths, text size and the gap
     * above the labels.
     */
    private final float density;
    private Bitmap leftPoint;
    private Bitmap rightPoint;
    /**
     * Handle diameter in px. Half of it is kept free at each end of the track, so handles at 0 or
     * maxValue are drawn whole.
     */
    private float pointSize;
    private float minValue;
    /**
     * Length of the bar in seconds. setMaxValue keeps it at least 0.01, so the divisions in leftX,
     * rightX and onTouchEvent stay finite.
     */
    private float maxValue = 1;
    private float leftProgress;
    private float rightProgress;
    private boolean drawLeft = true;
    private boolean drawRight = true;
    /**
     * 0 for no handle, 1 for the left one, 2 for the right one; set on down and cleared on up or
     * cancel.
     */
    private int dragging;
    private OnDoubleDragListener listener;

    public DoubleHeadedDragBar(Context context) {
        this(context, null);
    }

    public DoubleHeadedDragBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        pointSize = 20 * density;
        trackPaint.setColor(0x55FFFFFF);
        trackPaint.setStrokeWidth(3 * density);
        leftPaint.setColor(Color.parseColor("#FFFE6A3C"));
        leftPaint.setStrokeWidth(3 * density);
        rightPaint.setColor(Color.parseColor("#FF3CA0FE"));
        rightPaint.setStrokeWidth(3 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** The handles' images and their size (dp). */
    public void setPoint(Bitmap left, Bitmap right, int sizeDp) {
        leftPoint = left;
        rightPoint = right;
        pointSize = sizeDp * density;
        invalidate();
    }

    public void setMinValue(float min) {
        minValue = min;
        invalidate();
    }

    public void setMaxValue(float max) {
        // The current progress values are not re-clamped here; the new limit applies at the next
        // set or drag.
        maxValue = Math.max(max, 0.01f);
        invalidate();
    }

    public void setIsDrawLeft(boolean draw) {
        drawLeft = draw;
        invalidate();
    }

    public void setIsDrawRight(boolean draw) {
        drawRight = draw;
        invalidate();
    }

    /** The in animation's length (s); it shows the left handle. */
    public void setLeftProgress(float progress) {
        drawLeft = true;
        // Setting a side shows it, and the other side limits it only while shown. Example: max 5
        // with right 2 shown, then left set to 4, gives 3.
        leftProgress = clamp(progress, drawRight ? rightProgress : 0);
        invalidate();
    }

    /** The out animation's length (s); it shows the right handle. */
    public void setRightProgress(float progress) {
        drawRight = true;
        rightProgress = clamp(progress, drawLeft ? leftProgress : 0);
        invalidate();
    }

    public float getLeftProgress() {
        return leftProgress;
    }

    public float getRightProgress() {
        return rightProgress;
    }

    public void addDoubleListener(OnDoubleDragListener listener) {
        this.listener = listener;
    }

    /** Keeps a side between the min value and what the other side leaves. */
    private float clamp(float value, float other) {
        // minValue is applied last, so it wins even when the other side leaves less room than
        // minValue.
        return Math.max(minValue, Math.min(value, maxValue - other));
    }

    private float trackStart() {
        return pointSize / 2;
    }

    private float trackWidth() {
        // At least 1 px, so the conversion in onTouchEvent does not divide by zero before layout.
        return Math.max(1, getWidth() - pointSize);
    }

    private float leftX() {
        return trackStart() + trackWidth() * leftProgress / maxValue;
    }

    private float rightX() {
        // Measured back from the track's right end; for example, max 5 and right 1 put the handle
        // at 80% of the track.
        return trackStart() + trackWidth() * (1 - rightProgress / maxValue);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With the bar disabled, or both sides hidden, touches go to the default handling.
        if (!isEnabled() || (!drawLeft && !drawRight)) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = drawLeft ? Math.abs(x - leftX()) : Float.MAX_VALUE;
                float toRight = drawRight ? Math.abs(x - rightX()) : Float.MAX_VALUE;
                // Ties go to the left handle, and a hidden side counts as infinitely far away.
                dragging = toLeft <= toRight ? 1 : 2;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onDown();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // The time at the finger, measured from the start; the right side stores maxValue
                // minus it. Example: a 400 px track, max 4 and a finger 300 px in give value 3, so
                // the right side becomes 1 before clamping.
                float value = (x - trackStart()) / trackWidth() * maxValue;
                if (dragging == 1) {
                    leftProgress = clamp(value, drawRight ? rightProgress : 0);
                    if (listener != null) {
                        listener.onLeft(leftProgress);
                    }
                } else if (dragging == 2) {
                    rightProgress = clamp(maxValue - value, drawLeft ? leftProgress : 0);
                    if (listener != null) {
                        listener.onRight(rightProgress);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing clears the grab, so later moves without a new down change nothing.
                dragging = 0;
                if (listener != null) {
                    listener.onUp();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        // The whole track is drawn first, then each shown side's segment over it from its own end
        // to its handle.
        canvas.drawLine(trackStart(), y, trackStart() + trackWidth(), y, trackPaint);
        if (drawLeft) {
            canvas.drawLine(trackStart(), y, leftX(), y, leftPaint);
            drawPoint(canvas, leftPoint, leftX(), y, leftPaint);
            // The label sits above the handle, half a handle plus 2 dp over the track's centre
            // line.
            canvas.drawText(String.format(Locale.US, "%.1fs", leftProgress), leftX(), y - pointSize / 2 - 2 * density, textPaint);
        }
        if (drawRight) {
            canvas.drawLine(rightX(), y, trackStart() + trackWidth(), y, rightPaint);
            drawPoint(canvas, rightPoint, rightX(), y, rightPaint);
            canvas.drawText(String.format(Locale.US, "%.1fs", rightProgress), rightX(), y - pointSize / 2 - 2 * density, textPaint);
        }
    }

    private void drawPoint(Canvas canvas, Bitmap point, float x, float y, Paint fallback) {
        RectF dst = new RectF(x - pointSize / 2, y - pointSize / 2, x + pointSize / 2, y + pointSize / 2);
        // A missing or recycled bitmap is replaced by a filled circle in that side's colour.
        if (point != null && !point.isRecycled()) {
            canvas.drawBitmap(point, null, dst, null);
        } else {
            canvas.drawOval(dst, fallback);
        }
    }
}
