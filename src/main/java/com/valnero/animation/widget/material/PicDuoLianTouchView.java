/*
 * Lets the user place a rows x columns grid over the view by dragging and pinching, then reports
 * the cells as fractions of the view. getGridRect is the single source of the grid: it fits the
 * grid's overall ratio into the view, applies mScale, and clamps the stored centre so the grid
 * stays inside. onDraw and getResult both call it, so what is shown matches what is returned.
 * Touch events change only the centre and the scale, and the setters reset the scale to 1.
 */
package com.valnero.animation.widget.material;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The grid that cuts a poster into several pictures: rows x columns cells, each cell width /
 * height = the ratio set, as large as fits the view, centred at first. The user drags it (it stays
 * inside the view) and may pinch it smaller or larger. Outside the grid is dimmed. getResult
 * gives the cells row by row, as fractions (0 to 1) of the view.
 */
public class PicDuoLianTouchView extends View {

    private int mRows = 1;
    private int mColumns = 3;
    private float mWhRatio = 3f / 4f;
    private float mScale = 1f;          // of the largest grid that fits
    /**
     * A negative value means the centre is not yet placed; getGridRect then puts it at the view
     * centre. It is clamped back into range on every call.
     */
    private float mCenterX = -1;
    private float mCenterY = -1;

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadePaint = new Paint();
    /**
     * The last pointer position and the two-finger distance are the baselines for drag and pinch
     * deltas; a span of 0 means there is no pinch baseline.
     */
    private float mLastX;
    private float mLastY;
    private float mLastSpan;

    public PicDuoLianTouchView(Context context) {
        this(context, null);
    }

    public PicDuoLianTouchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PicDuoLianTouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(3);
        mLinePaint.setColor(Color.WHITE);
        // The shade is half-transparent black, which dims the picture outside the grid.
        mShadePaint.setColor(0x88000000);
    }

    public void setGridRowColumn(int rows, int columns) {
        // At least one row and one column are kept, so the divisions by mRows and mColumns below
        // never divide by zero.
        mRows = Math.max(1, rows);
        mColumns = Math.max(1, columns);
        // A new layout starts again at the largest grid that fits.
        mScale = 1f;
        invalidate();
    }

    /** Each cell's width over its height. */
    public void setGridWhRatio(float whRatio) {
        // Zero or negative ratios are ignored and the current grid stays.
        if (whRatio > 0) {
            mWhRatio = whRatio;
            mScale = 1f;
            invalidate();
        }
    }

    /** The grid in view pixels. */
    private RectF getGridRect() {
        float w = getWidth();
        float h = getHeight();
        // This is the whole grid's width over height; 1 row, 3 columns and 0.75 give 2.25.
        float gridRatio = mColumns * mWhRatio / mRows;
        // The grid is fitted to the width first and falls back to the height if too tall; in a 900
        // x 300 view, 900 / 2.25 = 400 > 300, so the grid becomes 675 x 300.
        float gw = w;
        float gh = w / gridRatio;
        if (gh > h) {
            gh = h;
            gw = h * gridRatio;
        }
        gw *= mScale;
        gh *= mScale;
        if (mCenterX < 0 || mCenterY < 0) {
            mCenterX = w / 2f;
            mCenterY = h / 2f;
        }
        // The clamp writes back to the fields, so a drag past an edge does not build up hidden
        // offset and the grid moves at once when dragged back.
        mCenterX = Math.max(gw / 2f, Math.min(w - gw / 2f, mCenterX));
        mCenterY = Math.max(gh / 2f, Math.min(h - gh / 2f, mCenterY));
        return new RectF(mCenterX - gw / 2f, mCenterY - gh / 2f, mCenterX + gw / 2f, mCenterY + gh / 2f);
    }

    /** The cells row by row, as fractions of the view. */
    public ArrayList<RectF> getResult() {
        ArrayList<RectF> cells = new ArrayList<>();
        // Before layout the size is 0, and an empty list avoids dividing by zero.
        if (getWidth() == 0 || getHeight() == 0) {
            return cells;
        }
        RectF grid = getGridRect();
        float cw = grid.width() / mColumns;
        float ch = grid.height() / mRows;
        for (int r = 0; r < mRows; r++) {
            for (int c = 0; c < mColumns; c++) {
                float left = grid.left + c * cw;
                float top = grid.top + r * ch;
                // Each edge is divided by the view size; a cell whose left edge is at 300 in a
                // 900-wide view starts at about 0.333.
                cells.add(new RectF(left / getWidth(), top / getHeight(), (left + cw) / getWidth(), (top + ch) / getHeight()));
            }
        }
        return cells;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF grid = getGridRect();
        // The top and bottom shades span the full width, and the side shades span only the grid's
        // height, so no area is dimmed twice.
        canvas.drawRect(0, 0, getWidth(), grid.top, mShadePaint);
        canvas.drawRect(0, grid.bottom, getWidth(), getHeight(), mShadePaint);
        canvas.drawRect(0, grid.top, grid.left, grid.bottom, mShadePaint);
        canvas.drawRect(grid.right, grid.top, getWidth(), grid.bottom, mShadePaint);
        canvas.drawRect(grid, mLinePaint);
        float cw = grid.width() / mColumns;
        float ch = grid.height() / mRows;
        // The interior lines start at 1 because the outer border is already drawn by drawRect.
        for (int c = 1; c < mColumns; c++) {
            canvas.drawLine(grid.left + c * cw, grid.top, grid.left + c * cw, grid.bottom, mLinePaint);
        }
        for (int r = 1; r < mRows; r++) {
            canvas.drawLine(grid.left, grid.top + r * ch, grid.right, grid.top + r * ch, mLinePaint);
        }
    }

    private static float span(MotionEvent event) {
        // This is the distance between pointers 0 and 1; it is called only when at least two
        // pointers are down.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The baseline is recorded only when the second finger lands, so a third finger
                // does not reset it.
                if (event.getPointerCount() == 2) {
                    mLastSpan = span(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float span = span(event);
                    // A 0 baseline, as set after a finger lifts, skips one scaling step. Otherwise
                    // the scale grows by the span ratio and is held to 0.2–1; 200 to 250 gives
                    // x1.25, capped so the grid never exceeds the largest fit.
                    if (mLastSpan > 0) {
                        mScale = Math.max(0.2f, Math.min(1f, mScale * span / mLastSpan));
                    }
                    mLastSpan = span;
                } else {
                    // A one-finger drag moves the centre by the finger's movement; the next
                    // getGridRect keeps the result inside the view.
                    mCenterX += event.getX() - mLastX;
                    mCenterY += event.getY() - mLastY;
                }
                // The position is updated after a pinch too, so a switch back to one finger drags
                // from where it is now.
                mLastX = event.getX();
                mLastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The drag goes on from a finger that stays: pointer 1 if pointer 0 lifted,
                // otherwise pointer 0. The span is cleared so the next pinch starts without a
                // jump.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(remaining);
                mLastY = event.getY(remaining);
                mLastSpan = 0;
                return true;
            default:
                // Returning true keeps the rest of each gesture coming to this view.
                return true;
        }
    }
}
