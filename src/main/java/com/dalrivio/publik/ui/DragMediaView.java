/*
 * Holds the media's unturned rect in container pixels, plus an angle. corners() turns the four
 * corners about the rect's centre for drawing and button hits. inside() turns a touch the opposite
 * way to test it against the plain rect. ACTION_DOWN picks a mode from the buttons, the handle or
 * the body. MOVE then offsets the rect, or rebuilds it from startRect through scaleAndTurn, so
 * scaling is measured from the gesture's start rather than accumulated step by step.
 */
package com.dalrivio.publik.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.models.FlipType;

/**
 * The frame over a picture-in-picture in the preview: the media's rect (container pixels) turned by
 * its angle. One finger moves it, two fingers or the handle at its bottom right scale and turn it;
 * with the controls shown, the button at its top left deletes it (and, for a control listener, the
 * top right copies and the bottom left flips it). The touch listener hears each change and the end
 * of a touch; the rect comes back as fractions of the container (getSrcRectF).
 */
public class DragMediaView extends View {

    public interface TouchListener {
        void onRectChange();

        void onTouchUp();
    }

    public interface DragTouchListener extends TouchListener {
    }

    public interface OnDeleteListener {
        void onDelete(DragMediaView view);

        void onSelected();

        void onUnselected();
    }

    public interface OnControlListener {
        void onCopy();

        void onFlip();

        void onDelete(DragMediaView view);
    }

    /**
     * The container's width and height, read by getSrcRectF; a zero dimension is treated as 1
     * there.
     */
    private final int[] size;
    private final RectF rect = new RectF();
    private float angle;
    /**
     * Width over startWidth. Only scaleAndTurn updates it; a plain move leaves it unchanged.
     */
    private float disf = 1f;
    /**
     * At least 1, so disf never divides by zero, even for an empty rect.
     */
    private final float startWidth;
    private FlipType flipType;
    private boolean showControl;
    /**
     * When false, onTouchEvent refuses every touch and no buttons are drawn.
     */
    private boolean control = true;
    private boolean deleteButton = true;
    private boolean drawLine = true;
    private TouchListener touchListener;
    private OnDeleteListener deleteListener;
    private OnControlListener controlListener;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int radius;

    /**
     * NONE ignores moves, MOVE drags the body, ZOOM follows two fingers, HANDLE follows one finger
     * on the bottom-right corner.
     */
    private static final int NONE = 0, MOVE = 1, ZOOM = 2, HANDLE = 3;
    private int mode = NONE;
    /**
     * lastX and lastY give MOVE its step. The start values snapshot the rect, angle, spread and
     * finger angle when ZOOM or HANDLE begins.
     */
    private float lastX, lastY, startDistance, startFingerAngle, startAngle;
    private final RectF startRect = new RectF();

    /**
     * @param angle    the frame's angle (degrees)
     * @param size     the container's width and height
     * @param rect     the media's rect in the container (pixels)
     * @param flipType the media's flip
     */
    public DragMediaView(Context context, int angle, int[] size, Rect rect, FlipType flipType) {
        super(context);
        this.size = size;
        this.angle = angle;
        this.rect.set(rect);
        this.startWidth = Math.max(1, rect.width());
        this.flipType = flipType;
        radius = CoreUtils.dpToPixel(10);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(CoreUtils.dpToPixel(1.5f));
        framePaint.setColor(Color.WHITE);
        buttonPaint.setColor(Color.WHITE);
        markPaint.setColor(Color.DKGRAY);
        markPaint.setStrokeWidth(CoreUtils.dpToPixel(1.5f));
    }

    public void setTouchListener(TouchListener listener) {
        touchListener = listener;
    }

    public void setDelListener(OnDeleteListener listener) {
        deleteListener = listener;
    }

    /**
     * Shares its name with the other setter; which one runs depends on the argument's declared
     * type. A control listener also makes the copy and flip buttons draw and respond.
     */
    public void setDelListener(OnControlListener listener) {
        controlListener = listener;
    }

    /** Shows the buttons at the corners. */
    public void setShowControl(boolean show) {
        showControl = show;
        invalidate();
    }

