/*
 * Times are kept in ms and turned into x by a linear map of 0..duration onto 0..width. Every
 * change of the selection or of the player position goes through update, which redraws and sends
 * onUpdate with a fresh Selection. A touch that moves the cursor instead redraws and sends onSeek.
 * Clamps keep 0 <= startTime <= endTime <= duration, and a touch picks what to drag on down and
 * keeps it for the moves that follow.
 */
package com.dalmeren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * An audio track (duration in ms) across the view's width, with a selection between two handles
 * and a play cursor. Dragging a handle changes the selection (onUpdate); touching elsewhere moves
 * the cursor (onSeek). The +/- buttons move a handle by STEP_MS.
 */
public class AudioEditView extends View {
    private static final int STEP_MS = 100;

    public interface OnScrollListener {
        void onSeek(Selection selection);

        void onUpdate(Selection selection);
    }

    /** The chosen part of the track, in ms, and where the cursor and handles are, in pixels. */
    public static class Selection {
        private final int startTime;
        private final int endTime;
        private final int currentTime;
        private final int totalDuration;
        private final int currentOffset;
        /**
         * x of the end handle; currentOffset is the cursor's x capped at this value.
         */
        private final int endOffset;

        Selection(int startTime, int endTime, int currentTime, int totalDuration, int currentOffset, int endOffset) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.currentTime = currentTime;
            this.totalDuration = totalDuration;
            this.currentOffset = currentOffset;
            this.endOffset = endOffset;
        }

        public int getStartTime() {
            return startTime;
        }

        public int getEndTime() {
            return endTime;
        }

        public int getCurrentTime() {
            return currentTime;
        }

        public int getTotalDuration() {
            return totalDuration;
        }

        public int getCurrentOffset() {
            return currentOffset;
        }

        public int getEndOffset() {
            return endOffset;
        }

        @NonNull
        @Override
        public String toString() {
            return "Selection{start=" + startTime + ", end=" + endTime + ", current=" + currentTime + ", total=" + totalDuration + "}";
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 8 dp in pixels is the drawn handle width; a touch within twice that grabs a handle.
     */
    private final float handleWidth;
    private int duration;
    private int startTime;
    private int endTime;
    private int currentTime;
    private int dragging; // 1 start handle, 2 end handle, 0 cursor
    private OnScrollListener listener;

    public AudioEditView(Context context) {
        this(context, null);
    }

    public AudioEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleWidth = 8 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    /** The whole track, in ms; the selection starts as all of it. */
    public void setDuration(int duration) {
        // A negative duration becomes 0, which maps every time to x 0.
        this.duration = Math.max(0, duration);
        startTime = 0;
        endTime = this.duration;
        currentTime = 0;
        // Fires onUpdate too, so a listener sees the reset selection.
        update();
    }

    /** The player's position, in ms. */
    public void updateProgress(int timeMs) {
        // Clamped to 0..duration; this also sends onUpdate, not onSeek.
        currentTime = Math.max(0, Math.min(duration, timeMs));
        update();
    }

    public void addStartTime() {
        // Each step stops at the other handle or the track end: start 950 with end 1000 goes to
        // 1000, not 1050.
        startTime = Math.min(startTime + STEP_MS, endTime);
        update();
    }

    public void subStartTime() {
        startTime = Math.max(startTime - STEP_MS, 0);
        update();
    }

    public void addEndTime() {
        endTime = Math.min(endTime + STEP_MS, duration);
        update();
    }

    public void subEndTime() {
        endTime = Math.max(endTime - STEP_MS, startTime);
        update();
    }

    private int timeToOffset(int timeMs) {
        // The long product avoids int overflow, since 3,000,000 ms across 1080 px would exceed the
        // int range. With duration 60,000 and width 1200, 30,000 ms maps to 600 px.
        return duration <= 0 ? 0 : (int) ((long) timeMs * getWidth() / duration);
    }

    private int offsetToTime(float x) {
        // Inverse of timeToOffset, clamped to 0..duration: x 600 of 1200 px gives 30,000 ms.
        return getWidth() <= 0 ? 0 : (int) Math.max(0, Math.min(duration, (long) (x * duration / getWidth())));
    }

    private Selection selection() {
        int endOffset = timeToOffset(endTime);
        // The cursor offset is capped at the end handle, so a listener never gets a cursor beyond
        // it even when currentTime is later.
        return new Selection(startTime, endTime, currentTime, duration, Math.min(timeToOffset(currentTime), endOffset), endOffset);
    }

    private void update() {
        invalidate();
        if (listener != null) {
            listener.onUpdate(selection());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getHeight();
        paint.setColor(0xFF37474F);
        canvas.drawRect(0, 0, getWidth(), h, paint);
        float left = timeToOffset(startTime);
        float right = timeToOffset(endTime);
        paint.setColor(0xFF5C6BC0);
        canvas.drawRect(left, 0, right, h, paint);
        paint.setColor(0xFFFD4274);
        // Handles are centred on the band's edges, half their width on each side.
        canvas.drawRect(left - handleWidth / 2, 0, left + handleWidth / 2, h, paint);
        canvas.drawRect(right - handleWidth / 2, 0, right + handleWidth / 2, h, paint);
        paint.setColor(0xFFFFFFFF);
        float cursor = timeToOffset(currentTime);
        // A 2 px cursor line.
        canvas.drawRect(cursor - 1, 0, cursor + 1, h, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The start handle is tested first, so when both handles are within reach the
                // start one is taken.
                if (Math.abs(x - timeToOffset(startTime)) <= handleWidth * 2) {
                    dragging = 1;
                } else if (Math.abs(x - timeToOffset(endTime)) <= handleWidth * 2) {
                    dragging = 2;
                } else {
                    dragging = 0;
                }
                // fall through
            case MotionEvent.ACTION_MOVE:
                // The down event falls through, so a touch at once moves the chosen handle or the
                // cursor to where it landed.
                int time = offsetToTime(x);
                if (dragging == 1) {
                    // The start handle cannot pass the end handle; the end-handle branch mirrors
                    // this.
                    startTime = Math.min(time, endTime);
                    update();
                } else if (dragging == 2) {
                    endTime = Math.max(time, startTime);
                    update();
                } else {
                    currentTime = time;
                    // A cursor move redraws and reports onSeek only; it does not call onUpdate.
                    invalidate();
                    if (listener != null) {
                        listener.onSeek(selection());
                    }
                }
                return true;
            default:
                // Every other action is consumed too, ending the gesture here.
                return true;
        }
    }
}
