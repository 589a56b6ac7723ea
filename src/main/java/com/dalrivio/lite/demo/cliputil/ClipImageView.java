package com.dalrivio.lite.demo.cliputil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The crop of a frame: the frame (a snapshot of the video, or the picture) lies behind a clip border
 * that fills the view, and the user zooms it with two fingers and moves it with one, so that the
 * border frames the part that is kept. The image always covers the border (never smaller than it,
 * up to {@link #MAX_SCALE} times larger). {@link #getMatrixRectF()} is the image's rect relative to
 * the border's top left, {@link #getClipBorder()} the border.
 */
public class ClipImageView extends AppCompatImageView {

    /** Told of the touches: the finger down, each change of the image's place, and the finger up. */
    public interface ZoomImgListener {
        void onMatrixFinished(RectF matrixRect, Rect clipBorder);

        void onDown();

        void onMatrixChanged();
    }

    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private ZoomImgListener listener;
    private int mediaWidth, mediaHeight;
    private float lastX, lastY;
    private float baseScale = 1f;

    public ClipImageView(Context context) {
        this(context, null);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = currentScale();
                float factor = detector.getScaleFactor();
                float target = Math.max(baseScale, Math.min(baseScale * MAX_SCALE, scale * factor));
                matrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    public void setZoomImgListener(ZoomImgListener listener) {
        this.listener = listener;
    }

    /** The size of the media (as shown, after its rotation): the image is fitted to it. */
    public void setMediaSize(int width, int height) {
        mediaWidth = width;
        mediaHeight = height;
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (matrix != null) { // null while the ImageView's own constructor sets its image
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** The border that frames the kept part: the whole view. */
    public Rect getClipBorder() {
        return new Rect(0, 0, getWidth(), getHeight());
    }

    /** The image's rect relative to the border; empty while there is no image. */
    public RectF getMatrixRectF() {
        Drawable d = getDrawable();
        RectF rect = new RectF();
        if (d != null && getWidth() > 0) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rect);
        }
        return rect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                if (listener != null) {
                    listener.onDown();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onMatrixFinished(getMatrixRectF(), getClipBorder());
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(getClipBorder(), borderPaint);
    }

    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Fits the image to the border (covering it) at its centre. */
    private void fitImage() {
        Drawable d = getDrawable();
        int w = d != null ? d.getIntrinsicWidth() : mediaWidth;
        int h = d != null ? d.getIntrinsicHeight() : mediaHeight;
        if (w <= 0 || h <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        baseScale = Math.max(getWidth() / (float) w, getHeight() / (float) h);
        matrix.setScale(baseScale, baseScale);
        matrix.postTranslate((getWidth() - w * baseScale) / 2f, (getHeight() - h * baseScale) / 2f);
        setImageMatrix(matrix);
    }

    /** Keeps the image over the whole border, shows it and reports the change. */
    private void applyMatrix() {
        RectF rect = getMatrixRectF();
        float dx = 0, dy = 0;
        if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
        if (listener != null) {
            listener.onMatrixChanged();
        }
    }
}
