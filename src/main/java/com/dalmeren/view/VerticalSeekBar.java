/*
 * Turns a horizontal seek bar upright by swapping width and height for the parent's measuring and
 * sizing, and by rotating its drawing a quarter turn. Touches are handled here, not by the parent,
 * mapping the finger's height to progress. The listener is kept here so this class can send the
 * start, change and stop calls itself.
 */
package com.dalmeren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/** A seek bar standing upright: the bottom is 0, the top is the maximum. */
public class VerticalSeekBar extends AppCompatSeekBar {
    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        listener = l;
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Hands the parent the swapped size, so it lays out the track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured with the specs swapped, then the result is swapped back so the view stands
        // tall.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating by −90° and shifting by the height makes the parent's left-to-right track run
        // from bottom to top.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar takes no touches at all, so they reach the views below.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // fall through
            case MotionEvent.ACTION_MOVE:
                setProgressFromTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                setProgressFromTouch(event);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void setProgressFromTouch(MotionEvent event) {
        int height = getHeight();
        if (height <= 0) {
            return;
        }
        // The top edge gives 1 and the bottom gives 0, with y clamped; height 200, y 50 and max
        // 100 give 0.75, so progress 75.
        float ratio = 1f - Math.max(0f, Math.min(1f, event.getY() / height));
        setProgress((int) (getMax() * ratio));
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        if (listener != null) {
            // Called on every touch step with fromUser true, even when the progress did not
            // change.
            listener.onProgressChanged(this, getProgress(), true);
        }
    }
}
