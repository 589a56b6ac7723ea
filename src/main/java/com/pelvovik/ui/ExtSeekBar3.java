package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar for values that lean either way from an origin (such as face slimming around 0.5):
 * the track is filled from the origin (setLeftValue, 0..1 of the bar) to the thumb.
 */
public class ExtSeekBar3 extends AppCompatSeekBar {

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mLeftValue = 0f;

    public ExtSeekBar3(Context context) {
        this(context, null);
    }

    public ExtSeekBar3(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 2 * getResources().getDisplayMetrics().density;
        mTrackPaint.setStrokeWidth(stroke);
        mTrackPaint.setColor(0x66FFFFFF);
        mFillPaint.setStrokeWidth(stroke);
        mFillPaint.setColor(0xFFFFD500);
        // the track is drawn here, the platform one would fill from the left end
        setProgressDrawable(null);
    }

    /**
     * Where the fill starts, as a part (0..1) of the bar.
     */
    public void setLeftValue(float leftValue) {
        mLeftValue = Math.max(0f, Math.min(1f, leftValue));
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float y = getHeight() / 2f;
        canvas.drawLine(left, y, left + width, y, mTrackPaint);
        float origin = left + width * mLeftValue;
        float thumb = left + (getMax() > 0 ? width * getProgress() / getMax() : 0);
        canvas.drawLine(Math.min(origin, thumb), y, Math.max(origin, thumb), y, mFillPaint);
        super.onDraw(canvas);
    }
}
