/*
 * An on-screen editing overlay for one bound Layer: when selected it draws a dashed frame with
 * crop, rotate, move and filter handles, and turns finger gestures into changes of a shared
 * LayerPositionInfo. All geometry lives in a 600-unit-wide editor space; onDraw scales the canvas
 * by width/600 and onTouchEvent divides touch coordinates by the same factor. On ACTION_DOWN the
 * touched control sets the gesture mode and the transform is cloned, so each ACTION_MOVE
 * recomputes from that snapshot, mutates the bound transform and pushes it into the Layer through
 * applyToLayer. Taps on the layer body or the filter icon queue a TimedAction that runs on
 * ACTION_UP only if no move came after the 200 ms window.
 */
package com.dalmeren.story;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.dalmeren.moments.LayerPositionInfo;
import com.lansosdk.box.Layer;
import com.valnero.animation.R;
import com.valnero.animation.utils.PointUtils;
import com.valnero.animation.widget.material.DrawUnit;
import com.valnero.animation.widget.material.TouchView;

/**
 * The hit tests read the handle rects that drawControls stores, so handles respond only after a
 * selected draw has happened.
 */
public class LayerTouchView extends TouchView {
    /**
     * Layer that applyToLayer writes size, position, crop and rotation into on every move step.
     */
    Layer layer;

    LayerEditListener listener;
    /**
     * Held by reference from bindLayer and changed in place during gestures, so the caller's
     * LayerPositionInfo sees every edit.
     */
    LayerPositionInfo transform;
    /**
     * Gesture modes picked on ACTION_DOWN; ACTION_MOVE branches on them and does nothing for
     * modeNone or modeClose.
     */
    private int modeNone = -1;
    private int modeDrag = 0;
    private int modeRotate = 1;
    private int modeMove = 2;
    private int modeCropLeft = 3;
    private int modeCropTop = 4;
    private int modeCropRight = 5;
    private int modeCropBottom = 6;
    private int modeClose = 7;
    /**
     * Current gesture mode, reset to modeNone at the start of each touch.
     */
    private int mode = -1;
    /**
     * Touch-down point in editor units; move offsets are measured from it, not from the previous
     * event.
     */
    private float downX, downY;
    /**
     * Clone of transform taken on ACTION_DOWN, so each move step starts from the gesture's
     * starting state instead of piling up deltas.
     */
    private LayerPositionInfo startTransform;


    public LayerTouchView(Context context) {
        super(context);
    }

    public LayerTouchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LayerTouchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Remembers when a tap action was queued so ACTION_MOVE can drop it once the gesture has run
     * longer than 200 ms.
     */
    public abstract class TimedAction {
        private long time;

        public TimedAction(long time) {
            this.time = time;
        }

        public long getTime() {
            return time;
        }

        abstract public void execute();
    }

    /**
     * Selection is applied here on ACTION_UP rather than on touch-down, so a press that turns into
     * a longer drag does not select the layer.
     */
    class LayerSelectAction extends TimedAction {

        public LayerSelectAction(long time) {
            super(time);
        }

        @Override
        public void execute() {
            // Sets the outer view's selected flag, then redraws so the controls appear, then tells
            // the listener.
            selected = true;
            postInvalidate();
            if (LayerTouchView.this.listener != null) {
                LayerTouchView.this.listener.onSelectionChanged(LayerTouchView.this, selected);
            }
        }
    }

    /**
     * Queued by a tap on the filter icon; on release it hands the current transform and layer to
     * the listener.
     */
    class LayerApplyAction extends TimedAction {

        public LayerApplyAction(long time) {
            super(time);
        }

        @Override
        public void execute() {
            if (LayerTouchView.this.listener != null) {
                LayerTouchView.this.listener.onLayerChanged(LayerTouchView.this.transform, LayerTouchView.this.layer);
            }
        }
    }

    /**
     * At most one queued tap action; cleared on each ACTION_DOWN and after it runs or expires.
     */
    private TimedAction pendingAction;

    /**
     * Callbacks to the owner: onLayerChanged from a filter-icon tap, onSelectionChanged when a tap
     * selects the layer.
     */
    public interface LayerEditListener {
        void onLayerChanged(LayerPositionInfo info, Layer layer);

        void onSelectionChanged(LayerTouchView view, boolean selected);
    }

