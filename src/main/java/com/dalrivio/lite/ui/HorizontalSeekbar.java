/*
 * Draws a row of evenly spaced ticks, one per string of valueList, with a label under each and a
 * thumb on the selected index (noise). Ticks sit between 20dp side paddings. A touch maps its x to
 * the nearest tick and redraws while the finger moves, and the index goes to OnSeekListener only
 * on lift. setNoise moves the thumb from code without a report, and setValueList keeps the index
 * within the list.
 */
package com.dalrivio.lite.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar of fixed steps (the compress screen's size and frame rate): each value of the list is a
 * tick with its label below; a tap or a drag picks the nearest tick and tells the listener its
 * index. The first tick also shows the source's own value (setOriginalSize).
 */
public class HorizontalSeekbar extends View {

    /** Told the picked step's index when the finger lifts. */
    public interface OnSeekListener {
        void onSeek(int progress);
    }

    private final List<String> valueList = new ArrayList<>();
    private OnSeekListener onSeekListener;
    /**
     * Selected index; it is 0 even for an empty list, where onDraw and onTouchEvent do nothing.
     */
    private int noise = 0;
    private String originalSize;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public HorizontalSeekbar(Context context) {
        this(context, null);
    }

    public HorizontalSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(2 * density);
        thumbPaint.setColor(Color.rgb(0xFF, 0x8A, 0x00));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
    }

    public void setValueList(List<String> list) {
        valueList.clear();
        if (list != null) {
            valueList.addAll(list);
        }
        // Clamps the kept index to the new list: noise 5 with 3 values gives 2, and an empty list
        // gives min(5, -1) = -1, raised to 0.
        noise = Math.max(0, Math.min(noise, valueList.size() - 1));
        invalidate();
    }

    public void setOnSeekListener(OnSeekListener listener) {
        onSeekListener = listener;
    }

    /** Moves the thumb to the step at index (no listener call). */
    public void setNoise(int index) {
        // Out-of-range indices are ignored, leaving the thumb where it was.
        if (index >= 0 && index < valueList.size()) {
            noise = index;
            invalidate();
        }
    }

    public int getNoise() {
        return noise;
    }

    /** The source's value, shown under the first ("original") step. */
    public void setOriginalSize(String size) {
        originalSize = size;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = (int) (300 * density);
        }
        // 30dp plus three text heights covers the line at 15dp, the label baseline 15dp below it
        // plus one text size, and the original-size row 1.2 text sizes lower.
        int wanted = (int) (30 * density + 3 * textPaint.getTextSize());
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    private float padding() {
        return 20 * density;
    }

    private float stepX(int index) {
        int count = valueList.size();
        float left = padding();
        float right = getWidth() - padding();
        // Spacing is even from left to right padding: at density 1 and width 340, five values put
        // index 2 at 20 + 300·2/4 = 170, and a single value sits in the middle.
        return count <= 1 ? (left + right) / 2 : left + (right - left) * index / (count - 1);
    }

    private int nearestStep(float x) {
        int best = 0;
        for (int i = 1; i < valueList.size(); i++) {
            // Strict < keeps the lower index when two ticks are equally near.
            if (Math.abs(stepX(i) - x) < Math.abs(stepX(best) - x)) {
                best = i;
            }
        }
        return best;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (valueList.isEmpty()) {
            return;
        }
        float lineY = 15 * density;
        canvas.drawLine(stepX(0), lineY, stepX(valueList.size() - 1), lineY, linePaint);
        float textY = lineY + 15 * density + textPaint.getTextSize();
        for (int i = 0; i < valueList.size(); i++) {
            float x = stepX(i);
            canvas.drawCircle(x, lineY, 4 * density, linePaint);
            // The paint's colour is set for every label because the selected label switches it to
            // the thumb colour.
            textPaint.setColor(i == noise ? thumbPaint.getColor() : Color.DKGRAY);
            canvas.drawText(valueList.get(i), x, textY, textPaint);
            if (i == 0 && originalSize != null) {
                canvas.drawText(originalSize, x, textY + textPaint.getTextSize() * 1.2f, textPaint);
            }
        }
        canvas.drawCircle(stepX(noise), lineY, 8 * density, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || valueList.isEmpty()) {
            // Returning false leaves the gesture to the parent when the bar is disabled or has no
            // values.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the drag; the down event then moves
                // the thumb just as a move does.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                noise = nearestStep(event.getX());
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                noise = nearestStep(event.getX());
                invalidate();
                if (onSeekListener != null) {
                    onSeekListener.onSeek(noise);
                }
                return true;
            // Other actions, cancel among them, are consumed without a report, so the thumb stays
            // at its last move position.
            default:
                return true;
        }
    }
}
