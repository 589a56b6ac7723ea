/*
 * Draws a crop frame over the view and lets the user drag it or its corners, keeping it inside the
 * view's bounds. The frame is a RectF in view pixels that every path shares. Size changes and the
 * public setters (initParams, setScale, setIsTogether) reset or reshape it. Touch events pick a
 * drag mode on ACTION_DOWN, then move or resize on each ACTION_MOVE. Corner resizes keep the frame
 * at or above a minimum side and, when a ratio is set, at that ratio. onDraw shades everything
 * outside the frame, then draws its outline and corner brackets.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop frame over a picture: the frame can be moved, and resized by its corners, within the
 * view; with a ratio set (setIsTogether) it keeps that width-to-height ratio. getCutArr gives the
 * frame as left, top, right, bottom in view pixels.
 */
public class CutView extends View {

    /**
     * Smallest side a corner drag may leave, in dp; the constructor converts it to pixels.
     */
    private static final float MIN_SIZE_DP = 48f;

    private final RectF frame = new RectF();
    private final Paint shadePaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * How far, in px on each axis, a touch may be from a corner and still grab it (24dp); half of
     * it is also the length of each drawn corner bracket.
     */
    private final float touchSlop;
    private final float minSize;
    /** Width over height the frame keeps; 0 for free. */
    private float ratio;
    /**
     * False until the frame has been set from a non-zero size; until then a size change fills the
     * whole view rather than keeping the current frame.
     */
    private boolean initialized;
    /** 0 none, 1 move, 2..5 corner: left-top, right-top, right-bottom, left-bottom. */
    private int dragMode;
    /**
     * Finger position of the previous event, so each ACTION_MOVE shifts the frame by the step
     * since the last one.
     */
    private float lastX, lastY;

    public CutView(Context context) {
        this(context, null);
    }

    public CutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = 24 * density;
        minSize = MIN_SIZE_DP * density;
        shadePaint.setColor(0x99000000);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStrokeWidth(4 * density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first real size fills the frame; later size changes only re-fit the ratio, so in
        // free mode the frame keeps its pixel position.
        if (!initialized) {
            initParams();
        } else {
            applyRatio();
        }
    }

    /** The frame covers the whole view again, free of any ratio. */
    public void initParams() {
        ratio = 0;
        frame.set(0, 0, getWidth(), getHeight());
        // A call before layout sees width 0, so initialized stays false and onSizeChanged fills
        // the frame once the size is known.
        initialized = getWidth() > 0;
        invalidate();
    }

    /** Free mode (any ratio); the frame is scaled by that factor about its centre. */
    public void setScale(int scale) {
        ratio = 0;
        // Only whole factors above 1 change the frame; 0, negatives and 1 leave it as it is,
        // though the ratio is still cleared.
        if (scale > 0 && scale != 1) {
            float cx = frame.centerX(), cy = frame.centerY();
            float hw = frame.width() * scale / 2f, hh = frame.height() * scale / 2f;
            frame.set(cx - hw, cy - hh, cx + hw, cy + hh);
            // A scaled frame can reach past the view; it is cut back to the view's bounds.
            clamp();
        }
        invalidate();
    }

    /** Keeps the frame at width / height = ratio: the largest such frame, centred. */
    public void setIsTogether(float ratio) {
        this.ratio = ratio;
        applyRatio();
    }

    private void applyRatio() {
        int w = getWidth(), h = getHeight();
        // With no ratio, or before layout, nothing is fitted; the frame is only redrawn.
        if (ratio <= 0 || w == 0 || h == 0) {
            invalidate();
            return;
        }
        // Tries full width first and falls back to full height. Example: view 1080x1920, ratio 0.5
        // gives height 2160, which is too tall, so height becomes 1920 and width 960, and the
        // frame is centred at left 60.
        float fw = w, fh = w / ratio;
        if (fh > h) {
            fh = h;
            fw = h * ratio;
        }
        frame.set((w - fw) / 2f, (h - fh) / 2f, (w + fw) / 2f, (h + fh) / 2f);
        invalidate();
    }

