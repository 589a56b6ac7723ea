// Stand-in for com.jaygoo.widget.RangeSeekBar (RangeSeekBar 1.x, not served by a registry): a bar with two
// thumbs that select a range between a minimum and a maximum; dragging a thumb reports the new range.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {
    public interface OnRangeChangedListener {
        void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float min = 0;
    private float max = 100;
    private float left = 0;
    private float right = 100;
    private boolean draggingLeft;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        // Only View reads these attributes, so the library's own XML attributes, such as range and
        // colours, are ignored here: the range starts at 0 to 100 until setRules is called, and
        // the colours drawn are fixed.
        super(context, attrs);
    }

    /** The values a thumb can take, from min to max. */
    public void setRules(float min, float max) {
        this.min = min;
        this.max = Math.max(min, max);
        setValue(left, right);
    }

    /** Puts the thumbs at these values, kept within the rules and in order. */
    public void setValue(float leftValue, float rightValue) {
        left = clamp(Math.min(leftValue, rightValue));
        right = clamp(Math.max(leftValue, rightValue));
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, left, right, false);
        }
    }

    public float[] getCurrentRange() {
        return new float[]{left, right};
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    private float clamp(float value) {
        return Math.max(min, Math.min(max, value));
    }

    private float radius() {
        return getHeight() / 2f;
    }

    private float toX(float value) {
        float span = max - min;
        float width = getWidth() - 2 * radius();
        return radius() + (span <= 0 ? 0 : (value - min) / span * width);
    }

    private float toValue(float x) {
        float width = getWidth() - 2 * radius();
        return clamp(min + (width <= 0 ? 0 : (x - radius()) / width * (max - min)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(radius() / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(radius(), y, getWidth() - radius(), y, paint);
        paint.setColor(Color.rgb(0xFF, 0x57, 0x22));
        canvas.drawLine(toX(left), y, toX(right), y, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(toX(left), y, radius() * 0.8f, paint);
        canvas.drawCircle(toX(right), y, radius() * 0.8f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float value = toValue(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                draggingLeft = Math.abs(value - left) <= Math.abs(value - right);
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the touched thumb moves to the finger
            case MotionEvent.ACTION_MOVE:
                if (draggingLeft) {
                    left = Math.min(value, right);
                } else {
                    right = Math.max(value, left);
                }
                invalidate();
                if (listener != null) {
                    listener.onRangeChanged(this, left, right, true);
                }
                return true;
            default:
                return true;
        }
    }
}
