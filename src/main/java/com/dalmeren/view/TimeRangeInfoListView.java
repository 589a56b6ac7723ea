/*
 * Draws one horizontal bar per item, each in its own row, and lets touch select, move or stretch
 * the bars. Time maps to x through pixelsPerSecond, shifted by the left padding. ACTION_DOWN
 * hit-tests the rows, selects the bar and picks a drag mode from where the finger lands. It also
 * records the finger's x and the bar's range. Each later move turns the total finger travel since
 * the down into milliseconds and reapplies it to that recorded range, so steps never add up
 * rounding. Up and cancel clear the drag state.
 */
package com.dalmeren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valnero.animation.widget.handdraw.TimeRangeInfo;

import java.util.ArrayList;
import java.util.List;

import app.util.ScreenUtils;

/**
 * The elements' time bars, one row each, on the time line's scale. A touch selects a bar (or
 * clears the selection); dragging the selected bar moves it, and dragging one of its ends
 * stretches it. The callback hears of each selection, and of each change once the finger lifts.
 */
public class TimeRangeInfoListView extends View {
    /**
     * Shortest range a stretch can leave; a move keeps the bar's own length, so it is not checked
     * there.
     */
    private static final long MIN_DURATION_MS = 100L;

    /** What the owner hears from the bars. */
    public static abstract class RangeCallback {
        /** A bar was selected, or the selection cleared (null). */
        protected abstract void onRangeSelected(TimeRangeInfo item);

        /** A bar's time range was moved or stretched. */
        protected abstract void onRangeChanged(TimeRangeInfo item);
    }

    /**
     * Fills for plain and selected bars, the end handles and the name text; their colours and text
     * size are set in the constructor.
     */
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Row i shows the item at position i, so list order is vertical order; select() writes
     * setSelected into these objects.
     */
    private final List<TimeRangeInfo> items = new ArrayList<>();
    private RangeCallback callback;
    private float pixelsPerSecond = 100f;
    private int paddingLeftPx;
    private int paddingRightPx;
    /**
     * The track is at least as wide as this time, even when every bar ends earlier.
     */
    private long durationMs;
    private final int rowHeight;
    private final int rowGap;
    private final int handleWidth;
    // 0: none, 1: move, 2: left end, 3: right end
    private int dragMode;
    /**
     * Drag state set at ACTION_DOWN; applyDrag always starts from downBegin and downEnd, never
     * from the bar's current range.
     */
    private TimeRangeInfo dragItem;
    private float downX;
    private long downBegin;
    private long downEnd;

    public TimeRangeInfoListView(Context context) {
        this(context, null);
    }

