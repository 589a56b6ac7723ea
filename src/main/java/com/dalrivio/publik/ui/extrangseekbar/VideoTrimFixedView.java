/*
 * The window is kept as one start in ms, with the end always start plus the fixed length, and
 * clampStart keeps it inside the video for setup and dragging alike. Until
 * setVirtualVideoWithStart sets a positive length, touches go to the parent class and nothing
 * extra is drawn. The frames come from the parent class; this class shades both sides of the
 * window, outlines it and draws the playing line on top.
 */
package com.dalrivio.publik.ui.extrangseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dalrivio.publik.ui.VideoThumbNailAlterView;
import com.vecore.VirtualVideo;

/**
 * The trim of a fixed length: the whole video's frames across the view, and over them a window of
 * the fixed duration that the finger slides along. While it slides the screen is told where to
 * seek; when it is let go, the window's start and end. A line marks the playing position.
 */
public class VideoTrimFixedView extends VideoThumbNailAlterView {

    /**
     * OnPause comes on touch down, OnSeek with each new start while dragging, and OnChanged with
     * start and end at setup and on release.
     */
    public interface OnTrimListener {
        void OnSeek(long ms);

        void OnChanged(long startMs, long endMs);

        void OnPause();
    }

    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint();
    private OnTrimListener listener;
    private int durationMs;
    private int windowMs;
    private int startMs;
    private int progressMs;
    private float lastX;

    public VideoTrimFixedView(Context context) {
        this(context, null);
    }

    public VideoTrimFixedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        shadePaint.setColor(0x99000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.YELLOW);
        framePaint.setStrokeWidth(3 * density);
        progressPaint.setColor(Color.WHITE);
        progressPaint.setStrokeWidth(2 * density);
    }

    public void setListener(OnTrimListener listener) {
        this.listener = listener;
    }

    /** The video (its frames take aspectRatio) and the window's length, from its start. */
    public void setVirtualVideo(float aspectRatio, VirtualVideo video, int fixedMs) {
        setVirtualVideoWithStart(aspectRatio, video, fixedMs, 0);
    }

    /** As {@link #setVirtualVideo(float, VirtualVideo, int)}, with the window starting at startMs. */
    public void setVirtualVideoWithStart(float aspectRatio, VirtualVideo video, int fixedMs, int startMs) {
        setVirtualVideo(aspectRatio, video);
        // The video's length is in seconds, turned into whole ms.
        durationMs = Math.round(video.getDuration() * 1000);
        // Capped at the video's length. Example: a 15,000 ms window on a 10,000 ms video becomes
        // 10,000, and the start is then always 0.
        windowMs = Math.max(0, Math.min(fixedMs, durationMs));
        this.startMs = clampStart(startMs);
        invalidate();
        if (listener != null) {
            // Only a listener set before this call hears the first window.
            listener.OnChanged(this.startMs, this.startMs + windowMs);
        }
    }

    /** The playing position, in ms. */
    public void setProgress(int ms) {
        progressMs = ms;
        invalidate();
    }

    public long getStart() {
        return startMs;
    }

    public long getEnd() {
        return startMs + windowMs;
    }

    private int clampStart(int start) {
        // Example: video 30,000, window 15,000: a start of 20,000 becomes 15,000, and −500 becomes
        // 0.
        return Math.max(0, Math.min(start, durationMs - windowMs));
    }

    private float toX(int ms) {
        // Spread over the full width with no padding. Example: 1,000 px for 30,000 ms puts 6,000
        // at 200.
        return durationMs > 0 ? (float) getWidth() * ms / durationMs : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (durationMs <= 0 || getWidth() <= 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                if (listener != null) {
                    listener.OnPause();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Measured from the previous event. Example: 10 px on a 1,000 px view of 30,000 ms
                // moves the window by 300 ms.
                int delta = Math.round((event.getX() - lastX) * durationMs / getWidth());
                lastX = event.getX();
                int start = clampStart(startMs + delta);
                // At a limit the start stays put and no seek is sent.
                if (start != startMs) {
                    startMs = start;
                    invalidate();
                    if (listener != null) {
                        listener.OnSeek(startMs);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.OnChanged(startMs, startMs + windowMs);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (durationMs <= 0) {
            return;
        }
        float left = toX(startMs), right = toX(startMs + windowMs);
        // Shades the parts outside the window, then outlines the window itself.
        canvas.drawRect(0, 0, left, getHeight(), shadePaint);
        canvas.drawRect(right, 0, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(left, 0, right, getHeight(), framePaint);
        float x = toX(progressMs);
        canvas.drawLine(x, 0, x, getHeight(), progressPaint);
    }
}
