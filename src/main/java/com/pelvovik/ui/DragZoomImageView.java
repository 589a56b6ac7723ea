/*
 * Shows one picture so that it keeps covering the view, storing the turned picture's scale and
 * top-left place in scale, transX and transY. frame() sets these once per size or picture, and
 * zoomBy, the one-finger drag in onTouchEvent, getClip and onDraw all call it first, so nothing
 * moves or draws until the view has a size and a bitmap. onSizeChanged and setDefaultMatrix clear
 * framed, so the next frame() centres the picture again. Drags and zooms end in clamp so no gap
 * opens at an edge. onDraw applies place and scale, then the mirror and turn about the picture's
 * centre, cuts the result by the outline path and the shape mask, and adds shadow and frame.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * A splice cell's picture: it fills the cell (cropped to cover it), is moved with one finger and
 * zoomed with two, turned by multiples of 90 degrees and mirrored; the cell's outline (and a shape
 * image, if any) cuts it. A tap is a click. The selected cell shows a frame, a dimmed one a shadow.
 */
public class DragZoomImageView extends View {

    /** Told when a finger goes down on the picture, moves it, and is lifted. */
    public interface Callback {
        void onTouchBegin();

        void onTouchMove();

        void onTouchUp();
    }

    /**
     * Upper bound of the zoom, as a multiple of the cover scale: with a cover scale of 0.5 the
     * scale stops at 2.5.
     */
    private static final float MAX_ZOOM = 5f;

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Drawn over the picture's layer with DST_IN, so only the picture pixels under opaque parts of
     * the shape remain.
     */
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Distance in px a finger must travel from where it went down before the touch counts as a
     * move and no longer as a tap.
     */
    private final int touchSlop;

    private Bitmap bitmap;
    private Bitmap shape;
    private List<PointF> outline = new ArrayList<>();
    /**
     * Always 0, 90, 180 or 270, because every setter passes it through normalize.
     */
    private float angle;
    private boolean mirrorH;
    private boolean mirrorV;
    private boolean checked;
    private boolean shadowMode;
    private Callback callback;

    /** The turned picture's scale and the place of its top-left corner in the view (px). */
    private float scale;
    private float transX;
    private float transY;
    /**
     * False until frame() has set scale and place for the current size and picture.
     */
    private boolean framed;

    /**
     * Last finger position, for each drag step; downX and downY keep where the gesture started,
     * for the slop test.
     */
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    /**
     * Set once the gesture passes the slop or a pinch is in progress; a gesture that never sets it
     * ends in a click.
     */
    private boolean moved;

    public DragZoomImageView(Context context) {
        this(context, null);
    }

    public DragZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // DST_IN keeps the destination, the picture layer, only where the source, the shape, has
        // alpha.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.parseColor("#FFFE6A3C"));
        // 3 dp turned into px, so the frame looks the same on every screen density.
        framePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        shadowPaint.setColor(0x88000000);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each scale step multiplies the scale about the fingers' centre; zoomBy limits it
                // and keeps the picture covering the view.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        // Lets performClick reach click listeners; onTouchEvent turns a tap into that click.
        setClickable(true);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** The cell's outline, as fractions of the view, clockwise; empty for the whole view. */
    public void setPointFList(List<PointF> points) {
        // Copied, so adding to or removing from the caller's list later does not change the
        // outline; null counts as no outline.
        outline = points == null ? new ArrayList<>() : new ArrayList<>(points);
        invalidate();
    }

    /** The picture, turned by angle degrees, cut by shape (null for none); it is framed anew. */
    public void setBitmap(Bitmap bitmap, int angle, Bitmap shape) {
        this.bitmap = bitmap;
        this.angle = normalize(angle);
        this.shape = shape;
        setDefaultMatrix();
    }

    /** Frames the picture to cover the view, centred. */
    public void setDefaultMatrix() {
        // Clearing framed makes frame() recompute the cover scale and centring; without a size it
        // does nothing yet, and onDraw frames the picture later.
        framed = false;
        frame();
        invalidate();
    }

    public float getRotateAngle() {
        return angle;
    }

