/*
 * Keeps one list of points per channel and edits the chosen channel's list in place as touches
 * arrive. A down either picks a channel in the dots strip or grabs or inserts a point, a move
 * drags that point, and a lift or cancel hands the listener a copy. channel and dragged carry
 * state between those events. Points are 0..1 fractions, turned into pixels through a square area
 * laid out below the dots strip.
 */
package com.pelvovik.model.toning;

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
 * The tone curves: brightness (yellow), red, green and blue, chosen by the dots along the top. A
 * curve's points run from (0, 0) to (1, 1) (input along, output up); a tap adds a point, a drag
 * moves one (the end points keep their input). The channel's colour and its points go to the
 * listener once a finger lifts.
 */
public class ToningCurveView extends View {

    /** Told a channel's colour and its curve points after a change. */
    public interface ToningCurveColorLinstener {
        void onColor(int color, ArrayList<PointF> points);
    }

    /**
     * Index order matches the curves array and restoreData's arguments: 0 brightness, 1 red, 2
     * green, 3 blue.
     */
    static final int[] CHANNEL_COLORS = {0xffffff00, 0xffff0000, 0xff00ff00, 0xff0000ff};

    /**
     * Touch edits keep each list ordered by input: a new point is inserted by its x, and a dragged
     * inner point is held between its neighbours. restoreData keeps the order it is given.
     */
    @SuppressWarnings("unchecked")
    private final ArrayList<PointF>[] curves = new ArrayList[CHANNEL_COLORS.length];
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF area = new RectF();
    private final float density;
    private int channel;
    /**
     * Index of the point being moved in the current channel's list, or -1 when no point is held.
     */
    private int dragged = -1;
    private ToningCurveColorLinstener listener;

