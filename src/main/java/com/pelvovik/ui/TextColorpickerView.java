/*
 * Lets the user pick a colour by dragging a marker over a rotated snapshot of the preview.
 * setOriginalDrawable stores the bitmap, its angle, its fractional rect and the area size, then
 * centres the marker and samples the colour there. Touches clamp the finger to the view, sample
 * again through colorAt, redraw and report the colour. colorAt undoes the rotation about the
 * snapshot's centre and scales the point into bitmap pixels. mX, mY and mColor are shared by the
 * touch handler and onDraw, and the marker is hidden until setOriginalDrawable gives it a
 * position.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The straw (eyedropper) over the preview: a ring the user drags over a snapshot of the preview,
 * reporting the colour under its centre while it moves and onUp when the finger lifts. The
 * snapshot fills rect (a part 0..1 of a viewWidth x viewHeight area, turned by angle degrees);
 * the ring starts in the middle.
 */
public class TextColorpickerView extends View {

    public interface ColorListener {
        void onColorSelected(int color);

        void onUp();
    }

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Marker radius: 20 dp, turned into pixels with the screen density.
     */
    private final float mRadius;
    private Bitmap mBitmap;
    private float mAngle;
    private final RectF mRect = new RectF(0, 0, 1, 1);
    private int mAreaWidth;
    private int mAreaHeight;
    /**
     * -1 in mX or mY means no position yet, and onDraw draws nothing until one is set.
     */
    private float mX = -1;
    private float mY = -1;
    /**
     * Also the fallback for colorAt, so a drag off the snapshot keeps showing the last colour
     * sampled on it.
     */
    private int mColor = Color.WHITE;
    private ColorListener mListener;

    public TextColorpickerView(Context context) {
        this(context, null);
    }

    public TextColorpickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 20 * density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(3 * density);
        mRingPaint.setColor(Color.WHITE);
    }

    public void setListener(ColorListener listener) {
        mListener = listener;
    }

    public void setOriginalDrawable(Bitmap bitmap, float angle, RectF rect, int areaWidth, int areaHeight) {
        mBitmap = bitmap;
        mAngle = angle;
        // Copies the rect's values, so later changes to the caller's RectF do not move the
        // snapshot here.
        mRect.set(rect);
        mAreaWidth = areaWidth;
        mAreaHeight = areaHeight;
        mX = areaWidth / 2f;
        mY = areaHeight / 2f;
        mColor = colorAt(mX, mY);
        invalidate();
    }

    public int getColor() {
        return mColor;
    }

    /**
     * The snapshot's pixel under (x, y) of the area; the last colour outside the snapshot.
     */
    private int colorAt(float x, float y) {
        if (mBitmap == null || mBitmap.isRecycled() || mAreaWidth <= 0 || mAreaHeight <= 0) {
            return mColor;
        }
        // Turns the fractional rect into area pixels; for example, with rect.left 0.1, rect.right
        // 0.9 and an area 1000 wide, left is 100 and width is 800.
        float left = mRect.left * mAreaWidth;
        float top = mRect.top * mAreaHeight;
        float width = mRect.width() * mAreaWidth;
        float height = mRect.height() * mAreaHeight;
        if (width <= 0 || height <= 0) {
            return mColor;
        }
        // undo the snapshot's turn about its centre
        double rad = Math.toRadians(-mAngle);
        float cx = left + width / 2;
        float cy = top + height / 2;
        float dx = x - cx;
        float dy = y - cy;
        float rx = (float) (dx * Math.cos(rad) - dy * Math.sin(rad)) + cx;
        float ry = (float) (dx * Math.sin(rad) + dy * Math.cos(rad)) + cy;
        // For example, rx 500 with left 100, width 800 and a bitmap 400 wide gives (400 / 800) *
        // 400 = column 200.
        int px = (int) ((rx - left) / width * mBitmap.getWidth());
        int py = (int) ((ry - top) / height * mBitmap.getHeight());
        // The int cast truncates toward zero, so a point just left of or above the edge, between
        // -1 and 0, still lands on row or column 0.
        if (px < 0 || py < 0 || px >= mBitmap.getWidth() || py >= mBitmap.getHeight()) {
            return mColor;
        }
        return mBitmap.getPixel(px, py);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Clamps the finger to the view's bounds so a drag past an edge leaves the marker
                // on that edge.
                mX = Math.max(0, Math.min(getWidth(), event.getX()));
                mY = Math.max(0, Math.min(getHeight(), event.getY()));
                mColor = colorAt(mX, mY);
                invalidate();
                // DOWN reports too, so a single tap picks a colour without any movement.
                if (mListener != null) {
                    mListener.onColorSelected(mColor);
                }
                // Returning true on DOWN is what makes the view receive the MOVE and UP events
                // that follow.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) {
                    mListener.onUp();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mX < 0 || mY < 0) {
            return;
        }
        // The fill is drawn before the ring, so the white ring stays visible around any picked
        // colour.
        mFillPaint.setColor(mColor);
        canvas.drawCircle(mX, mY, mRadius, mFillPaint);
        canvas.drawCircle(mX, mY, mRadius, mRingPaint);
    }
}
