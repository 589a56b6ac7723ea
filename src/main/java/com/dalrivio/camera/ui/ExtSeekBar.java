package com.dalrivio.camera.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * The settings panel's seek bar: its track and progress colours can be set, and it can print the value
 * (the progress plus the minimum value) above the thumb.
 */
public class ExtSeekBar extends AppCompatSeekBar {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showPrompt = true;
    private int minValue;

    public ExtSeekBar(Context context) {
        this(context, null);
    }

    public ExtSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Space left and right of the track, in pixels. */
    public void setProgressDrawableMargin(int margin) {
        setPadding(margin, getPaddingTop(), margin, getPaddingBottom());
    }

    public void setShowPrompt(boolean show) {
        showPrompt = show;
        invalidate();
    }

    /** The value the start of the bar stands for; the prompt shows progress + minValue. */
    public void setMinValue(int minValue) {
        this.minValue = minValue;
        invalidate();
    }

    public void setBGColor(int color) {
        setProgressBackgroundTintList(ColorStateList.valueOf(color));
    }

    public void setProgressColor(int color) {
        setProgressTintList(ColorStateList.valueOf(color));
        setThumbTintList(ColorStateList.valueOf(color));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showPrompt && getThumb() != null) {
            float x = getPaddingLeft() + getThumb().getBounds().exactCenterX() - getThumbOffset();
            canvas.drawText(String.valueOf(getProgress() + minValue), x, textPaint.getTextSize(), textPaint);
        }
    }
}
