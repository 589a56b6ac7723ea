/*
 * Turns touches on an overlay into camera actions and draws the overlay's guides. Every touch
 * event goes first to a pinch detector, whose scale changes adjust a zoom kept in 0..1 and pushed
 * to the zoom listener and the zoom gesture handler. A touch that ends without a pinch becomes a
 * focus request to the view handler, plus a focus square that a delayed runnable clears. reset()
 * clears both the square and the zoom, and onDraw paints the third-lines and the square from the
 * shared fields.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.edit.ui.ZoomGestureHandler;
import app.listener.ZoomController;

/**
 * The touch layer over the camera preview: a tap asks the view handler to focus there and shows
 * a focus square for a moment, a pinch changes the zoom (0..1) that the zoom listener is told,
 * and the grid lines (thirds) are drawn when enabled.
 */
public class GlTouchView extends View {

    /** Asked to focus the camera at a point of this view. */
    public interface ViewHandler {
        void onFocus(int x, int y);
    }

    /** Told the zoom, 0 (none) to 1 (the most). */
    public interface ZoomListener {
        void onZoom(float value);
    }

    /**
     * How long the focus square stays after the latest focus request, in ms.
     */
    private static final int FOCUS_SHOW_MS = 800;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private ViewHandler viewHandler;
    private ZoomListener zoomListener;
    private ZoomController zoomController;
    private ZoomGestureHandler zoomGestureHandler;
    private boolean enableLine;
    private float zoom;
    private boolean scaling;
    /**
     * Negative coordinates mean no focus square is shown; onDraw checks for this.
     */
    private float focusX = -1, focusY = -1;
    private final Runnable hideFocus = () -> {
        focusX = focusY = -1;
        invalidate();
    };

    public GlTouchView(Context context) {
        this(context, null);
    }

    public GlTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(0x80FFFFFF);
        linePaint.setStrokeWidth(1.5f);
        focusPaint.setColor(Color.YELLOW);
        focusPaint.setStyle(Paint.Style.STROKE);
        focusPaint.setStrokeWidth(3f);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaling = true;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale factor is a ratio for this one event, so its excess over 1 is added:
                // zoom 0.5 and a factor of 1.1 give 0.6.
                setZoom(zoom + (detector.getScaleFactor() - 1f));
                return true;
            }
        });
    }

    public void setViewHandler(ViewHandler handler) {
        this.viewHandler = handler;
    }

    public void setZoomHandler(ZoomController controller, ZoomListener listener) {
        this.zoomController = controller;
        this.zoomListener = listener;
    }

    public void setZoomHandler(ZoomGestureHandler handler) {
        this.zoomGestureHandler = handler;
    }

    public void setEnableLine(boolean enable) {
        enableLine = enable;
        invalidate();
    }

    /** The camera switched: its zoom starts again from none. */
    public void onCameraChanged() {
        reset();
    }

    public void reset() {
        removeCallbacks(hideFocus);
        focusX = focusY = -1;
        // Skips telling the receivers when the zoom is already none.
        if (zoom != 0) {
            setZoom(0);
        }
        invalidate();
    }

    /** Focuses again at the middle of the view. */
    public void updateFocus() {
        if (getWidth() > 0 && getHeight() > 0) {
            focusAt(getWidth() / 2f, getHeight() / 2f);
        }
    }

    private void setZoom(float value) {
        // The value is clamped before it is passed on, so both receivers only ever get 0..1;
        // either of them may be unset.
        zoom = Math.max(0f, Math.min(1f, value));
        if (zoomListener != null) {
            zoomListener.onZoom(zoom);
        }
        if (zoomGestureHandler != null) {
            zoomGestureHandler.setZoom(zoom);
        }
    }

    private void focusAt(float x, float y) {
        focusX = x;
        focusY = y;
        if (viewHandler != null) {
            viewHandler.onFocus((int) x, (int) y);
        }
        // The earlier hide is cancelled, so the square stays the full time after the latest tap
        // rather than the first.
        removeCallbacks(hideFocus);
        postDelayed(hideFocus, FOCUS_SHOW_MS);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the pinch detector first, so a pinch is recorded before the release
        // below is judged.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts unpinched; returning true keeps the rest of its events
                // coming here.
                scaling = false;
                return true;
            case MotionEvent.ACTION_UP:
                // A release that ended a pinch is not also a tap, so it requests no focus.
                if (!scaling) {
                    focusAt(event.getX(), event.getY());
                    performClick();
                }
                scaling = false;
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        if (enableLine) {
            // Draws the two vertical and two horizontal lines at one and two thirds of the view.
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(w * i / 3f, 0, w * i / 3f, h, linePaint);
                canvas.drawLine(0, h * i / 3f, w, h * i / 3f, linePaint);
            }
        }
        if (focusX >= 0 && focusY >= 0) {
            // The square's side is a fifth of the shorter edge: on a 1080x1920 px view it is 216
            // px, centred on the focus point.
            float half = Math.min(w, h) / 10f;
            canvas.drawRect(focusX - half, focusY - half, focusX + half, focusY + half, focusPaint);
        }
    }
}
