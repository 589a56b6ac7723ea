package com.dalrivio.publik.ui;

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

import com.vecore.models.FlipType;

/**
 * The frame of a picture in picture over the preview (the view fills its container): one finger
 * inside it moves it, the handle at its bottom right turns and scales it about its centre. Its
 * buttons: delete at the top left, and for an {@link OnControlListener} copy at the top right and
 * flip at the bottom left. {@link #getSrcRectF()} is the frame (before its turn) as a part 0..1 of the
 * container, {@link #getRotateAngle()} its turn in degrees.
 */
public class DragMediaView extends View {

    public interface OnDeleteListener {
        void onDelete(DragMediaView view);

        default void onSelected() {
        }

        default void onUnselected() {
        }
    }

    /** The delete, copy and flip buttons. */
    public interface OnControlListener extends OnDeleteListener {
        void onCopy();

        void onFlip();
    }

    /** Told while the frame moves, turns or scales, and when the finger lifts. */
    public interface TouchListener {
        void onRectChange();

        void onTouchUp();
    }

    public interface DragTouchListener extends TouchListener {
    }

    private static final int NONE = 0, MOVE = 1, TRANSFORM = 2, DELETE = 3, COPY = 4, FLIP = 5;

    private final RectF rect = new RectF();
    private final float initialWidth;
    private final int containerWidth, containerHeight;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float buttonRadius;
    private float angle;
    private FlipType flipType;
    private boolean showControl = true;
    private boolean control = true;
    private boolean deleteButton = true;
    private boolean drawLine = true;
    private OnDeleteListener deleteListener;
    private TouchListener touchListener;
    private int mode = NONE;
    private float lastX, lastY;
    private float startDistance, startAngle, startWidth, startHeight, startRotate;

    /**
     * @param angle         the frame's turn in degrees
     * @param containerSize the container's width and height
     * @param rect          the frame in the container's pixels
     */
    public DragMediaView(Context context, int angle, int[] containerSize, Rect rect, FlipType flipType) {
        super(context);
        this.angle = angle;
        this.containerWidth = Math.max(1, containerSize[0]);
        this.containerHeight = Math.max(1, containerSize[1]);
        this.rect.set(rect);
        this.initialWidth = Math.max(1, rect.width());
        this.flipType = flipType;
        float density = context.getResources().getDisplayMetrics().density;
        buttonRadius = 12 * density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
    }

    public void setShowControl(boolean show) {
        showControl = show;
        invalidate();
    }

    /** Whether the frame takes touches. */
    public void setControl(boolean control) {
        this.control = control;
    }

    /** Whether the delete button shows. */
    public void setCDeleBtn(boolean show) {
        deleteButton = show;
        invalidate();
    }

    public void setDrawLine(boolean draw) {
        drawLine = draw;
        invalidate();
    }

    public void setDelListener(OnDeleteListener listener) {
        deleteListener = listener;
    }

    public void setTouchListener(TouchListener listener) {
        touchListener = listener;
    }

    /** The frame as a part 0..1 of the container, before its turn. */
    public RectF getSrcRectF() {
        return new RectF(rect.left / containerWidth, rect.top / containerHeight,
                rect.right / containerWidth, rect.bottom / containerHeight);
    }

    public Point getCenter() {
        return new Point(Math.round(rect.centerX()), Math.round(rect.centerY()));
    }

    public int getRotateAngle() {
        return Math.round(angle);
    }

    /** Turns the frame to match a media's show angle (the frame turns the opposite way). */
    public void setAngle(int mediaAngle) {
        angle = -mediaAngle;
        invalidate();
    }

    /** The frame's width over its first width. */
    public float getDisf() {
        return rect.width() / initialWidth;
    }

    public FlipType getFlipType() {
        return flipType;
    }

    public void setFlipType(FlipType flipType) {
        this.flipType = flipType;
    }

    public void recycle() {
        deleteListener = null;
        touchListener = null;
    }

    /** The point in the frame's own (unturned) coordinates. */
    private float[] unrotate(float x, float y) {
        Matrix m = new Matrix();
        m.setRotate(-angle, rect.centerX(), rect.centerY());
        float[] p = {x, y};
        m.mapPoints(p);
        return p;
    }

    private boolean near(float[] p, float x, float y) {
        return Math.hypot(p[0] - x, p[1] - y) <= buttonRadius * 1.5f;
    }

    private int hit(float x, float y) {
        float[] p = unrotate(x, y);
        if (showControl) {
            if (deleteButton && deleteListener != null && near(p, rect.left, rect.top)) {
                return DELETE;
            }
            if (deleteListener instanceof OnControlListener && near(p, rect.right, rect.top)) {
                return COPY;
            }
            if (deleteListener instanceof OnControlListener && near(p, rect.left, rect.bottom)) {
                return FLIP;
            }
            if (near(p, rect.right, rect.bottom)) {
                return TRANSFORM;
            }
        }
        return rect.contains(p[0], p[1]) ? MOVE : NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!control) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = hit(x, y);
                if (mode == NONE) {
                    return false;
                }
                lastX = x;
                lastY = y;
                startDistance = (float) Math.hypot(x - rect.centerX(), y - rect.centerY());
                startAngle = (float) Math.toDegrees(Math.atan2(y - rect.centerY(), x - rect.centerX()));
                startWidth = rect.width();
                startHeight = rect.height();
                startRotate = angle;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    rect.offset(x - lastX, y - lastY);
                } else if (mode == TRANSFORM && startDistance > 0) {
                    float scale = (float) Math.hypot(x - rect.centerX(), y - rect.centerY()) / startDistance;
                    float cx = rect.centerX(), cy = rect.centerY();
                    rect.set(cx - startWidth * scale / 2, cy - startHeight * scale / 2,
                            cx + startWidth * scale / 2, cy + startHeight * scale / 2);
                    float now = (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
                    angle = startRotate + now - startAngle;
                } else {
                    return true;
                }
                lastX = x;
                lastY = y;
                invalidate();
                if (touchListener != null) {
                    touchListener.onRectChange();
                }
                return true;
            case MotionEvent.ACTION_UP:
                int pressed = mode;
                mode = NONE;
                if (pressed >= DELETE && hit(x, y) == pressed && deleteListener != null) {
                    if (pressed == DELETE) {
                        deleteListener.onDelete(this);
                    } else if (pressed == COPY) {
                        ((OnControlListener) deleteListener).onCopy();
                    } else {
                        ((OnControlListener) deleteListener).onFlip();
                    }
                }
                if (touchListener != null) {
                    touchListener.onTouchUp();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                if (touchListener != null) {
                    touchListener.onTouchUp();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.rotate(angle, rect.centerX(), rect.centerY());
        if (drawLine) {
            canvas.drawRect(rect, linePaint);
        }
        if (showControl) {
            if (deleteButton && deleteListener != null) {
                drawButton(canvas, rect.left, rect.top, Color.RED, "X");
            }
            if (deleteListener instanceof OnControlListener) {
                drawButton(canvas, rect.right, rect.top, Color.BLUE, "C");
                drawButton(canvas, rect.left, rect.bottom, 0xFF008800, "F");
            }
            drawButton(canvas, rect.right, rect.bottom, Color.DKGRAY, "R");
        }
        canvas.restore();
    }

    private void drawButton(Canvas canvas, float x, float y, int color, String label) {
        buttonPaint.setColor(color);
        canvas.drawCircle(x, y, buttonRadius, buttonPaint);
        canvas.drawText(label, x, y - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
