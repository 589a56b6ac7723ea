/*
 * Keeps its own copy of the labels and the selected index. The stop positions come from the view
 * width and the text size on every draw and touch, spread evenly between two side paddings. Touch
 * maps the finger's x to the nearest stop and is the only path that reports to the listener;
 * setData and setIndex move the thumb silently.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A seek bar over a list of labelled stops: the labels stand above the track, the thumb snaps to
 * the nearest stop and the listener hears the stop (its index and label) once it changed.
 */
public class ListSeekBarView extends View {

    /** Told the stop the thumb moved to. */
    public interface OnListSeekBarListener {
        void onChange(int position, String str);
    }

    private final List<String> data = new ArrayList<>();
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float separation;
    private int index;
    private OnListSeekBarListener listener;

    public ListSeekBarView(Context context) {
        this(context, null);
    }

    public ListSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        trackPaint.setColor(0x66FFFFFF);
        trackPaint.setStrokeWidth(2 * density);
        thumbPaint.setColor(Color.parseColor("#FFFE6A3C"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
        separation = 8 * density;
    }

    /** The stops' labels, with the thumb at selected. */
    public void setData(List<String> list, int selected) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        // Clamps into range, e.g. selected 7 with 3 labels gives 2. An empty list gives -1 from
        // the upper bound, which the lower bound lifts to 0.
        index = Math.max(0, Math.min(selected, data.size() - 1));
        invalidate();
    }

    /** The labels' text size (px). */
    public void setTextSize(float size) {
        textPaint.setTextSize(size);
        invalidate();
    }

    /** The space between the labels and the track (dp). */
    public void setSeparation(int dp) {
        separation = dp * density;
        invalidate();
    }

    public void setListener(OnListSeekBarListener listener) {
        this.listener = listener;
    }

    /** Moves the thumb to the stop at position, without telling the listener. */
    public void setIndex(int position) {
        if (!data.isEmpty()) {
            index = Math.max(0, Math.min(position, data.size() - 1));
            invalidate();
        }
    }

    public int getIndex() {
        return index;
    }

    private float padding() {
        // The side padding leaves room for the first and last labels, which are centred on their
        // stops. It is at least 12 dp.
        return Math.max(textPaint.getTextSize(), 12 * density);
    }

    private float stopX(int i) {
        float start = padding();
        float width = getWidth() - 2 * start;
        // The stops are evenly spaced; e.g. width 300, padding 14 and three labels give x = 14,
        // 150 and 286. A single label sits in the middle, which also keeps the division from being
        // by zero.
        return data.size() <= 1 ? getWidth() / 2f : start + width * i / (data.size() - 1);
    }

    private float trackY() {
        // The labels have their baseline at the text size, so the track lies the separation plus 8
        // dp below that baseline.
        return textPaint.getTextSize() + separation + 8 * density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // While the finger is down or moving, the parents may not take the gesture; lifting
            // hands it back to them.
            getParent().requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP);
            int nearest = 0;
            float best = Float.MAX_VALUE;
            for (int i = 0; i < data.size(); i++) {
                float d = Math.abs(stopX(i) - event.getX());
                // The comparison is strict, so a finger exactly between two stops picks the lower
                // index.
                if (d < best) {
                    best = d;
                    nearest = i;
                }
            }
            // The listener hears only a change of stop, not every move within the same stop.
            if (nearest != index) {
                index = nearest;
                invalidate();
                if (listener != null) {
                    listener.onChange(index, data.get(index));
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data.isEmpty()) {
            return;
        }
        float y = trackY();
        canvas.drawLine(stopX(0), y, stopX(data.size() - 1), y, trackPaint);
        for (int i = 0; i < data.size(); i++) {
            float x = stopX(i);
            canvas.drawCircle(x, y, 3 * density, trackPaint);
            // The shared paint's colour is set again for each label: the selected label takes the
            // thumb's colour and the rest are white.
            textPaint.setColor(i == index ? thumbPaint.getColor() : Color.WHITE);
            canvas.drawText(data.get(i), x, textPaint.getTextSize(), textPaint);
        }
        // The thumb is drawn last, so it covers the stop's small dot.
        canvas.drawCircle(stopX(index), y, 8 * density, thumbPaint);
    }
}
