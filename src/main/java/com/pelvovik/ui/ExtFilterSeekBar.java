package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar for a filter's strength. Once the user has moved it away from the filter's default
 * (changed by hand), a mark shows where that default lies.
 */
public class ExtFilterSeekBar extends AppCompatSeekBar {

    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mDefaultValue = -1;
    private boolean mChangedByHand = false;

    public ExtFilterSeekBar(Context context) {
        this(context, null);
    }

    public ExtFilterSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMarkPaint.setColor(0xFFFFFFFF);
    }

    /**
     * The default strength, marked on the track; -1 for none.
     */
    public void setDefaultValue(int defaultValue) {
        mDefaultValue = defaultValue;
        invalidate();
    }

    public void setChangedByHand(boolean changedByHand) {
        mChangedByHand = changedByHand;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mChangedByHand && mDefaultValue >= 0 && getMax() > 0) {
            float width = getWidth() - getPaddingLeft() - getPaddingRight();
            float x = getPaddingLeft() + width * Math.min(mDefaultValue, getMax()) / getMax();
            float r = 2 * getResources().getDisplayMetrics().density;
            canvas.drawCircle(x, getHeight() / 2f - 4 * r, r, mMarkPaint);
        }
    }
}
