/*
 * Draws a horizontal track between the centres of the first and last of four evenly spaced nodes,
 * with the part up to the thumb in the active colour. While a finger is down, dragX holds its x
 * and the thumb follows it within the track. On lift or cancel, dragX goes back to -1; the lift x
 * is snapped to the nearest step by stepAt, stored in noise and reported to the listener.
 */
package com.pelvovik.demo.recorder.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider of four noise-reduction steps (0 to 3): a track with a node at each step and a thumb
 * that snaps to the nearest one. The step is reported when the finger lifts.
 */
public class NoiseSeekbar extends View {

    public interface OnNoiseChangeListener {
        void onNoiseChanged(int progress);
    }

    public static final int STEPS = 4;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int noise;
    /**
     * -1 means no drag is in progress; onDraw then places the thumb at the stored step.
     */
    private float dragX = -1;
    private OnNoiseChangeListener listener;

    public NoiseSeekbar(Context context) {
        this(context, null);
    }

    public NoiseSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        trackPaint.setColor(0xFFDDDDDD);
        trackPaint.setStrokeWidth(3 * density);
        activePaint.setColor(0xFFFF6A3D);
        activePaint.setStrokeWidth(3 * density);
        thumbPaint.setColor(0xFFFF6A3D);
    }

    public void setOnSeekListener(OnNoiseChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the thumb to step (clamped to 0..3) without telling the listener.
     */
    public void setNoise(int noise) {
        this.noise = Math.max(0, Math.min(STEPS - 1, noise));
        invalidate();
    }

    public int getNoise() {
        return noise;
    }

    private float radius() {
        // The thumb's diameter is half the view's height.
        return getHeight() / 4f;
    }

    private float stepX(int step) {
        float r = radius();
        // Inset by the radius on both ends, so the thumb stays inside the padding at step 0 and
        // step 3.
        float left = getPaddingLeft() + r;
        float width = getWidth() - getPaddingRight() - r - left;
        // Width 300, height 40 and no padding give r 10, left 10 and width 280; step 1 lands at 10
        // + 280/3 ≈ 103.3.
        return left + width * step / (STEPS - 1);
    }

    /**
     * The step nearest to x.
     */
    int stepAt(float x) {
        float r = radius();
        float left = getPaddingLeft() + r;
        float width = getWidth() - getPaddingRight() - r - left;
        // Before layout, or when padding leaves no room, the current step is kept instead of
        // dividing by zero or a negative width.
        if (width <= 0) {
            return noise;
        }
        // With left 10 and width 280, x 150 gives 140/280·3 = 1.5, which rounds to step 2; the
        // clamp below catches x beyond either end.
        int step = Math.round((x - left) / width * (STEPS - 1));
        return Math.max(0, Math.min(STEPS - 1, step));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float r = radius();
        // During a drag the thumb follows the finger but is clamped to the ends of the track.
        float thumbX = dragX >= 0 ? Math.max(stepX(0), Math.min(stepX(STEPS - 1), dragX)) : stepX(noise);
        canvas.drawLine(stepX(0), cy, stepX(STEPS - 1), cy, trackPaint);
        canvas.drawLine(stepX(0), cy, thumbX, cy, activePaint);
        for (int i = 0; i < STEPS; i++) {
            // Node dots are a third of the thumb radius; those at or left of the thumb take the
            // active colour.
            canvas.drawCircle(stepX(i), cy, r / 3, stepX(i) <= thumbX ? activePaint : trackPaint);
        }
        canvas.drawCircle(thumbX, cy, r, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                dragX = event.getX();
                invalidate();
                // Claiming the down event keeps the move and up events of the gesture coming to
                // this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragX = -1;
                setNoise(stepAt(event.getX()));
                if (listener != null) {
                    // Reported on every lift or cancel, even when the step did not change.
                    listener.onNoiseChanged(noise);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
