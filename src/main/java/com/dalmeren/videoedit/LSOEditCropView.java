/*
 * The frame lives in crop, in view pixels. A size change or ratio change resets it to the largest
 * centred rectangle, and touches move or resize it within the view's bounds. onDraw shades
 * everything outside the frame before stroking its edge. A touch gesture is kept only if it starts
 * on a corner or inside the frame, and dragCorner remembers which for the moves that follow.
 */
package com.dalmeren.videoedit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * [裁剪框] A crop frame over the picture or video that lies under it, the same size as this view.
 * Dragging inside moves the frame, dragging a corner resizes it; with a width/height ratio set
 * (0 is free) the frame keeps that ratio. getCropPercentArea gives the frame as fractions of the
 * view: left, top, right, bottom.
 */
public class LSOEditCropView extends View {
    /**
     * Smallest side, in pixels, that a corner drag leaves before the ratio is applied.
     */
    private static final float MIN_SIZE = 60f;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final RectF crop = new RectF();
    private float whRatio;
    private int dragCorner = -1; // 0 left-top, 1 right-top, 2 right-bottom, 3 left-bottom, 4 move
    private float lastX;
    private float lastY;

    public LSOEditCropView(Context context) {
        this(context, null);
    }

    public LSOEditCropView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LSOEditCropView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        // Stroke of 2 dp, converted to pixels by the display density.
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        shadePaint.setColor(Color.parseColor("#99000000"));
    }

    /** Sets the frame's width/height ratio (0 for free) and resets it to the largest centred one. */
    public void setWhRatio(float whRatio) {
        this.whRatio = whRatio;
        // Before layout the size is 0 and resetCrop does nothing; onSizeChanged later builds the
        // frame with the stored ratio.
        resetCrop(getWidth(), getHeight());
        invalidate();
    }

    public float getWhRatio() {
        return whRatio;
    }

    public RectF getCropPercentArea() {
        // Not yet laid out, so the whole view is reported.
        if (getWidth() == 0 || getHeight() == 0) {
            return new RectF(0, 0, 1, 1);
        }
        return new RectF(crop.left / getWidth(), crop.top / getHeight(), crop.right / getWidth(), crop.bottom / getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetCrop(w, h);
    }

    private void resetCrop(int w, int h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        float cw = w;
        float ch = h;
        if (whRatio > 0) {
            // A view wider than the ratio keeps full height, else it keeps full width. A 1080x1920
            // view with ratio 1 has 0.5625 < 1, so ch = 1080 and the frame is (0, 420, 1080,
            // 1500).
            if (w / (float) h > whRatio) {
                cw = h * whRatio;
            } else {
                ch = w / whRatio;
            }
        }
        crop.set((w - cw) / 2f, (h - ch) / 2f, (w + cw) / 2f, (h + ch) / 2f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragCorner = hitCorner(x, y);
                lastX = x;
                lastY = y;
                // Returning false on a miss leaves the rest of the gesture to other views.
                return dragCorner >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragCorner == 4) {
                    // Each offset is clamped so the frame stays inside the view: with left at 100,
                    // a step of -150 moves it by -100.
                    float dx = Math.max(-crop.left, Math.min(getWidth() - crop.right, x - lastX));
                    float dy = Math.max(-crop.top, Math.min(getHeight() - crop.bottom, y - lastY));
                    crop.offset(dx, dy);
                } else if (dragCorner >= 0) {
                    resizeTo(dragCorner, x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragCorner = -1;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private int hitCorner(float x, float y) {
        // The hit radius is half of 40 dp, i.e. 20 dp around each corner.
        float slop = 40 * getResources().getDisplayMetrics().density / 2;
        float[][] corners = {{crop.left, crop.top}, {crop.right, crop.top}, {crop.right, crop.bottom}, {crop.left, crop.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(x - corners[i][0]) <= slop && Math.abs(y - corners[i][1]) <= slop) {
                return i;
            }
        }
        // Corners are tested first, in index order, so a touch near a corner resizes rather than
        // moves.
        return crop.contains(x, y) ? 4 : -1;
    }

    /** Moves one corner to (x, y) within the view, the opposite corner staying where it is. */
    private void resizeTo(int corner, float x, float y) {
        // The opposite corner stays fixed; dragging corner 0 keeps right and bottom.
        float fixedX = corner == 0 || corner == 3 ? crop.right : crop.left;
        float fixedY = corner == 0 || corner == 1 ? crop.bottom : crop.top;
        x = Math.max(0, Math.min(getWidth(), x));
        y = Math.max(0, Math.min(getHeight(), y));
        float w = Math.max(MIN_SIZE, Math.abs(x - fixedX));
        float h = Math.max(MIN_SIZE, Math.abs(y - fixedY));
        if (whRatio > 0) {
            // With a ratio the height follows the width. maxH is the room from the fixed edge to
            // the view edge on the dragged side; when the height exceeds it, the width is cut back
            // to match.
            h = w / whRatio;
            float maxH = corner == 0 || corner == 1 ? fixedY : getHeight() - fixedY;
            if (h > maxH) {
                h = maxH;
                w = h * whRatio;
            }
        }
        float left = corner == 0 || corner == 3 ? fixedX - w : fixedX;
        float top = corner == 0 || corner == 1 ? fixedY - h : fixedY;
        // This final clamp keeps the rectangle inside the view without changing its size.
        left = Math.max(0, Math.min(getWidth() - w, left));
        top = Math.max(0, Math.min(getHeight() - h, top));
        crop.set(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // Four bands shade the view above, below, left and right of the frame without overlapping,
        // so the shade is even.
        canvas.drawRect(0, 0, w, crop.top, shadePaint);
        canvas.drawRect(0, crop.bottom, w, h, shadePaint);
        canvas.drawRect(0, crop.top, crop.left, crop.bottom, shadePaint);
        canvas.drawRect(crop.right, crop.top, w, crop.bottom, shadePaint);
        canvas.drawRect(crop, framePaint);
    }
}