    /** Whether touches move and turn the frame. */
    public void setControl(boolean control) {
        this.control = control;
        invalidate();
    }

    /** Whether the delete button shows with the controls. */
    public void setCDeleBtn(boolean show) {
        deleteButton = show;
        invalidate();
    }

    /** Whether the frame's outline is drawn. */
    public void setDrawLine(boolean draw) {
        drawLine = draw;
        invalidate();
    }

    /** The rect as fractions of the container (unturned). */
    public RectF getSrcRectF() {
        // Example: a left edge of 90 in a 360-wide container gives 0.25. The angle is not applied.
        float w = Math.max(1, size[0]);
        float h = Math.max(1, size[1]);
        return new RectF(rect.left / w, rect.top / h, rect.right / w, rect.bottom / h);
    }

    /** The frame's centre in container pixels. */
    public Point getCenter() {
        return new Point(Math.round(rect.centerX()), Math.round(rect.centerY()));
    }

    public int getRotateAngle() {
        return Math.round(angle);
    }

    public void setAngle(int angle) {
        this.angle = angle;
        invalidate();
    }

    public FlipType getFlipType() {
        return flipType;
    }

    public void setFlipType(FlipType flipType) {
        this.flipType = flipType;
        invalidate();
    }

    /** The frame's width against its width when made. */
    public float getDisf() {
        return disf;
    }

    /**
     * Drops every listener so later touches and deletes reach nobody; the rect and angle stay.
     */
    public void recycle() {
        touchListener = null;
        deleteListener = null;
        controlListener = null;
    }

    private float[] corners() {
        // Corner order is LT, RT, RB, LB. The pairs at 0, 2, 4 and 6 are the delete, copy, handle
        // and flip corners used by onDraw and onTouchEvent.
        float[] c = {rect.left, rect.top, rect.right, rect.top, rect.right, rect.bottom, rect.left, rect.bottom};
        Matrix m = new Matrix();
        // The turn is about the rect's own centre, so moving the rect never changes its angle.
        m.setRotate(angle, rect.centerX(), rect.centerY());
        m.mapPoints(c);
        return c;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float[] c = corners();
        if (drawLine) {
            for (int i = 0; i < 4; i++) {
                int j = (i + 1) % 4;
                canvas.drawLine(c[i * 2], c[i * 2 + 1], c[j * 2], c[j * 2 + 1], framePaint);
            }
        }
        if (showControl && control) {
            for (int i = 0; i < 4; i++) {
                // Skips the delete corner without deleteButton, and the copy and flip corners
                // without a control listener. The handle corner is always drawn here.
                if (i == 0 && !deleteButton || (i == 1 || i == 3) && controlListener == null) {
                    continue;
                }
                canvas.drawCircle(c[i * 2], c[i * 2 + 1], radius, buttonPaint);
                // A dark dot inside each white button marks it.
                canvas.drawCircle(c[i * 2], c[i * 2 + 1], radius / 3f, markPaint);
            }
        }
    }

    private static boolean near(float x, float y, float px, float py, float r) {
        return Math.hypot(x - px, y - py) <= r;
    }

    private boolean inside(float x, float y) {
        float[] p = {x, y};
        Matrix m = new Matrix();
        // Turning the touch back by the frame's angle lets a plain rect.contains test the turned
        // frame.
        m.setRotate(-angle, rect.centerX(), rect.centerY());
        m.mapPoints(p);
        return rect.contains(p[0], p[1]);
    }

