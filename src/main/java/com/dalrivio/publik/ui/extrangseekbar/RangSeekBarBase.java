package com.dalrivio.publik.ui.extrangseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The trim bar of the lite tools over a media's length (milliseconds): two handles that choose the
 * part kept, and a cursor line at the playing position. The touched part is a thumb: 1 the left
 * handle, 2 the right handle, 3 the cursor (in move mode a touch inside the range takes the cursor),
 * 0 nothing. The listener may refuse a touch in beginTouch; it hears the values while they change and
 * the range with the cursor when the touch ends.
 */
public class RangSeekBarBase extends View {

    public static final int THUMB_NONE = 0;
    public static final int THUMB_MIN = 1;
    public static final int THUMB_MAX = 2;
    public static final int THUMB_CURSOR = 3;

    /** What the bar reports of a touch. */
    public interface RangeSeekBarListener {
        /** A touch on the thumb starts; false ignores the touch. */
        boolean beginTouch(int thumb);

        /** The touch ended: the range and the cursor. */
        void rangeSeekBarValuesChanged(long minValue, long maxValue, long cursorValue);

        /** The dragged thumb's value while it moves. */
        void rangeSeekBarValuesChanging(long value);
    }

    protected final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint selectedHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float handleWidth;
    protected long duration;
    protected long minValue;
    protected long maxValue;
    protected long progress;
    /** The handle shown as chosen (a thumb id, 0 none). */
    protected int handle = THUMB_NONE;
    /** 0 shows the cursor at the playing position; any other mode hides it. */
    protected int progressMode = 0;
    protected boolean moveMode = false;
    private RangeSeekBarListener listener;
    private int touchedThumb = THUMB_NONE;

    public RangSeekBarBase(Context context) {
        this(context, null);
    }

    public RangSeekBarBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handleWidth = 12 * density;
        trackPaint.setColor(0x55FFFFFF);
        rangePaint.setColor(0x66FF3B5C);
        handlePaint.setColor(Color.WHITE);
        selectedHandlePaint.setColor(0xFFFF3B5C);
        cursorPaint.setColor(Color.YELLOW);
        cursorPaint.setStrokeWidth(2 * density);
    }

    public void setOnRangSeekBarChangeListener(RangeSeekBarListener listener) {
        this.listener = listener;
    }

    public void setDuration(long duration) {
        this.duration = Math.max(0, duration);
        invalidate();
    }

    public long getDuration() {
        return duration;
    }

    /** The part kept, in milliseconds, held within the length. */
    public void setSelectedRange(long min, long max) {
        maxValue = Math.max(0, Math.min(max, duration));
        minValue = Math.max(0, Math.min(min, maxValue));
        invalidate();
    }

    public long getSelectedMinValue() {
        return minValue;
    }

    public long getSelectedMaxValue() {
        return maxValue;
    }

    /** The playing position in milliseconds. */
    public void setProgress(long progress) {
        this.progress = Math.max(0, Math.min(progress, duration));
        invalidate();
    }

    public long getProgress() {
        return progress;
    }

    public void setMoveMode(boolean moveMode) {
        this.moveMode = moveMode;
    }

    public void setProgressMode(int progressMode) {
        this.progressMode = progressMode;
        invalidate();
    }

    /** Shows that thumb's handle as chosen; 0 none. */
    public void setHandle(int handle) {
        this.handle = handle;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (handleWidth * 4);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h, heightMeasureSpec));
    }

    protected float xOf(long time) {
        float left = getPaddingLeft() + handleWidth;
        float span = getWidth() - getPaddingRight() - handleWidth - left;
        return duration <= 0 ? left : left + span * Math.min(time, duration) / duration;
    }

    protected long timeAt(float x) {
        float left = getPaddingLeft() + handleWidth;
        float span = Math.max(1, getWidth() - getPaddingRight() - handleWidth - left);
        float f = Math.max(0, Math.min(1, (x - left) / span));
        return Math.round(f * duration);
    }

    private int thumbAt(float x) {
        float minX = xOf(minValue);
        float maxX = xOf(maxValue);
        if (x >= minX - handleWidth * 1.5f && x <= minX + handleWidth / 2 && x <= (minX + maxX) / 2) {
            return THUMB_MIN;
        }
        if (x <= maxX + handleWidth * 1.5f && x >= maxX - handleWidth / 2) {
            return THUMB_MAX;
        }
        if (Math.abs(x - xOf(progress)) <= handleWidth || (moveMode && x > minX && x < maxX)) {
            return THUMB_CURSOR;
        }
        return THUMB_NONE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getHeight();
        float minX = xOf(minValue);
        float maxX = xOf(maxValue);
        canvas.drawRect(xOf(0), 0, xOf(duration), h, trackPaint);
        canvas.drawRect(minX, 0, maxX, h, rangePaint);
        canvas.drawRect(minX - handleWidth, 0, minX, h, handle == THUMB_MIN ? selectedHandlePaint : handlePaint);
        canvas.drawRect(maxX, 0, maxX + handleWidth, h, handle == THUMB_MAX ? selectedHandlePaint : handlePaint);
        if (progressMode == 0) {
            float x = xOf(progress);
            canvas.drawLine(x, 0, x, h, cursorPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (duration <= 0 || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchedThumb = thumbAt(x);
                if (listener != null && !listener.beginTouch(touchedThumb)) {
                    touchedThumb = THUMB_NONE;
                    return false;
                }
                if (touchedThumb == THUMB_NONE) {
                    return false;
                }
                if (touchedThumb != THUMB_CURSOR) {
                    handle = touchedThumb;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                long value = moveThumb(timeAt(x));
                if (listener != null) {
                    listener.rangeSeekBarValuesChanging(value);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveThumb(timeAt(x));
                touchedThumb = THUMB_NONE;
                if (listener != null) {
                    listener.rangeSeekBarValuesChanged(minValue, maxValue, progress);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Moves the touched thumb to time, held within its bounds; returns its new value. */
    private long moveThumb(long time) {
        long value;
        if (touchedThumb == THUMB_MIN) {
            minValue = Math.min(time, maxValue);
            progress = minValue;
            value = minValue;
        } else if (touchedThumb == THUMB_MAX) {
            maxValue = Math.max(time, minValue);
            progress = maxValue;
            value = maxValue;
        } else {
            progress = Math.max(minValue, Math.min(time, maxValue));
            value = progress;
        }
        invalidate();
        return value;
    }
}
