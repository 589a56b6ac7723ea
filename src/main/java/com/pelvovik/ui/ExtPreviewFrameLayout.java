package com.pelvovik.ui;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that keeps an aspect ratio (width / height) inside the space it is given, for a
 * preview, and ignores a second click within the repeat interval (ms).
 */
public class ExtPreviewFrameLayout extends FrameLayout {

    private double mAspectRatio = 0;
    private long mRepeatClickIntervalTime = 500;
    private long mLastClickTime;

    public ExtPreviewFrameLayout(Context context) {
        this(context, null);
    }

    public ExtPreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Width over height; 0 or less lets the frame take the space it is given.
     */
    public void setAspectRatio(double aspectRatio) {
        if (mAspectRatio != aspectRatio) {
            mAspectRatio = aspectRatio;
            requestLayout();
        }
    }

    public void setRepeatClickIntervalTime(int intervalMs) {
        mRepeatClickIntervalTime = intervalMs;
    }

    @Override
    public boolean performClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClickTime < mRepeatClickIntervalTime) {
            return false;
        }
        mLastClickTime = now;
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAspectRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (width > 0 && height > 0) {
                if (width > height * mAspectRatio) {
                    width = (int) (height * mAspectRatio);
                } else {
                    height = (int) (width / mAspectRatio);
                }
            } else if (width > 0) {
                height = (int) (width / mAspectRatio);
            } else if (height > 0) {
                width = (int) (height * mAspectRatio);
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
