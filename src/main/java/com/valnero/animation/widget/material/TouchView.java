package com.valnero.animation.widget.material;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * A transparent view over the preview in which the user picks and edits draw units. Only one such
 * view keeps a selection at a time (clearSelect). A locked view lets touches through. Drawing is
 * in the 600-unit-wide space of the preview.
 */
public abstract class TouchView extends View {

    /** Distance (units) within which a unit's centre counts as on the centre line. */
    protected static final float CLOSE_LINE_DISTANCE = 10;

    private boolean mLocked = false;
    private boolean mCloseVertical = false;
    private boolean mCloseHorizontal = false;

    /** An action taken when the finger is lifted, if it is lifted soon after timeMs. */
    public abstract static class ActionOnUp {
        private final long timeMs;

        public ActionOnUp(long timeMs) {
            this.timeMs = timeMs;
        }

        public long getTimeMs() {
            return timeMs;
        }

        public abstract void action();
    }

    public TouchView(Context context) {
        super(context);
    }

    public TouchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isLocked() {
        return mLocked;
    }

    public void setLocked(boolean locked) {
        mLocked = locked;
        if (locked) {
            clearSelect();
        }
    }

    public abstract void clearSelect();

    public abstract DrawUnit getSelectedDrawUnit();

    /** The height of the view in 600-unit space. */
    protected float getUnitHeight() {
        return getWidth() == 0 ? 0 : getHeight() * 600f / getWidth();
    }

    /**
     * The move (dx, dy) of an area, snapped so that its centre lands on the view's centre lines
     * when it comes within CLOSE_LINE_DISTANCE of them; drawCloseLine then shows those lines.
     */
    protected float[] computeOffsetWhenClose(RectF area, float dx, float dy) {
        mCloseVertical = false;
        mCloseHorizontal = false;
        if (area == null) {
            return new float[]{dx, dy};
        }
        float centerX = area.centerX() + dx;
        float centerY = area.centerY() + dy;
        if (Math.abs(centerX - 300) < CLOSE_LINE_DISTANCE) {
            dx = 300 - area.centerX();
            mCloseVertical = true;
        }
        float middle = getUnitHeight() / 2;
        if (getWidth() > 0 && Math.abs(centerY - middle) < CLOSE_LINE_DISTANCE) {
            dy = middle - area.centerY();
            mCloseHorizontal = true;
        }
        return new float[]{dx, dy};
    }

    protected void clearClosingLine() {
        mCloseVertical = false;
        mCloseHorizontal = false;
    }

    /** Draws, dashed, the centre lines a moved unit was snapped to. The canvas is in 600-unit space. */
    protected void drawCloseLine(Canvas canvas) {
        if (!mCloseVertical && !mCloseHorizontal) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.parseColor("#FD4274"));
        paint.setPathEffect(new DashPathEffect(new float[]{10, 6}, 0));
        float height = getUnitHeight();
        if (mCloseVertical) {
            canvas.drawLine(300, 0, 300, height, paint);
        }
        if (mCloseHorizontal) {
            canvas.drawLine(0, height / 2, 600, height / 2, paint);
        }
    }
}
