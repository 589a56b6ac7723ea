/*
 * Draws a dimmed disc and, over it, a wedge whose sweep grows clockwise from the top with
 * progress; setProgress clamps to 0..100 and setmDiameter sets the size, both redrawing.
 */
package com.dalmeren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A download's progress (0 to 100) as a filling pie over a dimmed disc. */
public class PieProgressView extends View {
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint piePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    /**
     * 0 or less means fit the view; larger values are capped to the view's shorter side.
     */
    private int mDiameter;

    public PieProgressView(Context context) {
        this(context, null);
    }

    public PieProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backPaint.setColor(0x66000000);
        piePaint.setColor(0xCCFFFFFF);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /** The pie's diameter in pixels; 0 fits the view. */
    public void setmDiameter(int diameter) {
        this.mDiameter = diameter;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // Example: a 200 by 120 view with mDiameter 0 gets diameter 120, left 40 and top 0, so the
        // disc is centred.
        float diameter = mDiameter > 0 ? Math.min(mDiameter, size) : size;
        float left = (getWidth() - diameter) / 2f;
        float top = (getHeight() - diameter) / 2f;
        oval.set(left, top, left + diameter, top + diameter);
        canvas.drawOval(oval, backPaint);
        // -90 degrees is twelve o'clock; progress 25 sweeps 90 degrees, and useCenter true closes
        // the arc to the centre as a wedge.
        canvas.drawArc(oval, -90, 360f * progress / 100, true, piePaint);
    }
}
