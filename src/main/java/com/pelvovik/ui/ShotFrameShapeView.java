package com.pelvovik.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.vecore.base.lib.utils.CoreUtils;

/**
 * The flash shown over the preview when a frame is saved as a picture: a white veil and frame
 * that close in and fade out, after which the view takes itself away.
 */
public class ShotFrameShapeView extends View {

    private static final long DURATION = 400;
    private final Paint mVeilPaint = new Paint();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mProgress;

    public ShotFrameShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVeilPaint.setColor(Color.WHITE);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(CoreUtils.dpToPixel(3));
    }

    /** Plays the flash once and then removes the view from its parent. */
    public void autoDraw() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION);
        animator.addUpdateListener(a -> {
            mProgress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(ShotFrameShapeView.this);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int alpha = (int) (255 * (1 - mProgress));
        mVeilPaint.setAlpha(alpha / 2);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mVeilPaint);
        float inset = Math.min(getWidth(), getHeight()) * 0.1f * mProgress;
        mFramePaint.setAlpha(alpha);
        canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, mFramePaint);
    }
}
