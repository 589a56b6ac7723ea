/*
 * Abstract timeline in which a horizontal scroll view moves a track under a fixed centre line. The
 * scroll offset converts to and from a time in microseconds through the subclass's
 * pixels-per-second rate. Subclasses assign scrollView, editIcon and the time labels, then call
 * bindListeners. The edit icon toggles a playing flag, and scroll state changes reach the drag
 * listener as begin, dragging and end, each with a fraction of the duration. setProgress drives
 * the same position from playback.
 */
package com.dalmeren.view;

import android.view.ViewGroup;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmeren.ui.R;
import com.dalmeren.view.CustomHorizontalScrollView.ScrollState;
import com.dalmeren.view.CustomHorizontalScrollView.ScrollStateListener;
import com.valnero.animation.interfaces.IDragListener;
import com.valnero.animation.interfaces.IPlayerController;

/**
 * 可拖动座标线的时间轴
 *
 */
public abstract class ProgressBar extends RelativeLayout implements
        IPlayerController {
    protected CustomHorizontalScrollView scrollView;
    protected ImageView editIcon;
    protected TextView currentTimeView;
    protected TextView totalTimeView;
    protected long durationUs;
    protected boolean dragging;
    protected long position;
    protected ScrollState scrollState = ScrollState.IDLE;
    protected boolean playing;
    protected IDragListener dragListener;

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ProgressBar(Context context) {
        super(context);
    }

    /**
     * Formats whole seconds as hh:mm:ss: 125 gives 00:02:05, 3725 gives 01:02:05, and 100 hours or
     * more is capped at 99:59:59.
     */
    private String formatTime(long time) {
        if (time <= 0) {
            return "00:00:00";
        }

        String text = null;
        int seconds = (int) time;
        int m = seconds / 60;
        if (m < 60) {
            int s = seconds % 60;
            text = "00:" + padZero(m) + ":" + padZero(s);
            return text;
        }

        int h = m / 60;
        if (h > 99) {
            return "99:59:59";
        }

        m %= 60;
        int s = (int) (time - h * 3600 - m * 60);
        text = padZero(h) + ":" + padZero(m) + ":" + padZero(s);

        return text;
    }

    private void updateEditIcon() {
        if (playing) {
            editIcon.setImageDrawable(getResources().getDrawable(R.drawable.edit_on_ico));
        } else {
            editIcon.setImageDrawable(getResources().getDrawable(R.drawable.edit_off_ico));
        }
    }

    /**
     * 将微秒格式化成时间
     *
     * @param time
     *            微秒
     */
    public String formatMicros(long time) {
        // The float result is cast to int, so fractional seconds are dropped: 2,500,000
        // microseconds shows as 00:00:02.
        return formatTime((int) (time / 1000000f));
    }

    protected void bindListeners() {
        editIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                playing = !playing;
                updateEditIcon();
                if (playing) {
                    // dragListener must be set before the icon is clicked or a scroll happens.
                    dragListener.onStart();
                } else {
                    dragListener.onPause();
                }
            }
        });

        if (scrollView == null) {
            return;
        }

        scrollView.setOnScrollStateChangedListener(new ScrollStateListener() {

            @Override
            public void onScrollStateChanged(ScrollState s) {
                // scrollState still holds the previous state here, because it is updated only at
                // the end, so a drag begins only on the move from IDLE to TOUCH_SCROLL.
                if (scrollState == ScrollState.IDLE && s == ScrollState.TOUCH_SCROLL) {
                    dragListener.onDragBegin();
                    pause();
                    dragging = true;
                } else if (s == ScrollState.IDLE) {
                    long time = pixelsToTime(scrollView.getScrollX());
                    updatePosition(time);
                    // If durationUs is zero this float division gives NaN or infinity instead of
                    // throwing.
                    float percent = time * 1.0f / durationUs;
                    dragListener.onDragEnd(percent);
                    dragging = false;
                } else {
                    // Any other transition, including a fling or a touch scroll that does not
                    // start from IDLE, reports the current fraction as dragging.
                    long time = pixelsToTime(scrollView.getScrollX());
                    updatePosition(time);
                    float percent = time * 1.0f / durationUs;
                    dragListener.onDragging(percent);
                    dragging = true;
                }
                scrollState = s;
            }
        });
    }

    /**
     * Lays the track out as long as the duration, with half the scroll view's width on each side, so
     * that time zero and the end both reach the centre line.
     */
    protected void layoutTrack(View track) {
        int half = scrollView.getWidth() / 2;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) track.getLayoutParams();
        // At 100 pixels per second a 10-second duration makes the track 1000 pixels wide. The
        // scroll view must already be laid out, since a width of zero gives no side margins. The
        // final scroll restores the current position after the resize.
        lp.width = timeToPixels(durationUs);
        lp.leftMargin = half;
        lp.rightMargin = half;
        track.setLayoutParams(lp);
        scrollView.scrollTo(timeToPixels(position), 0);
    }

    protected abstract float getWidthPerSecond();

    protected void updatePosition(long time) {
        String text = formatTime((int) (time / 1000000f));
        currentTimeView.setText(text);
        position = time;
    }

    protected int timeToPixels(long time) {
        // At 100 pixels per second, 2,500,000 microseconds map to 250 pixels; pixelsToTime does
        // the inverse, and both truncate.
        return (int) (getWidthPerSecond() * (time / 1000000f));
    }

    protected String padZero(int number) {
        // Only 0 to 9 get a leading zero; negative and larger numbers are returned as they are.
        if (number >= 0 && number < 10) {
            return "0" + Integer.toString(number);
        }
        return number + "";
    }

    public float getDurationS() {
        return durationUs / 1000000f;
    }

    protected long pixelsToTime(int pixels) {
        return (long) (pixels / getWidthPerSecond() * 1000000f);
    }

    @Override
    public boolean isDragging() {
        return dragging;
    }

    @Override
    public void pause() {
        playing = false;
        updateEditIcon();
    }

    @Override
    public void setDragListener(IDragListener listener) {
        this.dragListener = listener;
    }

    @Override
    public void setProgress(float progress) {
        long time = (long) (durationUs * progress);
        int x = timeToPixels(time);
        // Scrolling is skipped unless the scroll view is idle, so playback updates do not fight a
        // user's drag, while the time label still updates.
        if (scrollView != null && scrollView.isIdle()) {
            scrollView.scrollTo(x, 0);
        }
        updatePosition(time);
    }

    @Override
    public void start() {
        playing = true;
        updateEditIcon();
    }

}
