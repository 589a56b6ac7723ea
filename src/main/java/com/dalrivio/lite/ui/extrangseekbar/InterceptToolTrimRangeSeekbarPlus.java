package com.dalrivio.lite.ui.extrangseekbar;

import android.content.Context;
import android.util.AttributeSet;

import com.dalrivio.publik.ui.extrangseekbar.RangSeekBarBase;

/**
 * The trim bar of the cut and clip tools: while the media plays, the cursor that reaches the end of
 * the part kept is reported (mark 1: the player goes back to the part's start), and so is the
 * cursor that reaches the end of the media (mark 2: the player goes back to the start).
 */
public class InterceptToolTrimRangeSeekbarPlus extends RangSeekBarBase {

    public static final int MARK_RANGE_END = 1;
    public static final int MARK_MEDIA_END = 2;

    /** Told when playing reaches a mark. */
    public interface OnInterceptActivityListener {
        void onIntercept(long minValue, long maxValue, int markType);
    }

    private OnInterceptActivityListener interceptListener;
    private boolean playing = false;

    public InterceptToolTrimRangeSeekbarPlus(Context context) {
        super(context);
    }

    public InterceptToolTrimRangeSeekbarPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnInterceptActivityListener(OnInterceptActivityListener listener) {
        interceptListener = listener;
    }

    /** Whether the media plays: only then are the marks reported. */
    public void setPlayingStatus(boolean playing) {
        this.playing = playing;
    }

    @Override
    public void setProgress(long progress) {
        super.setProgress(progress);
        if (!playing || interceptListener == null) {
            return;
        }
        if (maxValue > minValue && progress >= maxValue) {
            interceptListener.onIntercept(minValue, maxValue, MARK_RANGE_END);
        } else if (duration > 0 && progress >= duration) {
            interceptListener.onIntercept(minValue, maxValue, MARK_MEDIA_END);
        }
    }
}
