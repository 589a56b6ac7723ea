/*
 * Shows one child turned by a multiple of 90 degrees. When the child lies sideways, onMeasure and
 * onLayout give it swapped width and height. onLayout builds the matrix that turns and centres the
 * child, and its inverse; dispatchDraw draws through the matrix and dispatchTouchEvent maps
 * touches back through the inverse. Only onLayout writes the two matrices, so drawing and touches
 * follow the last layout.
 */
package com.xs.prompter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows its one child turned by angle degrees (a multiple of 90): at 90 and 270 the child is
 * measured with width and height swapped. Touches are turned back into the child's frame.
 */
public class RotateLayout extends ViewGroup {

    private int angle = 0;
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();

    public RotateLayout(Context context) {
        super(context);
    }

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        // A layout pass is requested as well as a redraw, since going between upright and sideways
        // swaps the child's size; an unchanged angle does nothing.
        if (this.angle != angle) {
            this.angle = angle;
            requestLayout();
            invalidate();
        }
    }

    private boolean sideways() {
        // True for 90 and 270, and also for -90 or 450, since only the remainder counts.
        return angle % 180 != 0;
    }

    private View child() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = child();
        if (child == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        if (sideways()) {
            // The specs go in swapped, so at 90 degrees a 1080 x 1920 slot measures the child as
            // 1920 x 1080, and its measured sizes are swapped back for this layout.
            measureChild(child, heightMeasureSpec, widthMeasureSpec);
            setMeasuredDimension(resolveSize(child.getMeasuredHeight(), widthMeasureSpec),
                    resolveSize(child.getMeasuredWidth(), heightMeasureSpec));
        } else {
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(resolveSize(child.getMeasuredWidth(), widthMeasureSpec),
                    resolveSize(child.getMeasuredHeight(), heightMeasureSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = child();
        if (child == null) {
            return;
        }
        int w = r - l;
        int h = b - t;
        int cw = sideways() ? h : w;
        int ch = sideways() ? w : h;
        child.layout(0, 0, cw, ch);
        // Turns the child about its centre, then moves that centre onto this layout's centre.
        matrix.reset();
        matrix.postRotate(angle, cw / 2f, ch / 2f);
        // At 90 degrees with w 1080 and h 1920: cw is 1920 and ch 1080, the turn is about (960,
        // 540), and the shift of (-420, 420) puts that centre on (540, 960).
        matrix.postTranslate((w - cw) / 2f, (h - ch) / 2f);
        matrix.invert(inverse);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        MotionEvent turned = MotionEvent.obtain(event);
        // The copy is mapped into the child's frame, so the caller's event is left as it was; the
        // copy is recycled once dispatched.
        turned.transform(inverse);
        boolean handled = super.dispatchTouchEvent(turned);
        turned.recycle();
        return handled;
    }
}
