/*
 * Draws a crop frame on a view and moves or resizes it by touch. init sets the parent bounds and
 * the starting rect. getHit classifies a touch point, and handleMotion applies a finger delta for
 * that hit kind, keeping the frame inside the parent when limitSize is on and reporting the actual
 * change to the GestureListener. Each change invalidates the view, and draw dims the outside and
 * shows the handle only in Grow mode.
 */
package com.dalmeren.picture.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * [截图框] The crop frame that CropImageView draws and drags: a rect inside the parent bounds, the
 * outside dimmed while it grows, a handle at one corner for resizing. getHit tells what a touch
 * lands on (HIT_NONE, HIT_RESIZE at the handle, HIT_MOVE inside) and handleMotion moves or
 * resizes by the finger's delta, reporting to the gesture listener.
 */
public class CommentInfo {
    /**
     * The hit codes are distinct bits, so callers can compare them with ==.
     */
    public static final int HIT_NONE = 1;
    public static final int HIT_RESIZE = 32;
    public static final int HIT_MOVE = 64;
    /**
     * Smallest width, and without a fixed aspect the smallest height, that a resize asks for;
     * clamping to the parent can still go below it.
     */
    private static final float MIN_SIZE = 50f;

    public enum HighlightMode {
        None, Move, Grow
    }

    public enum HandleLocation {
        LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM
    }

    public interface GestureListener {
        void onMove(float dx, float dy);

        void onResize(float dw, float dh);
    }

    private final View view;
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect parent = new Rect();
    private final RectF rect = new RectF();
    private boolean maintainAspectRatio;
    /**
     * Width over height, fixed in init and used by every aspect-keeping resize.
     */
    private float aspect = 1f;
    private boolean limitSize = true;
    private HighlightMode mode = HighlightMode.None;
    private HandleLocation handleLocation = HandleLocation.RIGHT_BOTTOM;
    private GestureListener gestureListener;

    public CommentInfo(View view) {
        this.view = view;
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(3f);
        outlinePaint.setColor(Color.WHITE);
        shadePaint.setColor(Color.parseColor("#88000000"));
        handlePaint.setColor(Color.parseColor("#FFC107"));
    }

    /** The frame starts at cropRect, kept inside parentRect; with maintainAspect it keeps its ratio. */
    public void init(Rect parentRect, RectF cropRect, boolean maintainAspect) {
        parent.set(parentRect);
        rect.set(cropRect);
        maintainAspectRatio = maintainAspect;
        // A zero-height crop rect falls back to an aspect of 1 to avoid dividing by zero.
        aspect = cropRect.height() > 0 ? cropRect.width() / cropRect.height() : 1f;
        // The limit is read only here and in handleMotion, so setLimitSize must be called before
        // init for init to clamp.
        if (limitSize) {
            clampInside();
        }
    }

    public void setMode(HighlightMode mode) {
        this.mode = mode;
        view.invalidate();
    }

    public void setHandleLocation(HandleLocation handleLocation) {
        this.handleLocation = handleLocation;
        view.invalidate();
    }

    /** Whether the frame is kept inside the parent bounds. */
    public void setLimitSize(boolean limitSize) {
        this.limitSize = limitSize;
    }

    public void setOnGestureListener(GestureListener listener) {
        this.gestureListener = listener;
    }

    public Rect getCropRect() {
        Rect r = new Rect();
        rect.round(r);
        return r;
    }

    private float[] handlePoint() {
        switch (handleLocation) {
            case LEFT_TOP:
                return new float[]{rect.left, rect.top};
            case RIGHT_TOP:
                return new float[]{rect.right, rect.top};
            case LEFT_BOTTOM:
                return new float[]{rect.left, rect.bottom};
            default:
                return new float[]{rect.right, rect.bottom};
        }
    }

    /**
     * 24 dp, converted to pixels with the screen density.
     */
    private float handleRadius() {
        return 24 * view.getResources().getDisplayMetrics().density;
    }

    public int getHit(float x, float y) {
        float[] h = handlePoint();
        float r = handleRadius();
        // A touch inside the square of side 2r around the handle counts as a resize. It is tested
        // first, so the handle wins even where it lies inside the rect.
        if (Math.abs(x - h[0]) <= r && Math.abs(y - h[1]) <= r) {
            return HIT_RESIZE;
        }
        return rect.contains(x, y) ? HIT_MOVE : HIT_NONE;
    }

