package com.pelvovik.ui;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image button that ignores a second click within the repeat interval (ms), so that one tap
 * does not start a job twice.
 */
public class ExtImageView extends AppCompatImageView {

    private long mRepeatClickIntervalTime = 500;
    private long mLastClickTime;

    public ExtImageView(Context context) {
        this(context, null);
    }

    public ExtImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
}
