package com.dalrivio.lite.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The crop frame over a video's preview. The photo (the media's frame, in its pixels) is shown
 * fitted in the view; the crop is a rect inside it, in the same pixels. One finger moves the frame,
 * or resizes it from a corner (keeping the aspect that {@link #applyAspect} set, unless the size is
 * locked); a tap without a move asks the screen to play or pause.
 */
public class CropView extends View {

    public interface ICropListener {
        /** The frame moved or changed size. */
        void onMove();

        /** A tap: play or pause the preview. */
        void onPlayState();
    }

    private static final int NONE = 0, MOVE = 1, RESIZE = 2;

    private final RectF crop = new RectF();
    private final RectF photo = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final float cornerTouch;
    private final int touchSlop;
    private ICropListener listener;
    private boolean canMove = true;
    private boolean lockSize = false;
    /** Width over height of the frame; 0 lets it take any shape. */
    private float aspect = 0;
    private int mode = NONE;
    private float downX, downY, lastX, lastY;
    private boolean moved;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * density);
        shadePaint.setColor(0x99000000);
        cornerTouch = 24 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The crop and the photo it lies in, both in the media's pixels (angle: the photo's rotation, shown as is). */
    public void initialize(RectF crop, RectF photo, int angle) {
        this.photo.set(photo);
        this.crop.set(crop == null || crop.isEmpty() ? photo : crop);
        clampMove();
        invalidate();
    }

    /** Keeps the frame at width : height, as large as fits around its centre. */
    public void applyAspect(float width, float height) {
        if (width <= 0 || height <= 0) {
            aspect = 0;
            return;
        }
        aspect = width / height;
        float cx = crop.centerX(), cy = crop.centerY();
        float w = crop.width(), h = w / aspect;
        if (h > crop.height()) {
            h = crop.height();
            w = h * aspect;
        }
        if (w <= 0 || h <= 0) {
            w = Math.min(photo.width(), photo.height() * aspect);
            h = w / aspect;
        }
        crop.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        clampMove();
        invalidate();
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    /** Locked, the frame is only moved, not resized. */
    public void setLockSize(boolean lockSize) {
        this.lockSize = lockSize;
    }

    public void setIcropListener(ICropListener listener) {
        this.listener = listener;
    }

    /** The crop, in the media's pixels. */
    public RectF getCrop() {
        return new RectF(crop);
    }

    public RectF getPhoto() {
        return new RectF(photo);
    }

    /** Scale from the photo's pixels to the view's. */
    private float scale() {
        if (photo.isEmpty() || getWidth() <= 0 || getHeight() <= 0) {
            return 1f;
        }
        return Math.min(getWidth() / photo.width(), getHeight() / photo.height());
    }

    /** The crop as drawn in the view. */
    private RectF shownCrop() {
        float s = scale();
        float ox = (getWidth() - photo.width() * s) / 2f, oy = (getHeight() - photo.height() * s) / 2f;
        return new RectF(ox + (crop.left - photo.left) * s, oy + (crop.top - photo.top) * s,
                ox + (crop.right - photo.left) * s, oy + (crop.bottom - photo.top) * s);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (photo.isEmpty()) {
            return;
        }
        RectF r = shownCrop();
        canvas.drawRect(0, 0, getWidth(), r.top, shadePaint);
        canvas.drawRect(0, r.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, r.top, r.left, r.bottom, shadePaint);
        canvas.drawRect(r.right, r.top, getWidth(), r.bottom, shadePaint);
        canvas.drawRect(r, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                RectF r = shownCrop();
                if (canMove && !lockSize && Math.abs(x - r.right) < cornerTouch && Math.abs(y - r.bottom) < cornerTouch) {
                    mode = RESIZE;
                } else if (canMove && r.contains(x, y)) {
                    mode = MOVE;
                } else {
                    mode = NONE;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.hypot(x - downX, y - downY) < touchSlop) {
                    return true;
                }
                moved = true;
                float s = scale();
                float dx = (x - lastX) / s, dy = (y - lastY) / s;
                lastX = x;
                lastY = y;
                if (mode == MOVE) {
                    crop.offset(dx, dy);
                    clampMove();
                } else if (mode == RESIZE) {
                    resizeBy(dx, dy);
                } else {
                    return true;
                }
                invalidate();
                if (listener != null) {
                    listener.onMove();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved && listener != null) {
                    listener.onPlayState();
                }
                mode = NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Moves the bottom right corner, keeping the aspect, the photo's bounds and a least size. */
    private void resizeBy(float dx, float dy) {
        float min = Math.min(photo.width(), photo.height()) / 10f;
        float w = Math.max(min, Math.min(photo.right - crop.left, crop.width() + dx));
        float h = Math.max(min, Math.min(photo.bottom - crop.top, crop.height() + dy));
        if (aspect > 0) {
            h = w / aspect;
            if (crop.top + h > photo.bottom) {
                h = photo.bottom - crop.top;
                w = h * aspect;
            }
        }
        crop.set(crop.left, crop.top, crop.left + w, crop.top + h);
    }

    /** Keeps the frame inside the photo (shrinking it first when it is larger). */
    private void clampMove() {
        if (photo.isEmpty()) {
            return;
        }
        if (crop.width() > photo.width() || crop.height() > photo.height()) {
            float f = Math.min(photo.width() / crop.width(), photo.height() / crop.height());
            float cx = crop.centerX(), cy = crop.centerY();
            crop.set(cx - crop.width() * f / 2, cy - crop.height() * f / 2, cx + crop.width() * f / 2, cy + crop.height() * f / 2);
        }
        float dx = crop.left < photo.left ? photo.left - crop.left : crop.right > photo.right ? photo.right - crop.right : 0;
        float dy = crop.top < photo.top ? photo.top - crop.top : crop.bottom > photo.bottom ? photo.bottom - crop.bottom : 0;
        crop.offset(dx, dy);
    }
}