    public ToningCurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        gridPaint.setColor(0x33FFFFFF);
        gridPaint.setStrokeWidth(density);
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setStrokeWidth(2 * density);
        for (int i = 0; i < curves.length; i++) {
            curves[i] = straight();
        }
    }

    /**
     * A new list each time, so the channels never share one.
     */
    private static ArrayList<PointF> straight() {
        ArrayList<PointF> list = new ArrayList<>();
        list.add(new PointF(0, 0));
        list.add(new PointF(1, 1));
        return list;
    }

    public void setToningCurveColorLinstener(ToningCurveColorLinstener listener) {
        this.listener = listener;
    }

    /** Every curve back to straight. */
    public void onReset() {
        // The listener isn't told, and the chosen channel stays.
        for (int i = 0; i < curves.length; i++) {
            curves[i] = straight();
        }
        invalidate();
    }

    /** The curves of brightness, red, green and blue; null or short ones are straight. */
    public void restoreData(List<PointF> bright, List<PointF> red, List<PointF> green, List<PointF> blue) {
        List<?>[] given = {bright, red, green, blue};
        for (int i = 0; i < curves.length; i++) {
            ArrayList<PointF> list = new ArrayList<>();
            if (given[i] != null) {
                for (Object o : given[i]) {
                    PointF p = (PointF) o;
                    // Points are copied, so later drags don't change the caller's objects.
                    list.add(new PointF(p.x, p.y));
                }
            }
            // A null, empty or one-point list gives the straight curve.
            curves[i] = list.size() >= 2 ? list : straight();
        }
        invalidate();
    }

    /** Lays the curve area out anew for the view's size and goes back to the brightness curve. */
    public void setBgRect() {
        channel = 0;
        layoutArea();
        invalidate();
    }

    private float dotsHeight() {
        return 28 * density;
    }

    private void layoutArea() {
        float pad = 8 * density;
        // Example: at density 1 a 400 by 500 view has pad 8, so the side is min(384, 456) = 384
        // and the area is 8, 36, 392, 420.
        float side = Math.min(getWidth() - 2 * pad, getHeight() - dotsHeight() - 2 * pad);
        float left = (getWidth() - side) / 2;
        area.set(left, dotsHeight() + pad, left + side, dotsHeight() + pad + side);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutArea();
    }

    private float px(float x) {
        return area.left + x * area.width();
    }

    /**
     * Output grows upward: with that area, y 0.5 maps to 420 - 192 = 228.
     */
    private float py(float y) {
        return area.bottom - y * area.height();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before layout, or with no room left, the area is empty and touches go to the default
        // handling.
        if (!isEnabled() || area.isEmpty()) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        ArrayList<PointF> curve = curves[channel];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = -1;
                if (y < dotsHeight()) {
                    // The width is cut into four equal cells: x 250 on a 400-wide view is cell 2,
                    // green. The clamp covers touches past either edge.
                    int picked = (int) (x / (getWidth() / (float) CHANNEL_COLORS.length));
                    channel = Math.max(0, Math.min(CHANNEL_COLORS.length - 1, picked));
                    invalidate();
                    return true;
                }
                // Clamped so a touch outside the area still lands on its edge.
                float fx = Math.max(0, Math.min(1, (x - area.left) / area.width()));
                float fy = Math.max(0, Math.min(1, (area.bottom - y) / area.height()));
                for (int i = 0; i < curve.size(); i++) {
                    PointF p = curve.get(i);
                    // The first point in list order within 16dp wins, so overlapping points favour
                    // the lower index.
                    if (Math.hypot(px(p.x) - x, py(p.y) - y) <= 16 * density) {
                        dragged = i;
                        break;
                    }
                }
                if (dragged == -1) {
                    // Starts after the first point and never passes the last, so new points always
                    // fall between the ends. With x 0, 0.5, 1 and fx 0.7, the insert goes at index
                    // 2.
                    int insertAt = 1;
                    while (insertAt < curve.size() - 1 && curve.get(insertAt).x < fx) {
                        insertAt++;
                    }
                    curve.add(insertAt, new PointF(fx, fy));
                    dragged = insertAt;
                }
                // Keeps the parent from taking over the gesture, so moves and the lift keep
                // reaching this view.
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged != -1) {
                    PointF p = curve.get(dragged);
                    float nx = (x - area.left) / area.width();
                    if (dragged == 0 || dragged == curve.size() - 1) {
                        nx = p.x;
                    } else {
                        // Inner points stay 0.01 from each neighbour: between 0.3 and 0.6 the
                        // input is held to 0.31..0.59.
                        nx = Math.max(curve.get(dragged - 1).x + 0.01f, Math.min(curve.get(dragged + 1).x - 0.01f, nx));
                    }
                    p.set(nx, Math.max(0, Math.min(1, (area.bottom - y) / area.height())));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A channel pick leaves dragged at -1, so the listener hears only of point edits.
                // A cancel counts as a lift.
                if (dragged != -1 && listener != null) {
                    ArrayList<PointF> copy = new ArrayList<>();
                    for (PointF p : curve) {
                        copy.add(new PointF(p.x, p.y));
                    }
                    listener.onColor(CHANNEL_COLORS[channel], copy);
                }
                dragged = -1;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Covers a draw that comes before onSizeChanged has laid the area out.
        if (area.isEmpty()) {
            layoutArea();
        }
        float cell = getWidth() / (float) CHANNEL_COLORS.length;
        for (int i = 0; i < CHANNEL_COLORS.length; i++) {
            dotPaint.setColor(CHANNEL_COLORS[i]);
            // The chosen channel's dot is drawn larger, 9dp against 6dp.
            float r = (i == channel ? 9 : 6) * density;
            canvas.drawCircle(cell * i + cell / 2, dotsHeight() / 2, r, dotPaint);
        }
        // Five lines each way split the area into a 4 by 4 grid.
        for (int i = 0; i <= 4; i++) {
            float gx = area.left + area.width() * i / 4;
            float gy = area.top + area.height() * i / 4;
            canvas.drawLine(gx, area.top, gx, area.bottom, gridPaint);
            canvas.drawLine(area.left, gy, area.right, gy, gridPaint);
        }
        ArrayList<PointF> curve = curves[channel];
        curvePaint.setColor(CHANNEL_COLORS[channel]);
        dotPaint.setColor(Color.WHITE);
        Path path = new Path();
        for (int i = 0; i < curve.size(); i++) {
            PointF p = curve.get(i);
            if (i == 0) {
                path.moveTo(px(p.x), py(p.y));
            } else {
                path.lineTo(px(p.x), py(p.y));
            }
        }
        canvas.drawPath(path, curvePaint);
        for (PointF p : curve) {
            canvas.drawCircle(px(p.x), py(p.y), 5 * density, dotPaint);
        }
    }
}
