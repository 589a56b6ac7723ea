/*
 * Draws a translucent black rounded rect over the whole view, then a 270° arc centred in it. The
 * arc's start angle comes from the uptime clock, and the view asks for the next animation frame
 * while it is visible, so the arc turns at SPEED degrees a second with no timer of its own.
 */
package com.pelvovik.ui.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * The overlay on an item that is downloading: a dimmed rounded rect (corner radius in dp) with
 * an arc turning in its centre, in the given colour, for as long as the view shows.
 */
public class LoadingView extends View {

    /**
     * Degrees the arc turns a second.
     */
    private static final int SPEED = 360;

    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final RectF mArcRect = new RectF();
    private float mRound;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBgPaint.setColor(0x80000000);
        mArcPaint.setColor(Color.WHITE);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setRound(float roundDp) {
        // Stored in pixels: 8 dp at density 2 gives a 16 px corner radius.
        mRound = roundDp * getResources().getDisplayMetrics().density;
        invalidate();
    }

    public void setColor(int color) {
        mArcPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(mRect, mRound, mRound, mBgPaint);
        // The radius is a sixth of the shorter side, e.g. 15 px in a 120x90 view; a view with no
        // width or height draws only the background.
        float radius = Math.min(getWidth(), getHeight()) / 6f;
        if (radius <= 0) {
            return;
        }
        mArcRect.set(getWidth() / 2f - radius, getHeight() / 2f - radius,
                getWidth() / 2f + radius, getHeight() / 2f + radius);
        // Computed in long arithmetic: at 2500 ms uptime, 2500*360/1000 = 900, and 900 % 360 gives
        // a start of 180°.
        float start = (SystemClock.uptimeMillis() * SPEED / 1000) % 360;
        canvas.drawArc(mArcRect, start, 270, false, mArcPaint);
        // When the view is not visible the redraw loop ends here, and it starts again with the
        // next draw.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
