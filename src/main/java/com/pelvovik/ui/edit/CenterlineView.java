package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The playhead over the timeline: a line in the middle, running down over the data tracks while
 * they show. In the main mode (0) an add button sits beside it, unless the level limit hides it;
 * a tap on it calls the listener (add a scene).
 */
public class CenterlineView extends View {

    public interface OnAddListener {
        void onAdd();
    }

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPlusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mButtonRadius;
    private boolean mShowData;
    private int mMode;
    private boolean mHideByLevel;
    private OnAddListener mListener;

    public CenterlineView(Context context) {
        this(context, null);
    }

    public CenterlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mButtonRadius = 12 * density;
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setStrokeWidth(2 * density);
        mButtonPaint.setColor(Color.WHITE);
        mPlusPaint.setColor(Color.BLACK);
        mPlusPaint.setStrokeWidth(2 * density);
    }

    /**
     * Whether the data tracks show below the thumbnails (the line then runs down over them).
     */
    public void setMode(boolean showData) {
        mShowData = showData;
        invalidate();
    }

    /**
     * The edit mode; the add button belongs to the main mode (0).
     */
    public void setMode(int mode) {
        mMode = mode;
        invalidate();
    }

    /**
     * Hides the add button while no more can be added.
     */
    public void setLevel(boolean hide) {
        mHideByLevel = hide;
        invalidate();
    }

    public void setListener(OnAddListener listener) {
        mListener = listener;
    }

    private boolean isAddShown() {
        return mMode == 0 && !mHideByLevel && mListener != null;
    }

    private float buttonX() {
        return getWidth() / 2f + mButtonRadius * 2;
    }

    private float buttonY() {
        return mShowData ? getHeight() / 4f : getHeight() / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isAddShown() && event.getAction() == MotionEvent.ACTION_UP
                && Math.hypot(event.getX() - buttonX(), event.getY() - buttonY()) <= mButtonRadius * 1.5) {
            mListener.onAdd();
            return true;
        }
        // only the button takes touches; the timeline below scrolls
        return isAddShown() && event.getAction() == MotionEvent.ACTION_DOWN
                && Math.hypot(event.getX() - buttonX(), event.getY() - buttonY()) <= mButtonRadius * 1.5;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2f;
        float bottom = mShowData ? getHeight() : getHeight() / 2f + getHeight() / 4f;
        canvas.drawLine(x, 0, x, bottom, mLinePaint);
        if (isAddShown()) {
            float cx = buttonX();
            float cy = buttonY();
            canvas.drawCircle(cx, cy, mButtonRadius, mButtonPaint);
            float arm = mButtonRadius / 2;
            canvas.drawLine(cx - arm, cy, cx + arm, cy, mPlusPaint);
            canvas.drawLine(cx, cy - arm, cx, cy + arm, mPlusPaint);
        }
    }
}