    /** left, top, right, bottom of the frame in view pixels. */
    public float[] getCutArr() {
        return new float[]{frame.left, frame.top, frame.right, frame.bottom};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Corners are tested before the inside, so a touch near a corner resizes rather
                // than moves.
                dragMode = hitTest(x, y);
                lastX = x;
                lastY = y;
                // A touch that hits neither a corner nor the frame is not consumed, so the rest of
                // that gesture does not reach this view.
                return dragMode != 0;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == 1) {
                    // Moves by the step since the last event, not from the down point, so clamping
                    // at an edge does not make the frame jump when the finger turns back.
                    moveBy(x - lastX, y - lastY);
                } else if (dragMode > 1) {
                    resizeCorner(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // performClick is called only for gestures that started on the frame.
                if (dragMode != 0) {
                    performClick();
                }
                dragMode = 0;
                return true;
            default:
                dragMode = 0;
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private int hitTest(float x, float y) {
        // On a frame smaller than twice touchSlop, corner zones overlap; the order here decides
        // which corner wins.
        if (near(x, y, frame.left, frame.top)) return 2;
        if (near(x, y, frame.right, frame.top)) return 3;
        if (near(x, y, frame.right, frame.bottom)) return 4;
        if (near(x, y, frame.left, frame.bottom)) return 5;
        return frame.contains(x, y) ? 1 : 0;
    }

    private boolean near(float x, float y, float px, float py) {
        return Math.abs(x - px) <= touchSlop && Math.abs(y - py) <= touchSlop;
    }

    private void moveBy(float dx, float dy) {
        // The step is limited so the frame stops at the view's edges. Example: left at 10 and dx
        // of -30 gives dx -10, leaving left at 0.
        dx = Math.max(-frame.left, Math.min(getWidth() - frame.right, dx));
        dy = Math.max(-frame.top, Math.min(getHeight() - frame.bottom, dy));
        frame.offset(dx, dy);
    }

    private void resizeCorner(float x, float y) {
        x = Math.max(0, Math.min(getWidth(), x));
        y = Math.max(0, Math.min(getHeight(), y));
        // The fixed corner is the one opposite the dragged one.
        float fx = (dragMode == 2 || dragMode == 5) ? frame.right : frame.left;
        float fy = (dragMode == 2 || dragMode == 3) ? frame.bottom : frame.top;
        // The size is measured from the fixed corner to the clamped finger, and is never below
        // minSize.
        float w = Math.max(minSize, Math.abs(x - fx));
        float h = Math.max(minSize, Math.abs(y - fy));
        // With a ratio, the side that is too long is shortened. Example: ratio 1, w 300, h 200
        // gives w/h 1.5, so w becomes 200.
        if (ratio > 0) {
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        // If the finger crosses to the other side of the fixed corner, the frame grows on that
        // side instead of turning negative.
        float left = x < fx ? fx - w : fx;
        float top = y < fy ? fy - h : fy;
        // A result that would leave the view is dropped, and the frame stays as it was for this
        // event.
        if (left < 0 || top < 0 || left + w > getWidth() || top + h > getHeight()) {
            return;
        }
        frame.set(left, top, left + w, top + h);
    }

    private void clamp() {
        // intersect changes the frame only when it overlaps the view's rectangle.
        frame.intersect(0, 0, getWidth(), getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        // Four shaded bands (above, below, left, right) cover everything outside the frame without
        // overlapping.
        canvas.drawRect(0, 0, w, frame.top, shadePaint);
        canvas.drawRect(0, frame.bottom, w, h, shadePaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, w, frame.bottom, shadePaint);
        canvas.drawRect(frame, linePaint);
        float c = touchSlop / 2f;
        // The last two values of each entry are the signs that point the bracket's arms inward
        // along the frame's edges from that corner.
        float[][] corners = {{frame.left, frame.top, 1, 1}, {frame.right, frame.top, -1, 1},
                {frame.right, frame.bottom, -1, -1}, {frame.left, frame.bottom, 1, -1}};
        for (float[] k : corners) {
            canvas.drawLine(k[0], k[1], k[0] + c * k[2], k[1], cornerPaint);
            canvas.drawLine(k[0], k[1], k[0], k[1] + c * k[3], cornerPaint);
        }
    }
}