    /** Turns the picture to angle degrees (a multiple of 90) and frames it anew. */
    public void setRotateAngle(float angle) {
        this.angle = normalize(angle);
        setDefaultMatrix();
    }

    public void onMirrorH(boolean mirror) {
        mirrorH = mirror;
        invalidate();
    }

    public boolean getMirrorH() {
        return mirrorH;
    }

    public void onMirrorV(boolean mirror) {
        mirrorV = mirror;
        invalidate();
    }

    public boolean getMirrorV() {
        return mirrorV;
    }

    public void setCheckBox(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setShadowMode(boolean shadow) {
        shadowMode = shadow;
        invalidate();
    }

    /**
     * The part of the turned picture the view shows, as fractions of it; null without a picture
     * or before the view has a size.
     */
    public RectF getClip() {
        // frame() is false before the view has a size, so a caller before layout gets null.
        if (bitmap == null || !frame()) {
            return null;
        }
        float w = pictureWidth() * scale;
        float h = pictureHeight() * scale;
        // View 100x100, picture 200x100 framed at scale 1 with transX -50: the clip is (50/200, 0,
        // 150/200, 1) = (0.25, 0, 0.75, 1).
        RectF clip = new RectF(-transX / w, -transY / h, (getWidth() - transX) / w, (getHeight() - transY) / h);
        // Trims the fractions to 0..1 should any edge of the view lie outside the picture.
        clip.intersect(0, 0, 1, 1);
        return clip;
    }

    /** The view's picture matrix (scale and place of the turned picture), as Matrix values. */
    public float[] getMatrixValue() {
        // Holds only scale and place; the turn and the mirroring are read from getRotateAngle and
        // the mirror getters.
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(transX, transY);
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    private static float normalize(float angle) {
        // Rounds to the nearest multiple of 90 and wraps into 0..359: -90 gives -90 % 360 = -90,
        // then +360 = 270; 450 gives 90.
        float a = Math.round(angle / 90f) * 90f % 360;
        return a < 0 ? a + 360 : a;
    }

    /**
     * A quarter turn swaps the picture's width and height, which pictureWidth and pictureHeight
     * follow.
     */
    private boolean turned() {
        return angle == 90 || angle == 270;
    }

    private float pictureWidth() {
        return turned() ? bitmap.getHeight() : bitmap.getWidth();
    }

    private float pictureHeight() {
        return turned() ? bitmap.getWidth() : bitmap.getHeight();
    }

    private float coverScale() {
        // The larger ratio fills both sides: view 100x100, picture 200x100 gives max(0.5, 1) = 1,
        // so the height fits and the width overflows.
        return Math.max(getWidth() / pictureWidth(), getHeight() / pictureHeight());
    }

    /** Frames the picture once the view has a size; false while it cannot. */
    private boolean frame() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        if (!framed) {
            scale = coverScale();
            // Centres the overflow: width 200 at scale 1 in a 100 px view gives transX = -50, half
            // of the excess cut off each side.
            transX = (getWidth() - pictureWidth() * scale) / 2;
            transY = (getHeight() - pictureHeight() * scale) / 2;
            framed = true;
        }
        return true;
    }

    /** Keeps the picture covering the view. */
    private void clamp() {
        float w = pictureWidth() * scale;
        float h = pictureHeight() * scale;
        // transX stays between getWidth() - w, where the right edges meet, and 0, where the left
        // edges meet, so no empty band shows.
        transX = Math.min(0, Math.max(getWidth() - w, transX));
        transY = Math.min(0, Math.max(getHeight() - h, transY));
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (!frame()) {
            return;
        }
        float min = coverScale();
        // Keeps the scale between the cover scale and MAX_ZOOM times it, so a pinch cannot shrink
        // the picture below covering the view.
        float next = Math.max(min, Math.min(min * MAX_ZOOM, scale * factor));
        float applied = next / scale;
        // Moves the top-left so the picture point under the focus stays put: focus 50, transX 0,
        // applied 2 gives transX = 50 - 50 * 2 = -50.
        transX = focusX - (focusX - transX) * applied;
        transY = focusY - (focusY - transY) * applied;
        scale = next;
        clamp();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size needs a new cover scale and centring; the next frame() redoes them, which
        // drops any zoom or drag.
        framed = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || bitmap == null) {
            // Without a picture, or when disabled, touches are handled as for a plain View.
            return super.onTouchEvent(event);
        }
        // The detector sees every event first, so isInProgress is current in the cases below.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                moved = false;
                if (callback != null) {
                    callback.onTouchBegin();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                if (!moved && (scaleDetector.isInProgress() || Math.hypot(x - downX, y - downY) > touchSlop)) {
                    moved = true;
                }
                // Only one-finger moves drag; during a pinch the detector's onScale moves the
                // picture instead.
                if (moved && event.getPointerCount() == 1 && !scaleDetector.isInProgress() && frame()) {
                    transX += x - lastX;
                    transY += y - lastY;
                    clamp();
                    invalidate();
                }
                if (moved && callback != null) {
                    callback.onTouchMove();
                }
                // Updated even when not dragging, so the first drag step after the slop is the
                // last small step, not the whole way from the down point.
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen goes on from where it is.
                int rest = event.getActionIndex() == 0 ? 1 : 0;
                // getX() reads pointer index 0; taking the remaining finger's position here keeps
                // the next move from jumping the picture.
                lastX = event.getX(rest);
                lastY = event.getY(rest);
                break;
            case MotionEvent.ACTION_UP:
                if (callback != null) {
                    callback.onTouchUp();
                }
                if (!moved) {
                    // Only a touch that stayed within the slop and never pinched becomes a click.
                    performClick();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Ends the touch for the callback but never clicks.
                if (callback != null) {
                    callback.onTouchUp();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Saved so the outline clip is dropped before the frame is drawn; the frame is thus never
        // cut by the outline.
        int saved = canvas.save();
        // Fewer than three points enclose no area, so the whole view is used.
        if (outline.size() >= 3) {
            Path path = new Path();
            for (int i = 0; i < outline.size(); i++) {
                PointF p = outline.get(i);
                if (i == 0) {
                    // Fractions become px by the current size, so the outline follows the view's
                    // size.
                    path.moveTo(p.x * getWidth(), p.y * getHeight());
                } else {
                    path.lineTo(p.x * getWidth(), p.y * getHeight());
                }
            }
            path.close();
            canvas.clipPath(path);
        }
        // The shape needs its own layer so that DST_IN cuts only the picture drawn into it, not
        // what lies under the view; -1 marks no layer.
        int layer = shape != null ? canvas.saveLayer(0, 0, getWidth(), getHeight(), null) : -1;
        if (bitmap != null && !bitmap.isRecycled() && frame()) {
            canvas.save();
            // Read from the last call up: the bitmap is centred on the origin, turned, mirrored,
            // moved so the turned picture's top-left is at 0,0, then scaled and placed at transX,
            // transY.
            canvas.translate(transX, transY);
            canvas.scale(scale, scale);
            float pw = pictureWidth();
            float ph = pictureHeight();
            canvas.translate(pw / 2, ph / 2);
            canvas.scale(mirrorH ? -1 : 1, mirrorV ? -1 : 1);
            canvas.rotate(angle);
            canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, bitmapPaint);
            canvas.restore();
        }
        if (layer != -1) {
            // The shape is stretched over the whole view, whatever its own size.
            canvas.drawBitmap(shape, new Rect(0, 0, shape.getWidth(), shape.getHeight()), new RectF(0, 0, getWidth(), getHeight()), maskPaint);
            // Restoring the layer composites the cut picture onto the canvas.
            canvas.restoreToCount(layer);
        }
        if (shadowMode) {
            // Still inside the outline clip, so the shadow dims only the outlined area.
            canvas.drawRect(0, 0, getWidth(), getHeight(), shadowPaint);
        }
        canvas.restoreToCount(saved);
        if (checked) {
            // Inset by half the stroke so the whole stroke lies inside the view.
            float half = framePaint.getStrokeWidth() / 2;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, framePaint);
        }
    }
}
