/*
 * A slider whose value runs from 0 to 100 and is kept clamped in mProgress. The track runs between
 * trackTop and trackBottom, which are inset by the padding and the thumb radius. progressAt turns
 * a touch y into a value and onDraw turns the value back into a y, using the same two bounds. DOWN
 * stops the parent from taking over the gesture, and UP or CANCEL gives it back.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical slider (0 at the bottom, 100 at the top) for an equaliser band. The listener hears
 * the value when a finger goes down, while it moves and when it lifts.
 */
public class VerticalSeekBar extends View {

    public interface SlideChangeListener {
        void onStart(VerticalSeekBar seekBar, float progress);

        void onProgress(VerticalSeekBar seekBar, float progress);

        void onStop(VerticalSeekBar seekBar, float progress);
    }

    /**
     * Top of the value range; 0 is the bottom.
     */
    private static final float MAX = 100f;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The track is inset by this radius at both ends, so the thumb circle stays inside the view at
     * 0 and at 100.
     */
    private final float mThumbRadius;
    private float mProgress;
    private SlideChangeListener mListener;

    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mThumbRadius = 8 * density;
        mTrackPaint.setStrokeWidth(2 * density);
        mTrackPaint.setColor(0x66FFFFFF);
        mFillPaint.setStrokeWidth(2 * density);
        mFillPaint.setColor(0xFFFFD500);
        mThumbPaint.setColor(0xFFFFFFFF);
    }

    public void setProgress(float progress) {
        // Clamped: 120 is stored as 100 and -5 as 0.
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setOnSlideChangeListener(SlideChangeListener listener) {
        mListener = listener;
    }

    private float trackTop() {
        return getPaddingTop() + mThumbRadius;
    }

    private float trackBottom() {
        return getHeight() - getPaddingBottom() - mThumbRadius;
    }

    /**
     * Example: track from 8 to 208 (height 200) and y 108 gives (208 - 108) / 200 * 100 = 50. A
     * view too short for the track (height 0 or less) keeps the current value instead of dividing
     * by zero.
     */
    private float progressAt(float y) {
        float height = trackBottom() - trackTop();
        if (height <= 0) {
            return mProgress;
        }
        return Math.max(0, Math.min(MAX, (trackBottom() - y) / height * MAX));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar does not consume the touch, so the touch is left to other views.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from stealing the vertical drag partway through.
                getParent().requestDisallowInterceptTouchEvent(true);
                setProgress(progressAt(event.getY()));
                if (mListener != null) {
                    mListener.onStart(this, mProgress);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress(progressAt(event.getY()));
                if (mListener != null) {
                    mListener.onProgress(this, mProgress);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releases the hold taken on DOWN, on both UP and CANCEL, so the parent is not
                // left blocked.
                getParent().requestDisallowInterceptTouchEvent(false);
                if (mListener != null) {
                    mListener.onStop(this, mProgress);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2f;
        float top = trackTop();
        float bottom = trackBottom();
        // The inverse of progressAt: 0 puts the thumb at bottom and 100 at top.
        float y = bottom - (bottom - top) * mProgress / MAX;
        canvas.drawLine(x, top, x, bottom, mTrackPaint);
        // The filled part runs from the thumb down to the bottom.
        canvas.drawLine(x, y, x, bottom, mFillPaint);
        canvas.drawCircle(x, y, mThumbRadius, mThumbPaint);
    }
}