    /**
     * When both listeners are set, both hear the same delete.
     */
    private void delete() {
        if (deleteListener != null) {
            deleteListener.onDelete(this);
        }
        if (controlListener != null) {
            controlListener.onDelete(this);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!control) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                lastX = x;
                lastY = y;
                // Each new touch starts with no mode, so a touch outside every target leaves the
                // view unselected.
                mode = NONE;
                float[] c = corners();
                // The hit radius is twice the drawn radius.
                float r = radius * 2f;
                if (showControl) {
                    // Buttons are tested in the order delete, copy, flip, handle. Where they
                    // overlap on a small frame, the first match wins.
                    if (deleteButton && near(x, y, c[0], c[1], r)) {
                        delete();
                        return true;
                    }
                    if (controlListener != null && near(x, y, c[2], c[3], r)) {
                        controlListener.onCopy();
                        return true;
                    }
                    if (controlListener != null && near(x, y, c[6], c[7], r)) {
                        controlListener.onFlip();
                        return true;
                    }
                    if (near(x, y, c[4], c[5], r)) {
                        mode = HANDLE;
                        startRect.set(rect);
                        startAngle = angle;
                        // The handle scales and turns about the rect's centre, using the finger's
                        // distance ratio and its angle change around that point.
                        startDistance = (float) Math.hypot(x - rect.centerX(), y - rect.centerY());
                        startFingerAngle = (float) Math.toDegrees(Math.atan2(y - rect.centerY(), x - rect.centerX()));
                    }
                }
                // Only a touch inside the turned frame starts a drag; a handle touch keeps HANDLE
                // even if it lies outside.
                if (mode == NONE && inside(x, y)) {
                    mode = MOVE;
                }
                if (deleteListener != null) {
                    if (mode != NONE) {
                        deleteListener.onSelected();
                    } else {
                        deleteListener.onUnselected();
                    }
                }
                // Returning false for NONE refuses the gesture, so this view gets no later events
                // of it and no onTouchUp.
                return mode != NONE;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts ZOOM; a third finger neither restarts nor changes
                // it.
                if (event.getPointerCount() == 2) {
                    mode = ZOOM;
                    startRect.set(rect);
                    startAngle = angle;
                    // Clamped to 1 so the scale division in MOVE stays finite when both fingers
                    // start on one point.
                    startDistance = Math.max(1, (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0)));
                    startFingerAngle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                if (mode == MOVE) {
                    // Moves by the step since the last event; the angle stays as it is.
                    rect.offset(x - lastX, y - lastY);
                } else if (mode == HANDLE) {
                    float cx = startRect.centerX(), cy = startRect.centerY();
                    // Example: the finger starts at 0 degrees and 100px from the centre and is now
                    // at 90 degrees and 150px, giving a turn of 90 and a scale of 1.5.
                    float turn = (float) Math.toDegrees(Math.atan2(y - cy, x - cx)) - startFingerAngle;
                    // A start exactly on the centre gives distance 0; the scale then stays 1
                    // instead of dividing by zero.
                    scaleAndTurn(startDistance <= 0 ? 1 : (float) Math.hypot(x - cx, y - cy) / startDistance, turn);
                } else if (mode == ZOOM && event.getPointerCount() >= 2) {
                    float d = (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
                    float a = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
                    // Example: fingers moving from 200px apart to 100px halve the size; turning
                    // the pair turns the frame by the same angle.
                    scaleAndTurn(d / startDistance, a - startFingerAngle);
                } else {
                    // A move with no usable mode, NONE or ZOOM with one finger left, changes
                    // nothing and fires no callback.
                    return true;
                }
                // Updated after every handled move, so the next MOVE step is measured from here.
                lastX = x;
                lastY = y;
                invalidate();
                if (touchListener != null) {
                    touchListener.onRectChange();
                }
                return true;
            }
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting a finger ends the zoom. The remaining finger drags nothing until a new
                // touch starts.
                if (mode == ZOOM) {
                    mode = NONE;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // onTouchUp fires at the end of every touch this view accepted, including taps on
                // the buttons and touches that changed nothing.
                mode = NONE;
                if (touchListener != null) {
                    touchListener.onTouchUp();
                }
                return true;
            default:
                return false;
        }
    }

    private void scaleAndTurn(float scale, float turn) {
        // Size is startRect times the scale about its centre, so the centre never shifts while
        // scaling.
        float w = startRect.width() * scale / 2;
        float h = startRect.height() * scale / 2;
        rect.set(startRect.centerX() - w, startRect.centerY() - h, startRect.centerX() + w, startRect.centerY() + h);
        // Java's % keeps the sign, so the angle stays between -360 and 360. Example: 350 plus a
        // turn of 30 gives 20, while -10 minus 355 gives -5.
        angle = (startAngle + turn) % 360;
        // Example: media 200px wide when made and now 300px wide gives disf 1.5.
        disf = rect.width() / startWidth;
    }
}
