package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import java.util.Locale;

/**
 * A seek bar that shows its value above the thumb. The value is progress / proportion: with a
 * proportion of 25 (progress per second) progress 50 shows "2.0"; with the default 1 the
 * progress itself shows. The prompt can be hidden, and so can the track; in min mode the bar
 * does not go below 1.
 */
public class ExtSeekBar2 extends AppCompatSeekBar {

    private final Paint mPromptPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mTextBounds = new Rect();
    private final int mPromptHeight;
    private boolean mHidePrompt = false;
    private boolean mHideBackground = false;
    private boolean mMin = false;
    private float mProportion = 1f;
    private Drawable mProgressDrawable;

    public ExtSeekBar2(Context context) {
        this(context, null);
    }

    public ExtSeekBar2(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.seekBarStyle);
    }

    public ExtSeekBar2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        mPromptPaint.setColor(Color.WHITE);
        mPromptPaint.setTextSize(11 * density);
        mPromptPaint.setTextAlign(Paint.Align.CENTER);
        mPromptHeight = (int) (16 * density);
    }

    /**
     * The shown value is progress divided by this.
     */
    public void setProportion(float proportion) {
        mProportion = proportion > 0 ? proportion : 1f;
        invalidate();
    }

    public void setHidePrompt() {
        mHidePrompt = true;
        requestLayout();
        invalidate();
    }

    /**
     * Hides the track (progress drawable), leaving the thumb.
     */
    public void setHideBackground(boolean hide) {
        if (hide == mHideBackground) {
            return;
        }
        mHideBackground = hide;
        if (hide) {
            mProgressDrawable = getProgressDrawable();
            setProgressDrawable(null);
        } else if (mProgressDrawable != null) {
            setProgressDrawable(mProgressDrawable);
        }
        invalidate();
    }

    /**
     * In min mode the progress is at least 1 (a value of 0 makes no sense, e.g. for a duration).
     */
    public void setMin(boolean min) {
        mMin = min;
        if (min && getProgress() < 1) {
            setProgress(1);
        }
    }

    /** The least progress the bar takes, from the code or a drag (the platform's minimum). */
    public void setMinValue(float minValue) {
        setMin((int) Math.ceil(minValue));
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(mMin ? Math.max(1, progress) : progress);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!mHidePrompt && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + mPromptHeight);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (mHidePrompt) {
            super.onDraw(canvas);
            return;
        }
        // The bar is drawn below the prompt's row.
        canvas.save();
        canvas.translate(0, mPromptHeight / 2f);
        super.onDraw(canvas);
        canvas.restore();
        String text = getPromptText();
        mPromptPaint.getTextBounds(text, 0, text.length(), mTextBounds);
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        float x = getPaddingLeft() + (getMax() > getMin()
                ? available * (getProgress() - getMin()) / (float) (getMax() - getMin()) : 0);
        x = Math.max(mTextBounds.width() / 2f, Math.min(getWidth() - mTextBounds.width() / 2f, x));
        canvas.drawText(text, x, mTextBounds.height(), mPromptPaint);
    }

    private String getPromptText() {
        if (mProportion == 1f) {
            return String.valueOf(getProgress());
        }
        return String.format(Locale.US, "%.1f", getProgress() / mProportion);
    }
}