    public void handleMotion(int hit, float dx, float dy) {
        if (hit == HIT_MOVE) {
            float oldLeft = rect.left;
            float oldTop = rect.top;
            // Moves first and clamps afterwards, then reports the distance actually travelled.
            // With parent 0..100 and rect 80..100, a dx of 10 gives 90..110, which is clamped back
            // to 80..100, so onMove gets 0.
            rect.offset(dx, dy);
            if (limitSize) {
                clampInside();
            }
            if (gestureListener != null) {
                gestureListener.onMove(rect.left - oldLeft, rect.top - oldTop);
            }
        } else if (hit == HIT_RESIZE) {
            float oldW = rect.width();
            float oldH = rect.height();
            // The handle's corner moves while the opposite corner stays fixed. For a left or top
            // handle, a positive delta shrinks the frame, hence the negated dx and dy.
            boolean left = handleLocation == HandleLocation.LEFT_TOP || handleLocation == HandleLocation.LEFT_BOTTOM;
            boolean top = handleLocation == HandleLocation.LEFT_TOP || handleLocation == HandleLocation.RIGHT_TOP;
            float w = Math.max(MIN_SIZE, oldW + (left ? -dx : dx));
            // With a fixed aspect the height follows the width, so an aspect of 2 and w = 230 give
            // h = 115.
            float h = maintainAspectRatio ? w / aspect : Math.max(MIN_SIZE, oldH + (top ? -dy : dy));
            if (limitSize) {
                // The room left between the fixed edge and the parent edge on the handle's side.
                // For RIGHT_BOTTOM this is parent.right - rect.left.
                float maxW = left ? rect.right - parent.left : parent.right - rect.left;
                float maxH = top ? rect.bottom - parent.top : parent.bottom - rect.top;
                if (w > maxW) {
                    w = maxW;
                    if (maintainAspectRatio) {
                        h = w / aspect;
                    }
                }
                // If capping the width still leaves the height too big, the height is capped as
                // well, and with a fixed aspect the width is derived from it again, so both end up
                // within bounds.
                if (h > maxH) {
                    h = maxH;
                    if (maintainAspectRatio) {
                        w = h * aspect;
                    }
                }
            }
            if (left) {
                rect.left = rect.right - w;
            } else {
                rect.right = rect.left + w;
            }
            if (top) {
                rect.top = rect.bottom - h;
            } else {
                rect.bottom = rect.top + h;
            }
            if (gestureListener != null) {
                // Reports the real change in size after the minimum and the parent limits have
                // been applied.
                gestureListener.onResize(rect.width() - oldW, rect.height() - oldH);
            }
        }
        view.invalidate();
    }

    private void clampInside() {
        // A frame larger than the parent on one axis is first set to the parent's span on that
        // axis.
        if (rect.width() > parent.width()) {
            rect.left = parent.left;
            rect.right = parent.right;
        }
        if (rect.height() > parent.height()) {
            rect.top = parent.top;
            rect.bottom = parent.bottom;
        }
        // Shifts the frame back by whichever edge sticks out. With parent 0..100 and rect -10..40,
        // dx is max(0, 10) - max(0, -60) = 10, which gives 0..50.
        rect.offset(Math.max(0, parent.left - rect.left) - Math.max(0, rect.right - parent.right),
                Math.max(0, parent.top - rect.top) - Math.max(0, rect.bottom - parent.bottom));
    }

    public void draw(Canvas canvas) {
        if (mode == HighlightMode.Grow) {
            Path outside = new Path();
            // With EVEN_ODD filling, the area where the view rect and the frame overlap is left
            // unfilled, so only the outside of the frame is dimmed.
            outside.setFillType(Path.FillType.EVEN_ODD);
            outside.addRect(0, 0, view.getWidth(), view.getHeight(), Path.Direction.CW);
            outside.addRect(rect, Path.Direction.CW);
            canvas.drawPath(outside, shadePaint);
            float[] h = handlePoint();
            canvas.drawCircle(h[0], h[1], handleRadius() / 2, handlePaint);
        }
        // The outline is drawn in every mode, on top of the shade.
        canvas.drawRect(rect, outlinePaint);
    }
}
