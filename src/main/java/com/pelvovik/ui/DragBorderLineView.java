/*
 * Draws up to two guide lines across the middle of the view: one horizontal and one vertical. Each
 * line is shown or hidden by its own flag. A setter redraws only when its flag actually changes.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The guide lines over the preview while an item is dragged: the horizontal and the vertical
 * centre line, each shown while the item snaps to it.
 */
public class DragBorderLineView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mHorLine;
    private boolean mVerLine;

    public DragBorderLineView(Context context) {
        this(context, null);
    }

    public DragBorderLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF00C4FF);
        // Line width of 1dp, in pixels.
        mPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void drawHorLine(boolean show) {
        // Skipping redundant redraws matters because callers may set the same state on every move
        // event.
        if (mHorLine != show) {
            mHorLine = show;
            invalidate();
        }
    }

    public void drawVerLine(boolean show) {
        if (mVerLine != show) {
            mVerLine = show;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mHorLine) {
            // Each line spans the full view through its centre, at half the height or half the
            // width.
            canvas.drawLine(0, getHeight() / 2f, getWidth(), getHeight() / 2f, mPaint);
        }
        if (mVerLine) {
            canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, getHeight(), mPaint);
        }
    }
}
