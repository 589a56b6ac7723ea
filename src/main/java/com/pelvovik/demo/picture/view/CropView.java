/*
 * Draws a bitmap and edits a PictureInfo in place. layoutRects runs before each draw and each
 * touch. It fits the picture (the model's size, or the bitmap's when the model has none) centred
 * into the padded view as fitRect, then maps the model's fractional bounds onto it as frameRect.
 * Touches write pivot, scale or bounds straight into the model and redraw, so the host sees each
 * change in its own PictureInfo. setMode only stores a value for getMode and redraws, because
 * drawing reads the model alone.
 */
package com.pelvovik.demo.picture.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.picture.PictureInfo;

/**
 * Shows a picture under a crop frame. The frame is the model's bounds (fractions of the picture,
 * from its top left); the picture is drawn the way the editor renders it: flips, zoom, rotation
 * about the frame's centre and the pivot shift. Dragging moves the picture (the pivot), pinching
 * zooms it, dragging the frame's bottom right corner resizes the frame. Each touch first tells the
 * listener, so that the host can settle the crop ratio.
 */
public class CropView extends View {

    /** Modes the host sets after changing the model: what changed. */
    public static final int MODE_RESET = 0, MODE_MIRROR = 1, MODE_ROTATE = 2, MODE_BOUNDS = 3, MODE_COLOR = 4;

    public interface CropListener {
        void onCropClick();
    }

