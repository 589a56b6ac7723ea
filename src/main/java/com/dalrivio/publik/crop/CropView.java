/*
 * Holds the selection rect and its bounds in view pixels. Every change runs through keepInside
 * before a redraw. A touch starts at a corner (resize) or inside the rect (move); other touches
 * are not taken. Each move applies the change since the last event, clamps it, redraws and
 * notifies the listener. getCropF converts the rect to fractions of the bounds.
 */
package com.dalrivio.publik.crop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.vecore.base.lib.utils.CoreUtils;

/**
 * A rect chosen over the preview (the area of a mosaic or blur): one finger inside it moves it, one
 * on a corner resizes it, both kept inside the bounds. The outside is shaded in the overlay colour;
 * the frame and its corners show when the selection frame is on. getCropF gives the rect as parts
 * (0..1) of the bounds.
 */
public class CropView extends View {

    public interface TouchListener {
        void onMove();

        void onTouchUp();

        void onTouchDown();
    }

    /**
     * The selection, in this view's pixels.
     */
    private final RectF crop = new RectF();
    /**
     * The area the selection must stay in; empty until initCrop, which also disables keepInside
     * and getCropF.
     */
    private final RectF bounds = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint();
    private boolean drawSelectionFrame = true;
    private TouchListener listener;
    /**
     * Touch radius around each corner; the drawn corner circles use a third of it.
     */
    private final float corner;
    /**
     * The smallest width and height a corner drag can leave.
     */
    private final float minSize;
    /**
     * The corner being dragged: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, or -1.
     */
    private int corneredAt = -1;
    private boolean moving;
    private float lastX, lastY;

    public CropView(Context context) {
        super(context);
        corner = CoreUtils.dpToPixel(16);
        minSize = CoreUtils.dpToPixel(20);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(CoreUtils.dpToPixel(1.5f));
        framePaint.setColor(Color.WHITE);
        shadowPaint.setColor(0x99000000);
    }

    /** The rect and the bounds it stays in, in this view's pixels (angle: the bounds' turn, unused at 0). */
    public void initCrop(RectF rect, RectF bounds, int angle) {
        this.bounds.set(bounds);
        crop.set(rect);
        // The incoming rect is clamped at once, so a rect given partly outside the bounds is
        // pulled in.
        keepInside();
        invalidate();
    }

    public void setOverlayShadowColor(int color) {
        shadowPaint.setColor(color);
        invalidate();
    }

    public void setEnableDrawSelectionFrame(boolean enable) {
        drawSelectionFrame = enable;
        invalidate();
    }

    public void setTouchListener(TouchListener listener) {
        this.listener = listener;
    }

    /** The rect as parts of the bounds; empty before initCrop. */
    public RectF getCropF() {
        if (bounds.isEmpty()) {
            return new RectF();
        }
        float w = bounds.width(), h = bounds.height();
        // Each edge is measured from the bounds' origin. Bounds (100,0,500,400) with crop
        // (200,100,300,200) give (0.25, 0.25, 0.5, 0.5).
        return new RectF((crop.left - bounds.left) / w, (crop.top - bounds.top) / h,
                (crop.right - bounds.left) / w, (crop.bottom - bounds.top) / h);
    }

    private void keepInside() {
        if (bounds.isEmpty()) {
            return;
        }
        // The size is capped at the bounds' size, then the origin is shifted so the rect fits.
        // Bounds 0..100 with a crop at 90 that is 30 wide gives left 70, so 70..100. A crop 150
        // wide becomes 0..100.
        float w = Math.min(crop.width(), bounds.width());
        float h = Math.min(crop.height(), bounds.height());
        float left = Math.max(bounds.left, Math.min(crop.left, bounds.right - w));
        float top = Math.max(bounds.top, Math.min(crop.top, bounds.bottom - h));
        crop.set(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (crop.isEmpty()) {
            return;
        }
        // Four bands shade the outside: full-width strips above and below, and side strips only
        // between top and bottom, so the translucent colour never overlaps and darkens twice.
        canvas.drawRect(0, 0, getWidth(), crop.top, shadowPaint);
        canvas.drawRect(0, crop.bottom, getWidth(), getHeight(), shadowPaint);
        canvas.drawRect(0, crop.top, crop.left, crop.bottom, shadowPaint);
        canvas.drawRect(crop.right, crop.top, getWidth(), crop.bottom, shadowPaint);
        canvas.drawRect(crop, framePaint);
        if (drawSelectionFrame) {
            float r = corner / 3;
            canvas.drawCircle(crop.left, crop.top, r, framePaint);
            canvas.drawCircle(crop.right, crop.top, r, framePaint);
            canvas.drawCircle(crop.right, crop.bottom, r, framePaint);
            canvas.drawCircle(crop.left, crop.bottom, r, framePaint);
        }
    }

    private int cornerAt(float x, float y) {
        // Corner coordinates in pairs, in the same order as the corner indexes.
        float[] c = {crop.left, crop.top, crop.right, crop.top, crop.right, crop.bottom, crop.left, crop.bottom};
        for (int i = 0; i < 4; i++) {
            // The first corner within the touch radius wins; corners are checked before the
            // inside, so a touch near a corner resizes rather than moves.
            if (Math.hypot(x - c[i * 2], y - c[i * 2 + 1]) <= corner) {
                return i;
            }
        }
        return -1;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                corneredAt = cornerAt(x, y);
                moving = corneredAt < 0 && crop.contains(x, y);
                if (corneredAt < 0 && !moving) {
                    // Declining ACTION_DOWN means the rest of that gesture is not delivered here,
                    // so touches outside the rect reach the views underneath.
                    return false;
                }
                lastX = x;
                lastY = y;
                if (listener != null) {
                    listener.onTouchDown();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // The last point is updated on every event, so each move applies only the step
                // since the previous one.
                float dx = x - lastX, dy = y - lastY;
                lastX = x;
                lastY = y;
                if (moving) {
                    crop.offset(dx, dy);
                } else if (corneredAt >= 0) {
                    // Corners 0 and 3 move the left edge, 1 and 2 the right. Each edge stays
                    // inside the bounds and at least minSize from the opposite edge. With right at
                    // 300 and minSize 40, dragging left to 280 stops it at 260.
                    if (corneredAt == 0 || corneredAt == 3) {
                        crop.left = Math.max(bounds.left, Math.min(crop.left + dx, crop.right - minSize));
                    } else {
                        crop.right = Math.min(bounds.right, Math.max(crop.right + dx, crop.left + minSize));
                    }
                    // Corners 0 and 1 move the top edge, 2 and 3 the bottom, with the same limits.
                    if (corneredAt < 2) {
                        crop.top = Math.max(bounds.top, Math.min(crop.top + dy, crop.bottom - minSize));
                    } else {
                        crop.bottom = Math.min(bounds.bottom, Math.max(crop.bottom + dy, crop.top + minSize));
                    }
                }
                // A move by offset can push the rect out of the bounds; this pulls it back while
                // keeping its size.
                keepInside();
                invalidate();
                if (listener != null) {
                    listener.onMove();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel both end the gesture, so the next touch starts fresh from
                // ACTION_DOWN.
                moving = false;
                corneredAt = -1;
                if (listener != null) {
                    listener.onTouchUp();
                }
                return true;
            default:
                return true;
        }
    }
}
