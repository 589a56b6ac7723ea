package com.dalrivio.publik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The frame drawn over the player around the caption being edited: its four corners (LT, LB, RB, RT,
 * as CaptionRectUtils computes them), turned by the caption's angle. Dragging inside moves the caption
 * (reported in pixels of this view through {@link OnTouchListener#onRectChange}); a tap inside reports
 * {@link OnRectClickListener#onClick}; the corner buttons delete (LT), change the alignment (LB) and
 * edit (RB) the caption.
 */
public class CaptionDrawRect extends View {

    /** A tap on the caption: the touch's offset from the frame's left and top, in pixels. */
    public interface OnRectClickListener {
        void onClick(float textOffset, float training);
    }

    public interface OnAlignClickListener {
        void onEditClick();

        void onDeleteClick();

        /** The next alignment: 0 left, 1 centre, 2 right. */
        void onAlignClick(int align);
    }

    public interface OnTouchListener {
        void onBeginTouch();

        /** The moved frame in pixels of this view, and its angle. */
        boolean onRectChange(RectF canvasPosition, float rotationAngle);

        void onEndTouch();

        void onTouchClick();
    }

    private static final float BUTTON_RADIUS_DP = 12;

    /** Set by the editor while its edit menu is open. */
    public boolean editMode = false;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<PointF> points = new ArrayList<>();
    private final RectF showRect = new RectF();
    private final float buttonRadius;
    private float angle;
    private boolean showControl = true;
    private boolean visibleUI = true;
    private boolean canvasEditBtn = true;
    private int align = 1;
    private OnRectClickListener clickListener;
    private OnAlignClickListener alignClickListener;
    private OnTouchListener touchListener;
    private float downX, downY, lastX, lastY;
    private boolean dragging, moved;

    public CaptionDrawRect(Context context, AttributeSet attrs) {
        super(context, attrs);
        buttonRadius = BUTTON_RADIUS_DP * context.getResources().getDisplayMetrics().density;
    }

    /** Sets the paints; called once after the view is made. */
    public void init() {
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(buttonRadius / 6);
        framePaint.setColor(Color.WHITE);
        buttonPaint.setStyle(Paint.Style.FILL);
        buttonPaint.setColor(Color.rgb(0xFF, 0x98, 0x00));
    }

    /** The area (pixels of this view) the frame may stand in. */
    public void setShowRect(RectF rect) {
        showRect.set(rect);
    }

    public void setDrawRect(List<PointF> corners) {
        points.clear();
        if (corners != null) {
            points.addAll(corners);
        }
        invalidate();
    }

    /** The frame's corners (pixels of this view). */
    public List<PointF> getList() {
        return points;
    }

    /** Lets go of what it draws when the panel closes: the frame is forgotten. */
    public void recycleBitmaps() {
        points.clear();
        invalidate();
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public boolean isShowControl() {
        return showControl;
    }

    public void setShowControl(boolean showControl) {
        this.showControl = showControl;
        invalidate();
    }

    public boolean isVisibleUI() {
        return visibleUI;
    }

    public void setVisibleUI(boolean visibleUI) {
        this.visibleUI = visibleUI;
        invalidate();
    }

    /** Whether the edit button (RB corner) is shown. */
    public void setIsCanvasEditBtn(boolean show) {
        canvasEditBtn = show;
        invalidate();
    }

    public void setClickListener(OnRectClickListener listener) {
        clickListener = listener;
    }

    public void SetOnAlignClickListener(OnAlignClickListener listener) {
        alignClickListener = listener;
    }

    public void SetOnTouchListener(OnTouchListener listener) {
        touchListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!visibleUI || points.size() < 4) {
            return;
        }
        canvas.drawPath(framePath(), framePaint);
        if (showControl) {
            canvas.drawCircle(points.get(0).x, points.get(0).y, buttonRadius, buttonPaint);
            canvas.drawCircle(points.get(1).x, points.get(1).y, buttonRadius, buttonPaint);
            if (canvasEditBtn) {
                canvas.drawCircle(points.get(2).x, points.get(2).y, buttonRadius, buttonPaint);
            }
        }
    }

    private Path framePath() {
        Path path = new Path();
        path.moveTo(points.get(0).x, points.get(0).y);
        for (int i = 1; i < 4; i++) {
            path.lineTo(points.get(i).x, points.get(i).y);
        }
        path.close();
        return path;
    }

    private boolean near(PointF p, float x, float y) {
        return Math.hypot(p.x - x, p.y - y) <= buttonRadius * 1.5f;
    }

    /** The point turned back by the frame's angle about its centre, then tested against the frame. */
    private boolean inside(float x, float y) {
        RectF rect = unrotatedRect();
        double rad = Math.toRadians(-angle);
        float dx = x - rect.centerX(), dy = y - rect.centerY();
        float rx = (float) (dx * Math.cos(rad) - dy * Math.sin(rad)) + rect.centerX();
        float ry = (float) (dx * Math.sin(rad) + dy * Math.cos(rad)) + rect.centerY();
        return rect.contains(rx, ry);
    }

    /** The frame without its turn, in pixels of this view. */
    private RectF unrotatedRect() {
        float cx = 0, cy = 0;
        for (PointF p : points) {
            cx += p.x / 4;
            cy += p.y / 4;
        }
        float w = (float) Math.hypot(points.get(3).x - points.get(0).x, points.get(3).y - points.get(0).y);
        float h = (float) Math.hypot(points.get(1).x - points.get(0).x, points.get(1).y - points.get(0).y);
        return new RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!visibleUI || points.size() < 4) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (showControl && alignClickListener != null) {
                    if (near(points.get(0), x, y)) {
                        alignClickListener.onDeleteClick();
                        return true;
                    }
                    if (near(points.get(1), x, y)) {
                        align = (align + 1) % 3;
                        alignClickListener.onAlignClick(align);
                        return true;
                    }
                    if (canvasEditBtn && near(points.get(2), x, y)) {
                        alignClickListener.onEditClick();
                        return true;
                    }
                }
                dragging = inside(x, y);
                if (!dragging) {
                    return false;
                }
                moved = false;
                downX = lastX = x;
                downY = lastY = y;
                if (touchListener != null) {
                    touchListener.onBeginTouch();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return false;
                }
                float dx = x - lastX, dy = y - lastY;
                if (!moved && Math.hypot(x - downX, y - downY) < buttonRadius / 2) {
                    return true;
                }
                moved = true;
                lastX = x;
                lastY = y;
                for (PointF p : points) {
                    p.offset(dx, dy);
                }
                invalidate();
                if (touchListener != null) {
                    touchListener.onRectChange(unrotatedRect(), angle);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                if (touchListener != null) {
                    touchListener.onEndTouch();
                }
                if (!moved && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (touchListener != null) {
                        touchListener.onTouchClick();
                    }
                    if (clickListener != null) {
                        RectF rect = unrotatedRect();
                        clickListener.onClick(x - rect.left, y - rect.top);
                    }
                }
                return true;
            default:
                return dragging;
        }
    }
}
