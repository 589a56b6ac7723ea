package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.media.TimelineConstants;

/**
 * The fixed window over the trim timeline: the part of the clip kept lies between two edges a
 * margin in from each side, the rest is shaded, and a line shows the playing position inside the
 * window. The timeline scrolls under it.
 */
public class FixedInterceptionView extends View {

    private final Paint mShadowPaint = new Paint();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mMargin;
    private int mDuration;
    private int mProgress;

    public FixedInterceptionView(Context context) {
        this(context, null);
    }

    public FixedInterceptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mMargin = 30 * density;
        mShadowPaint.setColor(Color.parseColor("#cc101010"));
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2 * density);
        mFramePaint.setColor(Color.WHITE);
        mProgressPaint.setStrokeWidth(2 * density);
        mProgressPaint.setColor(Color.rgb(255, 214, 0));
    }

    /**
     * Lays the window over duration ms of the clip. Returns the seconds one thumbnail then
     * covers, so that the window holds exactly that length of thumbnails.
     */
    public float init(int duration) {
        mDuration = duration;
        mProgress = 0;
        invalidate();
        float window = Math.max(1f, getWidth() - 2 * getLeftValue());
        return duration / 1000f * TimelineConstants.itemWidth / window;
    }

    /** The x of the window's left edge (px); the right edge lies as far in from the right. */
    public float getLeftValue() {
        return mMargin;
    }

    public void setShadowColor(int color) {
        mShadowPaint.setColor(color);
        invalidate();
    }

    /** The playing position from the window's start, ms. */
    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getLeftValue();
        float right = getWidth() - left;
        canvas.drawRect(0, 0, left, getHeight(), mShadowPaint);
        canvas.drawRect(right, 0, getWidth(), getHeight(), mShadowPaint);
        canvas.drawRect(left, 0, right, getHeight(), mFramePaint);
        if (mDuration > 0) {
            float x = left + (right - left) * Math.max(0, Math.min(mProgress, mDuration)) / mDuration;
            canvas.drawLine(x, 0, x, getHeight(), mProgressPaint);
        }
    }
}
