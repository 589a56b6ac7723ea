/*
 * Draws a horizontal track with a filled part and a thumb for an integer progress held within
 * minProgress..maxProgress, and turns touches into progress. The setters clamp through setProgress
 * and only redraw. The listener hears only from onTouchEvent, always with fromUser true: once for
 * each step change during a drag, and once more, marked finished, on release.
 */
package com.dalmeren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider over whole steps from a minimum to a maximum. Dragging reports each step, and the
 * release reports the last one as finished.
 */
public class CustomSeekBar extends View {

    public interface OnProgressChangedListener {
        void onProgressChanged(CustomSeekBar seekBar, boolean fromUser, boolean finished);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int minProgress = 0;
    private int maxProgress = 100;
    private int progress;
    private OnProgressChangedListener listener;

    public CustomSeekBar(Context context) {
        this(context, null);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Re-clamps the current progress against the new bound; if min ends up above max, progress
     * becomes min.
     */
    public void setMinProgress(int minProgress) {
        this.minProgress = minProgress;
        setProgress(progress);
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        setProgress(progress);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(minProgress, Math.min(maxProgress, progress));
        invalidate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Half the height is the thumb's room at each end. The track runs from r to width - r, so the
     * thumb (radius 0.8r) is never clipped.
     */
    private float radius() {
        return getHeight() / 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        float left = r;
        float right = getWidth() - r;
        float cy = getHeight() / 2f;
        // At least 1, so min == max doesn't divide by zero. E.g. width 200, height 24: r = 12, the
        // track is 12..188, and progress 25 of 0..100 puts the thumb at 12 + 176 * 0.25 = 56.
        float span = Math.max(1, maxProgress - minProgress);
        float x = left + (right - left) * (progress - minProgress) / span;
        paint.setStrokeWidth(r / 3);
        paint.setColor(0xFFBDBDBD);
        canvas.drawLine(left, cy, right, cy, paint);
        paint.setColor(0xFFFD4274);
        canvas.drawLine(left, cy, x, cy, paint);
        canvas.drawCircle(x, cy, r * 0.8f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float r = radius();
        // Inverse of onDraw's mapping, clamped to the track ends: with width 200 and r 12, a touch
        // at x 100 gives ratio (100 - 12) / 176 = 0.5 and value 50 on 0..100.
        float usable = Math.max(1, getWidth() - 2 * r);
        float ratio = Math.max(0f, Math.min(1f, (event.getX() - r) / usable));
        int value = minProgress + Math.round(ratio * (maxProgress - minProgress));
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // changed is taken before setProgress. The release reports even without a change, so
            // the owner always gets a finished call. Cancel and other actions are consumed without
            // a report.
            boolean changed = value != progress;
            setProgress(value);
            boolean finished = action == MotionEvent.ACTION_UP;
            if (listener != null && (changed || finished)) {
                listener.onProgressChanged(this, true, finished);
            }
        }
        return true;
    }
}