    /**
     * Control rects in the unrotated editor frame, rebuilt on every selected draw and read back by
     * the hit tests.
     */
    private RectF rotateIconRect;
    private RectF moveIconRect;
    private RectF leftHandleRect, rightHandleRect, topHandleRect, bottomHandleRect;
    private RectF filterIconRect;
    /**
     * Icon bitmaps, each decoded from resources on first draw and reused afterwards.
     */
    private Bitmap rotateBitmap, moveBitmap, horizontalBitmap, verticalBitmap, filterBitmap;

    /**
     * Draws in the canvas already scaled to editor units and rotated about the layer centre, so
     * every rect here is axis-aligned in the layer's own frame.
     */
    private void drawControls(Canvas canvas, RectF layerArea) {

        Paint p = new Paint();
        p.setColor(Color.parseColor("#FD4274"));
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(2);
        DashPathEffect pathEffect = new DashPathEffect(new float[]{8f, 8f}, 0f);
        p.setPathEffect(pathEffect);
        RectF region = new RectF();
        region.left = layerArea.left;
        region.top = layerArea.top;
        region.right = layerArea.right;
        region.bottom = layerArea.bottom;
        canvas.drawRect(region, p);

        // Rotate icon is a handleSize square centred on the bottom-right corner; with handleSize
        // 40 and corner (400,300) it spans (380,280)–(420,320).
        if (rotateBitmap == null) {
            rotateBitmap = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.sticker_rorate_ico);
        }
        rotateIconRect = new RectF(layerArea.right - handleSize / 2, layerArea.bottom - handleSize / 2, layerArea.right + handleSize / 2, layerArea.bottom + handleSize / 2);
        canvas.drawBitmap(rotateBitmap, new Rect(0, 0, rotateBitmap.getWidth(), rotateBitmap.getHeight()), rotateIconRect, null);

        if (moveBitmap == null) {
            moveBitmap = BitmapFactory.decodeResource(this.getContext().getResources(), com.dalmeren.ui.R.drawable.move);
        }

        // The move icon is an 80-unit square inset 20 from the top-right corner; if that would
        // cross the left or bottom edge, it becomes a square of the smaller side centred in the
        // area.
        if (layerArea.right - 20 - handleSize * 2 < layerArea.left || layerArea.top + handleSize * 2 + 20 > layerArea.bottom) {
            float w = layerArea.width() < layerArea.height() ? layerArea.width() : layerArea.height();
            moveIconRect = new RectF(layerArea.centerX() - w / 2, layerArea.centerY() - w / 2, layerArea.centerX() + w / 2, layerArea.centerY() + w / 2);
        } else
            moveIconRect = new RectF(layerArea.right - 20 - handleSize * 2, layerArea.top + 20, layerArea.right - 20, layerArea.top + handleSize * 2 + 20);

        canvas.drawBitmap(moveBitmap, new Rect(0, 0, moveBitmap.getWidth(), moveBitmap.getHeight()), moveIconRect, null);

        if (horizontalBitmap == null) {
            horizontalBitmap = BitmapFactory.decodeResource(this.getContext().getResources(), com.dalmeren.ui.R.drawable.arrow_left_right_circle_fill);
        }
        // Left and right crop handles sit on the centres of the side edges, top and bottom handles
        // on the centres of the top and bottom edges, each half inside the frame.
        leftHandleRect = new RectF(layerArea.left - handleSize / 2, layerArea.centerY() - handleSize / 2, layerArea.left + handleSize / 2, layerArea.centerY() + handleSize / 2);
        canvas.drawBitmap(horizontalBitmap, new Rect(0, 0, horizontalBitmap.getWidth(), horizontalBitmap.getHeight()), leftHandleRect, null);

        rightHandleRect = new RectF(layerArea.right - handleSize / 2, layerArea.centerY() - handleSize / 2, layerArea.right + handleSize / 2, layerArea.centerY() + handleSize / 2);
        canvas.drawBitmap(horizontalBitmap, new Rect(0, 0, horizontalBitmap.getWidth(), horizontalBitmap.getHeight()), rightHandleRect, null);

        if (verticalBitmap == null) {
            verticalBitmap = BitmapFactory.decodeResource(this.getContext().getResources(), com.dalmeren.ui.R.drawable.arrow_up_down_circle_fill);
        }
        topHandleRect = new RectF(layerArea.centerX() - handleSize / 2, layerArea.top - handleSize / 2, layerArea.centerX() + handleSize / 2, layerArea.top + handleSize / 2);
        canvas.drawBitmap(verticalBitmap, new Rect(0, 0, verticalBitmap.getWidth(), verticalBitmap.getHeight()), topHandleRect, null);