    public TimeRangeInfoListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeRangeInfoListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rowHeight = ScreenUtils.dpToPx(context, 22);
        rowGap = ScreenUtils.dpToPx(context, 4);
        handleWidth = ScreenUtils.dpToPx(context, 12);
        barPaint.setColor(0xFF90CAF9);
        selectedPaint.setColor(0xFF1E88E5);
        handlePaint.setColor(0xFFFFB300);
        textPaint.setColor(0xFF212121);
        textPaint.setTextSize(ScreenUtils.dpToPx(context, 11));
    }

    public void setRangeCallback(RangeCallback callback) {
        this.callback = callback;
    }

    /**
     * Row count sets the height and the latest end sets the width, so a new list needs a layout
     * pass, not just a redraw.
     */
    public void setTimeRangeInfos(List<? extends TimeRangeInfo> infos) {
        items.clear();
        if (infos != null) {
            items.addAll(infos);
        }
        requestLayout();
        invalidate();
    }

    /** The scale and the margins that line time zero and the end up with the rest of the line. */
    public void setScale(float pixelsPerSecond, int paddingLeft, int paddingRight, long durationMs) {
        this.pixelsPerSecond = pixelsPerSecond;
        this.paddingLeftPx = paddingLeft;
        this.paddingRightPx = paddingRight;
        this.durationMs = durationMs;
        requestLayout();
        invalidate();
    }

    /**
     * Example: left padding 20 px at 100 px per second puts 1500 ms at 20 + 1.5 × 100 = 170 px.
     */
    private float timeToX(long timeMs) {
        return paddingLeftPx + timeMs / 1000f * pixelsPerSecond;
    }

    /**
     * Each row sits one gap below the previous one; with 22 px rows and 4 px gaps, row 2 starts at
     * 2 × 26 + 4 = 56 px. A new RectF is returned each time, so callers may inset it.
     */
    private RectF barRect(int row, TimeRangeInfo item) {
        float top = row * (rowHeight + rowGap) + rowGap;
        return new RectF(timeToX(item.getBeginTime()), top, timeToX(item.getEndTime()), top + rowHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width reaches the latest of durationMs and every bar's end, plus the right padding.
        // Height keeps room for one row even when the list is empty.
        long endMs = durationMs;
        for (TimeRangeInfo item : items) {
            endMs = Math.max(endMs, item.getEndTime());
        }
        int width = (int) (timeToX(endMs) + paddingRightPx);
        int height = Math.max(1, items.size()) * (rowHeight + rowGap) + rowGap;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = rowHeight / 4f;
        for (int i = 0; i < items.size(); i++) {
            TimeRangeInfo item = items.get(i);
            RectF rect = barRect(i, item);
            canvas.drawRoundRect(rect, radius, radius, item.isSelected() ? selectedPaint : barPaint);
            if (item.isSelected()) {
                // Handles are drawn only on the selected bar, handleWidth wide at each end, on top
                // of the rounded fill.
                canvas.drawRect(rect.left, rect.top, rect.left + handleWidth, rect.bottom, handlePaint);
                canvas.drawRect(rect.right - handleWidth, rect.top, rect.right, rect.bottom, handlePaint);
            }
            String name = item.getAnimationName();
            if (!TextUtils.isEmpty(name)) {
                // The text starts just past the left handle; adding a third of the text size to
                // the row's centre brings the baseline near the middle.
                canvas.drawText(name, rect.left + handleWidth + 4, rect.centerY() + textPaint.getTextSize() / 3, textPaint);
            }
        }
    }

    /**
     * Each bar is widened by half a handle on both sides, so an end can be grabbed just outside
     * the bar; returns the first row that holds the point, or -1.
     */
    private int findRow(float x, float y) {
        for (int i = 0; i < items.size(); i++) {
            RectF rect = barRect(i, items.get(i));
            rect.inset(-handleWidth / 2f, 0);
            if (rect.contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Exactly one item ends up selected, or none for null, and the callback hears it even for
     * null.
     */
    private void select(TimeRangeInfo selected) {
        for (TimeRangeInfo item : items) {
            item.setSelected(item == selected);
        }
        invalidate();
        if (callback != null) {
            callback.onRangeSelected(selected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                int row = findRow(x, event.getY());
                // Cleared first, so a touch that misses every bar leaves no drag from an earlier
                // gesture.
                dragMode = 0;
                dragItem = null;
                if (row < 0) {
                    // A touch off the bars lets the time line scroll; a tap clears the selection.
                    return true;
                }
                TimeRangeInfo item = items.get(row);
                // Touching the bar that is already selected does not report the selection again.
                if (!item.isSelected()) {
                    select(item);
                }
                RectF rect = barRect(row, item);
                // The left end is checked first, so on a bar narrower than two handles the left
                // end wins where the zones overlap.
                if (x < rect.left + handleWidth) {
                    dragMode = 2;
                } else if (x > rect.right - handleWidth) {
                    dragMode = 3;
                } else {
                    dragMode = 1;
                }
                dragItem = item;
                downX = x;
                downBegin = item.getBeginTime();
                downEnd = item.getEndTime();
                // Only a touch on a bar stops the parent from taking the gesture; a touch
                // elsewhere leaves the parent free to scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (dragItem != null) {
                    // Pixels since the down become milliseconds: 50 px at 100 px per second is 500
                    // ms.
                    long delta = (long) ((x - downX) / pixelsPerSecond * 1000f);
                    applyDrag(delta);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragItem != null) {
                    // The final position is applied once more, and the change is reported only if
                    // the total travel is non-zero, so a plain tap on a bar only selects it.
                    long delta = (long) ((x - downX) / pixelsPerSecond * 1000f);
                    applyDrag(delta);
                    invalidate();
                    if (delta != 0 && callback != null) {
                        callback.onRangeChanged(dragItem);
                    }
                } else if (findRow(x, event.getY()) < 0) {
                    boolean hadSelection = false;
                    for (TimeRangeInfo item : items) {
                        hadSelection |= item.isSelected();
                    }
                    if (hadSelection) {
                        select(null);
                    }
                }
                dragItem = null;
                dragMode = 0;
                return true;
            // The bar keeps the range of the last move, and onRangeChanged is not called.
            case MotionEvent.ACTION_CANCEL:
                dragItem = null;
                dragMode = 0;
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Example with a 1000–3000 ms bar: moving it by −1500 stops the begin at 0, giving 0–2000.
     * Dragging the left end by +1950 is held at 3000 − 100, giving 2900–3000. The right end has no
     * upper limit.
     */
    private void applyDrag(long delta) {
        if (dragMode == 1) {
            long begin = Math.max(0L, downBegin + delta);
            dragItem.setTimeRange(begin, begin + (downEnd - downBegin));
        } else if (dragMode == 2) {
            long begin = Math.max(0L, Math.min(downBegin + delta, downEnd - MIN_DURATION_MS));
            dragItem.setTimeRange(begin, downEnd);
        } else if (dragMode == 3) {
            long end = Math.max(downBegin + MIN_DURATION_MS, downEnd + delta);
            dragItem.setTimeRange(downBegin, end);
        }
    }
}