    /**
     * Half-size, in pixels, of the square around the frame's bottom right corner that starts a
     * resize.
     */
    private static final float CORNER = 48;
    private Bitmap bitmap;
    private PictureInfo model;
    private CropListener listener;
    private int mode;
    private final RectF fitRect = new RectF();
    private final RectF frameRect = new RectF();
    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * lastSpan 0 marks that no two-finger distance is known yet.
     */
    private float lastX, lastY, lastSpan;
    private boolean resizing;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
    }

    public void setListener(CropListener listener) {
        this.listener = listener;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setDataModel(PictureInfo model) {
        this.model = model;
        invalidate();
    }

    /**
     * The model changed as the mode says (see MODE_*); the view redraws from it.
     */
    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public int getMode() {
        return mode;
    }

    /**
     * Ends the crop: the frame is kept within the picture and the model holds the result.
     */
    public void confirm() {
        if (model == null) {
            return;
        }
        RectF b = model.getBounds();
        // Left and top are reset to 0, so the frame starts at the picture's top left; width and
        // height are kept between 0.05 and 1 of the picture.
        model.setBounds(new RectF(0, 0, clamp(b.width(), 0.05f, 1), clamp(b.height(), 0.05f, 1)));
        invalidate();
    }

    /**
     * Drops the references; afterwards nothing is drawn and touches fall through to View.
     */
    public void release() {
        bitmap = null;
        model = null;
        listener = null;
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    private void layoutRects() {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // bitmap must be set when the model gives no size; both callers return earlier when it is
        // null.
        float iw = model != null && model.getWidth() > 0 ? model.getWidth() : bitmap.getWidth();
        float ih = model != null && model.getHeight() > 0 ? model.getHeight() : bitmap.getHeight();
        // Example: a 1000 by 800 view without padding and a 2000 by 1000 picture give s = min(0.5,
        // 0.8) = 0.5 and a 1000 by 500 fitRect at top 150; bounds (0, 0, 0.5, 0.5) then give a
        // frame from (0, 150) to (500, 400).
        float s = Math.min(w / iw, h / ih);
        float left = getPaddingLeft() + (w - iw * s) / 2;
        float top = getPaddingTop() + (h - ih * s) / 2;
        fitRect.set(left, top, left + iw * s, top + ih * s);
        RectF b = model != null ? model.getBounds() : new RectF(0, 0, 1, 1);
        frameRect.set(fitRect.left + b.left * fitRect.width(), fitRect.top + b.top * fitRect.height(),
                fitRect.left + b.right * fitRect.width(), fitRect.top + b.bottom * fitRect.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        layoutRects();
        matrix.reset();
        // FILL stretches the bitmap onto fitRect, so when the model gives a size the bitmap takes
        // the model's aspect.
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), fitRect, Matrix.ScaleToFit.FILL);
        if (model != null) {
            float cx = fitRect.centerX(), cy = fitRect.centerY();
            if (model.isFlippedV()) {
                // isFlippedV mirrors left to right and isFlippedH top to bottom, both about the
                // fit centre, before zoom and rotation are added.
                matrix.postScale(-1, 1, cx, cy);
            }
            if (model.isFlippedH()) {
                matrix.postScale(1, -1, cx, cy);
            }
            matrix.postScale(model.getScale(), model.getScale(), cx, cy);
            matrix.postRotate(model.getRotation(), frameRect.centerX(), frameRect.centerY());
            // Pivot 0.5 means no shift; a pivot of 0.6 on a 1000 px wide fitRect moves the picture
            // 100 px right.
            matrix.postTranslate((model.getPivotX() - 0.5f) * fitRect.width(), (model.getPivotY() - 0.5f) * fitRect.height());
            canvas.save();
            canvas.clipRect(fitRect);
            // Only fitRect is filled with the model's text colour, behind the picture, so parts of
            // the fit area the picture does not cover show that colour.
            canvas.drawColor(model.getTextColor());
            canvas.restore();
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        Path shade = new Path();
        // With even-odd filling the area inside both rectangles is left out, so only the fit area
        // outside the frame is darkened.
        shade.setFillType(Path.FillType.EVEN_ODD);
        shade.addRect(fitRect, Path.Direction.CW);
        shade.addRect(frameRect, Path.Direction.CW);
        canvas.drawPath(shade, shadePaint);
        canvas.drawRect(frameRect, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (model == null || bitmap == null) {
            return super.onTouchEvent(event);
        }
        layoutRects();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    // The listener hears each new touch before anything in the model changes.
                    listener.onCropClick();
                }
                lastX = event.getX();
                lastY = event.getY();
                // Resizing starts only when the touch lands within CORNER of the frame's bottom
                // right corner on both axes.
                resizing = Math.abs(lastX - frameRect.right) < CORNER && Math.abs(lastY - frameRect.bottom) < CORNER;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpan = span(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float span = span(event);
                    if (lastSpan > 0) {
                        // The scale follows the ratio of finger distances: a span going from 200
                        // to 300 multiplies it by 1.5, kept between 0.2 and 5.
                        model.setScale(clamp(model.getScale() * span / lastSpan, 0.2f, 5f));
                    }
                    lastSpan = span;
                } else {
                    // Movement in pixels divided by the fitRect size gives fractions of the
                    // picture, so dragging 100 px over a 1000 px wide fitRect adds 0.1.
                    float dx = (event.getX() - lastX) / fitRect.width();
                    float dy = (event.getY() - lastY) / fitRect.height();
                    if (resizing) {
                        RectF b = model.getBounds();
                        // The frame stays at the top left and grows or shrinks with the drag; a
                        // width of 0.5 dragged by 0.1 becomes 0.6.
                        model.setBounds(new RectF(0, 0, clamp(b.width() + dx, 0.05f, 1), clamp(b.height() + dy, 0.05f, 1)));
                    } else {
                        model.setPivotX(model.getPivotX() + dx);
                        model.setPivotY(model.getPivotY() + dy);
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The other of the first two pointers becomes the new reference, so the remaining
                // finger does not make the picture jump.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resizing = false;
                // Clearing the span makes the next pinch start fresh instead of comparing with an
                // old distance.
                lastSpan = 0;
                return true;
            default:
                return true;
        }
    }

    private static float span(MotionEvent e) {
        // Uses only the first two pointers; further fingers are ignored.
        float dx = e.getX(0) - e.getX(1);
        float dy = e.getY(0) - e.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