        bottomHandleRect = new RectF(layerArea.centerX() - handleSize / 2, layerArea.bottom - handleSize / 2, layerArea.centerX() + handleSize / 2, layerArea.bottom + handleSize / 2);
        canvas.drawBitmap(verticalBitmap, new Rect(0, 0, verticalBitmap.getWidth(), verticalBitmap.getHeight()), bottomHandleRect, null);

        if (filterBitmap == null) {
            filterBitmap = BitmapFactory.decodeResource(this.getContext().getResources(), com.dalmeren.ui.R.drawable.icon_filter);
        }
        // Filter icon sits 5 units left of the move icon, the same size; for area
        // (100,100)–(400,300) the move icon is (300,120)–(380,200) and the filter icon
        // (215,120)–(295,200).
        filterIconRect = new RectF(moveIconRect.left - 5 - handleSize * 2, moveIconRect.top, moveIconRect.left - 5, moveIconRect.top + handleSize * 2);
        // Falls back to the centred square if it crosses the left or bottom edge, so in small
        // areas it lands on the same spot as the move icon, and the move icon wins the hit test
        // because it is checked first.
        if (filterIconRect.left < layerArea.left || filterIconRect.bottom > layerArea.bottom) {
            float w = layerArea.width() < layerArea.height() ? layerArea.width() : layerArea.height();
            filterIconRect = new RectF(layerArea.centerX() - w / 2, layerArea.centerY() - w / 2, layerArea.centerX() + w / 2, layerArea.centerY() + w / 2);
        }
        canvas.drawBitmap(filterBitmap, new Rect(0, 0, filterBitmap.getWidth(), filterBitmap.getHeight()), filterIconRect, null);
    }

    /**
     * Turns on anti-aliasing and bitmap filtering for the scaled, rotated icon draws.
     */
    private DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Handle size in editor units; it also sets the smallest crop width (one handleSize) and the
     * smallest scaled side (two handleSizes).
     */
    private int handleSize = 40;
    /**
     * Touch handling also reads this flag: handle hit tests fail while it is false.
     */
    boolean selected = false;

    // Maps the visible (cropped) area back to the full, uncropped layer rect in view pixels.
    private RectF mapCropToRect(RectF cropPercent, RectF targetRect) {
        // r holds the left crop fraction, l the right, b the top and t the bottom, so r - l and b
        // - t are the negated crop width and height and must not be zero.
        float r = cropPercent.left, l = cropPercent.right, b = cropPercent.top, t = cropPercent.bottom;
        // The container area is in editor units; multiplying by width/600 gives view pixels.
        float targetL = getWidth() * targetRect.left / 600f;
        float targetT = getWidth() * targetRect.top / 600f;
        float targetR = getWidth() * targetRect.right / 600f;
        float targetB = getWidth() * targetRect.bottom / 600f;
        float targetW = targetR - targetL;
        float targetH = targetB - targetT;
        // x0 = -left/cropWidth and x1 = (1-left)/cropWidth; with crop 0.25–0.75 and a visible span
        // of 100–200 px this gives x0 = -0.5 and x1 = 1.5, so the full rect runs 50–250 px.
        float x0 = r / (r - l);
        float y0 = b / (b - t);
        float x1 = (r - 1) / (r - l);
        float y1 = (b - 1) / (b - t);
        return new RectF(targetL + x0 * targetW, targetT + y0 * targetH,
                targetL + x1 * targetW, targetT + y1 * targetH);
    }

    /**
     * Returns the visible (cropped) layer rect in editor units, or null before bindLayer supplies
     * a transform.
     */
    private RectF getLayerArea() {
        if (transform == null) return null;
        return transform.getContainerArea();
    }

    private float getLayerRotation() {
        if (transform == null) return 0;
        return transform.getRotation();
    }

    /**
     * Pushes a transform into the layer: the layer is sized to the full uncropped rect, placed and
     * rotated, and its visible rect is set from the crop fractions so only the area shown in the
     * editor stays visible.
     */
    private void applyToLayer(LayerPositionInfo info, Layer targetLayer) {
        RectF area = info.getContainerArea();
        RectF percent = info.getCropPercent();
        RectF rect = mapCropToRect(percent, area);
        // Size is the full image size in view pixels, not the size of the visible area.
        targetLayer.setScaledValue(rect.width(), rect.height());
        // Centre of the visible area in view pixels; the layer turns about its own centre, which
        // after an asymmetric crop is not this point.
        float cx = area.centerX() * getWidth() / 600f;
        float cy = area.centerY() * getWidth() / 600f;
        double rotationRadian = info.getRotation() * Math.PI / 180f;
        // Turning the full-rect centre about the visible-area centre by the layer's rotation keeps
        // the visible area in place on screen at any angle.
        Point p = PointUtils.rotate(new Point((int) rect.centerX(), (int) rect.centerY()), new Point((int) cx, (int) cy), rotationRadian);
        targetLayer.setPosition(p.x, p.y);
        // Argument order is left, right, top, bottom, unlike RectF's left, top, right, bottom.
        targetLayer.setVisibleRect(percent.left, percent.right, percent.top, percent.bottom);
        targetLayer.setRotation(info.getRotation());

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Unselected layers draw nothing beyond the superclass drawing.
        if (!selected) return;
        if (layer != null && transform != null) {
            canvas.setDrawFilter(drawFilter);
            // Maps 600 editor units to the canvas width so the stored rects can be drawn
            // unconverted.
            float scale = canvas.getWidth() / 600f;
            canvas.save();
            canvas.scale(scale, scale);
            {
                RectF layerArea = getLayerArea();
                // Rotating about the area centre makes the frame and handles follow the rotated
                // layer; canvas.restore undoes both scale and rotation.
                canvas.rotate(getLayerRotation(), layerArea.centerX(), layerArea.centerY());
                //draw layer boundary
                drawControls(canvas, layerArea);
                //draw highlight line
                drawCloseLine(canvas);
            }
            canvas.restore();
        }
    }

    /**
     * Hit test for the body: the touch point is turned by minus the rotation about the area
     * centre, then compared strictly against the unrotated area.
     */
    private boolean isLayerTouched(float x, float y) {
        RectF area = getLayerArea();
        if (area == null) {
            return false;
        }
        float rotation = getLayerRotation();
        double rotationRadian = rotation * Math.PI / 180f;
        // Point holds ints, so coordinates are truncated toward zero before the rotation.
        Point p = new Point((int) x, (int) y);
        Point p1 = PointUtils.rotate(p, new Point((int) area.centerX(), (int) area.centerY()), -rotationRadian);
        if (p1.x < area.right && p1.x > area.left && p1.y < area.bottom && p1.y > area.top) {
            return true;
        }
        return false;
    }

    private boolean isLeftHandleTouched(float x, float y) {
        if (!selected) return false;
        if (leftHandleRect == null && transform != null) return false;
        float rotationAngle = getLayerRotation();
        RectF area = getLayerArea();
        if (area == null) return false;
        double rotationRadian = rotationAngle * Math.PI / 180f;
        Point p = new Point((int) x, (int) y);
        Point p1 = PointUtils.rotate(p, new Point((int) area.centerX(), (int) area.centerY()), -rotationRadian);
        // Each side of the handle is widened by handleSize/2, so a 40-unit handle takes taps over
        // an 80-unit square centred on it.
        if (p1.x < leftHandleRect.right + handleSize / 2 && p1.x > leftHandleRect.left - handleSize / 2 && p1.y < leftHandleRect.bottom + handleSize / 2 && p1.y > leftHandleRect.top - handleSize / 2) {
            return true;
        }
        return false;
    }

    /**
     * Same widened test as the crop handles, about the bottom-right corner icon.
     */
    private boolean isRotateIconTouched(float x, float y) {
        if (!selected) return false;
        if (rotateIconRect == null && transform != null) return false;
        float rotationAngle = getLayerRotation();
        RectF area = getLayerArea();
        if (area == null) return false;
        double rotationRadian = rotationAngle * Math.PI / 180f;
        Point p = new Point((int) x, (int) y);
        Point p1 = PointUtils.rotate(p, new Point((int) area.centerX(), (int) area.centerY()), -rotationRadian);
        if (p1.x < rotateIconRect.right + handleSize / 2 && p1.x > rotateIconRect.left - handleSize / 2 && p1.y < rotateIconRect.bottom + handleSize / 2 && p1.y > rotateIconRect.top - handleSize / 2) {
            return true;
        }
        return false;
    }

    /**
     * Move and filter icons are tested without widening, only inside their drawn rects.
     */
    private boolean isMoveIconTouched(float x, float y) {
        if (!selected) return false;
        if (rotateIconRect == null && transform != null) return false;
        float rotationAngle = getLayerRotation();
        RectF area = getLayerArea();
        if (area == null) return false;
        double rotationRadian = rotationAngle * Math.PI / 180f;
        Point p = new Point((int) x, (int) y);
        Point p1 = PointUtils.rotate(p, new Point((int) area.centerX(), (int) area.centerY()), -rotationRadian);
        if (p1.x < moveIconRect.right && p1.x > moveIconRect.left && p1.y < moveIconRect.bottom && p1.y > moveIconRect.top) {
            return true;
        }
        return false;
    }

    private boolean isFilterIconTouched(float x, float y) {
        if (!selected) return false;
        if (filterIconRect == null && transform != null) return false;
        float rotationAngle = getLayerRotation();
        RectF area = getLayerArea();
        if (area == null) return false;
        double rotationRadian = rotationAngle * Math.PI / 180f;
        Point p = new Point((int) x, (int) y);
        Point p1 = PointUtils.rotate(p, new Point((int) area.centerX(), (int) area.centerY()), -rotationRadian);
        if (p1.x < filterIconRect.right && p1.x > filterIconRect.left && p1.y < filterIconRect.bottom && p1.y > filterIconRect.top) {
            return true;
        }
        return false;
    }

    private boolean isRightHandleTouched(float x, float y) {
        if (!selected) return false;
        if (rightHandleRect == null && transform != null) return false;
        float rotationAngle = getLayerRotation();
        RectF area = getLayerArea();
        if (area == null) return false;
        double rotationRadian = rotationAngle * Math.PI / 180f;
        Point p = new Point((int) x, (int) y);
        Point p1 = PointUtils.rotate(p, new Point((int) area.centerX(), (int) area.centerY()), -rotationRadian);
        if (p1.x < rightHandleRect.right + handleSize / 2 && p1.x > rightHandleRect.left - handleSize / 2 && p1.y < rightHandleRect.bottom + handleSize / 2 && p1.y > rightHandleRect.top - handleSize / 2) {
            return true;
        }
        return false;
    }

    private boolean isTopHandleTouched(float x, float y) {
        if (!selected) return false;
        if (topHandleRect == null && transform != null) return false;
        float rotationAngle = getLayerRotation();
        RectF area = getLayerArea();
        if (area == null) return false;
        double rotationRadian = rotationAngle * Math.PI / 180f;
        Point p = new Point((int) x, (int) y);
        Point p1 = PointUtils.rotate(p, new Point((int) area.centerX(), (int) area.centerY()), -rotationRadian);
        if (p1.x < topHandleRect.right + handleSize / 2 && p1.x > topHandleRect.left - handleSize / 2 && p1.y < topHandleRect.bottom + handleSize / 2 && p1.y > topHandleRect.top - handleSize / 2) {
            return true;
        }
        return false;
    }

    private boolean isBottomHandleTouched(float x, float y) {
        if (!selected) return false;
        if (bottomHandleRect == null && transform != null) return false;
        float rotationAngle = getLayerRotation();
        RectF area = getLayerArea();
        if (area == null) return false;
        double rotationRadian = rotationAngle * Math.PI / 180f;
        Point p = new Point((int) x, (int) y);
        Point p1 = PointUtils.rotate(p, new Point((int) area.centerX(), (int) area.centerY()), -rotationRadian);
        if (p1.x < bottomHandleRect.right + handleSize / 2 && p1.x > bottomHandleRect.left - handleSize / 2 && p1.y < bottomHandleRect.bottom + handleSize / 2 && p1.y > bottomHandleRect.top - handleSize / 2) {
            return true;
        }
        return false;
    }

    /**
     * Angle in degrees of the touch-down point about the layer centre, the zero point for rotation
     * gestures.
     */
    private float startAngle;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A locked view or one without a bound transform does not consume touches.
        if (isLocked()) {
            return false;
        }
        if (transform == null) {
            return false;
        }
        int action = event.getAction();
        final float x = event.getX(), y = event.getY();
        // Converts view pixels to editor units; on a 1200-px view a touch at x = 600 becomes 300.
        float editorScale = getWidth() / 600f;
        float actualX = x / editorScale, actualY = y / editorScale;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mode = modeNone;
                pendingAction = null;
                downX = actualX;
                downY = actualY;
                // The snapshot must come before the hit tests so every later move in this gesture
                // starts from the same state.
                startTransform = transform.clone();
                // Order sets priority where controls overlap: edge handles, then rotate, move,
                // filter, then the layer body; the first match sets the mode and consumes the
                // event.
                if (isLeftHandleTouched(actualX, actualY)) {
                    mode = modeCropLeft;
                    return true;
                }
                if (isTopHandleTouched(actualX, actualY)) {
                    mode = modeCropTop;
                    return true;
                }
                if (isRightHandleTouched(actualX, actualY)) {
                    mode = modeCropRight;
                    return true;
                }
                if (isBottomHandleTouched(actualX, actualY)) {
                    mode = modeCropBottom;
                    return true;
                }
                if (isRotateIconTouched(actualX, actualY)) {
                    mode = modeRotate;
                    RectF layerArea = getLayerArea();
                    // computeDegree's result is converted from radians to degrees here and in the
                    // move branch, so both angles share units.
                    this.startAngle = (float) (PointUtils.computeDegree(actualX, actualY, layerArea.centerX(), layerArea.centerY()) * 180 / Math.PI);
                    return true;
                }
                if (isMoveIconTouched(actualX, actualY)) {
                    mode = modeMove;
                    return true;
                }
                // Filter tap sets modeClose, which moves ignore, and queues an apply that fires on
                // release within 200 ms.
                if (isFilterIconTouched(actualX, actualY)) {
                    mode = modeClose;
                    pendingAction = new LayerApplyAction(System.currentTimeMillis());
                    return true;
                }

                // Body touches follow the selection state at touch-down: an unselected layer only
                // queues a select, and a selected one starts a drag.
                boolean oldSelect = selected;
                boolean touched = isLayerTouched(actualX, actualY);
                if (touched) {
                    if (touched != oldSelect) {
                        pendingAction = new LayerSelectAction(System.currentTimeMillis());
                    }
                    // Assigning true here changes nothing, since oldSelect is true.
                    if (oldSelect) {
                        selected = true;
                        mode = modeDrag;
                    }
                    postInvalidate();
                    return true;
                } else {
                    mode = modeNone;
                    selected = false;
                    postInvalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A queued action still present here means the press was released within 200 ms
                // and counts as a tap.
                if (pendingAction != null) {
                    pendingAction.execute();
                    pendingAction = null;
                }
                // Release also clears the guide line drawn by drawCloseLine and triggers a redraw.
                clearClosingLine();
                postInvalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // a pending tap action is dropped once the gesture lasts longer than 200 ms
                if (pendingAction != null && System.currentTimeMillis() - pendingAction.getTime() > 200) {
                    pendingAction = null;
                }
                // Offsets are in editor units and screen axes; the branches that need the layer's
                // axes turn them by minus the start rotation.
                float offsetX = actualX - downX;
                float offsetY = actualY - downY;
                if (mode == modeRotate) {
                    RectF layerArea = getLayerArea();
                    // New angle is the start rotation plus the turn of the finger about the
                    // centre; with start rotation 30, start angle 45 and current angle 110 it is
                    // 95, which the snap below turns to 90.
                    float rotation = (float) (PointUtils.computeDegree(actualX, actualY, layerArea.centerX(), layerArea.centerY()) * 180 / Math.PI) - startAngle + startTransform.getRotation();
                    // One wrap step brings the value into 0–360 when it starts at most one turn
                    // outside.
                    if (rotation < 0) rotation += 360;
                    if (rotation > 360) rotation -= 360;
                    // Within 5 degrees of a multiple of 90 the angle snaps to it, so square
                    // orientations are easy to hit.
                    if (Math.abs(rotation) < 5) rotation = 0;
                    else if (Math.abs(rotation - 90) < 5) {
                        rotation = 90;
                    } else if (Math.abs(rotation - 180) < 5) {
                        rotation = 180f;
                    } else if (Math.abs(rotation - 270) < 5) {
                        rotation = 270f;
                    } else if (Math.abs(rotation - 360) < 5) {
                        rotation = 360;
                    }
                    transform.setRotation(rotation);
                    RectF area = startTransform.getContainerArea();

                    // Scale is the finger's distance from the centre over the touch-down distance,
                    // applied to the starting area so scaling does not compound between events.
                    double scale = Math.sqrt((actualX - layerArea.centerX()) * (actualX - layerArea.centerX()) + (actualY - layerArea.centerY()) * (actualY - layerArea.centerY())) / Math.sqrt((downX - layerArea.centerX()) * (downX - layerArea.centerX()) + (downY - layerArea.centerY()) * (downY - layerArea.centerY()));
                    // Keeps both sides at least 2 × handleSize; for a 200×100 area and scale 0.5
                    // the height clamp lifts scale to 0.8, giving 160×80. The second clamp can
                    // only raise scale.
                    if (area.width() * scale < handleSize * 2) {
                        scale = handleSize * 2 / area.width();
                    }
                    if (area.height() * scale < handleSize * 2) {
                        scale = handleSize * 2 / area.height();
                    }
                    // Scaling about the starting centre leaves the centre fixed, so getLayerArea's
                    // centre stays valid as the rotation pivot.
                    RectF newArea = new RectF(area.centerX() - (float) (area.width() * scale / 2), area.centerY() - (float) (area.height() * scale / 2), area.centerX() + (float) (area.width() * scale / 2), area.centerY() + (float) (area.height() * scale / 2));
                    transform.setContainerArea(newArea);

                    applyToLayer(transform, layer);
                } else if (mode == modeCropLeft) {
                    // Turns the screen drag into the layer's unrotated frame so the handle follows
                    // the finger along the layer's own x axis.
                    double rotationRadian = startTransform.getRotation() * Math.PI / 180f;
                    Point p = PointUtils.rotate(new Point((int) offsetX, (int) offsetY), new Point(0, 0), -rotationRadian);
                    RectF percent = startTransform.getCropPercent();
                    RectF area = startTransform.getContainerArea();
                    // Editor units become image fractions via the crop-width to area-width ratio;
                    // a 60-unit drag on a 300-unit area showing crop 0–1 moves the left edge by
                    // 0.2.
                    float cropOffset = percent.width() * 1 * p.x / area.width();
                    float newCropLeft = percent.left + cropOffset;
                    if (newCropLeft < 0) newCropLeft = 0;
                    // Edge is handleSize as an image fraction, keeping at least 40 editor units
                    // between the left and right crop edges.
                    float edge = handleSize * percent.width() / area.width();
                    if (newCropLeft > percent.right - edge) {
                        newCropLeft = percent.right - edge;
                    }
                    // Moving the area's left edge by the same amount in editor units keeps the
                    // image still on screen: in the example the crop left goes to 0.2 and the area
                    // from 100–400 to 160–400.
                    float areaOffset = (newCropLeft - percent.left) * area.width() / percent.width();
                    transform.setCropPercent(new RectF(newCropLeft, percent.top, percent.right, percent.bottom));
                    RectF newArea = new RectF(area.left + areaOffset, area.top, area.right, area.bottom);
                    transform.setContainerArea(newArea);
                    applyToLayer(transform, layer);
                } else if (mode == modeCropTop) {
                    double rotationRadian = startTransform.getRotation() * Math.PI / 180f;
                    Point p = PointUtils.rotate(new Point((int) offsetX, (int) offsetY), new Point(0, 0), -rotationRadian);
                    RectF percent = startTransform.getCropPercent();
                    RectF area = startTransform.getContainerArea();
                    float cropOffset = percent.height() * 1 * p.y / area.height();
                    float newCrop = percent.top + cropOffset;
                    if (newCrop < 0) newCrop = 0;
                    float edge = handleSize * percent.height() / area.height();
                    if (newCrop > percent.bottom - edge) {
                        newCrop = percent.bottom - edge;
                    }
                    float areaOffset = (newCrop - percent.top) * area.height() / percent.height();
                    transform.setCropPercent(new RectF(percent.left, newCrop, percent.right, percent.bottom));
                    RectF newArea = new RectF(area.left, area.top + areaOffset, area.right, area.bottom);
                    transform.setContainerArea(newArea);
                    applyToLayer(transform, layer);
                } else if (mode == modeCropRight) {
                    double rotationRadian = startTransform.getRotation() * Math.PI / 180f;
                    Point p = PointUtils.rotate(new Point((int) offsetX, (int) offsetY), new Point(0, 0), -rotationRadian);
                    RectF percent = startTransform.getCropPercent();
                    RectF area = startTransform.getContainerArea();
                    float cropOffset = percent.width() * 1 * p.x / area.width();
                    float newCrop = percent.right + cropOffset;
                    if (newCrop > 1) newCrop = 1;
                    float edge = handleSize * percent.width() / area.width();
                    if (newCrop < percent.left + edge) {
                        newCrop = percent.left + edge;
                    }
                    float areaOffset = (newCrop - percent.right) * area.width() / percent.width();
                    transform.setCropPercent(new RectF(percent.left, percent.top, newCrop, percent.bottom));
                    RectF newArea = new RectF(area.left, area.top, area.right + areaOffset, area.bottom);
                    transform.setContainerArea(newArea);
                    applyToLayer(transform, layer);
                } else if (mode == modeCropBottom) {
                    double rotationRadian = startTransform.getRotation() * Math.PI / 180f;
                    Point p = PointUtils.rotate(new Point((int) offsetX, (int) offsetY), new Point(0, 0), -rotationRadian);
                    RectF percent = startTransform.getCropPercent();
                    RectF area = startTransform.getContainerArea();
                    float cropOffset = percent.height() * 1 * p.y / area.height();
                    float newCrop = percent.bottom + cropOffset;
                    if (newCrop > 1) newCrop = 1;
                    float edge = handleSize * percent.height() / area.height();
                    if (newCrop < percent.top + edge) {
                        newCrop = percent.top + edge;
                    }
                    float areaOffset = (newCrop - percent.bottom) * area.height() / percent.height();
                    transform.setCropPercent(new RectF(percent.left, percent.top, percent.right, newCrop));
                    RectF newArea = new RectF(area.left, area.top, area.right, area.bottom + areaOffset);
                    transform.setContainerArea(newArea);
                    applyToLayer(transform, layer);
                } else if (mode == modeDrag) {
                    double rotationRadian = startTransform.getRotation() * Math.PI / 180f;
                    Point p = PointUtils.rotate(new Point((int) offsetX, (int) offsetY), new Point(0, 0), -rotationRadian);
                    RectF percent = startTransform.getCropPercent();
                    RectF area = startTransform.getContainerArea();
                    // Offsets are negated so the crop window moves opposite to the finger and the
                    // image content appears to follow it.
                    float cropOffsetX = percent.width() * -1 * p.x / area.width();
                    float cropOffsetY = percent.height() * -1 * p.y / area.height();
                    float newCropLeft = percent.left + cropOffsetX;
                    float newCropRight = percent.right + cropOffsetX;
                    float newCropTop = percent.top + cropOffsetY;
                    float newCropBottom = percent.bottom + cropOffsetY;
                    // At a border the window is shifted to touch it while keeping its width or
                    // height: a crop of 0.1–0.6 pushed past 0 becomes 0–0.5.
                    if (newCropLeft < 0) {
                        newCropRight = percent.right + (0 - percent.left);
                        newCropLeft = 0;
                    }
                    if (newCropTop < 0) {
                        newCropBottom = percent.bottom + (0 - percent.top);
                        newCropTop = 0;
                    }
                    if (newCropRight > 1) {
                        newCropLeft = percent.left - (percent.right - 1);
                        newCropRight = 1;
                    }
                    if (newCropBottom > 1) {
                        newCropTop = percent.top - (percent.bottom - 1);
                        newCropBottom = 1;
                    }
                    transform.setCropPercent(new RectF(newCropLeft, newCropTop, newCropRight, newCropBottom));
                    applyToLayer(transform, layer);
                } else if (mode == modeMove) {
                    RectF area = startTransform.getContainerArea();
                    // The raw finger offset goes through computeOffsetWhenClose, and the two
                    // values it returns are used as the x and y shift.
                    float[] p = computeOffsetWhenClose(area, offsetX, offsetY);
                    RectF newArea = new RectF(area.left + p[0], area.top + p[1], area.right + p[0], area.bottom + p[1]);
                    transform.setContainerArea(newArea);
                    applyToLayer(transform, layer);
                }
                postInvalidate();
                break;
        }
        // Events not consumed earlier, including every ACTION_UP and ACTION_MOVE, return the
        // superclass result.
        return super.onTouchEvent(event);
    }

    /**
     * Unlike a tap selection, clearing here does not call the listener.
     */
    @Override
    public void clearSelect() {
        selected = false;
        postInvalidate();
    }

    /**
     * Returns null because this view edits a Layer rather than a DrawUnit.
     */
    @Override
    public DrawUnit getSelectedDrawUnit() {
        return null;
    }

    /**
     * Binding does not call applyToLayer, so the layer keeps its current state until the first
     * gesture edits it.
     */
    public void bindLayer(Layer targetLayer, LayerPositionInfo info, LayerEditListener listener) {
        this.layer = targetLayer;
        this.transform = info;
        this.listener = listener;
        postInvalidate();
    }
}
