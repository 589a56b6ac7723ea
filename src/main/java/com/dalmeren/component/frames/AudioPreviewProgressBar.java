package com.dalmeren.component.frames;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmeren.ui.R;
import com.dalmeren.view.CustomHorizontalScrollView;
import com.dalmeren.view.ProgressBar;

import app.util.ScreenUtils;

/**
 * The preview's play bar: a play/pause icon, the play time and total time, and a track that
 * scrolls under a fixed centre line. Dragging the track reports the progress (0 to 1) to the
 * drag listener; the player moves the track with setProgress.
 */
public class AudioPreviewProgressBar extends ProgressBar {
    private View trackView;

    public AudioPreviewProgressBar(Context context) {
        super(context);
        bindListeners();
    }

    public AudioPreviewProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindListeners();
    }

    public AudioPreviewProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bindListeners();
    }

    @Override
    protected void bindListeners() {
        View layoutView = LayoutInflater.from(getContext()).inflate(R.layout.audio_preview_progress_bar, null, false);
        addView(layoutView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        editIcon = (ImageView) layoutView.findViewById(R.id.playImage);
        currentTimeView = (TextView) layoutView.findViewById(R.id.playTimeText);
        totalTimeView = (TextView) layoutView.findViewById(R.id.totalTimeText);
        scrollView = (CustomHorizontalScrollView) layoutView.findViewById(R.id.scroll_view);
        trackView = layoutView.findViewById(R.id.track_view);
        editIcon.setImageDrawable(getResources().getDrawable(R.drawable.edit_off_ico));
        updatePosition(0);
        totalTimeView.setText(formatMicros(0));
        super.bindListeners();
    }

    /** 20 dp of track a second. */
    @Override
    protected float getWidthPerSecond() {
        return ScreenUtils.dpToPx(getContext(), 40) / 2.0f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            post(new Runnable() {
                @Override
                public void run() {
                    layoutTrack(trackView);
                }
            });
        }
    }

    /** Duration in seconds. */
    public void setDuration(float durationS) {
        durationUs = (long) (durationS * 1000000f);
        totalTimeView.setText(formatMicros(durationUs));
        if (position > durationUs) {
            updatePosition(durationUs);
        }
        layoutTrack(trackView);
    }

    /** Duration in seconds. */
    public void setDurationS(float durationS) {
        setDuration(durationS);
    }

    /** Duration in seconds. */
    public void setTotalDuration(float durationS) {
        setDuration(durationS);
    }

    /** Stops the bar when its screen goes: it no longer shows playing. */
    public void release() {
        pause();
    }
}
