package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelvovik.model.SpeedCurveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A clip's speed curve: its points (time as a fraction of the clip, speed 0.1x to 10x on a log
 * scale, 1x in the middle) joined by lines, and the playhead. A point is dragged up and down (and
 * along, between its neighbours; the end points keep their time); elsewhere a drag moves the
 * playhead. addOrDelete adds a point at the playhead, or takes away the one there.
 */
public class SpeedCurveView extends View {

    /** What the curve tells its panel. */
    public interface OnSpeedCurveListener {
        /** The points after a change. */
        void onChange(ArrayList<SpeedCurveInfo> curveInfoList);

        void onDown();

        void onUp();

        /** The speed of the point being dragged. */
        void onSpeed(float speed);

        /** 1: a point can be added at the playhead, 2: the one there can be taken away, 0: neither. */
        void onClickStatus(int status);

        /** The playhead dragged to f (a fraction of the clip). */
        void onProgress(float f);
    }

    private static final float MIN_SPEED = 0.1f;
    private static final float MAX_SPEED = 10f;
    /** How near (a fraction of the clip) the playhead must be to a point to take it. */
    private static final float NEAR = 0.03f;

    private final ArrayList<SpeedCurveInfo> points = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint headPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private float progress;
    private int dragged = -1;
    private boolean draggingHead;
    private OnSpeedCurveListener listener;

    public SpeedCurveView(Context context) {
        this(context, null);
    }

    public SpeedCurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 7 * density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setColor(Color.parseColor("#FFFE6A3C"));
        pointPaint.setColor(Color.WHITE);
        gridPaint.setColor(0x33FFFFFF);
        gridPaint.setStrokeWidth(density);
        headPaint.setColor(Color.WHITE);
        headPaint.setStrokeWidth(2 * density);
        initPoint(null);
    }

    public void setListener(OnSpeedCurveListener listener) {
        this.listener = listener;
    }

    /** The curve's points; none gives a flat 1x curve. */
    public void initPoint(List<SpeedCurveInfo> list) {
        points.clear();
        if (list != null) {
            points.addAll(list);
        }
        if (points.size() < 2) {
            points.clear();
            points.add(new SpeedCurveInfo(0, 1));
            points.add(new SpeedCurveInfo(1, 1));
        }
        invalidate();
        notifyStatus();
    }

    /** Puts the playhead at f (a fraction of the clip). */
    public void setProgress(float f) {
        progress = Math.max(0, Math.min(1, f));
        invalidate();
        notifyStatus();
    }

    /** Adds a point at the playhead (on the curve), or takes away the inner point there. */
    public void addOrDelete() {
        int status = status();
        if (status == 2) {
            points.remove(nearest(progress));
        } else if (status == 1) {
            int insertAt = 1;
            while (insertAt < points.size() && points.get(insertAt).getTime() < progress) {
                insertAt++;
            }
            points.add(insertAt, new SpeedCurveInfo(progress, speedAt(progress)));
        } else {
            return;
        }
        invalidate();
        notifyStatus();
        if (listener != null) {
            listener.onChange(new ArrayList<>(points));
        }
    }

    /** The curve's speed at time f, between the points around it (on the log scale). */
    private float speedAt(float f) {
        for (int i = 1; i < points.size(); i++) {
            SpeedCurveInfo a = points.get(i - 1);
            SpeedCurveInfo b = points.get(i);
            if (f <= b.getTime()) {
                float span = b.getTime() - a.getTime();
                float t = span <= 0 ? 0 : (f - a.getTime()) / span;
                double log = Math.log10(a.getSpeed()) * (1 - t) + Math.log10(b.getSpeed()) * t;
                return (float) Math.pow(10, log);
            }
        }
        return points.get(points.size() - 1).getSpeed();
    }

    private int nearest(float f) {
        int best = -1;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < points.size(); i++) {
            float d = Math.abs(points.get(i).getTime() - f);
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        return bestDistance <= NEAR ? best : -1;
    }

    private int status() {
        int index = nearest(progress);
        if (index == -1) {
            return 1;
        }
        return index == 0 || index == points.size() - 1 ? 0 : 2;
    }

    private void notifyStatus() {
        if (listener != null) {
            listener.onClickStatus(status());
        }
    }

    private float pad() {
        return radius * 1.5f;
    }

    private float xOf(float time) {
        return pad() + time * (getWidth() - 2 * pad());
    }

    private float timeOf(float x) {
        return Math.max(0, Math.min(1, (x - pad()) / Math.max(1, getWidth() - 2 * pad())));
    }

    private float yOf(float speed) {
        float half = getHeight() / 2f - pad();
        return getHeight() / 2f - (float) Math.log10(speed) * half;
    }

    private float speedOf(float y) {
        float half = Math.max(1, getHeight() / 2f - pad());
        float speed = (float) Math.pow(10, (getHeight() / 2f - y) / half);
        return Math.max(MIN_SPEED, Math.min(MAX_SPEED, speed));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = -1;
                for (int i = 0; i < points.size(); i++) {
                    SpeedCurveInfo p = points.get(i);
                    if (Math.hypot(xOf(p.getTime()) - x, yOf(p.getSpeed()) - y) <= radius * 2) {
                        dragged = i;
                        break;
                    }
                }
                draggingHead = dragged == -1;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onDown();
                }
                if (draggingHead) {
                    moveHead(x);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged != -1) {
                    float time = points.get(dragged).getTime();
                    if (dragged > 0 && dragged < points.size() - 1) {
                        float low = points.get(dragged - 1).getTime() + NEAR;
                        float high = points.get(dragged + 1).getTime() - NEAR;
                        time = Math.max(low, Math.min(high, timeOf(x)));
                    }
                    float speed = speedOf(y);
                    points.set(dragged, new SpeedCurveInfo(time, speed));
                    invalidate();
                    if (listener != null) {
                        listener.onSpeed(speed);
                    }
                } else if (draggingHead) {
                    moveHead(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged != -1 && listener != null) {
                    listener.onChange(new ArrayList<>(points));
                }
                dragged = -1;
                draggingHead = false;
                notifyStatus();
                if (listener != null) {
                    listener.onUp();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveHead(float x) {
        progress = timeOf(x);
        invalidate();
        notifyStatus();
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float[] grid = {MIN_SPEED, 1, MAX_SPEED};
        for (float speed : grid) {
            float y = yOf(speed);
            canvas.drawLine(xOf(0), y, xOf(1), y, gridPaint);
        }
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            SpeedCurveInfo p = points.get(i);
            if (i == 0) {
                path.moveTo(xOf(p.getTime()), yOf(p.getSpeed()));
            } else {
                path.lineTo(xOf(p.getTime()), yOf(p.getSpeed()));
            }
        }
        canvas.drawPath(path, linePaint);
        for (SpeedCurveInfo p : points) {
            canvas.drawCircle(xOf(p.getTime()), yOf(p.getSpeed()), radius, pointPaint);
        }
        float head = xOf(progress);
        canvas.drawLine(head, 0, head, getHeight(), headPaint);
    }
}
